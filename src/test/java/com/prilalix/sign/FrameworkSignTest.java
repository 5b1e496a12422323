/*
 * Robolectric tests of the signing screen. In the first, the page's RootPlugin sign call starts
 * FrameworkSignActivity for a result. The test builds that activity from the started intent, draws
 * on its pad with synthetic touch events from stroke, presses ok and hands the activity's result
 * back to the page's activity. It then checks the callback script the page received, which must
 * carry the stroke data and the saved PNG's bytes as hex. The second test checks that the pad,
 * cleared after a save, draws a bitmap again.
 */
package com.prilalix.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.net.caldaria.Page;
import com.prilalix.framework.ViewIds;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameworkSignTest {

    /** A finger goes down at the first point, moves through the others and lifts. */
    static void stroke(View pad, int... xy) {
        // Every event shares the time t, so only the coordinates differ. xy must hold an even
        // count of at least two values: stroke(pad, 10, 20, 30, 40) sends DOWN at 10,20, then MOVE
        // to 30,40, then UP at 30,40.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void signAnswersThePageWithTheStrokesAndTheSavedPngAsHex() throws Exception {
        Page page = Page.launch();
        String id = page.exec("RootPlugin", "sign", "[]");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        FrameworkSignActivity sign = Robolectric.buildActivity(FrameworkSignActivity.class, started.intent).setup().get();
        View pad = sign.findViewById(ViewIds.pad);

        // Pressing ok while the pad is still empty must only prompt for a signature and keep the
        // screen open.
        sign.findViewById(ViewIds.paylugin_sign_ok_button).performClick();
        // Runs the work the click queued on the main looper before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请您签名", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());

        // Delete erases this first stroke, so the later three-point stroke is the one that gets
        // saved.
        stroke(pad, 10, 20, 30, 40);
        sign.findViewById(ViewIds.paylugin_sign_del_button).performClick();
        stroke(pad, 50, 60, 70, 80, 90, 100);
        sign.findViewById(ViewIds.paylugin_sign_ok_button).performClick();

        ShadowActivity result = shadowOf(sign);
        shadowOf(page.activity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        String js = page.lastScript();
        // The answer is callbackFromNative's third argument, so the substring below drops this
        // head and the closing ");".
        String head = "cordova.callbackFromNative(\"" + id + "\",true,";
        assertTrue(js, js.startsWith(head));
        JSONObject answer = new JSONObject(js.substring(head.length(), js.length() - 2));
        assertEquals(1, answer.getInt("_code"));
        assertEquals("成功", answer.getString("_message"));
        // Only MOVE points appear here, since the DOWN points 10,20 and 50,60 are absent, and each
        // list ends with -1,0,-1,-1. The stroke erased by delete survives in cleanedSignData.
        assertEquals("{\"finalSignData\":\"[70,80,90,100,-1,0,-1,-1]\",\"cleanedSignData\":\"[[30,40,-1,0,-1,-1]]\"}",
                answer.getString("usersignature"));

        File png = new File(sign.getFilesDir(), "image.png");
        byte[] bytes = new byte[(int) png.length()];
        FileInputStream in = new FileInputStream(png);
        // A single read must fill the whole array.
        assertEquals(bytes.length, in.read(bytes));
        in.close();
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        // 89504e47 is the PNG file signature. The base64img field must carry this same lowercase
        // hex, not Base64.
        assertTrue(hex.toString().startsWith("89504e47"));
        assertEquals(hex.toString(), answer.getString("base64img"));
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(440, saved.getWidth());
        assertEquals(240, saved.getHeight());
    }

    @Test
    public void padClearedAfterASaveShowsTheNewStrokes() throws Exception {
        FrameworkSignActivity sign = Robolectric.buildActivity(FrameworkSignActivity.class).setup().get();
        View pad = sign.findViewById(ViewIds.pad);
        stroke(pad, 10, 20, 30, 40);
        sign.findViewById(ViewIds.paylugin_sign_ok_button).performClick();
        sign.findViewById(ViewIds.paylugin_sign_del_button).performClick();
        stroke(pad, 50, 60, 70, 80);
        // The canvas has no bitmap of its own, and its shadow's description lists the draw calls
        // the pad made on it.
        Canvas screen = new Canvas();
        pad.draw(screen);
        // 清除后画板重新建位图，并把它画到屏幕上
        assertTrue(shadowOf(screen).getDescription(), shadowOf(screen).getDescription().startsWith("Bitmap"));
    }
}
