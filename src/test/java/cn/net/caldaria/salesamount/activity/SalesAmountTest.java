/*
 * Drives the quota-raising screens end to end under Robolectric, against the in-process backend
 * whose handlers and audit records the cases read and change. Screens are chained through the
 * intents they start: open builds the activity an intent names and settles, click and
 * clickForResult press a view and take the next start, and answer carries a finished screen's
 * result back to its caller. write, photos and submitted build a first-audit submission from those
 * steps, and refreshed moves an audit's due time in SalesApis.AUDITS before asking the pending
 * screen to refresh. Handlers swapped by reply are kept in REPLACED and written back by tearDown
 * after every case, so no case sees another's fixed replies.
 */
package cn.net.caldaria.salesamount.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;
import backend.SalesApis;

import cn.net.caldaria.Page;
import cn.net.caldaria.R;
import cn.net.caldaria.photoupload.activity.PhotoActivityV2;
import cn.net.caldaria.photoupload.activity.PhotoActivityV2Test;

import com.prilalix.captureVideo.MediaRecorderActivity;
import com.prilalix.captureVideo.MediaRecorderTest;
import com.prilalix.captureVideo.RecorderDevice;
import com.prilalix.framework.ViewIds;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * RecorderDevice is installed as a shadow for every case; the video case compares the uploaded
 * bytes with the file named by RecorderDevice.lastClip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderDevice.class)
public class SalesAmountTest {

    @Before
    public void setUp() throws Exception {
        // Reuses PhotoActivityV2Test's per-case preparation on a throwaway instance, so these
        // cases start from the same state as the photo tests whose static helpers they call.
        new PhotoActivityV2Test().setUp();
    }

    /** The backend's own answers to the request types that a case replaced. */
    static final Map<String, Backend.Api> REPLACED = new HashMap<String, Backend.Api>();

    @SuppressWarnings("unchecked")
    static Map<String, Backend.Api> apis() throws Exception {
        // APIS is a private static field, so it is opened by reflection and read with a null
        // receiver; the map returned is the backend's own, so entries put into it change how later
        // requests are answered.
        Field apis = Backend.class.getDeclaredField("APIS");
        apis.setAccessible(true);
        return (Map<String, Backend.Api>) apis.get(null);
    }

    /** Has the backend answer this audit request type with a fixed reply, until the case ends. */
    static void reply(String type, JSONObject json) throws Exception {
        // put returns the handler the key held before, which is the backend's own on the first
        // replacement of a type in a case.
        Backend.Api own = apis().put("小财神提升额度审核_" + type, (req, exchange) -> json);
        // putIfAbsent keeps only that first handler: when a case replaces one type twice, as the
        // empty-reply case does with 失败提交审核V3, the second put returns the first fixed reply, which
        // must not overwrite the saved original.
        REPLACED.putIfAbsent("小财神提升额度审核_" + type, own);
    }

    @After
    public void tearDown() throws Exception {
        // Restores every replaced handler before clearing the record; clearing first would lose
        // the originals and leave fixed replies in place for the next case.
        apis().putAll(REPLACED);
        REPLACED.clear();
    }

    static boolean idle() {
        // Threads are matched by their class name, not their thread name, so only Thread
        // subclasses defined under cn.net.caldaria. count; a plain Thread running an app Runnable
        // is not seen here.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getClass().getName();
            // A live app thread whose class name ends in Thread or contains UploadHelper means
            // work is still running, so the caller keeps waiting.
            if (t.isAlive() && name.startsWith("cn.net.caldaria.") && (name.endsWith("Thread") || name.contains("UploadHelper"))) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper until the app's worker threads are done and what they posted has run. */
    static void settle() throws Exception {
        PhotoActivityV2Test.waitFor("the app's threads", () -> {
            // Threads are checked before and after draining the looper: the condition holds only
            // if no worker ran before the drain and the posted work run by the drain started no
            // new one.
            boolean done = idle();
            shadowOf(Looper.getMainLooper()).idle();
            return done && idle();
        });
    }

    static Intent latest() {
        // Peeks without consuming, so two calls with no start in between return the same Intent
        // and refreshed can tell by identity whether a new screen was started.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component and setup takes the activity through
        // creation and resume; because the cast is unchecked, a caller expecting the wrong screen
        // type fails with ClassCastException where the result is assigned.
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Settling lets requests and threads started during creation finish, so the returned
        // screen already shows its loaded data.
        settle();
        return activity;
    }

    /** Clicks a view and opens the screen it started. */
    static <T extends Activity> T click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Settles before taking the start, so a screen started only after a background reply is
        // still found.
        settle();
        // Consumes the start from this activity's queue; if the click started nothing the intent
        // is null and open fails on it.
        return open(shadowOf(activity).getNextStartedActivity());
    }

