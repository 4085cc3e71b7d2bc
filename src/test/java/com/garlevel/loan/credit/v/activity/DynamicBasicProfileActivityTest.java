/*
 * Tests the profile form that the activity builds from the server's render JSON, against a test
 * server started once for the class. Values are seeded and read back through CreditModule calls,
 * whose answers land in TestServer.Answer objects and are taken out with await(). renderedValue
 * reads a field back from the render JSON, so the asserts check what the server stored rather than
 * what the screen shows. Rows are reached through RealNameJobTest.formRows, and choice values
 * through the children of each row's select_labels group.
 */
package com.garlevel.loan.credit.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.RenderInfoWrapper;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.credit.v.view.CreditInputView;
import com.garlevel.loan.credit.v.view.CreditPickerView;
import com.garlevel.loan.credit.v.view.CreditSelectView;
import com.garlevel.loan.network.retrofit.exception.RxException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The profile form the server's render JSON builds: its rows, its required fields, add and update. */
@RunWith(RobolectricTestRunner.class)
public class DynamicBasicProfileActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void anEmptyFieldAndAContactTheServerRefusesAreRefusedWithTheirMessages() {
        TestServer.loginAs("13700002222");
        // Built without an intent, so no editor mode extra is passed.
        DynamicBasicProfileActivity profile = Robolectric.buildActivity(DynamicBasicProfileActivity.class).setup().get();
        // every row filled, the user's own phone as the emergency contact, then the company emptied
        RealNameJobTest.fillForm(profile, "13700002222");
        // Row 6 is the company name input, matching the seventh key in profile().
        EditText company = RealNameJobTest.formRows(profile).get(6).findViewById(R.id.input_content);
        company.setText("");
        profile.findViewById(R.id.button_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a row empty the form refuses without a server call: one idle of the main looper is
        // enough for the toast.
        assertEquals("请完善基础信息", ShadowToast.getTextOfLatestToast());

        company.setText("某公司");
        profile.findViewById(R.id.button_commit).performClick();
        // With the company filled in again, the server refuses because the contact phone equals
        // the login phone.
        TestServer.idleUntil(() -> "紧急联系人不能是本人".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(profile).getNextStartedActivity());
        // No next screen was started, and liveAddress still has no stored value, so nothing was
        // saved.
        assertNull(renderedValue("liveAddress"));
    }

