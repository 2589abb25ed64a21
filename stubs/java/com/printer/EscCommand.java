package com.printer;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Stand-in for the printer SDK's ESC/POS command builder: the calls that the app makes give the
 * real ESC/POS bytes.
 */
public class EscCommand {
    public enum ENABLE {
        OFF, ON
    }

    private final Vector<Byte> command = new Vector<>();

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /**
     * ESC E n
     */
    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        add(new byte[]{0x1b, 0x45, (byte) (enable == ENABLE.ON ? 1 : 0)});
    }

    /**
     * The text in GB2312, the printer's character set.
     */
    public void addText(String text) {
        try {
            add(text.getBytes("GB2312"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Bytes already made for the printer, sent as they are.
     */
    public void addUserCommand(byte[] command) {
        add(command);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