    static IntentForResult clickForResult(Activity activity, int id, int requestCode) {
        // Unlike click, nothing is settled, so the result-expecting start is taken as the click
        // left it.
        activity.findViewById(id).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Asserting the request code makes a case fail at the click if the caller used another
        // code for this view.
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    static void toast(Activity activity, int id, String message) throws Exception {
        activity.findViewById(id).performClick();
        settle();
        // Only the latest toast is compared, so the click must have shown one after any earlier
        // toast in the case.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    static String time(long millis) {
        // Formats in the JVM's default time zone to the second, the form the pending screen's hint
        // is compared against.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void answer(Activity caller, IntentForResult started, Activity callee) throws Exception {
        // The callee must already have called finish before its result is taken.
        assertTrue(callee.isFinishing());
        // Delivers the callee's result code and data to the caller as if the callee had closed,
        // then settles so any work the caller starts on the result completes.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle();
    }

    /** The form screen the caller started: fields given as id, text pairs; first an empty submit shows the message. */
    static void write(Activity caller, String message, Object... fields) throws Exception {
        // The caller starts the form from its rl_write row with request code 1.
        IntentForResult started = clickForResult(caller, R.id.rl_write, 1);
        WriteInformationActivity form = open(started.intent);
        // The first submit goes with every field empty and must show the given message.
        toast(form, R.id.submit, message);
        // fields alternates Integer view ids and String texts; an odd count ends in
        // ArrayIndexOutOfBoundsException and mistyped entries in ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // The filled form is submitted without checking a toast, and its result then goes back to
        // the caller.
        form.findViewById(R.id.submit).performClick();
        answer(caller, started, form);
    }

    /** The photo screen the caller started: one photo a group, uploaded and submitted. */
    static void photos(Activity caller, int id, int requestCode, long seed) throws Exception {
        IntentForResult started = clickForResult(caller, id, requestCode);
        // Built directly from the started intent without a settle; the loading and each upload are
        // waited on explicitly below.
        PhotoActivityV2 photo = Robolectric.buildActivity(PhotoActivityV2.class, started.intent).setup().get();
        LinearLayout groups = (LinearLayout) photo.findViewById(R.id.view_photo_group_container);
        // Groups are added once the screen has loaded its list, so the loop waits for at least
        // one.
        PhotoActivityV2Test.waitFor("groups", () -> groups.getChildCount() > 0);
        for (int i = 0; i < groups.getChildCount(); i++) {
            // Takes one photo at index 0 of each group, passing seed + i so each group gets its
            // own seed, and waits for each upload before the next.
            PhotoActivityV2Test.waitUploaded(photo, PhotoActivityV2Test.capture(photo, i, 0, seed + i));
        }
        photo.findViewById(R.id.btn_photo_upload_submit).performClick();
        // confirm answers the dialog shown after submit; the screen then finishes by itself, which
        // is waited for before its result is delivered.
        PhotoActivityV2Test.confirm();
        PhotoActivityV2Test.waitFor("photo result", photo::isFinishing);
        answer(caller, started, photo);
    }

    static Intent submitData(String agent, String sequence, String mark, String... write) {
        // userticket is always "T"; write lists the form sections the submit screen asks for, such
        // as 基础信息 or 营业执照信息.
        return new Intent(RuntimeEnvironment.getApplication(), SubmitDataActivity.class).putExtra("agentno", agent)
                .putExtra("userticket", "T").putExtra("numberSequence", sequence).putExtra("currentMark", mark)
                .putStringArrayListExtra("writeList", new ArrayList<String>(Arrays.asList(write)));
    }

    /** A first audit submitted from SubmitData; returns the result screen it opened. */
    static <T extends Activity> T submitted(Intent intent, String message, long seed, Object... fields) throws Exception {
        SubmitDataActivity submit = open(intent);
        // Form first, then photos with request code 2 from rl_photo; btn_submit then opens the
        // screen of type T, the pending audit screen in every case here.
        write(submit, message, fields);
        photos(submit, R.id.rl_photo, 2, seed);
        return click(submit, R.id.btn_submit);
    }

    /** The auditor finishes (or postpones) the audit; the pending screen's refresh shows it. */
    static <T extends Activity> T refreshed(CheckResultDoingActivity doing, String agent, long due) throws Exception {
        // The cases set a due time an hour ahead to keep the audit pending and 0 to have it
        // decided on this refresh.
        SalesApis.AUDITS.get(agent).due = due;
        // Remembers the last start so a refresh that starts nothing can be told apart by identity.
        Intent before = latest();
        doing.findViewById(R.id.call_phone).performClick();
        settle();
        // Returns null while the audit stays pending, as the failed-audit case checks; otherwise
        // opens the result screen the refresh started.
        return latest() == before ? null : open(shadowOf(doing).getNextStartedActivity());
    }

    @Test
    public void pageCallShowsMyQuotaAndItsButtonChoosesTheFirstScreen() throws Exception {
        // A call with an empty ticket must only toast, starting no screen.
        Page page = Page.launch();
        Intent before = latest();
        page.exec("SalesAmountPlugin", "openSalesAmount", "[{\"agentno\":\"S1\",\"userticket\":\"\"}]");
        settle();
        assertEquals("商户未登录", ShadowToast.getTextOfLatestToast());
        assertSame(before, latest());

        // With a ticket the plugin starts the quota screen on the page's activity.
        page.exec("SalesAmountPlugin", "openSalesAmount", "[{\"agentno\":\"S1\",\"userticket\":\"T\"}]");
        settle();
        SalesAmountActivity quota = open(shadowOf(page.activity).getNextStartedActivity());
        ListView list = (ListView) quota.findViewById(R.id.listView);
        // Three quota rows; the first is checked by title and limits, the third by its hint.
        assertEquals(3, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("借记卡", ((TextView) row.findViewById(R.id.list_sales_title)).getText().toString());
        assertEquals("单笔1000元，单日5000元，单月50000元", ((TextView) row.findViewById(R.id.list_sales_desc)).getText().toString());
        assertEquals("提交资料审核通过后可提升收款额度", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.hint_text)).getText().toString());
        assertEquals("提升额度", text(quota, R.id.actionButton));
        // With no merchantType stored the button leads to device selection.
        assertEquals(SelectTerminalActivity.class, click(quota, R.id.actionButton).getClass());

        // merchantType 360 sends the same button to licence selection, started with checkPos set
        // and the agent number passed on.
        AppUtils.setStringPref(quota, "merchantType", "360");
        SelectLicenseActivity licence = click(quota, R.id.actionButton);
        assertTrue(licence.getIntent().getBooleanExtra("checkPos", false));
        assertEquals("S1", licence.getIntent().getStringExtra("agentno"));
    }

