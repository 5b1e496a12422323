package com.prilalix.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpHelperTest {

    @Test
    public void parsePortTakesTheUrlsPortOrTheDefault() {
        assertEquals(443, HttpHelper.parsePort("https://pos.example/center/api/entry.php", "443"));
        assertEquals(8443, HttpHelper.parsePort("https://pos.example:8443/center/api/entry.php", "443"));
    }
}
