/*
 * Stand-in for the apduio client over a stream (TCP or a serial port). Each message, both ways,
 * is a two-byte big-endian length then that many bytes; a one-byte message is a control.
 */
package com.sun.javacard.apduio;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamCadClient implements CadClientInterface {

    private static final byte POWER_OFF = 0;
    private static final byte POWER_ON = 1;
    private static final byte GET_ATR = 4;

    private final DataInputStream in;
    private final OutputStream out;

    StreamCadClient(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = out;
    }

    public byte[] powerUp() throws IOException {
        send(new byte[] { POWER_ON });
        send(new byte[] { GET_ATR });
        return receive();
    }

    public void exchangeApdu(Apdu apdu) throws IOException {
        send(apdu.getCommandApduBytes());
        apdu.setResponseApduBytes(receive());
    }

    public void powerDown(boolean disconnect) throws IOException {
        send(new byte[] { POWER_OFF });
        if (disconnect) {
            in.close();
            out.close();
        }
    }

    private void send(byte[] message) throws IOException {
        out.write(message.length >> 8);
        out.write(message.length);
        out.write(message);
        out.flush();
    }

    private byte[] receive() throws IOException {
        byte[] message = new byte[in.readUnsignedShort()];
        in.readFully(message);
        return message;
    }
}
