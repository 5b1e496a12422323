/*
 * Handles a click on one entry of the plugin's phone-number dialog. It closes the dialog and
 * reports the chosen number through the plugin's callback context, together with a fixed _message
 * string.
 */
package com.prilalix.framework;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneNumberClickListener implements DialogInterface.OnClickListener {
    final RootPlugin plugin;

    final String[] phoneNumbers;

    PhoneNumberClickListener(RootPlugin plugin, String[] phoneNumbers) {
        this.plugin = plugin;
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dialog is dismissed before the result is built, so it closes even if building the
        // result fails.
        this.plugin.dialog.dismiss();
        // which is the index of the clicked item and must fall inside phoneNumbers.
        String phoneNumber = this.phoneNumbers[which];
        JSONObject result = new JSONObject();

        try {
            result.put("phoneNumber", phoneNumber);
            result.put("_message", "\u6210\u529f");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.plugin.callbackContext.success(result);
    }
}
