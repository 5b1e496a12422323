/*
 * Checks the ShellNetProxy.request call a page makes. The backend's echo endpoint returns the form
 * fields it received plus the HTTP method, so each test compares that echo with what the page
 * sent. request waits for the callback carrying its id, checks that it reports success, and parses
 * the JSON body out of the callback script.
 */
package com.prilalix.plugin;

import static org.junit.Assert.assertEquals;

import backend.Backend;

import cn.net.caldaria.Page;
import cn.net.caldaria.Poll;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellNetProxyTest {

    static JSONObject request(final Page page, String type) throws Exception {
        // The default data holds a non-ASCII value and a value containing '='. It must arrive as q
        // with the value a=b, so only the first '=' splits a pair.
        return request(page, type, "city=广州&q=a=b");
    }

    static JSONObject request(final Page page, String type, String data) throws Exception {
        final String id = page.exec("ShellNetProxy", "request", "[{\"type\":\"" + type
                + "\",\"url\":\"https://pos.example/echo\",\"timeout\":5000,\"data\":\"" + data + "\"}]");
        // The answer arrives later, so the helper polls for a script that carries this call's id.
        Poll.until("answer", () -> String.valueOf(page.lastScript()).contains(id));
        String script = page.lastScript();
        // The text before the first '{' must be the success prefix. The body runs from the first
        // '{' to the last '}'.
        assertEquals("cordova.callbackFromNative(\"" + id + "\",true,", script.substring(0, script.indexOf('{')));
        return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
    }

    @Test
    public void getAndPostCarryThePagesFieldsAndAnswerTheBody() throws Exception {
        Backend.start();
        Page page = Page.launch();
        assertEquals("{\"city\":\"广州\",\"q\":\"a=b\",\"method\":\"GET\"}", request(page, "GET").toString());
        assertEquals("{\"city\":\"广州\",\"q\":\"a=b\",\"method\":\"POST\"}", request(page, "POST").toString());
    }

    @Test
    public void aBarePairIsSentAndABadRequestIsAnswered() throws Exception {
        Backend.start();
        Page page = Page.launch();
        // The empty pair between && is dropped, and the bare flag is sent with an empty value.
        assertEquals("{\"city\":\"广州\",\"flag\":\"\",\"method\":\"GET\"}", request(page, "GET", "city=广州&&flag").toString());
        // Without a url the call fails at once, with no poll, answering with the JSON error's
        // message.
        String id = page.exec("ShellNetProxy", "request", "[{\"type\":\"GET\",\"timeout\":5000}]");
        assertEquals("cordova.callbackFromNative(\"" + id + "\",false,\"No value for url\");", page.lastScript());
    }
}
