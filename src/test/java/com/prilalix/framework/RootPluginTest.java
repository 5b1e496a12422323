/*
 * Checks that md5 answers the lowercase hex MD5 of the data field with a fixed suffix appended,
 * and that a request without data fails with the JSON library's message.
 */
package com.prilalix.framework;

import static org.junit.Assert.assertEquals;

import cn.net.caldaria.Page;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootPluginTest {

    @Test
    public void md5AnswersThePageWithTheSaltedHashAndRefusesAMissingField() throws Exception {
        Page page = Page.launch();
        // The expected digest is computed here from the same input and suffix as UTF-8 bytes.
        byte[] digest = MessageDigest.getInstance("MD5").digest("abcMD5_SALT_PLACEHOLDER".getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x writes each byte as two lowercase digits, so 0x0a becomes "0a" and the hex
            // string is always 32 characters.
            hex.append(String.format("%02x", b));
        }
        String id = page.exec("RootPlugin", "md5", "[{\"data\":\"abc\"}]");
        assertEquals("cordova.callbackFromNative(\"" + id + "\",true,{\"data\":\"" + hex + "\"});", page.lastScript());

        id = page.exec("RootPlugin", "md5", "[{}]");
        assertEquals("cordova.callbackFromNative(\"" + id + "\",false,\"No value for data\");", page.lastScript());
    }
}
