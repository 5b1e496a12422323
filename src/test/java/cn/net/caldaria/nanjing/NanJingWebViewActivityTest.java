/*
 * Drives the fund web screen under Robolectric and plays the outside world around it.
 * openFromThePage resets the share helper's static instance, has the page plugin start the screen,
 * and builds the activity from that very intent. Page scripts are imitated by callFromPage, which
 * calls bridge objects on a separate thread. Links are imitated by calling the shadow WebView's
 * client, and WeChat is faked by installing a package carrying the SDK's own signature. In the
 * thumbnail test, a local HTTP server is tied to the clickReturned semaphore so that an image is
 * only served after the share click has returned, and sentToWeChat then polls for the intent the
 * SDK starts.
 */
package cn.net.caldaria.nanjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebView;

import cn.net.caldaria.Page;
import cn.net.caldaria.R;
import cn.net.caldaria.wechat.WechatShare;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The WeChat SDK's classes carry no stack map frames; instrumenting them lets the JVM verify them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class NanJingWebViewActivityTest {
    /**
     * The first URL the screen loads; test 96 escapes its dots so that they match only a literal
     * dot in the regular expression.
     */
    private static final String ENTRY = "https://fund.example/PAFundServer/t_enter.do";
    private NanJingWebViewActivity activity;
    private WebView webView;
    /**
     * Starts with no permits, and assertShared releases one after each share click it makes. The
     * icon handler takes one permit per request, so a thumbnail download can only finish once the
     * click that asked for it has returned.
     */
    private final Semaphore clickReturned = new Semaphore(0);

    @Before
    public void openFromThePage() throws Exception {
        // WechatShare keeps its first Context in a static; each test has a new application.
        Field instance = WechatShare.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The plugin call passes its arguments as a JSON array holding one object, much as a
        // script on the page would.
        Page page = Page.launch();
        page.exec("NativePagePlugin", "openFund", "[{\"agentno\":\"A100\",\"userticket\":\"T200\"}]");
        // The plugin starts the screen rather than the test, so the extras checked in the first
        // test come from the plugin's own intent.
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(NanJingWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so by the next line the WebView exists and has
        // already been asked to load the entry URL.
        activity = Robolectric.buildActivity(NanJingWebViewActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.web_content);
    }

    /** Calls a bridge object as the page does, on a thread of its own. */
    private void callFromPage(String name, final String method, final String arg) throws Exception {
        // Returns the object the activity registered under this name with addJavascriptInterface.
        final Object bridge = shadowOf(webView).getJavascriptInterface(name);
        // A one-slot array, because the anonymous thread cannot assign a local variable of the
        // test.
        final Exception[] failure = new Exception[1];
        Thread thread = new Thread() {
            public void run() {
                try {
                    // A null argument selects the method that takes no parameters, as exitWebView
                    // needs; otherwise a single-String overload is looked up.
                    if (arg == null) {
                        bridge.getClass().getMethod(method).invoke(bridge);
                    } else {
                        bridge.getClass().getMethod(method, String.class).invoke(bridge, arg);
                    }
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        };
        thread.start();
        thread.join();
        if (failure[0] != null) {
            // Rethrown on the test thread so that a bridge failure fails the test; a method that
            // throws arrives here wrapped in InvocationTargetException.
            throw failure[0];
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageCallOpensTheFundScreenOnTheEntryUrlWithItsValues() {
        String url = shadowOf(webView).getLastLoadedUrl();
        // The query keeps a fixed order and maps agentno to agentNo and userticket to token; for
        // example "...t_enter.do?agentNo=A100&source=xcs&token=T200&platform=android&rand=-42"
        // matches, because rand may be negative.
        assertTrue(url, url.matches(ENTRY.replace(".", "\\.") + "\\?agentNo=A100&source=xcs&token=T200&platform=android&rand=-?\\d+"));
    }

    @Test
    public void offSiteLinksGoToTheBrowserAndBackStepsThroughTheHistory() {
        // The test plays the WebView engine, which records each page it loads in its history.
        String first = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).pushEntryToHistory(first);
        // A true return means the WebView should not load the link itself; an off-site host
        // instead produces a browser intent with ACTION_VIEW.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://news.example/a"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/a", browser.getDataString());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://FUND.example:8443/PAFundServer/list.do");
        assertEquals("https://FUND.example:8443/PAFundServer/list.do", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With two history entries, the first back press goes back to the first page and leaves
        // the activity open; the second press has no history left and finishes the activity.
        activity.onBackPressed();
        assertEquals(first, webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageBridgesDialCloseAndOpenTheShareSheetWhichCancelCloses() throws Exception {
        callFromPage("contact", "contactService", "95511");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Dialling uses ACTION_VIEW on a tel: URI, so the dialer opens with the number filled in
        // rather than placing a call.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:95511", dial.getDataString());

        callFromPage("share", "shareMessage", "{\"content\":\"c\",\"url\":\"https://fund.example/p\",\"title\":\"t\",\"img\":\"http://127.0.0.1/i.png\"}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // shareUrl is taken from the JSON url field, before any button on the sheet is pressed.
        assertEquals("https://fund.example/p", activity.shareUrl);
        sheet.findViewById(R.id.btnCancel).performClick();
        assertFalse(sheet.isShowing());

        callFromPage("logout", "exitWebView", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bothShareButtonsSendTheWebPageToWeChatWithTheThumbnailFromTheImgUrl() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            // Served only once the click has returned: a download on the UI thread would hold it up.
            try {
                // If no permit arrives within 5 seconds, the handler answers 503; the share then
                // goes out without a thumbnail and assertShared's size checks fail.
                if (!clickReturned.tryAcquire(5, TimeUnit.SECONDS)) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The image served is 80x60, so the 50x50 thumbnail checked in assertShared shows that
            // the screen scales the picture it downloads.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String img = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
            callFromPage("share", "shareMessage", "{\"content\":\"基金详情\",\"url\":\"https://fund.example/f?id=1\",\"title\":\"好基金\",\"img\":\"" + img + "\"}");
            Dialog sheet = ShadowDialog.getLatestDialog();

            // No WeChat on the phone: a toast, nothing is sent.
            sheet.findViewById(R.id.btnShare2PY).performClick();
            // This first click happens before installWeChat, so the SDK finds no client and only
            // the toast appears.
            assertEquals("您的手机未安装'微信'客户端，请安装后再进行分享。", ShadowToast.getTextOfLatestToast());

            installWeChat();
            // btnShare2PY maps to the chat scene and btnShare2PYQ maps to the timeline scene.
            assertShared(sheet, R.id.btnShare2PY, SendMessageToWX.Req.WXSceneSession);
            assertShared(sheet, R.id.btnShare2PYQ, SendMessageToWX.Req.WXSceneTimeline);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aShareWhoseImgCannotBeReadGoesToWeChatWithoutAThumbnail() throws Exception {
        // The img points at port 1 of the local host, where the download fails; the share must
        // still be sent, with thumbData left null.
        callFromPage("share", "shareMessage", "{\"content\":\"c\",\"url\":\"https://fund.example/p\",\"title\":\"t\",\"img\":\"http://127.0.0.1:1/i.png\"}");
        installWeChat();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShare2PY).performClick();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sentToWeChat().getExtras());
        assertEquals("https://fund.example/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNull(req.message.thumbData);
    }

    /** The test plays WeChat: installed with the certificate the SDK checks for. */
    private void installWeChat() throws Exception {
        // The signature is read from the SDK's own constant, so the fake package carries exactly
        // the value the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        // Installs the fake package into the shadow PackageManager, so the SDK's installed-client
        // check sees a client with the right signature.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    /** The intent the SDK starts for WeChat's entry activity, once the share thread has sent it. */
    private Intent sentToWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent sent = null;
        // Polls every 20 ms for up to 10 seconds, idling the main looper on each pass so that
        // whatever the share thread posted gets to run and start the activity.
        for (long end = System.currentTimeMillis() + 10000; sent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(app).getNextStartedActivity();
        }
        // The intent must target the WeChat package; sharing never opens one of the app's own
        // screens.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent;
    }

    /** Reads the request the SDK hands to WeChat's entry activity, as WeChat does. */
    private void assertShared(Dialog sheet, int button, int scene) throws Exception {
        sheet.findViewById(button).performClick();
        // The permit is released only after performClick has returned, so a click that downloaded
        // on the UI thread would block until the handler's 503 timeout.
        clickReturned.release();
        Intent sent = sentToWeChat();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle decodes the extras the SDK wrote, so the fields below are read just as the
        // receiving app reads them.
        req.fromBundle(sent.getExtras());
        assertEquals(scene, req.scene);
        assertEquals("好基金", req.message.title);
        assertEquals("基金详情", req.message.description);
        assertEquals("https://fund.example/f?id=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The 80x60 PNG served by the test server must come back as a 50x50 thumbnail.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(50, thumb.getWidth());
        assertEquals(50, thumb.getHeight());
    }
}
