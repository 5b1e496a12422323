/*
 * Covers the launch sequence. A returning user gets the crash handler, the launch page and a
 * splash that goes away within ten seconds. A first-run user sees the three-page guide before the
 * page loads. Repeated launches create the launcher shortcut only once.
 */
package cn.net.caldaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prilalix.framework.GeTuiBroadcastReceiver;
import com.prilalix.framework.ViewIds;
import com.prilalix.usergiude.UserGiudeActivity;
import com.prilalix.util.AppUtils;
import com.prilalix.util.CrashHandler;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Every start, first run or not, ends with this page in the WebView.
     */
    static final String LAUNCH_PAGE = "file:///android_asset/www/view/index/index.html";

    @Test
    public void startShowsTheSplashAndLoadsTheLaunchPage() {
        Page page = Page.launch();
        // Checked right after launch, so the crash handler must be installed during start.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LAUNCH_PAGE, shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.activity.splashDialog.isShowing());
        assertEquals(ShadowDialog.getLatestDialog(), page.activity.splashDialog);

        // Ten seconds pass on the looper's clock; by then the splash field has been cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(page.activity.splashDialog);
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, LAUNCH_PAGE);
        // Finishing the page is what this test expects to leave clientId at "ready".
        assertEquals("ready", GeTuiBroadcastReceiver.clientId);
    }

    @Test
    public void firstRunShowsTheGuideThenTheLaunchPage() {
        Page page = Page.firstRun();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity main = shadowOf(page.activity);
        Intent guide = main.getNextStartedActivityForResult().intent;
        assertEquals(UserGiudeActivity.class.getName(), guide.getComponent().getClassName());
        // Nothing is loaded while the guide is open.
        assertNull(shadowOf(page.webView).getLastLoadedUrl());

        UserGiudeActivity screen = Robolectric.buildActivity(UserGiudeActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(ViewIds.viewpagerLayout);
        LinearLayout dots = (LinearLayout) screen.findViewById(ViewIds.page_linearLayout);
        assertEquals(3, pager.getAdapter().getCount());
        // The dot of the current page is the disabled one. Page 0 starts with dot 0 disabled;
        // after moving to page 2, dot 1 is enabled and dot 2 disabled.
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());
        Button enter = null;
        // Only the visible btn among the pager's pages is clicked. If none is visible, enter stays
        // null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(ViewIds.btn);
            if (button.getVisibility() == View.VISIBLE) {
                enter = (Button) button;
            }
        }
        enter.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Feeding the guide's OK back to the main screen is what triggers the page load.
        main.receiveResult(guide, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LAUNCH_PAGE, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void theLauncherShortcutIsCreatedOnce() throws Exception {
        Page.launch();
        Page.launch();
        // Waits in real time so work the launches left on other threads can send its broadcast
        // before counting.
        Thread.sleep(500);
        int installs = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                installs++;
                Intent shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                assertEquals(MainActivity.class.getName(), shortcut.getComponent().getClassName());
            }
        }
        // Two launches must yield exactly one INSTALL_SHORTCUT broadcast, and its target is
        // MainActivity.
        assertEquals(1, installs);
    }
}
