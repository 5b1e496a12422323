/*
 * Tests two HttpHelper helpers. parsePort takes the port written in a URL, or else the given
 * default. getNetworkType reads the preferred APN from the telephony provider when the device is
 * on mobile data. Apns answers every query with a single cmnet row and keeps the cursor it
 * returned, so the test can check afterwards that getNetworkType closed it.
 */
package com.prilalix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    @Test
    public void parsePortTakesTheUrlsPortOrTheDefault() {
        // Without an explicit port the default string "443" becomes 443, and with :8443 the URL's
        // port wins.
        assertEquals(443, HttpHelper.parsePort("https://pos.example/center/api/entry.php", "443"));
        assertEquals(8443, HttpHelper.parsePort("https://pos.example:8443/center/api/entry.php", "443"));
    }

    /** The preferred APN of a mobile data network. */
    public static class Apns extends ContentProvider {
        /**
         * Static so the test can reach it after the lookup. Each query replaces it, so it holds
         * only the latest cursor.
         */
        static MatrixCursor last;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            last = new MatrixCursor(projection);
            // MatrixCursor rejects a row whose length differs from the projection, so the lookup
            // must ask for exactly five columns.
            last.addRow(new Object[] {1, "cmnet", "default", null, null});
            return last;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theApnLookupOnMobileDataClosesItsCursor() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the telephony authority, where the APN lookup queries.
        Robolectric.setupContentProvider(Apns.class, "telephony");
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 3, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so MOBILE is written into the private
        // mTypeName field.
        ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // getNetworkType takes a request, not a context, so this minimal subclass over the app is
        // built only to pass in.
        BaseRequest request = new BaseRequest(app) {
            public Response createResult() {
                return new Response(this);
            }
        };
        assertEquals(NetworkType.CMNET, HttpHelper.getNetworkType(request));
        assertTrue(Apns.last.isClosed());
    }
}
