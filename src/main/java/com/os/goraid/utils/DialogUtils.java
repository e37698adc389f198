/*
 * Builds and shows a two-button alert from resource ids for the icon, title and message, plus a
 * text and click listener for each button.
 */
package com.os.goraid.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtils {

    /**
     * Needs a context that can show a dialog, such as an Activity; a null listener still lets its
     * button dismiss the dialog.
     */
    public static void showAlert(Context context, int iconRes, int titleRes, int textRes,
                                 String yesText, DialogInterface.OnClickListener yesListener,
                                 String noText, DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setTitle(titleRes)
                .setMessage(textRes)
                .setPositiveButton(yesText, yesListener)
                .setNegativeButton(noText, noListener)
                .show();
    }
}
