/*
 * Runs the photo upload screen against fake services and checks its whole flow: photos are
 * captured, uploaded, previewed, deleted, cleared and submitted. setUp resets the singletons that
 * outlive a test, namely the DbManager instance and the DialogUtil dialogs. It also installs a
 * fake media provider, mounted storage and a connected Wi-Fi network, and tearDown waits for the
 * app executor to drain. The helpers build on each other: launch opens the screen, tap starts a
 * tile's activity, captured fakes what the capture screen returns, and capture combines these and
 * yields the file's MD5 sign. Rows are then looked up by that sign in ImgInfoDao, and waitUploaded
 * polls until the PhotoApis fake holds the same bytes. The tests also check that the preview
 * follows the upload state, that upload traffic uses HTTPS, that a reused tile stops showing
 * progress for its old file, and that DAO lookups close their cursors.
 */
package cn.net.caldaria.photoupload.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.Backend;
import backend.PhotoApis;

import cn.net.caldaria.R;
import cn.net.caldaria.XCSApplication;
import cn.net.caldaria.photoupload.adapter.PhotoAdapter;
import cn.net.caldaria.photoupload.c.UploadFile;
import cn.net.caldaria.photoupload.d.UploadBroadcastReceiver;
import cn.net.caldaria.photoupload.db.DbManager;
import cn.net.caldaria.photoupload.db.ImgInfoDao;