    @Test
    public void anEmptyReplyClosesTheProgressDialog() throws Exception {
        // Every screen below opens from a copy of these extras with its own class set, so all see
        // agent S8, sequence 1 and a pending status.
        Intent intent = new Intent().putExtra("agentno", "S8").putExtra("userticket", "T").putExtra("checkPos", true)
                .putExtra("resultJson", "{\"状态\":\"审核中\"}").putExtra("numberSequence", "1").putExtra("errorType", "二次审核");
        SelectAmountActivity amount = open(new Intent(intent).setClass(RuntimeEnvironment.getApplication(), SelectAmountActivity.class));
        // An empty JSON reply to the photo list request; the progress dialog shown for it must be
        // gone afterwards.
        reply("获取拍照资料列表", new JSONObject());
        amount.startPhotoRequest("JC");
        settle();
        assertNull(DialogUtil.progressDialog);

        // The same holds for the status query sent by the quota screen's button and by the pending
        // screen's refresh.
        reply("查看审核状态V3", new JSONObject());
        SalesAmountActivity quota = open(new Intent(intent).setClass(RuntimeEnvironment.getApplication(), SalesAmountActivity.class));
        quota.findViewById(R.id.actionButton).performClick();
        settle();
        assertNull(DialogUtil.progressDialog);
        CheckResultDoingActivity doing = open(new Intent(intent).setClass(RuntimeEnvironment.getApplication(), CheckResultDoingActivity.class));
        doing.findViewById(R.id.call_phone).performClick();
        settle();
        assertNull(DialogUtil.progressDialog);

        // Keys join agent number and sequence (S8 and 1): a complete photo group and an uploaded
        // video URL are stored so the submit press goes on to the 失败提交审核V3 request.
        AppUtils.setStringPref(quota, "S81group_gid", "G8");
        AppUtils.setBooleanPref(quota, "G8complete", true);
        AppUtils.setStringPref(quota, "S81uploadSucURL", "http://client.example/upload_server/files/8.mp4");
        SecondAuditActivity second = open(new Intent(intent).setClass(RuntimeEnvironment.getApplication(), SecondAuditActivity.class));
        reply("失败提交审核V3", new JSONObject());
        second.findViewById(R.id.submitButton).performClick();
        settle();
        assertNull(DialogUtil.progressDialog);
        // A reply holding only 结果 1 is checked as well as an empty one; REPLACED still holds the
        // backend's own handler, not the first fixed reply.
        reply("失败提交审核V3", new JSONObject().put("结果", "1"));
        second.findViewById(R.id.submitButton).performClick();
        settle();
        assertNull(DialogUtil.progressDialog);
    }

