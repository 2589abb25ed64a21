/*
 * Two outcomes a dialog reports through IDialogListener.onSelect: confirmed or cancelled.
 */
package com.example.bycloudrestaurant.enu;

public enum IDialogEvent {
    SURE, CANCEL
}
