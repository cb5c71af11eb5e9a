/*
 * Shows a short text message in a centered AlertDialog whose size comes from the screen width, and
 * can dismiss it after a delay. The constructor measures the screen and builds the inner dialog
 * once. showMessage sets the text and shows it. dismissDelayed queues a message to a handler that
 * closes the dialog later, unless cancelDismiss removes the message first. The window actually
 * displayed is the inner alertDialog, not this Dialog.
 */
package com.obbetia.zhikong.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.util.LogUtil;

public class MessageDialog extends Dialog {

    private TextView messageView;

    private AlertDialog alertDialog;

    private int dialogWidth;
    private int dialogHeight;

    private Context context;


    /**
     * These initializers run after the super constructor, so getContext() already returns the
     * context passed in.
     */
    public String loadSuccessText = getContext().getResources().getString(R.string.lab_dilog_load_success);
    public String loadFailText = getContext().getResources().getString(R.string.lab_dilog_load_fail);
    public String loadingText = getContext().getResources().getString(R.string.lab_dilog_load);
    public String alreadyRegisteredText = getContext().getResources().getString(R.string.lab_already_regist);

    public MessageDialog(Context context) {
        super(context);
        this.context = context;
        initDisplaySize();
        initViews();
    }

    //根据屏幕宽度计算对话框的宽高
    private void initDisplaySize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Both sides come from the width: a 1080-pixel-wide screen gives a 540 by 432 pixel
        // dialog.
        dialogWidth = (int) (metrics.widthPixels * 0.5);
        dialogHeight = (int) (metrics.widthPixels * 0.4);
    }

    private void initViews() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.dialog_msg_view, null);
        messageView = (TextView) v.findViewById(R.id.txt_msg);
        alertDialog = builder.create();
        alertDialog.setView(v);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public MessageDialog showMessage(String str) {
        try{
            messageView.setText(str);
            // Size and gravity are applied after show(), once the dialog's window is in place. Any
            // exception here is only logged, and this is returned so calls can be chained, as in
            // showMessage(text).dismissDelayed(2000).
            alertDialog.show();
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            lp.width = dialogWidth;
            lp.height = dialogHeight;
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
            alertDialog.getWindow().setAttributes(lp);
        } catch (Exception ex) {
            LogUtil.logDebug("DialogMessage", ex.getMessage());
        }
        return this;
    }

    public boolean isMessageShowing() {
        boolean showing = alertDialog.isShowing();
        LogUtil.logDebug("DialogMessage", "showing = " + showing);
        return showing;
    }

    public void dismissDelayed(long delay) {
        // Each call queues another message with what 1; cancelDismiss removes all of them at once.
        dismissHandler.sendEmptyMessageDelayed(1, delay);
    }

    private Handler dismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (null != alertDialog && alertDialog.isShowing()) {
                // When the context is an Activity, dismissal is skipped once that activity is
                // finishing.
                if (MessageDialog.this.context instanceof Activity) {
                    if (!((Activity) MessageDialog.this.context).isFinishing()) {
                        alertDialog.dismiss();
                    }
                } else {
                    alertDialog.dismiss();
                }
            }
        }
    };

    public void cancelDismiss() {
        dismissHandler.removeMessages(1);
    }

}
