package com.prilalix.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import backend.Backend;
import backend.ShellApis;

import cn.net.caldaria.Page;
import cn.net.caldaria.Poll;

import com.prilalix.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void staleCacheIsFetchedAtStartThenServedAndCleared() throws Exception {
        Backend.start();
        final Application app = RuntimeEnvironment.getApplication();
        JSONArray cities = new JSONArray("[{\"code\":\"440100\",\"name\":\"广州\"}]");
        ShellApis.cache("city_list", 2, cities);
        AppUtils.setStringPref(app, "city_list", "{\"city_list\":[]}");
        AppUtils.setIntPref(app, "city_list_version", 1);

        Page page = Page.launch();
        Poll.until("cache refresh", () -> AppUtils.getIntPref(app, "city_list_version", 0) == 2);
        String id = page.exec("RootPlugin", "cache_data", "[{\"name\":\"city_list\"}]");
        String script = page.lastScript();
        JSONObject answer = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
        assertEquals("cordova.callbackFromNative(\"" + id + "\",true,", script.substring(0, script.indexOf('{')));
        assertEquals(1, answer.getInt("_code"));
        assertEquals(cities.toString(), new JSONObject(answer.getString("result")).getJSONArray("city_list").toString());

        id = page.exec("RootPlugin", "clear_cache_data", "[{\"name\":\"city_list\"}]");
        assertEquals("cordova.callbackFromNative(\"" + id + "\",true,null);", page.lastScript());
        assertEquals("", AppUtils.getStringPref(app, "city_list", "x"));
        assertEquals(0, AppUtils.getIntPref(app, "city_list_version", -1).intValue());
    }
}
