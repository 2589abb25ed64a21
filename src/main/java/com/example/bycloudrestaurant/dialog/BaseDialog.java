/*
 * Adds a toast, a reusable waiting dialog and a one-character delete for an input field to Dialog.
 * The toast and the waiting dialog are posted to the main looper, so they can be called from
 * worker threads such as the database callbacks. Posts run in call order, so a show followed by a
 * dismiss leaves the dialog closed.
 */
package com.example.bycloudrestaurant.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Base of the app's dialogs: toasts and the waiting note may be asked for from any thread, and are
 * shown on the main thread.
 */
public class BaseDialog extends Dialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog customDialog;

    public BaseDialog(Context context) {
        super(context);
    }

    public void showCustomToast(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示等待提示，例如支付中
     */
    public void showCustomDialog(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and reused, so later calls only change its message;
                // setCancelable(false) keeps Back from closing it, so it stays open until
                // dismissCustomDialog runs.
                if (customDialog == null) {
                    customDialog = new ProgressDialog(getContext());
                    customDialog.setCancelable(false);
                }
                customDialog.setMessage(text);
                customDialog.show();
            }
        });
    }

    public void dismissCustomDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A dismiss before any show, or a second dismiss, does nothing.
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }
            }
        });
    }

    /**
     * 删除最后一个字符
     */
    public void deleteWord(EditText editText) {
        // This method changes the view on the calling thread, so it must be called on the main
        // thread. For example, "123" becomes "12" with the cursor at 2, the end; empty text is
        // left as it is.
        String text = editText.getText().toString();
        if (text.length() > 0) {
            editText.setText(text.substring(0, text.length() - 1));
            editText.setSelection(text.length() - 1);
        }
    }
}
