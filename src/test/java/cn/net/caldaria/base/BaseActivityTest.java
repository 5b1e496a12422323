/*
 * Proves BaseActivity's hook order and threads by recording each hook with the thread it ran on.
 * It also checks ActivityStack's finishAll and findActivity over such screens.
 */
package cn.net.caldaria.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen with the hook names of SecondAuditActivity: views, intent read, fill. */
    public static class Screen extends BaseActivity {
        /**
         * Synchronized because hooks add entries from both the main thread and BaseActivityThread.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This call is what starts the views, load and fill hooks.
            setContentView(android.R.layout.simple_list_item_1);
        }

        private void call(String role) {
            // Tags each entry with main or thread according to the current looper.
            calls.add(role + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " thread"));
        }

        @Override
        public void initViews() {
            call("views");
        }

        @Override
        public void readIntentParams() {
            call("load");
        }

        @Override
        public void initData() {
            call("fill");
        }
    }

    /** A screen with the hook names of SelectAmountActivity, whose load is loadData itself. */
    public static class LoadingScreen extends Screen {
        /**
         * Overriding loadData replaces the whole load chain. As the expected list shows,
         * readIntentParams does not run here, and this entry appears untagged.
         */
        @Override
        public void loadData() {
            calls.add("loadData");
        }

        @Override
        public void bindData() {
            calls.add("bindData");
        }
    }

    static List<String> run(Screen screen) throws InterruptedException {
        // Waits until three entries exist, for up to 500 rounds of 10 ms. LoadingScreen's fourth
        // entry, bindData, runs in the same main-thread pass as fill.
        for (int i = 0; i < 500 && screen.calls.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen.calls;
    }

    @Test
    public void hooksRunAsViewsThenLoadOnTheThreadThenFillAndFinishAllEndsTheScreens() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // fill runs on the main thread only after load has run on the worker.
        assertEquals("[views main, load thread, fill main]", run(screen).toString());
        LoadingScreen loading = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        assertEquals("[views main, loadData, fill main, bindData]", run(loading).toString());

        // The stack is shared across screens, so one finishAll ends both.
        ActivityStack.getInstance().finishAll();
        assertTrue(screen.isFinishing() && loading.isFinishing());
    }

    @Test
    public void findActivityGivesTheScreenOfTheClassOrNone() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals(screen, ActivityStack.getInstance().findActivity(Screen.class));
        // No LoadingScreen exists here, and an instance of its Screen superclass does not count as
        // one.
        assertNull(ActivityStack.getInstance().findActivity(LoadingScreen.class));
        ActivityStack.getInstance().finishAll();
    }
}
