/*
 * Checks that shareText starts the system chooser titled 分享到, wrapping a plain-text send intent
 * whose text comes from the context field and subject from the title.
 */
package com.prilalix.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.net.caldaria.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePluginTest {

	@Test
	public void shareTextOpensTheSystemChooser() throws Exception {
		Page page = Page.launch();
		page.exec("SharePlugin", "shareText", "[{\"title\":\"标题\",\"context\":\"一段文字\"}]");
		Intent chooser = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享到", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		// The send intent travels inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("一段文字", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
