package com.posin.device;

import android.content.Context;

/**
 * Stand-in for the Posin device SDK: init only keeps the context; the machine's printer and cash
 * drawer are reached through the print serial port in the app's settings.
 */
public class SDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
