/*
 * Tests the phone-number change screens under Robolectric against the in-process backend, pacing
 * each case by counting finished Volley requests. setUp resets NetworkManager's singleton, the
 * activity stack and the progress dialog, builds a fresh NetworkManager and hooks a listener onto
 * its request queue that bumps answered; waitAnswered then idles the main looper until that
 * running total reaches a given number. Each case gets a new agent number from System.nanoTime(),
 * so records the backend keeps per agent in PhoneApis don't carry over between cases, and tearDown
 * stops the queue setUp made.
 */
package cn.net.caldaria.updatePhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import backend.PhoneApis;

import cn.net.caldaria.Page;
import cn.net.caldaria.R;
import cn.net.caldaria.base.ActivityStack;
import cn.net.caldaria.network.NetworkManager;
import cn.net.caldaria.updatePhone.activity.SettingUpdatePhoneDetails;
import cn.net.caldaria.updatePhone.activity.SettingUpdatePhoneInput;
import cn.net.caldaria.updatePhone.activity.VerifyCodeActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Running total of requests the queue has finished in this case, whatever their outcome;
     * waitAnswered compares against it.
     */
    private final AtomicInteger answered = new AtomicInteger();
    private RequestQueue queue;
    private String agentNo;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // A fresh process: no NetworkManager, no activities stacked, no progress dialog.
        ReflectionHelpers.setStaticField(NetworkManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ActivityStack.class, "stack", null);
        DialogUtil.progressDialog = null;
        // Creates the singleton again, so the static queue read below is the one made for this
        // case.
        NetworkManager.getInstance(app, "test");
        queue = ReflectionHelpers.getStaticField(NetworkManager.class, "requestQueue");
        // Counts one for every request that finishes, whether its reply was a success or an error.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            public void onRequestFinished(Request<Object> request) {
                answered.incrementAndGet();
            }
        });
        // nanoTime gives each case its own agent number.
        agentNo = "A" + System.nanoTime();
        // The stored phone number is the one the input screen shows as current.
        AppUtils.setStringPref(app, "phoneNumber", "13800000001");
        AppUtils.setStringPref(app, "agentno", agentNo);
        AppUtils.setStringPref(app, "userticket", "T" + agentNo);
    }

    @After
    public void tearDown() {
        queue.stop();
    }

    /** Idles the main looper until n replies have reached the screens. */
    private void waitAnswered(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // n is a total since setUp, not a count of new replies: the code-check case waits for 2,
        // 3, 4 and then 6.
        while (answered.get() < n) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, ending the loop once 20 s have passed.
                fail("timed out waiting for reply " + n);
            }
            // Volley posts replies to the main looper, which only runs when idled here.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageStoresTheAccountAndOpensTheRowsPages() throws Exception {
        Page page = Page.launch();
        String id = page.exec("NativePagePlugin", "updatePhone",
                "[{\"phoneNumber\":\"13900000002\",\"agentno\":\"A77\",\"userticket\":\"T77\"}]");
        // The callback script reports success for the returned call id, and the page's account
        // values replace those setUp stored.
        assertTrue(page.lastScript().startsWith("cordova.callbackFromNative(\"" + id + "\",true"));
        assertEquals("13900000002", AppUtils.getStringPref(app, "phoneNumber", null));
        assertEquals("A77", AppUtils.getStringPref(app, "agentno", null));
        assertEquals("T77", AppUtils.getStringPref(app, "userticket", null));
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(SettingUpdatePhoneNo.class.getName(), started.getComponent().getClassName());

        SettingUpdatePhoneNo rows = Robolectric.buildActivity(SettingUpdatePhoneNo.class, started).setup().get();
        // Its two rows open the input screen and the verification screen.
        rows.findViewById(R.id.change_phone_layout).performClick();
        assertEquals(SettingUpdatePhoneInput.class.getName(),
                shadowOf(rows).getNextStartedActivity().getComponent().getClassName());
        rows.findViewById(R.id.verify_phone_layout).performClick();
        assertEquals(VerifyCodeActivity.class.getName(),
                shadowOf(rows).getNextStartedActivity().getComponent().getClassName());
    }

    /** The input screen as SettingUpdatePhoneNo opens it, once its status query is answered. */
    private SettingUpdatePhoneInput openInput() throws Exception {
        // Read before building, because setup already sends the status query; one above the
        // current total waits for that reply alone.
        int n = answered.get() + 1;
        SettingUpdatePhoneInput input = Robolectric.buildActivity(SettingUpdatePhoneInput.class).setup().get();
        waitAnswered(n);
        return input;
    }

    @Test
    public void inputEnablesSubmitForAValidNumberAndOpensVerification() throws Exception {
        SettingUpdatePhoneInput input = openInput();
        // For a fresh agent the status reply leaves the screen open, unlike the end of the next
        // case.
        assertFalse(input.isFinishing());
        assertEquals("13800000001", ((TextView) input.findViewById(R.id.ois_phone_no)).getText().toString());
        EditText phone = (EditText) input.findViewById(R.id.setting_update_phone_no);
        TextView submit = (TextView) input.findViewById(R.id.submit);
        // Seven digits keep submit disabled; eleven enable it.
        phone.setText("1380000");
        assertFalse(submit.isEnabled());
        phone.setText("13800000099");
        assertTrue(submit.isEnabled());

        submit.performClick();
        // The click sends one request, and its reply (total 2) starts verification with request
        // code 1, the action flag and the new number.
        waitAnswered(2);
        IntentForResult verify = shadowOf(input).getNextStartedActivityForResult();
        assertEquals(1, verify.requestCode);
        assertEquals(VerifyCodeActivity.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals("action_update_phone", verify.intent.getStringExtra("action_flag"));
        assertEquals("13800000099", verify.intent.getStringExtra("update_phone"));
    }

    @Test
    public void codeCheckedCreatesTheTaskAndDetailsCloseTheInput() throws Exception {
        // 139 plus eight digits of nanoTime: an 11-digit number unlikely to match one an earlier
        // case used.
        String newPhone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        SettingUpdatePhoneInput input = openInput();
        ((EditText) input.findViewById(R.id.setting_update_phone_no)).setText(newPhone);
        input.findViewById(R.id.submit).performClick();
        waitAnswered(2);
        Intent toVerify = shadowOf(input).getNextStartedActivityForResult().intent;

        // Opening asks for the SMS code and counts down 60 s on both buttons.
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, toVerify).setup().get();
        // Opening sends the code request, whose reply is the third.
        waitAnswered(3);
        // The backend keeps the code under the number joined with the purpose text.
        String code = PhoneApis.CODES.get(newPhone + "/手机号变更");
        assertNotNull(code);
        // The backend recorded this code request as not a voice request.
        assertEquals(Boolean.FALSE, PhoneApis.VOICE.get(newPhone));
        TextView again = (TextView) verify.findViewById(R.id.tv_no);
        TextView voice = (TextView) verify.findViewById(R.id.btn_yes);
        // 30 s in, both buttons are still off and show the countdown; 31 s more, past 60, turns
        // them back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(again.isEnabled() || voice.isEnabled());
        assertTrue(again.getText().toString().endsWith("秒后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(again.isEnabled() && voice.isEnabled());

        // A short code is refused on the screen; a wrong one by the pre-check.
        EditText codeView = (EditText) verify.findViewById(R.id.et_vc);
        codeView.setText("123");
        verify.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确格式的验证码", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code sure to differ from the real one.
        codeView.setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btn_next).performClick();
        waitAnswered(4);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts a screen.
        assertNull(shadowOf(verify).getNextStartedActivityForResult());

        codeView.setText(code);
        verify.findViewById(R.id.btn_next).performClick();
        // The right code brings two more replies, to 6, before details open with the task's photo
        // flag.
        waitAnswered(6);
        IntentForResult details = shadowOf(verify).getNextStartedActivityForResult();
        assertEquals(SettingUpdatePhoneDetails.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(PhoneApis.TASKS.get(agentNo)[1], details.intent.getStringExtra("photo_flag"));
        // The backend's task for this agent holds the new number first and the photo flag second.
        assertEquals(newPhone, PhoneApis.TASKS.get(agentNo)[0]);

        SettingUpdatePhoneDetails done = Robolectric.buildActivity(SettingUpdatePhoneDetails.class, details.intent)
                .setup().get();
        // The input screen is already finishing once details are set up.
        assertTrue(input.isFinishing());
        done.findViewById(R.id.button_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        // Details' OK result handed to the verify screen makes it finish with OK too.
        shadowOf(verify).receiveResult(details.intent, Activity.RESULT_OK, new Intent());
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // With the task under review the input screen closes on its status query.
        SettingUpdatePhoneInput again2 = openInput();
        // A new input screen for the same agent sees the task under review and closes with
        // RESULT_OK.
        assertTrue(again2.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again2).getResultCode());
    }
}
