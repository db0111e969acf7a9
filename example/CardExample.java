/*
 * Sends each command APDU given in hex to the card named by jcclient.properties, prints the
 * response (SW1 SW2 first, then the data) and decodes the data as the return of a remote call
 * of type short.
 *   java -cp target/classes example/CardExample.java 8038020203810102
 */
import com.sun.javacard.clientlib.ApduIOCardAccessor;
import com.sun.javacard.clientlib.CardAccessor;
import com.sun.javacard.javax.smartcard.rmiclient.CardObjectFactory;

import java.rmi.Remote;
import java.rmi.StubNotFoundException;
import java.util.HexFormat;

/**
 * Decoding a short from the answer hands nothing to getRemoteObject, so this subclass refuses
 * every remote type with StubNotFoundException. CardObjectFactoryTest shows that getObject passes
 * remote types on to getRemoteObject.
 */
public class CardExample {

    /** The caller's part of CardObjectFactory: this example uses no remote types. */
    static class ExampleObjectFactory extends CardObjectFactory {

        protected Remote getRemoteObject(byte[] retData, int offset, CardAccessor cad) throws Exception {
            throw new StubNotFoundException("this example has no remote types");
        }

        public byte getRemoteRefFormat() {
            return REF_FORMAT_NONE;
        }
    }

    public static void main(String[] args) throws Exception {
        // This formatter prints bytes as upper-case hex separated by spaces, e.g. 90 00 81 01 02.
        HexFormat hex = HexFormat.ofDelimiter(" ").withUpperCase();
        ApduIOCardAccessor card = new ApduIOCardAccessor();
        CardObjectFactory factory = new ExampleObjectFactory();
        for (String command : args) {
            // parseHex is outside the try, so a command of odd length or with a non-hex digit
            // stops the program before closeCard.
            byte[] response = card.exchangeAPDU(HexFormat.of().parseHex(command));
            System.out.println(hex.formatHex(response));
            // With the echo card, command 8038020203810102 prints 90 00 81 01 02, and decoding
            // from offset 2 reads 81 01 02 as short 258.
            try {
                // The data after the status word is the answer to the remote call.
                System.out.println("short: " + factory.getObject(response, 2, short.class, card));
            } catch (Exception e) {
                // The card's own exceptions and RemoteException failures are only printed, so the
                // loop goes on to the next command.
                System.out.println(e);
            }
        }
        card.closeCard();
    }
}
