/*
 * Shows update text in a title-less Dialog with an update button and a cancel image, and the
 * dialog cannot be dismissed by the back key or an outside touch. The layout is built lazily on
 * the first ShowDialog, so update text and listeners set after that do not reach the built dialog.
 */
package com.caldetra.xqsAscan.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldetra.xqsAscan.R;

public class UpdateDialog {

    private String UpdateInfo;
    private Activity activity;
    private Dialog dialog;
    private View.OnClickListener updateListener;
    private View.OnClickListener cancelListener;

    public UpdateDialog(String updateInfo, Activity activity) {
        this.UpdateInfo = updateInfo;
        this.activity = activity;
    }

    /**
     * Any exception from show is printed and swallowed, so a failed show leaves the dialog built
     * but hidden.
     */
    public void ShowDialog() {
        if (dialog == null) {
            prepare();
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void CloseDialog() {
        close();
    }

    private void prepare() {
        dialog = new Dialog(activity);
        View Layout = activity.getLayoutInflater().inflate(R.layout.view_update, null);

        // 如果要将一个dialog设计成无标题的，需要在setContentView方法之前，调用requestWindowFeature方法
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(Layout);
        // A BitmapDrawable with no bitmap draws nothing, so the window's default background frame
        // is removed and only the layout shows.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        Button Update = (Button) Layout.findViewById(R.id.Update);
        ImageView Cancel = (ImageView) Layout.findViewById(R.id.Cancel);
        TextView UpdateDescribe = (TextView) Layout.findViewById(R.id.updateDescribe);
        UpdateDescribe.setText(UpdateInfo);

        // Listeners are attached only if set before the first prepare; a view without one does
        // nothing on click, and with back and outside touch disabled the dialog then closes only
        // through CloseDialog.
        if (updateListener != null) {
            Update.setOnClickListener(updateListener);
        }
        if (cancelListener != null) {
            Cancel.setOnClickListener(cancelListener);
        }
        //点击蒙板，Dialog不会取消
        dialog.setCanceledOnTouchOutside(false);
        // 禁用掉onBackPress()方法
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                //监听按键KEYCODE_BACK,如果返回TRUE,则dialog不会被关闭
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Consuming only the back key keeps the dialog open while other keys get
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }

    private void close() {
        // Needs ShowDialog to have run first, since dialog is null until prepare builds it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public String getUpdateInfo() {
        return UpdateInfo;
    }
    public void setUpdateInfo(String updateInfo) {
        UpdateInfo  = updateInfo;
    }

    public View.OnClickListener getUpdateListener() {
        return updateListener;
    }

    public void setUpdateListener(View.OnClickListener updateListener) {
        this.updateListener = updateListener;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
