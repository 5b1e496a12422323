/*
 * Shows one alert and one progress dialog at a time, kept in static fields that the click and
 * cancel listeners also read and clear. showAlertDialog replaces any current alert with a new one
 * built from a layout and hides each button whose label is null. showProgressDialog creates the
 * progress dialog once and afterwards only swaps in a layout with the new message. A null activity
 * or context makes either call do nothing.
 */
package com.prilalix.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.framework.LayoutIds;
import com.prilalix.framework.StyleIds;
import com.prilalix.framework.ViewIds;

public class DialogUtil {
	
    /**
     * The current alert. ConfirmClickListener and DismissCancelListener set it to null when they
     * close it, and showAlertDialog replaces it.
     */
    public static Dialog dialog;
    public static ProgressDialog progressDialog;
    
    /**
     * Gives one confirm button with the fixed label, no cancel button and the default title,
     * because the title and cancel label are passed as null.
     */
    public static void showAlert(Activity activity, String message, OnConfirmCallback callback) {
        showAlertDialog(activity, null, message, "确认", null, callback, null);
    }

    /**
     * Only a showing dialog is dismissed and cleared; a dialog that is not showing stays in the
     * field.
     */
    public static synchronized void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    public static void showAlertDialog(Activity activity, String title, String message, String confirmLabel, 
            String cancelLabel, OnConfirmCallback callback, OnCancelCallback cancelCallback) {
        if(activity != null) {
            // Locks on the activity, so concurrent calls for the same activity build their alerts
            // one after another.
            synchronized (activity) {
                if (title == null || "".equals(title)) {
                    title = "提示";
                }
                if (message == null || "".equals(message)) {
                    message = "";
                }
                // Closing and dropping the old alert first means the listeners below act on the
                // dialog made here.
                if (dialog != null) {
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
                if (dialog == null) {
                    dialog = new Dialog(activity, StyleIds.framework_Dialog_Fullscreen);
                }
                LayoutInflater inflater = LayoutInflater.from(activity);
                View root = inflater.inflate(LayoutIds.framework_alert_dialog, null);
                Button confirmButton = (Button) root.findViewById(ViewIds.btn_confirm);
                Button cancelButton = (Button) root.findViewById(ViewIds.btn_cancel);
                TextView messageTextView = (TextView) root.findViewById(ViewIds.dialog_message_textView);
                TextView titleTextView = (TextView) root.findViewById(ViewIds.dialog_title_textView);
                titleTextView.setText(title);
                messageTextView.setText(message);
                if(confirmLabel == null) {
                    confirmButton.setVisibility(View.GONE);
                } else {
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setText(confirmLabel);
                }
                if(cancelLabel == null) {
                    cancelButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setText(cancelLabel);
                }
                // Confirm dismisses the dialog and runs callback. The cancel button cancels it,
                // which reaches cancelCallback through the cancel listener, as any other cancel of
                // the dialog does.
                confirmButton.setOnClickListener(new ConfirmClickListener(callback));
                cancelButton.setOnClickListener(new CancelClickListener());
                dialog.setOnCancelListener(new DismissCancelListener(cancelCallback));
                dialog.setContentView(root);
                dialog.show();

            }
        }
    }
    
    public static void showProgressDialog(Context context, String message) {
        if(context != null) {
            synchronized (context) {
                if (progressDialog == null) {
                    progressDialog = new NonCancelableProgressDialog(context, StyleIds.framework_Dialog_Fullscreen);
                    // If show throws, the field is cleared so that the next call creates a new
                    // dialog.
                    try {
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    } catch(Exception e) {
                        progressDialog = null;
                        return;
                    }
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View root = inflater.inflate(LayoutIds.framework_progress_dialog, null);
                    TextView messageTextView = (TextView) root.findViewById(ViewIds.dialog_message_textView);
                    messageTextView.setText(message);
                    // The content is set on the window after show, so it takes the place of
                    // whatever content the dialog set up while showing.
                    progressDialog.getWindow().setContentView(root);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View root = inflater.inflate(LayoutIds.framework_progress_dialog, null);
                    TextView messageTextView = (TextView) root.findViewById(ViewIds.dialog_message_textView);
                    messageTextView.setText(message);
                    progressDialog.getWindow().setContentView(root);
                }
            }
        }
    }

}
