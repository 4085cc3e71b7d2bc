#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks each AAR, puts its classes on the class path
# (target/classes), then runs Debian's aapt on the manifest, src/main/res and the AARs' res, making R
# for the app, its module packages and every AAR package, and the resources apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; GEN=$T/generated-sources/r
mkdir -p $T/classes $GEN $T/test-classes/com/android/tools
res=(); pkgs=(com.garlevel.loan.base com.garlevel.loan.bill com.garlevel.loan.common com.garlevel.loan.credit
    com.garlevel.loan.login com.garlevel.loan.main com.garlevel.loan.me)
for a in $T/aar-files/*.aar; do
    d=$T/aars/$(basename "$a" .aar)/
    [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ "$(stat -c%s "$j" 2>/dev/null || echo 0)" -gt 22 ] && { unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    [ -d "${d}res" ] && res+=(-S "${d}res")
    if [ -f "${d}AndroidManifest.xml" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
        [ -n "$p" ] && pkgs+=("$p")
    fi
done
rm -rf $GEN/*
aapt package -f -m --auto-add-overlay -J $GEN -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garlevel.loan
PROPS
