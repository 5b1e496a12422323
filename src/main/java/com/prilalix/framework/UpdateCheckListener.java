/*
 * Handles the plugin's update-check response. On code 0 it copies the update fields from the JSON
 * into preferences, returns has_update to the plugin as check_status, and posts 201 so
 * UpdateHandler marks the shell initialized and shows the update message. A request error returns
 * check_status -1 and posts nothing.
 */
package com.prilalix.framework;

import org.json.JSONObject;

import com.prilalix.api.http.JsonResponse;
import com.prilalix.net.Response;
import com.prilalix.net.ErrorCallback;
import com.prilalix.util.AppUtils;

class UpdateCheckListener implements ErrorCallback {
    final RootPlugin plugin;

    UpdateCheckListener(RootPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public void onResponse(Response response) {
        AppUtils.logDebug("onResponse");
        // A non-zero code returns without reporting to the plugin or posting 201.
        if (response.getCode() != 0) {
            return;
        }
        JSONObject json = ((JsonResponse) response).getJson();
        AppUtils.logDebug("json" + json.toString());
        AppUtils.getJsonValue(json, "api_name_out");
        String has_update = AppUtils.getJsonValue(json, "has_update");
        String download_url = AppUtils.getJsonValue(json, "download_url");
        String md5_shell = AppUtils.getJsonValue(json, "md5");
        String new_shell_version_shell = AppUtils.getJsonValue(json, "new_shell_version");
        String update_type = AppUtils.getJsonValue(json, "update_type");
        String update_tip_shell = AppUtils.getJsonValue(json, "update_tip");
        AppUtils.logDebug("has_update: " + has_update);
        AppUtils.logDebug("download_url: " + download_url);
        AppUtils.logDebug("md5_shell: " + md5_shell);
        AppUtils.logDebug("update_type: " + update_type);
        AppUtils.logDebug("update_tip_shell: " + update_tip_shell);
        // These keys are read elsewhere: update_type by the retry, flow and dispatch threads, and
        // update_tip_shell by MainHandler's message 6 prompt.
        AppUtils.setStringPref(plugin.cordova.getActivity(), "update_type", update_type);
        AppUtils.setStringPref(plugin.cordova.getActivity(), "download_url_shell", download_url);
        AppUtils.setStringPref(plugin.cordova.getActivity(), "md5_shell", md5_shell);
        AppUtils.setStringPref(plugin.cordova.getActivity(), "new_shell_version_shell", new_shell_version_shell);
        AppUtils.setStringPref(plugin.cordova.getActivity(), "update_tip_shell", update_tip_shell);
    
        try {
            JSONObject json_back = new JSONObject();
            // has_update is passed through unchanged as the status.
            json_back.put("check_status", has_update);
            plugin.sendSuccess(json_back);
        } catch (Exception e) {
        }
        
        // Posted after the result is sent, and also when building it failed, because the empty
        // catch swallows that error.
        plugin.mhandler.sendEmptyMessage(201);
    }
    
    @Override
    public void onError(Response response) {
        AppUtils.logDebug("onRequestError");
        try {
            JSONObject json_err = new JSONObject();
            // On failure -1 is sent as check_status, and 201 is not posted, so no update message
            // follows.
            json_err.put("check_status", "-1");
            plugin.sendSuccess(json_err);
        } catch (Exception e) {
        }
    }
}
