/*
 * Brings a test user to a granted credit line and then to a loan by calling the app's CreditModule
 * and LoginModule directly, without any screen. Each module call goes through answer, which passes
 * a TestServer.Answer as the call's observer and blocks in await until it holds a value or an
 * error. ok then fails the test on an error and returns the value. borrow relies on creditUser
 * having run for the same logged-in user, because it reads that user's product, bound cards and
 * contracts.
 */
package com.garlevel.loan;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.BankCardApplyInfo;
import com.garlevel.loan.credit.net.response.BindBankCardInfo;
import com.garlevel.loan.credit.net.response.BizToken;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.net.response.IDCardInfo;
import com.garlevel.loan.credit.net.response.LoanApplyShcheduleRsp;
import com.garlevel.loan.credit.net.response.LoanOutApplyRsp;
import com.garlevel.loan.credit.net.response.ProductDetail;
import com.garlevel.loan.credit.net.response.RenderInfoWrapper;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.credit.net.response.VideoVerifyRsp;
import com.garlevel.loan.login.m.LoginModule;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import loanserver.LoanServer;

/**
 * A logged-in user with a credit line (and, for bills, a loan), made through the app's own modules
 * against the server stand-in. The quota granted is 10000.00 (monthly income "5000-10000元").
 */
public final class CreditFixture {
    /** The ICBC debit card every fixture user binds (Luhn-valid). */
    public static final String CARD_NO = "6222021234567894";

    private CreditFixture() {
    }

    /** Logs the phone in and takes it through real name, face, profile, card and credit review until the line is granted. */
    public static void creditUser(LoanServer server, String phone) {
        // A review delay of 0 lets the credit review and, later, the loan payout finish on the
        // first status query.
        server.setReviewDelayMillis(0);
        TestServer.loginAs(phone);
        CreditModule credit = new CreditModule();

        String image = android.util.Base64.encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9},
                android.util.Base64.NO_WRAP);
        // The same encoded image serves as both card sides; the name and number that the OCR
        // answer returns feed the face and card steps.
        IDCardInfo id = ok(answer(a -> credit.idCardOcr(image, image, a)));

        BizToken token = ok(answer(a -> credit.getBizToken(id.name, id.idcardNumber, a)));
        // One-element array, so the callback lambda can store the result; idleUntil polls until it
        // is set.
        String[] data = new String[1];
        MegLiveManager meglive = MegLiveManager.getInstance();
        Context context = RuntimeEnvironment.getApplication();
        meglive.preDetect(context, token.bizToken, "zh", "https://api.megvii.com", new PreCallback() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onPreFinish(String bizToken, int errorCode, String errorMessage) {
                // Detection starts only after preDetect finishes; its error code is not checked.
                meglive.startDetect((t, code, message, result) -> data[0] = result);
            }
        });
        TestServer.idleUntil(() -> data[0] != null);
        // The liveness result string is sent as UTF-8 bytes together with the bizToken.
        VideoVerifyRsp verified = ok(answer(a -> credit.videoVerify("video", token.bizToken,
                data[0].getBytes(StandardCharsets.UTF_8), a)));
        if (!verified.flag) {
            throw new AssertionError("face check refused");
        }

        RenderInfoWrapper form = ok(answer(credit::queryRenderJson));
        List<UserInfoAuth.FormInfo> filled = new ArrayList<>();
        for (RenderInfoWrapper.RendJson section : form.renderJson) {
            for (RenderInfoWrapper.RendJson.RenderInfo field : section.infoList) {
                UserInfoAuth.FormInfo info = new UserInfoAuth.FormInfo();
                info.formKey = field.formKey;
                if (RenderInfoWrapper.TYPE_PICKER.equals(field.type)) {
                    info.formValue = "北京市-北京市-东城区";
                } else if (RenderInfoWrapper.TYPE_SELECT.equals(field.type)) {
                    // Picks option index min(2, size - 1): five options give index 2, two give 1,
                    // one gives 0.
                    info.formValue = field.info.get(Math.min(2, field.info.size() - 1)).value;
                } else if ("contactPhone".equals(field.formKey)) {
                    // The contact's phone always differs from the user's own.
                    info.formValue = phone.equals("13700000000") ? "13700000001" : "13700000000";
                } else {
                    // Any other field gets its title followed by 填写.
                    info.formValue = field.title + "填写";
                }
                filled.add(info);
            }
        }
        ok(answer(a -> credit.addBaseInfo(filled, a)));

        BankCardApplyInfo apply = ok(answer(a -> credit.bankCardApply(CARD_NO, id.name, phone, a)));
        // The card is confirmed with the latest SMS code the server recorded for this phone.
        ok(answer(a -> credit.bindBankCard(apply.applyNo, server.lastSmsCode(phone), a)));

        ok(answer(credit::loanOutSubmit));
        // Each poll makes a fresh getCreditInfo request until the status reads
        // CREDIT_STATE_NORMAL; ok fails the test at once if a poll returns an error.
        TestServer.idleUntil(() -> ok(answer(credit::getCreditInfo)).status == CreditInfo.CREDIT_STATE_NORMAL);
    }

    /**
     * Borrows through the credit module as the preview screen does and asks for its progress, which pays it out
     * when the server's review delay has passed (at once with creditUser's delay 0); returns the loan order id.
     */
    public static String borrow(String amount, int periods) {
        CreditModule credit = new CreditModule();
        ProductDetail product = ok(answer(credit::queryProductDetail));
        List<BindBankCardInfo> cards = ok(answer(credit::loanOutBindCardQuery));
        List<ContractInfo> contracts = ok(answer(a -> new LoginModule().queryContractList("3", a)));
        StringBuilder signed = new StringBuilder();
        for (ContractInfo contract : contracts) {
            // Every listed contract counts as signed: titles A and B give "A,B".
            signed.append(signed.length() > 0 ? "," : "").append(contract.getTitle());
        }
        // The loan uses the first bound card and the product's repayment method; periods travel as
        // a string, so 12 becomes "12".
        LoanOutApplyRsp rsp = ok(answer(a -> credit.loanOutApply(cards.get(0).signNo, amount, String.valueOf(periods),
                product.repayMethod, "1", signed.toString(), a)));
        // The type argument is written out because the schedule answer is only checked for errors,
        // not used.
        ok(CreditFixture.<LoanApplyShcheduleRsp>answer(a -> credit.queryApplySchedule(rsp.loanOrderId, a)));
        return rsp.loanOrderId;
    }

    /**
     * A module method with its observer argument left open, so answer can supply the observer.
     */
    private interface Call<T> {
        void run(TestServer.Answer<T, RxException> answer);
    }

    private static <T> TestServer.Answer<T, RxException> answer(Call<T> call) {
        TestServer.Answer<T, RxException> answer = new TestServer.Answer<>();
        call.run(answer);
        return answer.await();
    }

    private static <T> T ok(TestServer.Answer<T, RxException> answer) {
        // The error's message becomes the failure text, so a failing server answer shows why.
        assertNull(answer.error == null ? null : answer.error.getMessage(), answer.error);
        return answer.value;
    }
}
