package com.os.goraid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app's one blocking progress dialog. Show and dismiss reach the same instance.
 */
public class GoRaidProgressDialog {

    private static GoRaidProgressDialog goRaidProgressDialog;
    private Context context;
    private Dialog dialog;

    public static GoRaidProgressDialog getProgressDialog(Context context) {
        if (goRaidProgressDialog == null) {
            goRaidProgressDialog = new GoRaidProgressDialog();
        }
        goRaidProgressDialog.context = context;
        return goRaidProgressDialog;
    }

    public void showDialog1() {
        dismissDialog1();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissDialog1() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
