/*
 * Handles an update-info response for the shell activity. On code 0 it copies has_update,
 * download_url, md5, new_shell_version, update_type and update_tip from the JSON into preferences.
 * Unlike UpdateCheckListener it reports nothing back and posts no message, and errors are only
 * logged.
 */
package com.prilalix.framework;

import org.json.JSONObject;

import com.prilalix.api.http.JsonResponse;
import com.prilalix.net.Response;
import com.prilalix.net.ErrorCallback;
import com.prilalix.util.AppUtils;

class UpdateInfoListener implements ErrorCallback {
    final ShellActivity activity;

    UpdateInfoListener(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Response response) {
        AppUtils.logDebug("onResponse");
        // A non-zero code skips parsing and leaves the earlier preferences in place.
        if (response.getCode() != 0) {
            return;
        }
        JSONObject json = ((JsonResponse) response).getJson();
        AppUtils.logDebug("json" + json.toString());
        parseUpdateInfo(json);
    }

    private void parseUpdateInfo(JSONObject json) {
        AppUtils.getJsonValue(json, "api_name_out");
        String has_update = AppUtils.getJsonValue(json, "has_update");
        String download_url = AppUtils.getJsonValue(json, "download_url");
        String md5_shell = AppUtils.getJsonValue(json, "md5");
        String new_shell_version_shell = AppUtils.getJsonValue(json, "new_shell_version");
        // JSON field names differ from the preference keys: md5 is stored as md5_shell and
        // update_tip as update_tip_shell.
        String update_type = AppUtils.getJsonValue(json, "update_type");
        String update_tip_shell = AppUtils.getJsonValue(json, "update_tip");
        AppUtils.logDebug("has_update: " + has_update);
        AppUtils.logDebug("download_url: " + download_url);
        AppUtils.logDebug("md5_shell: " + md5_shell);
        AppUtils.logDebug("update_type: " + update_type);
        AppUtils.logDebug("update_tip_shell: " + update_tip_shell);
        // Each call overwrites the earlier value. The update threads and MainHandler's message 6
        // read these keys.
        AppUtils.setStringPref(ShellActivity.instance, "update_type", update_type);
        AppUtils.setStringPref(ShellActivity.instance, "download_url_shell", download_url);
        AppUtils.setStringPref(ShellActivity.instance, "md5_shell", md5_shell);
        AppUtils.setStringPref(ShellActivity.instance, "new_shell_version_shell", new_shell_version_shell);
        AppUtils.setStringPref(ShellActivity.instance, "update_tip_shell", update_tip_shell);
    }

    @Override
    public void onError(Response response) {
        AppUtils.logDebug("onRequestError");
    }
}
