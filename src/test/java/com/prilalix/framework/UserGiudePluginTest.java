/*
 * Drives UserGiudePlugin.showGiude from the page call to the page's callback. The call must start
 * UserGiudeActivity for a result with request code 1234. The guide's visible button must then
 * finish it with RESULT_OK, and feeding that result back must answer the call with success. A
 * second call whose result comes back cancelled must answer with failure and an empty string.
 */
package com.prilalix.framework;

import static com.prilalix.framework.RootPluginActionsTest.answer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.net.caldaria.Page;

import com.prilalix.usergiude.UserGiudeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserGiudePluginTest {

	@Test
	public void showGiudeAnswersWhenTheGuideButtonIsPressed() throws Exception {
		Page page = Page.launch();
		ShadowActivity main = shadowOf(page.activity);
		String id = page.exec("UserGiudePlugin", "showGiude", "[{\"imgUrls\":[]}]");
		ShadowActivity.IntentForResult started = main.getNextStartedActivityForResult();
		assertEquals(1234, started.requestCode);

		UserGiudeActivity guide = Robolectric.buildActivity(UserGiudeActivity.class, started.intent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(ViewIds.viewpagerLayout);
		// After the pager moves to item 2 and the looper idles, the loop clicks every child whose
		// btn is visible rather than relying on a child index.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(ViewIds.btn);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
		// receiveResult delivers the guide's result to the page activity, and that delivery is
		// what makes the plugin answer the page.
		main.receiveResult(started.intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
		assertEquals(answer(id, true, "\"点击了按钮\""), page.lastScript());

		id = page.exec("UserGiudePlugin", "showGiude", "[{\"imgUrls\":[]}]");
		// The cancelled result carries no intent, yet the plugin must still answer, with failure.
		main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(answer(id, false, "\"\""), page.lastScript());
	}
}
