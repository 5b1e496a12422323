/*
 * Checks that a splash image fetched on one launch is shown on the next launch, scaled to the
 * display. The first Page.launch starts the download. The poll then waits for three things: the
 * splashscreenSet preference names 1001, the file exists in the app's files directory, and the
 * file's MD5 matches the first splashList entry. Only then is the second launch made, so it finds
 * a complete image.
 */
package com.prilalix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Display;
import android.view.ViewGroup;

import backend.Backend;

import cn.net.caldaria.Page;
import cn.net.caldaria.Poll;

import com.prilalix.util.AppUtils;
import com.prilalix.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void theStoredSplashImageShowsOnTheNextStart() throws Exception {
        Backend.start();
        final Application app = RuntimeEnvironment.getApplication();
        Page.launch();
        final File image = new File(app.getFilesDir(), "1001.png");
        // The contains check runs first, so the preference is parsed as JSON only once it names
        // the image. The digests are compared as hex without regard to case.
        Poll.until("splash image", () -> AppUtils.getStringPref(app, "splashscreenSet", "").contains("1001") && image.exists()
                && new JSONObject(AppUtils.getStringPref(app, "splashscreenSet", "")).getJSONArray("splashList").getJSONObject(0)
                        .getString("md5").equalsIgnoreCase(Md5Util.md5Hex(new FileInputStream(image))));

        ShellActivity next = (ShellActivity) Page.launch().activity;
        // Runs the main looper's pending tasks so the splash dialog is open before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.splashDialog.isShowing());
        ViewGroup content = (ViewGroup) next.splashDialog.findViewById(android.R.id.content);
        // The image is the background of the dialog's first content child. Its bitmap must match
        // the display's width and height exactly.
        BitmapDrawable shown = (BitmapDrawable) content.getChildAt(0).getBackground();
        Display display = next.getWindowManager().getDefaultDisplay();
        assertEquals(display.getWidth(), shown.getBitmap().getWidth());
        assertEquals(display.getHeight(), shown.getBitmap().getHeight());
    }
}