    @Test
    public void withoutTheServerListsThePhotoChoiceOpensAndTheRegionOffersEveryMainlandProvince() throws Exception {
        // resultJson marks the resources as selectable, but with no photo list from the server the
        // container stays empty.
        SelectResourcesActivity resources = open(new Intent(RuntimeEnvironment.getApplication(), SelectResourcesActivity.class)
                .putExtra("agentno", "S9").putExtra("userticket", "T").putExtra("resultJson", "{\"是否可选择\":\"是\"}"));
        assertEquals(0, ((LinearLayout) resources.findViewById(R.id.photo_container)).getChildCount());

        WriteInformationActivity form = open(new Intent(RuntimeEnvironment.getApplication(), WriteInformationActivity.class)
                .putExtra("agentno", "S9").putExtra("numberSequence", "1")
                .putStringArrayListExtra("writeList", new ArrayList<String>(Arrays.asList("选择地区"))));
        Spinner province = (Spinner) form.findViewById(R.id.spProvince);
        // With no region list from the server the form offers 31 provinces.
        assertEquals(31, province.getCount());
        // The property makes the shadowed Spinner deliver its selection callback as a real one
        // would, so the form's selection and city list update; it is cleared at once so later
        // cases keep the default behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        province.setSelection(3);
        settle();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Index 3 selects 福建, and the city spinner is refilled with 福州 first.
        assertEquals("福建", form.selectedProvince);
        assertEquals("福州", ((Spinner) form.findViewById(R.id.spCity)).getSelectedItem());
    }

