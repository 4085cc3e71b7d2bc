/*
 * Robolectric tests that fix the app's shared rules: RxExceptionHandler's error mapping, money and
 * phone checks, the double-click guard, preference storage, the token and encryption interceptors,
 * Retrofit's date body and upload calls, the login route interceptor and TimerJobQueue's locking.
 * The interceptor tests put the interceptor under test into a bare OkHttpClient whose last
 * interceptor stores the outgoing request in a one-slot array and answers 200 itself. Several
 * tests write PrefsManager keys such as key_token_value, key_public_key and key_is_login just
 * before the call that reads them. The timer test hands its latches to SlowJob through static
 * fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.garlevel.loan.base.common.net.EncryptInterceptor;
import com.garlevel.loan.base.common.net.TokenInterceptor;
import com.garlevel.loan.base.common.provider.LoginInterceptor;
import com.garlevel.loan.base.timer.TimerJob;
import com.garlevel.loan.base.timer.TimerJobQueue;
import com.garlevel.loan.login.v.LoginActivity;
import com.garlevel.loan.network.retrofit.IBaseApi;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;
import com.garlevel.loan.network.retrofit.exception.RxServerException;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The rules the jobs rest on: error codes, money and phone formats, the click guard, prefs, the token header, request
 * encryption, dates, uploads, the login guard and the timer queue.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Runs once before any test in the class, so whatever it starts is shared by all of them.
     */
    @BeforeClass
    public static void startServer() {
        com.garlevel.loan.TestServer.start();
    }

    @Test
    public void exceptionHandlerMapsFailuresToCodes() {
        // A 404 HttpException keeps the HTTP status as its code and gets the handler's own message
        // for that status.
        RxException http = RxExceptionHandler.handleException(
                new HttpException(Response.error(404, ResponseBody.create(null, ""))));
        assertEquals(404, http.getCode());
        assertEquals("服务器地址未找到", http.getMessage());

        // A server-side error keeps the code and message it was built with.
        RxException server = RxExceptionHandler.handleException(new RxServerException(9555, "登录已过期"));
        assertEquals(9555, server.getCode());
        assertEquals("登录已过期", server.getMessage());

        // Exceptions without a code are sorted by type: ConnectException gives NETWORK_ERROR and
        // Gson's JsonParseException gives PARSE_ERROR.
        assertEquals(RxExceptionHandler.ERROR.NETWORK_ERROR,
                RxExceptionHandler.handleException(new ConnectException()).getCode());
        assertEquals(RxExceptionHandler.ERROR.PARSE_ERROR,
                RxExceptionHandler.handleException(new JsonParseException("x")).getCode());
        // An RxException that was already handled comes back as the same object, not wrapped
        // again, so handling twice is harmless.
        assertSame(server, RxExceptionHandler.handleException(server));
    }

    @Test
    public void moneyIsShownWithTwoDecimalsAndSeparators() {
        // 12345.6 gains a thousands separator and a second decimal, and 0.005 must round up to
        // 0.01.
        assertEquals("12,345.60", NumberFormatter.formatNumber("12345.6"));
        assertEquals("0.01", NumberFormatter.formatNumber("0.005"));
        // Empty input yields 0.00, while text that is not a number comes back unchanged instead of
        // throwing.
        assertEquals("0.00", NumberFormatter.formatNumber(""));
        assertEquals("abc", NumberFormatter.formatNumber("abc"));
    }

    @Test
    public void phoneNumbersAreElevenDigitsStartingWithOne() {
        // Each of the three checks is held to one rule: eleven digits starting with 1. Ten digits
        // or a leading 2 fail, and null gives false instead of throwing.
        assertTrue(PhoneUtils.isValid("13800138000"));
        assertFalse(PhoneUtils.isPhoneValid("1380013800"));
        assertFalse(PhoneUtils.isValidPhone("23800138000"));
        assertFalse(PhoneUtils.isValid(null));
    }

    @Test
    public void clickGuardRefusesASecondClickWithinTheInterval() {
        // The first click on a view passes (false) and a second click within 1000 ms is refused.
        // After the Robolectric clock moves a full 1000 ms the view passes again, so reaching the
        // interval counts as elapsed. A new view passes at once, so the last click time is kept
        // per view.
        View view = new View(RuntimeEnvironment.getApplication());
        assertFalse(ClickGuard.isFastDoubleClick(view, 1000));
        assertTrue(ClickGuard.isFastDoubleClick(view, 1000));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertFalse(ClickGuard.isFastDoubleClick(view, 1000));
        assertFalse(ClickGuard.isFastDoubleClick(new View(RuntimeEnvironment.getApplication()), 1000));
    }

    @Test
    public void prefsRoundTrip() {
        // SpUtils is initialised with the application and a file name before any setter runs, and
        // a missing key returns the default passed in.
        SpUtils.initPrefs(RuntimeEnvironment.getApplication(), "test_prefs");
        SpUtils.setString("key_token_value", "t-1");
        SpUtils.setBoolean("key_is_first_start_app", false);
        assertEquals("t-1", SpUtils.getString("key_token_value", ""));
        assertFalse(SpUtils.getBoolean("key_is_first_start_app", true));
        assertEquals("d", SpUtils.getString("missing", "d"));
    }

    @Test
    public void tokenHeaderIsSentOnlyWhenTheRequestNeedsIt() throws Exception {
        // The stored token is copied into a token header only when NeedToken is true. The
        // NeedToken and ParseToken marker headers are removed, so the request passed on carries
        // neither.
        PrefsManager.getInstance().setString("key_token_value", "tok-42");
        final Request[] sent = new Request[1];
        OkHttpClient client = client(new TokenInterceptor(), sent);

        client.newCall(new Request.Builder().url("http://127.0.0.1/a").header("NeedToken", "true")
                .header("ParseToken", "x").build()).execute();
        assertEquals("tok-42", sent[0].header("token"));
        assertNull(sent[0].header("NeedToken"));
        assertNull(sent[0].header("ParseToken"));

        // sent[0] is overwritten by this second call, so the check reads the new request, which
        // has no token header because NeedToken is false.
        client.newCall(new Request.Builder().url("http://127.0.0.1/b").header("NeedToken", "false").build()).execute();
        assertNull(sent[0].header("token"));
    }

    @Test
    public void anEncryptedMultipartStaysFormData() throws Exception {
        final Request[] sent = new Request[1];
        // A multipart form sent with NeedEncrypt must keep the multipart/form-data type after
        // EncryptInterceptor, so the server still reads it as form fields.
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("params", "{\"name\":\"x\"}").build();
        client(new EncryptInterceptor(), sent).newCall(new Request.Builder().url("http://127.0.0.1/a")
                .header("NeedEncrypt", "true").post(form).build()).execute();
        assertEquals(MultipartBody.FORM, ((MultipartBody) sent[0].body()).type());
    }

    @Test
    public void aFailedEncryptionFailsTheCallWithItsCause() {
        // An empty public key makes encryption fail. The test expects execute to throw an
        // IOException whose cause carries the interceptor's own message.
        PrefsManager.getInstance().setString("key_public_key", "");
        try {
            client(new EncryptInterceptor(), new Request[1]).newCall(new Request.Builder().url("http://127.0.0.1/a")
                    .header("NeedEncrypt", "true").post(RequestBody.create(MediaType.get("application/json"), "{}")).build()).execute();
            fail();
        } catch (IOException e) {
            assertEquals("加签或者加密异常", e.getCause().getMessage());
        }
    }

    /**
     * A one-call Retrofit interface whose Date body shows how RetrofitManager's converter writes
     * dates.
     */
    interface DateApi {
        @POST("d")
        Call<ResponseBody> send(@Body Date date);
    }

    @Test
    public void datesKeepTheirAfternoonHour() throws Exception {
        // The call is built but never executed, and its body is written into an okio Buffer.
        // GregorianCalendar months start at 0, so month 0 comes out as 01. Hour 15 must stay 15
        // rather than 03, so the format uses a 24-hour field.
        Buffer sent = new Buffer();
        RetrofitManager.getInstance().createService(DateApi.class)
                .send(new GregorianCalendar(2024, 0, 2, 15, 4, 5).getTime()).request().body().writeTo(sent);
        assertEquals("\"2024-01-02 15:04:05\"", sent.readUtf8());
    }

    @Test
    public void filesUploadAsParts() {
        // Both upload methods are only invoked, never executed. Retrofit checks a method's
        // annotations when it is first invoked, so a non-null result shows both accept a map of
        // RequestBody parts.
        Map<String, RequestBody> files = Collections.singletonMap("img", RequestBody.create(MediaType.get("image/jpeg"), new byte[]{1}));
        IBaseApi api = RetrofitManager.getInstance().createService(IBaseApi.class);
        assertNotNull(api.uploadFiles("loan-app/upload", files));
        assertNotNull(api.uploadFileWithPartMap("loan-app/upload", files));
    }

    @Test
    public void theLoginGuardStopsOnlyLoggedOutUsersOnItsRoutes() {
        List<String> passed = new ArrayList<>();
        // Records each postcard the interceptor lets through. Interruptions are ignored, so a
        // blocked route shows up only as a missing entry.
        InterceptorCallback callback = new InterceptorCallback() {
            @Override
            public void onContinue(Postcard postcard) {
                passed.add(postcard.getPath());
            }

            @Override
            public void onInterrupt(Throwable exception) {
            }
        };
        Postcard guarded = new Postcard("/credit/LoanRecordActivity", "credit");
        // Only this postcard carries extra 2018. The one built below has none and still passes
        // while logged out.
        guarded.setExtra(2018);

        PrefsManager.getInstance().setBoolean("key_is_login", true);
        new LoginInterceptor().process(guarded, callback);
        // Logged in, the guarded route continues and its path is recorded once.
        assertEquals(Collections.singletonList(guarded.getPath()), passed);

        PrefsManager.getInstance().setBoolean("key_is_login", false);
        // Logged out, the guarded route is not continued and LoginActivity is started instead.
        // Robolectric's shadow application records the started intent.
        new LoginInterceptor().process(guarded, callback);
        assertEquals(1, passed.size());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A postcard without the extra continues even while logged out, which brings the count to
        // 2.
        new LoginInterceptor().process(new Postcard("/me/MeMsgListActivity", "me"), callback);
        assertEquals(2, passed.size());
    }

    /**
     * The queue is given only SlowJob's class name, so the job cannot get these latches through a
     * constructor. The test resets both before each run.
     */
    private static CountDownLatch jobStarted;
    private static CountDownLatch jobReleased;

    /**
     * work signals that it has started, then blocks for up to 20 s until the test releases it,
     * which keeps the queue busy.
     */
    public static class SlowJob implements TimerJob {
        @Override
        public int getId() {
            return 1;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void start() {
        }

        @Override
        public void work() {
            jobStarted.countDown();
            try {
                jobReleased.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Test
    public void addingATimerJobDoesNotWaitForTheRunningOne() throws Exception {
        jobStarted = new CountDownLatch(1);
        jobReleased = new CountDownLatch(1);
        TimerJobQueue queue = new TimerJobQueue();
        // Waiting on jobStarted makes sure the first job is inside work before the second add is
        // tried.
        queue.add(SlowJob.class.getName());
        assertTrue(jobStarted.await(10, TimeUnit.SECONDS));
        // The second add runs on its own thread while the job blocks. If add waited for the
        // running job, the adder would still be alive after the 5 s join.
        Thread adder = new Thread(() -> queue.add(SlowJob.class.getName()));
        adder.start();
        adder.join(5000);
        boolean waited = adder.isAlive();
        // The job is released before the assertion, so a failing assert does not leave it blocked
        // for 20 s.
        jobReleased.countDown();
        assertFalse(waited);
    }

    /** A client whose last interceptor records the request and answers 200 with an empty body. */
    private static OkHttpClient client(Interceptor first, Request[] sent) {
        // Interceptors run in the order added, so the interceptor under test sees the request
        // first and the recording lambda sees what it passes on. The lambda never calls proceed,
        // so no request leaves the process.
        return new OkHttpClient.Builder().addInterceptor(first).addInterceptor(chain -> {
            sent[0] = chain.request();
            return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body(ResponseBody.create(MediaType.get("text/plain"), "")).build();
        }).build();
    }
}
