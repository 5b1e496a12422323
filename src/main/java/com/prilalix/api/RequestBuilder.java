/*
 * Builds the request bodies for the splash, shell-version check and delayed-update calls as JSON
 * strings. Each body has a schema and a type, then input fields with an @ prefix, then output-side
 * fields set to "?". A JSONException is only printed, so the string returned holds whatever keys
 * were added before it.
 */
package com.prilalix.api;

import android.content.Context;

import com.prilalix.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

    public static String buildSplashJson(Context context, int width, int height, String data1, String data2){
        JSONObject json = new JSONObject();
        try {
            json.put("schema", "personal");
            json.put("type", "闪屏");

            json.put("@appid", AppUtils.getManifestMeta("channels", context));
            json.put("@width", width);
            json.put("@height", height);
            json.put("@phoneeqno", data1);
            json.put("@agentno", data2);

            json.put("@rescode", "?");
            json.put("@resmsg", "?");
            json.put("@splashList", "@@1");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Apart from the stored client id, every field comes from the arguments or from constants, and
     * the merchant-number field is sent as an empty string.
     */
    public static String buildCheckShellVersionJson(Context context, String appName, String shellVersion, String appVersion, String deviceNumber,
    String systemVersion){
        JSONObject json = new JSONObject();
        try {
            json.put("schema", "universal");
            json.put("type", "check_shell_version");

            json.put("@api_name", "check_shell_version");
            json.put("@app_name", appName);
            json.put("@shell_version", shellVersion);
            json.put("@app_version", appVersion);
            json.put("@device_number", deviceNumber);
            json.put("@platform", "Android");
            json.put("@system_version", systemVersion);
            // The push ID is the client id stored under "client_id", defaulting to "".
            json.put("@推送ID", AppUtils.getStringPref(context, "client_id", ""));
            json.put("@商户编号", "");

            json.put("@api_name_out", "?");
            json.put("@has_update", "?");
            json.put("@download_url", "?");
            json.put("@md5", "?");
            json.put("@new_shell_version", "?");
            json.put("@update_type", "?");
            json.put("@update_tip", "?");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildDelayUpdateJson(Context context, String appName, String shellVersion, String appVersion, String deviceNumber,
                                                  String systemVersion){
        JSONObject json = new JSONObject();
        try {
            json.put("schema", "universal");
            json.put("type", "delay_update");

            json.put("@api_name", "delay_update");
            json.put("@app_name", appName);
            json.put("@shell_version", shellVersion);
            json.put("@app_version", appVersion);
            // @delay_version repeats shellVersion, so a shell at 1.2 sends 1.2 in both fields.
            json.put("@delay_version", shellVersion);
            json.put("@device_number", deviceNumber);
            json.put("@platform", "Android");
            json.put("@system_version", systemVersion);

            json.put("@api_name_out", "?");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
