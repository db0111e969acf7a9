/*
 * Stand-in for the apduio client's Apdu: a command APDU and, after an exchange, its response.
 * Just the members this library and the two clients beside it use.
 */
package com.sun.javacard.apduio;

import java.io.ByteArrayOutputStream;
import java.util.HexFormat;

public class Apdu {

    /** CLA, INS, P1 and P2. */
    public byte[] command = new byte[4];

    /** Asks for the extended length fields. */
    public boolean isExtended = false;

    private byte[] dataIn = new byte[0];

    /** Expected length of the response data; -1 when the command has no Le field. */
    private int le = -1;

    private byte[] response = new byte[0];

    public void setDataIn(byte[] data) {
        dataIn = data;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public int getLe() {
        return le;
    }

    /** The response data followed by SW1 SW2. */
    public byte[] getResponseApduBytes() {
        return response;
    }

    /** Stores the response (data then SW1 SW2); Le becomes the length of its data. */
    void setResponseApduBytes(byte[] response) {
        this.response = response;
        le = response.length - 2;
    }

    /** The command in ISO 7816-4 form, extended when asked for or when the lengths need it. */
    byte[] getCommandApduBytes() {
        boolean extended = isExtended || dataIn.length > 255 || le > 256;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(command);
        if (dataIn.length > 0) {
            if (extended) {
                out.write(0);
                out.write(dataIn.length >> 8);
            }
            out.write(dataIn.length);
            out.writeBytes(dataIn);
        }
        if (le >= 0) {
            if (extended) {
                if (dataIn.length == 0) {
                    out.write(0);
                }
                out.write(le >> 8);
            }
            out.write(le);
        }
        return out.toByteArray();
    }

    public String toString() {
        HexFormat hex = HexFormat.ofDelimiter(" ");
        return "command: " + hex.formatHex(getCommandApduBytes()) + ", response: " + hex.formatHex(response);
    }
}
