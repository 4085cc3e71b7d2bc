package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garlevel.loan.base.common.net.TokenInterceptor;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;
import com.garlevel.loan.network.retrofit.exception.RxServerException;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import retrofit2.HttpException;
import retrofit2.Response;

/** The rules the jobs rest on: error codes, money and phone formats, the click guard, prefs and the token header. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @BeforeClass
    public static void startServer() {
        com.garlevel.loan.TestServer.start();
    }

    @Test
    public void exceptionHandlerMapsFailuresToCodes() {
        RxException http = RxExceptionHandler.handleException(
                new HttpException(Response.error(404, ResponseBody.create(null, ""))));
        assertEquals(404, http.getCode());
        assertEquals("服务器地址未找到", http.getMessage());

        RxException server = RxExceptionHandler.handleException(new RxServerException(9555, "登录已过期"));
        assertEquals(9555, server.getCode());
        assertEquals("登录已过期", server.getMessage());

        assertEquals(RxExceptionHandler.ERROR.NET_WORD_ERROR,
                RxExceptionHandler.handleException(new ConnectException()).getCode());
        assertEquals(RxExceptionHandler.ERROR.PARSE_ERROR,
                RxExceptionHandler.handleException(new JsonParseException("x")).getCode());
        assertSame(server, RxExceptionHandler.handleException(server));
    }

    @Test
    public void moneyIsShownWithTwoDecimalsAndSeparators() {
        assertEquals("12,345.60", NumberFormatter.formatNumber("12345.6"));
        assertEquals("0.01", NumberFormatter.formatNumber("0.005"));
        assertEquals("0.00", NumberFormatter.formatNumber(""));
        assertEquals("abc", NumberFormatter.formatNumber("abc"));
    }

    @Test
    public void phoneNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(PhoneUtils.isValid("13800138000"));
        assertFalse(PhoneUtils.isPhoneValid("1380013800"));
        assertFalse(PhoneUtils.isValidPhone("23800138000"));
        assertFalse(PhoneUtils.isValid(null));
    }

    @Test
    public void clickGuardRefusesASecondClickWithinTheInterval() {
        View view = new View(RuntimeEnvironment.getApplication());
        assertFalse(ClickGuard.isFastDoubleClick(view, 1000));
        assertTrue(ClickGuard.isFastDoubleClick(view, 1000));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertFalse(ClickGuard.isFastDoubleClick(view, 1000));
        assertFalse(ClickGuard.isFastDoubleClick(new View(RuntimeEnvironment.getApplication()), 1000));
    }

    @Test
    public void prefsRoundTrip() {
        SpUtils.initPrefs(RuntimeEnvironment.getApplication(), "test_prefs");
        SpUtils.setString("key_token_value", "t-1");
        SpUtils.setBoolean("key_is_first_start_app", false);
        assertEquals("t-1", SpUtils.getString("key_token_value", ""));
        assertFalse(SpUtils.getBoolean("key_is_first_start_app", true));
        assertEquals("d", SpUtils.getString("missing", "d"));
    }

    @Test
    public void tokenHeaderIsSentOnlyWhenTheRequestNeedsIt() throws Exception {
        PrefsManager.getInstance().setString("key_token_value", "tok-42");
        final Request[] sent = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(chain -> {
                    sent[0] = chain.request();
                    return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(MediaType.get("text/plain"), "")).build();
                }).build();

        client.newCall(new Request.Builder().url("http://127.0.0.1/a").header("NeedToken", "true")
                .header("ParseToken", "x").build()).execute();
        assertEquals("tok-42", sent[0].header("token"));
        assertNull(sent[0].header("NeedToken"));
        assertNull(sent[0].header("ParseToken"));

        client.newCall(new Request.Builder().url("http://127.0.0.1/b").header("NeedToken", "false").build()).execute();
        assertNull(sent[0].header("token"));
    }
}
