/* Stand-in for the apduio client's CadDevice: hands out the client for a protocol. */
package com.sun.javacard.apduio;

import java.io.InputStream;
import java.io.OutputStream;

public class CadDevice {

    /** Protocol byte that asks for the PC/SC client. */
    private static final byte PCSC = -85;

    /** 0 (T=0) and 1 (T=1) talk to the card over the two streams; PCSC goes through PC/SC. */
    public static CadClientInterface getCadClientInstance(byte protocol, InputStream in, OutputStream out) {
        if (protocol == PCSC) {
            return new PcscCadClient();
        }
        return new StreamCadClient(in, out);
    }
}