    @Test
    public void theFormIsBuiltFromTheRenderJsonWithTheStoredValuesAndAnUpdateReplacesThem() {
        TestServer.loginAs("13700003333");
        TestServer.Answer<Object, RxException> added = new TestServer.Answer<>();
        // The ten values line up one by one with the keys in profile().
        new CreditModule().addBaseInfo(profile("浙江省-杭州市-西湖区", "文三路1号", "本科", "已婚", "企业职员",
                "5000-10000元", "某公司", "配偶", "王某", "13922223333"), added);
        // A null error means the server accepted the profile.
        assertNull(added.await().error);

        // Editor mode 1, opened over the stored profile.
        Intent edit = new Intent().putExtra("editor_mode_key", 1);
        DynamicBasicProfileActivity screen = Robolectric.buildActivity(DynamicBasicProfileActivity.class, edit).setup().get();
        List<View> rows = RealNameJobTest.formRows(screen);
        ViewGroup form = screen.findViewById(R.id.basic_layout);
        // The section titles are children 0, 2 and 4 of the form layout.
        assertEquals("基本信息", ((TextView) form.getChildAt(0)).getText().toString());
        assertEquals("工作信息", ((TextView) form.getChildAt(2)).getText().toString());
        assertEquals("紧急联系人", ((TextView) form.getChildAt(4)).getText().toString());
        // One expected view class per row, in the same order as the keys in profile(): a picker
        // for the city, inputs for free text and selects for fixed choices.
        Class<?>[] types = {CreditPickerView.class, CreditInputView.class, CreditSelectView.class, CreditSelectView.class,
                CreditSelectView.class, CreditSelectView.class, CreditInputView.class,
                CreditSelectView.class, CreditInputView.class, CreditInputView.class};
        // The count is checked first, so the loop cannot index past either list.
        assertEquals(types.length, rows.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], rows.get(i).getClass());
        }
        // The stored values are shown: the picker text, the input text and the selected marriage
        // label.
        assertEquals("浙江省-杭州市-西湖区", ((TextView) rows.get(0).findViewById(R.id.picker_content)).getText().toString());
        assertEquals("文三路1号", ((EditText) rows.get(1).findViewById(R.id.input_content)).getText().toString());
        assertEquals("已婚", selectedLabel(rows.get(3)));

        // Education is changed by clicking its label and the contact name is retyped before the
        // commit.
        label(rows.get(2), "硕士及以上").performClick();
        ((EditText) rows.get(8).findViewById(R.id.input_content)).setText("李某");
        screen.findViewById(R.id.button_commit).performClick();
        // The update counts as a success when the form starts CreditLineApplyActivity.
        TestServer.idleUntil(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CreditLineApplyActivity.class.getName());
        });
        // The changed fields hold their new values, while marriage keeps the seeded one.
        assertEquals("硕士及以上", renderedValue("education"));
        assertEquals("李某", renderedValue("contactName"));
        assertEquals("已婚", renderedValue("marriage"));
    }

    @Test
    public void theLegacyProfileScreenOpensWithItsLayout() {
        TestServer.loginAs("13700004444");
        // BasicProfileActivity1 is only checked to open with these three views present.
        BasicProfileActivity1 screen = Robolectric.buildActivity(BasicProfileActivity1.class, new Intent()).setup().get();
        assertNotNull(screen.findViewById(R.id.labels_education));
        assertNotNull(screen.findViewById(R.id.choose_live_city_layout));
        assertTrue(screen.findViewById(R.id.company_name) instanceof EditText);
    }

    private static List<UserInfoAuth.FormInfo> profile(String... values) {
        // Pairs each key with the value at the same index; fewer than ten values throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored.
        String[] keys = {"liveCity", "liveAddress", "education", "marriage", "occupation", "monthlyIncome",
                "companyName", "contactRelation", "contactName", "contactPhone"};
        List<UserInfoAuth.FormInfo> list = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            UserInfoAuth.FormInfo info = new UserInfoAuth.FormInfo();
            info.formKey = keys[i];
            info.formValue = values[i];
            list.add(info);
        }
        return list;
    }

    /** The value the server's render JSON now gives the field. */
    private static String renderedValue(String formKey) {
        TestServer.Answer<RenderInfoWrapper, RxException> render = new TestServer.Answer<>();
        new CreditModule().queryRenderJson(render);
        // The first field whose key matches wins. An unknown key fails the test, while a known key
        // with no stored value returns null.
        for (RenderInfoWrapper.RendJson section : render.await().value.renderJson) {
            for (RenderInfoWrapper.RendJson.RenderInfo field : section.infoList) {
                if (formKey.equals(field.formKey)) {
                    return field.formValue;
                }
            }
        }
        throw new AssertionError("no field " + formKey);
    }

    private static View label(View select, String text) {
        // Returns the label child whose text matches exactly, or fails the test.
        ViewGroup labels = select.findViewById(R.id.select_labels);
        for (int i = 0; i < labels.getChildCount(); i++) {
            if (((TextView) labels.getChildAt(i)).getText().toString().equals(text)) {
                return labels.getChildAt(i);
            }
        }
        throw new AssertionError("no label " + text);
    }

    private static String selectedLabel(View select) {
        // Returns the text of the first selected label, or null when none is selected.
        ViewGroup labels = select.findViewById(R.id.select_labels);
        for (int i = 0; i < labels.getChildCount(); i++) {
            if (labels.getChildAt(i).isSelected()) {
                return ((TextView) labels.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }
}
