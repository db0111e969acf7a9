/*
 * Stand-in for the card: a plain card that answers the ATR request with 3B 80 80 01 01 (T=1)
 * and every command APDU with its data field followed by 90 00.
 * Each message, both ways, is a two-byte big-endian length then that many bytes; a one-byte
 * message is a control, and of the controls only the ATR request (04) is answered.
 *   java -cp target/classes card.EchoCard PORT               listens on PORT (TCP and serial)
 *   java -cp target/classes card.EchoCard vpcd HOST PORT     connects to the virtual reader vpcd
 */
package card;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class EchoCard {

    private static final byte[] ATR = { 0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01 };
    private static final byte GET_ATR = 4;

    public static void main(String[] args) throws IOException {
        if (args[0].equals("vpcd")) {
            serve(new Socket(args[1], Integer.parseInt(args[2])));
        } else {
            listen(new ServerSocket(Integer.parseInt(args[0])));
        }
    }

    /** Serves each connection in turn. */
    public static void listen(ServerSocket server) throws IOException {
        while (true) {
            serve(server.accept());
        }
    }

    /** Answers messages until the other side closes the connection. */
    public static void serve(Socket socket) throws IOException {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] message = new byte[in.readUnsignedShort()];
                in.readFully(message);
                byte[] answer = message.length > 1 ? respond(message) : message[0] == GET_ATR ? ATR : null;
                if (answer != null) {
                    out.writeShort(answer.length);
                    out.write(answer);
                    out.flush();
                }
            }
        } catch (EOFException closed) {
        }
    }

    /** The data field of a command APDU, short or extended, followed by 90 00. */
    static byte[] respond(byte[] apdu) {
        // Every command, whatever its CLA, INS, P1 or P2, gets its own data field back with 90 00,
        // unlike a real card, whose answer depends on the instruction.
        int start = 0, length = 0;
        if (apdu.length > 5 && apdu[4] == 0) {
            start = 7;
            length = apdu.length == 7 ? 0 : (apdu[5] & 0xff) << 8 | apdu[6] & 0xff;
        } else if (apdu.length > 5) {
            start = 5;
            length = apdu[4] & 0xff;
        }
        byte[] response = new byte[length + 2];
        System.arraycopy(apdu, start, response, 0, length);
        response[length] = (byte) 0x90;
        response[length + 1] = 0x00;
        return response;
    }
}