    @Test
    public void devicesLicencePlaceAndAQuotaChooseThePhotosToSubmit() throws Exception {
        SelectTerminalActivity terminal = open(new Intent(RuntimeEnvironment.getApplication(), SelectTerminalActivity.class)
                .putExtra("agentno", "S2").putExtra("userticket", "T"));
        // Confirming with no device checked only toasts.
        toast(terminal, R.id.confirm_button, "请选择设备");
        terminal.findViewById(R.id.pos_quantity_checkbox).performClick();
        // POS only, then yes_layout, leads to the quota list with three rows.
        SelectAmountActivity amount = click(click(terminal, R.id.confirm_button), R.id.yes_layout);
        ListView list = (ListView) amount.findViewById(R.id.sales_listview);
        assertEquals(3, list.getCount());
        assertEquals("单笔5万元，单日50万元", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.list_sales_title)).getText().toString());
        Intent before = latest();
        // An unknown mark toasts and starts nothing.
        amount.startPhotoRequest("XX");
        settle();
        assertEquals("额度XX不存在", ShadowToast.getTextOfLatestToast());
        assertSame(before, latest());
        // Row 2 opens the licence resources screen.
        list.performItemClick(null, 2, 2);
        settle();
        SelectResourcesActivity licence = open(shadowOf(amount).getNextStartedActivity());
        RadioGroup taxProof = (RadioGroup) ((LinearLayout) licence.findViewById(R.id.photo_container)).getChildAt(0)
                .findViewById(R.id.selectbutton_container);
        // Steps by two over the RadioGroup's children, clicking only the even-indexed ones, and
        // confirms from the same resources screen each round.
        for (int i = 0; i < taxProof.getChildCount(); i += 2) {
            taxProof.getChildAt(i).performClick();
            // positions 7 and 8 are the credit card's photos, which bring up the 信用卡卡号 field
            assertEquals("00", click(licence, R.id.confirm_button).getIntent().getStringExtra("numberSequence").substring(6, 8));
        }

        // Toggling POS off and the other device on sends confirm to the no_layout branch and then
        // through place selection.
        terminal.findViewById(R.id.pos_quantity_checkbox).performClick();
        terminal.findViewById(R.id.elf_quantity_checkbox).performClick();
        SelectPlaceActivity place = click(click(terminal, R.id.confirm_button), R.id.no_layout);
        amount = click(place, R.id.place_yes_layout);
        list = (ListView) amount.findViewById(R.id.sales_listview);
        // This path offers two quotas; row 1 opens the resources screen.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        settle();
        SelectResourcesActivity resources = open(shadowOf(amount).getNextStartedActivity());
        // Confirming with nothing chosen only toasts.
        toast(resources, R.id.confirm_button, "请选择拍照资料");
        RadioGroup group = (RadioGroup) ((LinearLayout) resources.findViewById(R.id.photo_container)).getChildAt(0)
                .findViewById(R.id.selectbutton_container);
        // The first group holds 3 + 2 children; child 2 yields sequence 10010000 with mark CS and
        // only the 基础信息 form.
        assertEquals(3 + 2, group.getChildCount());
        group.getChildAt(2).performClick();
        Intent submit = click(resources, R.id.confirm_button).getIntent();
        assertEquals("10010000", submit.getStringExtra("numberSequence"));
        assertEquals("CS", submit.getStringExtra("currentMark"));
        assertEquals(Arrays.asList("基础信息"), submit.getStringArrayListExtra("writeList"));
    }

    @Test
    public void formAndPhotosSubmittedOpenThePendingAudit() throws Exception {
        // checkPos on the intent opens the quota list directly; row 0 opens SubmitData with
        // sequence 10000010.
        SelectAmountActivity amount = open(new Intent(RuntimeEnvironment.getApplication(), SelectAmountActivity.class)
                .putExtra("agentno", "S3").putExtra("userticket", "T").putExtra("checkPos", true));
        ((ListView) amount.findViewById(R.id.sales_listview)).performItemClick(null, 0, 0);
        settle();
        SubmitDataActivity submit = open(shadowOf(amount).getNextStartedActivity());
        assertEquals("10000010", submit.getIntent().getStringExtra("numberSequence"));
        // The userId stored here must still be there after the submission, as the end of the case
        // checks.
        AppUtils.setStringPref(submit, "userId", "U3");
        // Submitting before photos asks for photos; after the photos it asks for the form.
        toast(submit, R.id.btn_submit, "请拍摄所需照片并确认");
        photos(submit, R.id.rl_photo, 2, 30);
        toast(submit, R.id.btn_submit, "请填写所需信息并确认");
        // The form's empty submit asks for the address first; then an address and a card number
        // are filled in.
        write(submit, "请填写经营地址", R.id.address, "南京路1号", R.id.creditno, "4111111111111111");
        CheckResultDoingActivity doing = click(submit, R.id.btn_submit);
        assertEquals("审核中，请稍候", text(doing, R.id.status_text));
        // The hint shows the due time the backend stored for S3, formatted as time does.
        assertEquals("预计在【" + time(SalesApis.AUDITS.get("S3").due) + "】审核完成，请您耐心等待。", text(doing, R.id.hint_text));
        assertEquals("U3", AppUtils.getStringPref(doing, "userId", ""));
        // After submission no card number is left in prefs under S3 plus the sequence.
        assertEquals("", AppUtils.getStringPref(doing, "S310000010strCredit", ""));
    }

    @Test
    public void failedAuditIsResubmittedAndMyQuotaShowsTheNewLimits() throws Exception {
        // First audit for S5 with a card number that the audit rejects once due.
        CheckResultDoingActivity doing = submitted(submitData("S5", "10000010", "JC", "基础信息"), "请填写经营地址", 50,
                R.id.address, "南京路5号", R.id.creditno, "4111111111111112");
        // An hour ahead in milliseconds; the refresh must start nothing and the hint must show the
        // new due time.
        long later = System.currentTimeMillis() + 3600000;
        assertEquals(null, refreshed(doing, "S5", later));
        assertTrue(text(doing, R.id.hint_text).contains(time(later)));
        // Due 0 gives the failure screen with its reason and the next-step button shown.
        CheckResultOKActivity result = refreshed(doing, "S5", 0);
        assertEquals("您的资料未通过审核", text(result, R.id.tv_audit_status));
        assertEquals("信用卡卡号4111111111111112有误", text(result, R.id.tv_fail_reason));
        assertEquals(View.VISIBLE, result.findViewById(R.id.button_next_step).getVisibility());
        result.findViewById(R.id.button_phone).performClick();
        assertEquals("tel:4005550100", shadowOf(result).getNextStartedActivity().getDataString());

        // Resubmission hides the photo row and asks only for the card number.
        SubmitDataActivity again = click(result, R.id.button_submit);
        assertEquals(View.GONE, again.findViewById(R.id.rl_photo).getVisibility());
        write(again, "请输入信用卡卡号", R.id.creditno, "4111111111111111");
        doing = click(again, R.id.btn_submit);
        // Makes the resubmitted audit due before reopening through the page plugin.
        SalesApis.AUDITS.get("S5").due = 0;

        Page page = Page.launch();
        page.exec("SalesAmountPlugin", "openSalesAmount", "[{\"agentno\":\"S5\",\"userticket\":\"T\"}]");
        settle();
        SalesAmountActivity quota = open(shadowOf(page.activity).getNextStartedActivity());
        // With an audit on record the quota button reads as a status check and opens the result
        // screen.
        assertEquals("查看审核状态", text(quota, R.id.actionButton));
        result = click(quota, R.id.actionButton);
        assertEquals("资料审核通过", text(result, R.id.tv_audit_status));
        assertEquals("借记卡：5000元", text(result, R.id.tv_debit_single_amount));
        // The approved result offers two quotas for a new choice.
        SelectAmountActivity amount = click(result, R.id.button_select_amount);
        assertEquals(2, ((ListView) amount.findViewById(R.id.sales_listview)).getCount());
        // Exit finishes the result screen and also the quota screen under it.
        result.findViewById(R.id.button_exit).performClick();
        assertTrue(result.isFinishing() && quota.isFinishing());
    }

    @Test
    public void placeQuotaAsksForTheRegionAndTakesItFromTheProvinceAndCityLists() throws Exception {
        // Place quota with an address only; the audit fails asking for the region, with no next
        // step.
        CheckResultDoingActivity doing = submitted(submitData("S7", "10010000", "CS", "基础信息"), "请填写经营地址", 70,
                R.id.address, "上海路7号");
        CheckResultOKActivity result = refreshed(doing, "S7", 0);
        assertEquals("请选择经营场所所在地区", text(result, R.id.tv_fail_reason));
        assertEquals(View.GONE, result.findViewById(R.id.button_next_step).getVisibility());
        SubmitDataActivity again = click(result, R.id.button_submit);
        // Done by hand instead of through write, so the spinners can be set between opening the
        // form and submitting it.
        IntentForResult started = clickForResult(again, R.id.rl_write, 1);
        WriteInformationActivity form = open(started.intent);
        Spinner province = (Spinner) form.findViewById(R.id.spProvince);
        Spinner city = (Spinner) form.findViewById(R.id.spCity);
        // Here the province list has 5 entries.
        assertEquals(5, province.getCount());
        // 像用户在下拉框中选择一样：选中后布局时回调带上选中的行
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        province.setSelection(2);
        settle();
        // Province 2 refills the city list with 广州 first; city 1 is 韶关.
        assertEquals("广州", city.getSelectedItem());
        city.setSelection(1);
        settle();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        assertEquals("韶关", form.selectedCity);
        form.findViewById(R.id.submit).performClick();
        answer(again, started, form);
        // Resubmitting with the region gives an approved result once due.
        doing = click(again, R.id.btn_submit);
        assertEquals("资料审核通过", text(refreshed(doing, "S7", 0), R.id.tv_audit_status));
    }

    @Test
    public void licenceQuotaGoesThroughTheSecondAuditWithPhotosAndTheRecordedVideo() throws Exception {
        // Licence quota: its form takes registration number, name and address.
        CheckResultDoingActivity doing = submitted(submitData("S6", "11000100", "ZZ", "营业执照信息"), "请填写营业执照注册号", 60,
                R.id.licenseno, "110000000000001", R.id.licensename, "张三", R.id.licenseaddress, "北京路6号");
        CheckResultOKActivity result = refreshed(doing, "S6", 0);
        assertEquals(View.GONE, result.findViewById(R.id.button_next_step).getVisibility());
        // The failure result has no next step; its submit button opens the second audit.
        SecondAuditActivity second = click(result, R.id.button_submit);
        // The second audit asks for photos first, taken with request code 1 from photoLayout, then
        // for the video.
        toast(second, R.id.submitButton, "请拍摄照片");
        photos(second, R.id.photoLayout, 1, 65);
        toast(second, R.id.submitButton, "请拍摄视频");

        // The video goes through a ready screen started with request code 2.
        IntentForResult video = clickForResult(second, R.id.videoLayout, 2);
        ReadyVieoActivity ready = open(video.intent);
        // The ready message carries the name entered on the licence form.
        assertEquals("本人张三自愿申请提升收款额度，所提交资料真实有效", text(ready, R.id.tv_submit_message));
        ready.findViewById(R.id.button_sms).performClick();
        // The SMS button starts a message whose body is that same text.
        assertEquals(text(ready, R.id.tv_submit_message), shadowOf(ready).getNextStartedActivity().getStringExtra("sms_body"));
        IntentForResult record = clickForResult(ready, R.id.button_record, 1);
        // The recorder is started with request code 1; its popup's ok, stop and finish buttons
        // record and end one clip.
        MediaRecorderActivity recorder = MediaRecorderTest.open(record.intent);
        View popup = MediaRecorderTest.popup();
        MediaRecorderTest.click(popup, ViewIds.media_btn_ok);
        MediaRecorderTest.click(popup, ViewIds.media_btn_stop);
        MediaRecorderTest.click(popup, ViewIds.media_btn_finish);
        answer(ready, record, recorder);
        // The ready screen's result carries the upload URL, under which the backend must hold
        // exactly the recorded clip's bytes.
        String url = shadowOf(ready).getResultIntent().getStringExtra("uploadSucURL");
        assertArrayEquals(Files.readAllBytes(new File(RecorderDevice.lastClip).toPath()), SalesApis.VIDEOS.get(url));
        // The ready result then goes back to the second audit, whose submit now opens the pending
        // screen.
        answer(second, video, ready);

        doing = click(second, R.id.submitButton);
        assertEquals("资料审核通过", text(refreshed(doing, "S6", 0), R.id.tv_audit_status));
    }
}
