package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.megvii.apo.util.DeltaEncode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public final class DeviceInfoCollector extends InfoCollector
{
    public DeviceInfoCollector(Context context)
    {
        super(context);
    }

    @Override
    public final void collect(Map<String, Object> map)
    {
        if (AppConfig.autoSync != 1)
            return;
        try
        {
            map.put("", Build.SERIAL);
            String s2 = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                s2 = ((TelephonyManager)appContext.getSystemService("phone")).getDeviceId();
            }
            map.put("", s2);

            String macAddress = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                WifiManager wifimanager = (WifiManager)appContext.getApplicationContext().getSystemService("wifi");
                macAddress = wifimanager.getConnectionInfo().getMacAddress();
                if(TextUtils.isEmpty(macAddress) || macAddress.equals(StringDecoder.decode("")))
                    macAddress = getShellOutput();
                if(TextUtils.isEmpty(macAddress))
                    macAddress = getMacFromFile();
            }
            map.put("", macAddress);
            map.put("", "");
            String androidId = (String) PrefsHelper.loadPref(appContext, "", "");
            map.put("", androidId);
            String systemSettingString = getSystemSettingString();
            map.put("", systemSettingString);
            String aot = DeviceIdProvider.getDeviceId(appContext);
            map.put("", aot);
            String deviceId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
            map.put("", deviceId);
            androidId = ValueProcessor.process(StringDecoder.decode(""));
            map.put("", androidId);
            String simSerialNumber = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                simSerialNumber = ((TelephonyManager)appContext.getSystemService("phone")).getSimSerialNumber();
            }
            map.put("", simSerialNumber);
            String subscriberId = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                subscriberId = ((TelephonyManager)appContext.getSystemService("phone")).getSubscriberId();
            }
            map.put("", subscriberId);
            systemSettingString = getSystemProperty();
            map.put("", systemSettingString);
            systemSettingString = getFallbackProperty();
            map.put("", systemSettingString);
            subscriberId = getProcEntryJson();
            map.put("", subscriberId);
            systemSettingString = getDeltaId();
            map.put("", systemSettingString);
            simSerialNumber = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                simSerialNumber = (new StringBuilder()).append(TelephonyHelper.invokeTelephonyMethod(appContext, 0, 1, StringDecoder.decode(""), 21)).append("_").append(TelephonyHelper.invokeTelephonyMethod(appContext, 1, 1, StringDecoder.decode(""), 21)).toString();
            }
            map.put("", simSerialNumber);
            simSerialNumber = "";

            if(hasPermission("android.permission.READ_PHONE_STATE")){
                simSerialNumber = TelephonyHelper.invokeTelephonyMethod(appContext, -1, 0, StringDecoder.decode(""), 26);
            }
            map.put("", simSerialNumber);
            subscriberId = "";

            if(hasPermission("android.permission.READ_PHONE_STATE")){
                subscriberId = (new StringBuilder()).append(TelephonyHelper.invokeTelephonyMethod(appContext, 0, 1, StringDecoder.decode(""), 26)).append("_").append(TelephonyHelper.invokeTelephonyMethod(appContext, 1, 1, StringDecoder.decode(""), 26)).toString();
            }
            map.put("", subscriberId);
            androidId = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                androidId = TelephonyHelper.invokeTelephonyMethod(appContext, -1, 0, StringDecoder.decode(""), 26);
            }
            map.put("", androidId);
            subscriberId = "";

            if(hasPermission("android.permission.READ_PHONE_STATE")){
                subscriberId = (new StringBuilder()).append(TelephonyHelper.invokeTelephonyMethod(appContext, 0, 1, StringDecoder.decode(""), 26)).append("_").append(TelephonyHelper.invokeTelephonyMethod(appContext, 1, 1, StringDecoder.decode(""), 26)).toString();
            }
            map.put("", subscriberId);
            subscriberId = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                int i = TelephonyHelper.querySimId(appContext, 0);
                int j = TelephonyHelper.querySimId(appContext, 1);
                subscriberId = (new StringBuilder()).append(TelephonyHelper.invokeTelephonyMethod(appContext, i, 1, StringDecoder.decode(""), 21)).append("_").append(TelephonyHelper.invokeTelephonyMethod(appContext, j, 1, StringDecoder.decode(""), 21)).toString();
            }
            map.put("", subscriberId);
            androidId = "";
            if (hasPermission("android.permission.READ_PHONE_STATE"))
                androidId = (new StringBuilder()).append(TelephonyHelper.invokeTelephonyMethod(appContext, 0, 1, StringDecoder.decode(""), 21)).append("_").append(TelephonyHelper.invokeTelephonyMethod(appContext, 1, 1, StringDecoder.decode(""), 21)).toString();
            map.put("", androidId);

        }
        catch(Throwable throwable)
        {
            CollectorLogger.logError(throwable);
        }

    }

    private String getSystemSettingString()
    {
        String s;
        try
        {
             s = Settings.System.getString(appContext.getContentResolver(), "");
        }
        catch(Throwable throwable)
        {
            CollectorLogger.logError(throwable);
            return "";
        }

      return s;
    }

    private static String getSystemProperty()
    {
        String s1;
        String s = null;
        try{
            Class class1 = Class.forName(StringDecoder.decode(""));
            Method method = class1.getMethod("get", new Class[] {
                String.class, String.class
            });
            s1 = (String)method.invoke(class1, new Object[] {
                StringDecoder.decode(""), "unknown"
            });
        }
        catch(Throwable throwable)
        {
            CollectorLogger.logError(throwable);
          return s;
        }
      return s1;
    }

    private static String getFallbackProperty()
    {
        String s1;
        String s = null;
        try{
            Class class1 = Class.forName(StringDecoder.decode(""));
            Method method = class1.getMethod("get", new Class[] {
                String.class, String.class
            });
            s1 = (String)method.invoke(class1, new Object[] {
                StringDecoder.decode(""), "unknown"
            });
        }
        catch(Throwable throwable)
        {
            CollectorLogger.logError(throwable);
          return s;
        }
      return s1;
    }

    private static String getProcEntryJson()
    {
        String s;
        BufferedReader bufferedreader;
        s = "";
        bufferedreader = null;

        try
        {
            bufferedreader = new BufferedReader(new FileReader(StringDecoder.decode("")));
            for (;;)
            {
                String line = bufferedreader.readLine();
                if (line == null)
                {
                    break;
                }
                String as[] = line.split(" +");
                if (as != null && as.length >= 4)
                {
                    String key = as[0];
                    String val = as[3];
                    if (!val.matches(StringDecoder.decode("")))
                    {
                        continue;
                    }
                    try
                    {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put(key, val);
                        s = jsonObj.toString();
                        break;
                    }
                    catch (Throwable throwable)
                    {
                        CollectorLogger.logError(throwable);
                    }
                }
            }
        }
        catch (Throwable throwable)
        {
            CollectorLogger.logError(throwable);

        }

        try
        {
            bufferedreader.close();
        }
        catch (Throwable throwable)
        {
            CollectorLogger.logError(throwable);
        }
        return s;
    }

    private static String getDeltaId()
    {
        String s;
        s = "";
        try{
            s = DeltaEncode.ma();
        }
        catch(Throwable throwable)
        {
            CollectorLogger.logError(throwable);
            return s;
        }
       return s;
    }

    // Returns the last trimmed line printed by the command.
    private static String getShellOutput()
    {
        String s;
        String s1;
        InputStreamReader inputstreamreader;
        LineNumberReader linenumberreader;
        s = "";
        s1 = "";
        inputstreamreader = null;
        linenumberreader = null;
        Process process = null;
        try{
            process = Runtime.getRuntime().exec(StringDecoder.decode(""));
            inputstreamreader = new InputStreamReader(process.getInputStream());
            linenumberreader = new LineNumberReader(inputstreamreader);
            while (s != null) {
                s = linenumberreader.readLine();
                if (s != null)
                    s1 = s.trim();
            }
        }
        catch(Throwable throwable){
            CollectorLogger.logError(throwable);
        }
        finally{
            if(inputstreamreader != null){
                try{
                    inputstreamreader.close();
                }catch(Throwable throwable1){
                    CollectorLogger.logError(throwable1);
                }
            }
            if(linenumberreader != null){
                try{
                    linenumberreader.close();
                }catch(IOException ioexception){
                    CollectorLogger.logError(ioexception);
                }
            }
            if(process != null){
                process.destroy();
            }
        }

        return s1;
    }

    private static String getMacFromFile()
    {
        String s = "";
        String path = StringDecoder.decode("");
        FileReader fileReader = null;
         try{
            fileReader = new FileReader(path);
            s = readStream(fileReader);
            s = s.toUpperCase().substring(0, 17);
         }
        catch(Throwable throwable)
        {
            CollectorLogger.logError(throwable);
        }
       finally{
            if(fileReader != null){
                try{
                  fileReader.close();
                }
                catch(Throwable throwable1)
                {
                    CollectorLogger.logError(throwable1);
                }
            }
        }
        return s;
    }

    private static String readStream(Reader reader)
    {
        String s;
        try{
            StringBuilder stringbuilder = new StringBuilder();
            char ac[] = new char[4096];
            int i = reader.read(ac);
            while(i >= 0){
                stringbuilder.append(ac, 0, i);
                i = reader.read(ac);

            }
            s = stringbuilder.toString();
        }catch(Throwable throwable){
            CollectorLogger.logError(throwable);
            return null;
        }
        return s;
    }


}
