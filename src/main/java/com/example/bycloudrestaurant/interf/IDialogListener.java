/*
 * Callback a dialog calls with its context, the chosen IDialogEvent and any number of result
 * values.
 */
package com.example.bycloudrestaurant.interf;

import android.content.Context;

import com.example.bycloudrestaurant.enu.IDialogEvent;

/**
 * 对话框结果回调
 */
public interface IDialogListener {
    void onSelect(Context context, IDialogEvent event, Object... args);
}
