package com.garlevel.loan.credit;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.BankCardApplyInfo;
import com.garlevel.loan.credit.net.response.BizToken;
import com.garlevel.loan.credit.net.response.IDCardInfo;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.credit.net.response.VideoVerifyRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import loanserver.LoanServer;

/**
 * The credit-line steps one at a time, through the app's own CreditModule calls, for screens met half-way through
 * a job (com.garlevel.loan.CreditFixture makes a whole credit user): real name (ID-card OCR, face token, the MegLive
 * stand-in's check, face verify), the profile form, a bound card; and a user's tap and the shown dialog.
 */
public final class CreditSteps {
    private CreditSteps() {
    }

    /** Makes the logged-in user real-named; returns the identity the OCR read. */
    public static IDCardInfo realName() {
        TestServer.Answer<IDCardInfo, RxException> ocr = new TestServer.Answer<>();
        new CreditModule().idCardOcr(image(Color.BLUE), image(Color.GRAY), ocr);
        IDCardInfo id = ok(ocr);
        faceCheck(id);
        return id;
    }

    /** A passed face check of the identity: face token, the MegLive stand-in's detection, face verify. */
    public static void faceCheck(IDCardInfo id) {
        TestServer.Answer<BizToken, RxException> token = new TestServer.Answer<>();
        new CreditModule().getBizToken(id.name, id.idcardNumber, token);
        String bizToken = ok(token).bizToken;
        String[] data = new String[1];
        MegLiveManager.getInstance().preDetect(null, bizToken, "zh", "https://api.megvii.com", new PreCallback() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onPreFinish(String t, int code, String message) {
                MegLiveManager.getInstance().startDetect(new DetectCallback() {
                    @Override
                    public void onDetectFinish(String t2, int code2, String message2, String result) {
                        data[0] = result;
                    }
                });
            }
        });
        TestServer.idleUntil(() -> data[0] != null);
        TestServer.Answer<VideoVerifyRsp, RxException> verify = new TestServer.Answer<>();
        new CreditModule().videoVerify("video", bizToken, data[0].getBytes(), verify);
        ok(verify);
    }

    /** Sends the whole profile form (monthly income 5000-10000元, so the server grants 10000). */
    public static void profile() {
        String[][] fields = {{"liveCity", "广东省-深圳市-南山区"}, {"liveAddress", "科技园1号"}, {"education", "本科"},
                {"marriage", "未婚"}, {"occupation", "企业职员"}, {"monthlyIncome", "5000-10000元"},
                {"companyName", "某某公司"}, {"contactRelation", "父母"}, {"contactName", "张三"},
                {"contactPhone", "13912345678"}};
        List<UserInfoAuth.FormInfo> form = new ArrayList<>();
        for (String[] f : fields) {
            UserInfoAuth.FormInfo info = new UserInfoAuth.FormInfo();
            info.formKey = f[0];
            info.formValue = f[1];
            form.add(info);
        }
        TestServer.Answer<Object, RxException> added = new TestServer.Answer<>();
        new CreditModule().addBaseInfo(form, added);
        ok(added);
    }

    /** Signs the card with the SMS code the server sent to the phone. */
    public static void bindCard(LoanServer server, String name, String cardNo, String phone) {
        CreditModule credit = new CreditModule();
        TestServer.Answer<BankCardApplyInfo, RxException> apply = new TestServer.Answer<>();
        credit.bankCardApply(cardNo, name, phone, apply);
        String applyNo = ok(apply).applyNo;
        TestServer.Answer<Object, RxException> bound = new TestServer.Answer<>();
        credit.bindBankCard(applyNo, server.lastSmsCode(phone), bound);
        ok(bound);
    }

    /** A user's tap: a second passes first, so the @SingleClick guard (1 s a view) lets it through as it would a person's. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The dialog the screen shows. */
    public static DialogFragment dialog(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no dialog");
    }

    private static <T> T ok(TestServer.Answer<T, RxException> answer) {
        if (answer.await().error != null) {
            throw new AssertionError(answer.error.getMessage());
        }
        return answer.value;
    }

    /** A small PNG, Base64 as RealNameActivity sends the ID-card sides. */
    private static String image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
