package net.posprinter.utils;

/**
 * Stand-in for the XPrinter SDK's 58 mm command builder: real ESC/POS bytes.
 */
public class DataForSendToPrinterPos58 {

    /**
     * ESC @
     */
    public static byte[] initializePrinter() {
        return new byte[]{0x1b, 0x40};
    }

    /**
     * GS ! n: character width and height
     */
    public static byte[] selectCharacterSize(int n) {
        return new byte[]{0x1d, 0x21, (byte) n};
    }

    /**
     * ESC d n: print and feed n lines
     */
    public static byte[] printAndFeedForward(int n) {
        return new byte[]{0x1b, 0x64, (byte) n};
    }
}
