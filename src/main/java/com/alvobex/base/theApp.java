package com.alvobex.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

/**
 * 自定义框架级最大的APP类
 *
 */
public class theApp extends Application {
    /**
     * Handler, activity and dialog fields are plain holders set and read by other code; nothing here
     * creates the handler.
     */
    private Handler handler = null;
    private Activity activity = null;
    private boolean soundEnabled;
    protected AlertDialog.Builder dialogbuilder = null;
    protected AlertDialog dialog = null;

    public AlertDialog.Builder getDialogBuilder() {
        return dialogbuilder;
    }

    public void setDialogBuilder(AlertDialog.Builder builder) {
        dialogbuilder = builder;
    }

    public void setDialog(AlertDialog alertdialog) {
        dialog = alertdialog;
    }

    public void initDialog(Context context) {
        // Replaces any previous builder and drops the old dialog reference so a new one is made
        // for the given context.
        dialogbuilder = new android.app.AlertDialog.Builder(context);
        dialogbuilder.setTitle("系统提示");
        dialogbuilder.setIcon(android.R.drawable.ic_dialog_info);
        dialog = null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSoundEnabled(boolean flag) {
        soundEnabled = flag;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sound is on once the application object is created, before any activity starts.
        setSoundEnabled(true);
    }
}
