package com.printsdk.cmd;

/**
 * Stand-in for the print SDK's command builder: real ESC/POS bytes.
 */
public class PrintCmd {

    /**
     * ESC d n: print and feed n lines
     */
    public static byte[] PrintFeedline(int lines) {
        return new byte[]{0x1b, 0x64, (byte) lines};
    }

    /**
     * GS V m: cut, 0 full and 1 partial
     */
    public static byte[] PrintCutpaper(int mode) {
        return new byte[]{0x1d, 0x56, (byte) mode};
    }

    /**
     * ESC @: clear the buffer and reset the printer
     */
    public static byte[] SetClean() {
        return new byte[]{0x1b, 0x40};
    }
}
