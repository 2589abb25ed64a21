package com.posin.device;

import android.content.Context;

/**
 * Stand-in for the Posin device SDK: init has nothing to set up here; the machine's printer and
 * cash drawer are reached through the print serial port in the app's settings.
 */
public class SDK {

    public static void init(Context ctx) {
    }
}