import com.prilalix.capture.CaptureActivityV2;
import com.prilalix.framework.ViewIds;
import com.prilalix.util.DialogUtil;
import com.prilalix.util.FileMd5Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityV2Test {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Clears the cached DbManager so that getInstance builds a fresh one for this test's
        // application and does not keep the previous test's instance.
        Field db = DbManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // Cleared so that confirm() and the dialog assertions only see dialogs opened by the
        // current test.
        DialogUtil.dialog = null;
        DialogUtil.progressDialog = null;
        // Registers MediaProvider under the media authority, so the platform's media calls land in
        // the fake provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers mounted external storage with 100000 blocks in total, free and available, so
        // that storage checks on the screen pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        // Sets the network's type name so that getTypeName() reports "WIFI" on the active network.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    /** Plays the media provider, which the platform asks to scan the camera's file:// output (targetSdk below 30). */
    /** Lets the uploads a test leaves running end before the app is torn down under them. */
    @After
    public void tearDown() throws Exception {
        // shutdown stops new tasks from being accepted, and awaitTermination waits up to 30
        // seconds; the assertion fails if an upload is still running by then.
        ExecutorService executor = ((XCSApplication) RuntimeEnvironment.getApplication()).getExecutor();
        executor.shutdown();
        assertTrue(executor.awaitTermination(30, TimeUnit.SECONDS));
    }

    /**
     * Every call() is answered the same way. The argument is recorded under the next content URI,
     * numbered by the map's size, and that URI is returned as EXTRA_STREAM. For example, the first
     * call yields .../media/1. The camera test later reads SCANNED to turn the EXTRA_OUTPUT URI
     * back into a file path.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so that tests can read it directly, since Robolectric creates the provider
         * instance.
         */
        static final Map<Uri, String> SCANNED = new HashMap<Uri, String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = Uri.parse("content://media/external/images/media/" + (SCANNED.size() + 1));
            SCANNED.put(uri, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Polls every 20 ms for up to 20 seconds, idling the main looper between checks so that
     * callbacks posted by upload threads run on it. fail throws, which ends the loop on timeout.
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen as SubmitDataActivity starts it, once its groups are built. */
    static PhotoActivityV2 launch(String numberSequence) throws InterruptedException {
        // Extras are derived from the sequence: launch("101") gives agentno "A101" and
        // numberSequence "101".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivityV2.class)
                .putExtra("agentno", "A" + numberSequence).putExtra("userticket", "T1")
                .putExtra("numberSequence", numberSequence).putExtra("callType", "小财神提额");
        PhotoActivityV2 activity = Robolectric.buildActivity(PhotoActivityV2.class, intent).setup().get();
        LinearLayout groups = (LinearLayout) activity.findViewById(R.id.view_photo_group_container);
        // The groups appear asynchronously after setup(), so tests start only once the container
        // has at least one group view.
        waitFor("groups", () -> groups.getChildCount() > 0);
        return activity;
    }

    static GridView grid(Activity activity, int group) {
        LinearLayout groups = (LinearLayout) activity.findViewById(R.id.view_photo_group_container);
        // Group index i is the i-th child of the container, and its grid holds that group's tiles.
        return (GridView) groups.getChildAt(group).findViewById(R.id.gv_group_grid);
    }

    static IntentForResult tap(PhotoActivityV2 activity, int group, int position) {
        grid(activity, group).performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static byte[] jpeg(long seed) throws Exception {
        // The seed fixes the random pixels, so the same seed gives the same image; each test
        // passes its own seed so that every photo has its own content.
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(seed);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 60; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** What CaptureActivityV2 hands back: a preview JPEG and the .qdimg file wrapping it. */
    static Intent captured(Activity activity, Intent request, long seed) throws Exception {
        File dir = new File(activity.getCacheDir(), "img");
        dir.mkdirs();
        byte[] photo = jpeg(seed);
        File preview = new File(dir, "preview_" + seed + ".jpg");
        Files.write(preview.toPath(), photo);
        // The .qdimg layout is the 10 ASCII bytes "QDIMG_DATA", then the JPEG length as a 4-byte
        // big-endian int, then the JPEG itself; a 2000-byte JPEG gives a 2014-byte file.
        ByteArrayOutputStream qdimg = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(qdimg);
        out.write("QDIMG_DATA".getBytes());
        out.writeInt(photo.length);
        out.write(photo);
        File upload = new File(dir, seed + ".qdimg");
        Files.write(upload.toPath(), qdimg.toByteArray());
        // group_gid and pic_name are copied from the request, so the result files land in the slot
        // that was tapped.
        return new Intent().putExtra("preview_path", preview.getPath()).putExtra("upload_path", upload.getPath())
                .putExtra("group_gid", request.getStringExtra("group_gid")).putExtra("pic_name", request.getStringExtra("pic_name"));
    }

    /** Takes a photo through the capture screen and returns its file sign. */
    public static String capture(PhotoActivityV2 activity, int group, int position, long seed) throws Exception {
        IntentForResult request = tap(activity, group, position);
        assertEquals(CaptureActivityV2.class.getName(), request.intent.getComponent().getClassName());
        // Request code 2 marks the capture screen; group 1's system camera uses code 3 and the
        // preview uses code 4.
        assertEquals(2, request.requestCode);
        Intent result = captured(activity, request.intent, seed);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        // Idling runs the work that onActivityResult posted, so the row exists before the caller
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        // The MD5 of the upload file is the sign under which the row and the fake server's copy
        // are found.
        return FileMd5Util.md5OfFile(result.getStringExtra("upload_path"));
    }

    static UploadFile row(Activity activity, String sign) {
        // Returns null once the row is deleted, which the delete assertions rely on.
        return DbManager.getInstance(activity).getImgInfoDao().getImgInfoByFilesign(sign);
    }

    public static void waitUploaded(Activity activity, String sign) throws Exception {
        // State 2 is taken as uploaded; the bytes the fake server received must then equal the
        // local file's bytes.
        waitFor("upload of " + sign, () -> PhotoApis.FILES.containsKey(sign) && row(activity, sign).getState() == 2);
        assertArrayEquals(Files.readAllBytes(new File(row(activity, sign).getLocalPath()).toPath()), PhotoApis.FILES.get(sign));
    }

    public static void confirm() {
        // Clicks confirm on the most recent DialogUtil dialog, so it must follow the action that
        // opened that dialog.
        DialogUtil.dialog.findViewById(ViewIds.btn_confirm).performClick();
    }

    @Test
    public void takesUploadsAndSubmitsEveryGroupThenReturnsTheGroupGid() throws Exception {
        PhotoActivityV2 activity = launch("101");
        String gid = activity.groupGid;
        // Group 0 is the ID-card front group, and its title allows one to one photo.
        assertEquals("1、法人身份证正面（1-1张）", ((TextView) ((View) grid(activity, 0).getParent())
                .findViewById(R.id.tv_item_group_title)).getText().toString());

        String idCard = capture(activity, 0, 0, 1);
        waitUploaded(activity, idCard);
        // With the single allowed photo taken, the grid shows only that tile.
        assertEquals(1, grid(activity, 0).getAdapter().getCount());
        View done = grid(activity, 0).getChildAt(0).findViewById(R.id.si_receipt_status_upload_done);
        // The tile's status drawable is set asynchronously, so the test waits for it before
        // checking that it is the success image.
        waitFor("the tile's upload state", () -> done.getBackground() != null);
        assertEquals(R.drawable.btn_upload_succ, shadowOf(done.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.btn_photo_upload_submit).performClick();
        // Submitting while group 1 is still empty is refused with a toast that names the missing
        // group.
        assertEquals("【经营场所】缺少照片", ShadowToast.getTextOfLatestToast());

        IntentForResult camera = tap(activity, 1, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(3, camera.requestCode);
        // The screen asked the fake provider for this output URI, so SCANNED gives back the file
        // path the camera must write to.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = MediaProvider.SCANNED.get(output);
        Files.write(new File(path).toPath(), jpeg(2));
        // The camera writes into EXTRA_OUTPUT and returns an empty intent; the screen reads the
        // photo from the path instead.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        String shop = FileMd5Util.md5OfFile(path);
        waitUploaded(activity, shop);
        assertEquals("经营场所", row(activity, shop).getPhotoName());

        activity.findViewById(R.id.btn_photo_upload_submit).performClick();
        confirm();
        waitFor("result", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(gid, shadowOf(activity).getResultIntent().getStringExtra("group_gid"));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("uploadComplete", false));
        // Each COUNTS entry, keyed by gid and picture name, lists the submitted signs, each
        // followed by "|".
        assertEquals(idCard + "|", PhotoApis.COUNTS.get(gid + "/身份证正面"));
        assertEquals(shop + "|", PhotoApis.COUNTS.get(gid + "/经营场所"));
    }

    @Test
    public void longPressDeletesAPhotoAndClearEmptiesTheGroupWithItsFiles() throws Exception {
        PhotoActivityV2 activity = launch("0001");
        String first = capture(activity, 0, 0, 3);
        String second = capture(activity, 0, 1, 4);
        waitUploaded(activity, first);
        waitUploaded(activity, second);
        assertEquals(2, grid(activity, 0).getAdapter().getCount());

        GridView grid = grid(activity, 0);
        // The listener is called directly, without a touch sequence, and the confirm click below
        // then deletes photo 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm();
        assertEquals(null, row(activity, first));
        assertEquals(second, ((UploadFile) grid(activity, 0).getAdapter().getItem(0)).getFileSign());
        // The count stays at 2 after the delete: the remaining photo plus one further tile.
        assertEquals(2, grid(activity, 0).getAdapter().getCount());

        // Read before clearing, because after clearing the row and its paths are gone.
        UploadFile kept = row(activity, second);
        activity.findViewById(R.id.btn_photo_upload_clear).performClick();
        confirm();
        waitFor("clear", () -> activity.clearButton.getVisibility() == View.GONE);
        assertEquals(null, row(activity, second));
        // Clearing removes both the .qdimg file and the preview file from disk.
        assertTrue(!new File(kept.getLocalPath()).exists() && !new File(kept.getPreviewPath()).exists());
        assertEquals(1, grid(activity, 0).getAdapter().getCount());
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers += wrapper.getBroadcastReceiver() instanceof UploadBroadcastReceiver ? 1 : 0;
        }
        // Exactly one UploadBroadcastReceiver remains registered after clearing, so the clear must
        // not leave a second registration behind.
        assertEquals(1, receivers);
    }

    @Test
    public void previewFollowsTheUploadOffersManualUploadAfterAFailureAndDeletes() throws Exception {
        PhotoActivityV2 activity = launch("0001");
        CountDownLatch gate = new CountDownLatch(1);
        // Both upload threads are blocked, so the new photo's upload waits in the queue and the
        // preview can observe the waiting state.
        hold(activity, gate);
        String first = capture(activity, 0, 0, 5);
        shadowOf(Looper.getMainLooper()).idle();

        IntentForResult open = tap(activity, 0, 0);
        // Tapping a taken photo opens the preview with request code 4 rather than the capture
        // screen.
        assertEquals(4, open.requestCode);
        PhotoUploadPrieviewActivity preview = Robolectric.buildActivity(PhotoUploadPrieviewActivity.class, open.intent).setup().get();
        TextView hint = (TextView) preview.findViewById(R.id.upload_hint);
        waitFor("preview", () -> preview.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals("等待上传", hint.getText().toString());
        List<String> hints = new ArrayList<String>();
        // Records every hint text from here on, so the test can check that an in-progress text
        // came before "已完成".
        hint.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                hints.add(s.toString());
            }
        });
        gate.countDown();
        waitUploaded(activity, first);
        waitFor("done", () -> "已完成".equals(hint.getText().toString()));
        assertTrue(hints.toString(), hints.get(0).startsWith("图片上传中..."));
        preview.findViewById(R.id.ab_home).performClick();

        CountDownLatch gate2 = new CountDownLatch(1);
        hold(activity, gate2);
        String second = capture(activity, 0, 1, 6);
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(row(activity, second).getLocalPath());
        File away = new File(file.getPath() + ".away");
        assertTrue(file.renameTo(away));
        gate2.countDown();
        waitFor("failure", () -> row(activity, second).getState() == -1);
        waitFor("failure shown", () -> "网络不好，请检查网络再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(away.renameTo(file));

        open = tap(activity, 0, 1);
        PhotoUploadPrieviewActivity failed = Robolectric.buildActivity(PhotoUploadPrieviewActivity.class, open.intent).setup().get();
        // A failed photo's preview shows the manual upload button once loading is finished.
        waitFor("preview", () -> failed.findViewById(R.id.upload_manual).getVisibility() == View.VISIBLE
                && failed.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        failed.findViewById(R.id.upload_manual).performClick();
        assertEquals("uploadKeep", shadowOf(failed).getResultIntent().getStringExtra("uploadMethod"));
        // The preview's result is handed back to the screen, as finishing it would do, which
        // starts the upload again.
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(failed).getResultIntent());
        waitUploaded(activity, second);

        open = tap(activity, 0, 0);
        PhotoUploadPrieviewActivity shown = Robolectric.buildActivity(PhotoUploadPrieviewActivity.class, open.intent).setup().get();
        waitFor("preview", () -> shown.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        // ab_right asks to delete, and the confirmed result carries uploadDelete back to the
        // screen.
        shown.findViewById(R.id.ab_right).performClick();
        confirm();
        assertEquals("uploadDelete", shadowOf(shown).getResultIntent().getStringExtra("uploadMethod"));
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(shown).getResultIntent());
        assertEquals(null, row(activity, first));
        assertEquals(second, ((UploadFile) grid(activity, 0).getAdapter().getItem(0)).getFileSign());
        assertEquals(2, grid(activity, 0).getAdapter().getCount());
    }

    @Test
    public void theUploadGoesOverHttps() throws Exception {
        List<URI> asked = Collections.synchronizedList(new ArrayList<URI>());
        ProxySelector system = ProxySelector.getDefault();
        // Wraps the default selector to record every URI the HTTP stack looks up a proxy for,
        // still returning the system's answer; finally restores the original.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return system.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            PhotoActivityV2 activity = launch("0001");
            waitUploaded(activity, capture(activity, 0, 0, 7));
        } finally {
            ProxySelector.setDefault(system);
        }
        Set<String> uploads = new TreeSet<String>();
        for (URI uri : asked) {
            // Only the upload host's requests are kept, reduced to scheme and query; the TreeSet
            // sorts them and merges repeats.
            if ("upload.example".equals(uri.getHost())) {
                uploads.add(uri.getScheme() + " " + uri.getQuery());
            }
        }
        // Both the request step and the upload step must have gone over https, and no other scheme
        // or action may appear.
        assertEquals("[https action=request, https action=upload]", uploads.toString());
    }

    @Test
    public void aLongPressOnAPhotoAsksToDeleteItAndOpensNoPreview() throws Exception {
        PhotoActivityV2 activity = launch("0001");
        capture(activity, 0, 0, 8);
        GridView grid = grid(activity, 0);
        View tile = grid.getChildAt(0);
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock past twice the long-press timeout while the finger is down, so
        // the long-press fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DialogUtil.dialog.isShowing());
        // The long press must only open the delete dialog; the up event must not also start the
        // preview.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aTileViewReusedForAnotherFileNoLongerFollowsTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoAdapter adapter = new PhotoAdapter(activity);
        ArrayList<UploadFile> files = new ArrayList<UploadFile>();
        for (String sign : new String[] {"a", "b"}) {
            UploadFile file = new UploadFile();
            file.setFileSign(sign);
            files.add(file);
        }
        adapter.setItems(files);
        LinearLayout parent = new LinearLayout(activity);
        View tile = adapter.getView(0, null, parent);
        // The tile first built for "a" is reused for "b", so progress reported for "a" must leave
        // that tile's progress bar INVISIBLE.
        adapter.getView(1, tile, parent);
        adapter.showProgress("a", 1, 2);
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.si_receipt_status_progressbar).getVisibility());
    }

    @Test
    public void lookupsCloseTheirCursors() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ImgInfoDao dao = DbManager.getInstance(app).getImgInfoDao();
        File preview = new File(app.getCacheDir(), "p.jpg");
        Files.write(preview.toPath(), jpeg(9));
        // One row with sign "s", group "G" and picture name "身份证正面", which each of the five
        // lookups below finds.
        dao.insertImgInfo("", 0, preview.getPath(), preview.getPath(), "", "G", "身份证正面", "s", 1, "jpg");
        List<Cursor> cursors = new ArrayList<Cursor>();
        // Swaps the DAO's read database for one whose cursor factory records every cursor it
        // creates, so the test can check them all afterwards.
        ReflectionHelpers.setField(dao, "readDb", SQLiteDatabase.openDatabase(app.getDatabasePath("qdphoto.db").getPath(),
                (db, driver, table, query) -> {
                    Cursor cursor = new SQLiteCursor(driver, table, query);
                    cursors.add(cursor);
                    return cursor;
                }, SQLiteDatabase.OPEN_READWRITE));
        // The row's photo number serves as the id for getImgInfoById.
        int id = dao.getImgInfoByFilesign("s").getPhotoNumber();
        assertEquals("s", dao.getImgInfoById(id).getFileSign());
        assertEquals(1, dao.getImgInfosByPicnameAndGroup("身份证正面", "G").size());
        assertEquals("s", dao.getFirstUnuploadedByGroupGid("G").getFileSign());
        assertEquals(1, dao.getImgInfosByGroupGid("G").size());
        // Five lookups produce five cursors, and each must be closed once its method returns.
        assertEquals(5, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /** Keeps both upload threads busy until the gate opens, so an upload waits in the queue. */
    static void hold(PhotoActivityV2 activity, CountDownLatch gate) {
        // Two blocking tasks are queued on the app executor, one for each of its two upload
        // threads.
        for (int i = 0; i < 2; i++) {
            activity.app.getExecutor().execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that the executor's thread still sees the
                    // interrupt.
                    Thread.currentThread().interrupt();
                }
            });
        }
    }
}
