/*
 * until alternates condition checks with main-looper idles and short sleeps.
 */
package cn.net.caldaria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Test helper: waits for the app's background work (its network threads), running the main looper meanwhile. */
public final class Poll {
    private Poll() {
    }

    /**
     * Checks done before each wait and gives up after 400 failed checks, about 20 s of sleep. A
     * final idle runs the callbacks the finished work posted.
     */
    public static void until(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            if (i == 400) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
