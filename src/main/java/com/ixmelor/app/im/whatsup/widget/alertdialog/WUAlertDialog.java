/*
 * Static helpers that build and immediately show AlertDialogs: yes/no confirmations, OK-only
 * information notes and a list chooser. The shorter overloads pass null for the title or the
 * callback down to the fullest overload of each kind. Confirmation and information dialogs are
 * non-cancelable, so the user must press a button to leave them.
 */
package com.ixmelor.app.im.whatsup.widget.alertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixmelor.app.im.whatsup.R;

public class WUAlertDialog {

    public static void confirmToDoAction(Context context, String message, final ActionResponseListener callback) {
        confirmToDoAction(context, null, message, callback);
    }

    /**
     * A null callback is allowed: either button still dismisses the dialog but reports nothing.
     */
    public static void confirmToDoAction(Context context, String title, String message, final ActionResponseListener callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null) callback.onPositiveClicked();
                    }
                })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null) callback.onNegativeClicked();
                    }
                })
                .create()
                .show();
    }

    public static void infoDialog(Context context, String message) {
        infoDialog(context, null, message);
    }

    public static void infoDialog(Context context, String title, String message) {
        infoDialog(context, title, message, null);
    }

    public static void infoDialog(Context context, String message, InfoConfirmListener callback) {
        infoDialog(context, null, message, callback);
    }

    /**
     * Null handling matches confirmToDoAction, so the OK button closes the dialog and calls
     * onOKClicked only when a callback was given.
     */
    public static void infoDialog(Context context, String title, String message, final InfoConfirmListener callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null) callback.onOKClicked();
                    }
                })
                .create()
                .show();
    }

    /**
     * Unlike the other helpers this dialog stays cancelable and has no buttons; onItemClick
     * receives the index of the tapped entry in items as which.
     */
    public static void chooserDialog(Context ctx, String title, CharSequence[] items, DialogInterface.OnClickListener onItemClick) {
        new AlertDialog.Builder(ctx)
                .setItems(items, onItemClick)
                .setTitle(title)
                .create()
                .show();
    }

}
