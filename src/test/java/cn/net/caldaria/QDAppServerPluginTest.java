/*
 * Checks how QDAppServerPlugin.startapp hands the page's argument to another app and turns the
 * outcome into callbacks. It covers a successful result, a cancellation, arguments with
 * URI-reserved characters, and a missing app.
 */
package cn.net.caldaria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The test plays the middleware app, answering the activity result. */
@RunWith(RobolectricTestRunner.class)
public class QDAppServerPluginTest {

	static String answer(String id, boolean ok, String message) {
		// Builds the script the plugin is expected to run. ok selects the success or error path,
		// and message is raw JSON.
		return "cordova.callbackFromNative(\"" + id + "\"," + ok + "," + message + ");";
	}

	@Test
	public void startappAnswersTheMiddlewareResponseOrItsRefusal() throws Exception {
		Page page = Page.launch();
		ShadowActivity shadow = shadowOf(page.activity);
		String id = page.exec("QDAppServerPlugin", "startapp", "[{\"session_id\":\"s1\",\"op\":\"pay\"}]");
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals("com.prilalix.intent.action.QDSERVICE", started.intent.getAction());
		// The first argument's JSON, URI-encoded, becomes the params query value.
		assertEquals("qdapi://service.example?params=" + Uri.encode("{\"session_id\":\"s1\",\"op\":\"pay\"}"), started.intent.getDataString());
		assertEquals(100, started.requestCode);
		shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("response", "{\"amount\":\"12.00\"}"));
		// The response JSON comes back with xcs_rescode "1" and the request's session_id added.
		assertEquals(answer(id, true, "{\"amount\":\"12.00\",\"xcs_rescode\":\"1\",\"session_id\":\"s1\"}"), page.lastScript());

		id = page.exec("QDAppServerPlugin", "startapp", "[{}]");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled result answers through the error path, with xcs_rescode as the number -1.
		assertEquals(answer(id, false, "{\"xcs_rescode\":-1}"), page.lastScript());

		// the params value reaches the middleware whole, whatever characters it holds
		page.exec("QDAppServerPlugin", "startapp", "[{\"session_id\":\"s2\",\"memo\":\"A&B #2 50% off\"}]");
		assertEquals("{\"session_id\":\"s2\",\"memo\":\"A&B #2 50% off\"}",
				shadow.getNextStartedActivityForResult().intent.getData().getQueryParameter("params"));

		// the middleware app is not installed
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		id = page.exec("QDAppServerPlugin", "startapp", "[{}]");
		// Unlike cancellation, a missing app answers through the success path, still with
		// xcs_rescode -1.
		assertEquals(answer(id, true, "{\"xcs_rescode\":-1}"), page.lastScript());
	}
}
