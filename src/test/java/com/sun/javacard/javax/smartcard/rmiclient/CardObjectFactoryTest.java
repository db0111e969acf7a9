/*
 * Drives CardObjectFactory.getObject over hand-written answer bytes and checks the value,
 * exception or RemoteException that each one yields. After the tag, 81 carries a big-endian value
 * or a one-byte element count then the elements; 82 and 83 carry a type byte then a two-byte
 * reason; 99 carries a two-byte error code. The factory's own subclass records what reaches
 * getRemoteObject, and the remote-type test checks that record. thrown asks for the exact class,
 * because assertThrows alone would also accept subclasses.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import static org.junit.Assert.*;

import com.sun.javacard.clientlib.CardAccessor;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HexFormat;
import java.util.ResourceBundle;

import javacard.framework.CardException;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISOException;
import javacard.framework.UserException;

import org.junit.Test;

/**
 * CardObjectFactory.getObject on answers written by hand: tag 81 a value, 82 an exception,
 * 83 an exception subclass, 99 an error code.
 */
public class CardObjectFactoryTest {

    private static final ResourceBundle messages = ResourceBundle.getBundle("com/sun/javacard/javax/smartcard/rmiclient/MessagesBundle");

    /**
     * Set only by getRemoteObject below, to the offset and accessor it received; null until that
     * call.
     */
    private Object[] remoteCall;

    private final CardObjectFactory factory = new CardObjectFactory() {
        protected Remote getRemoteObject(byte[] retData, int offset, CardAccessor cad) {
            remoteCall = new Object[] { offset, cad };
            // Returning null is enough, because the test looks only at the arguments recorded
            // above.
            return null;
        }

        public byte getRemoteRefFormat() {
            return REF_FORMAT_NONE;
        }
    };

    private Object decode(String answer, Class type) throws Exception {
        // Decoding starts at offset 0 with no accessor, so the hex string is the whole answer.
        return factory.getObject(HexFormat.of().parseHex(answer), 0, type, null);
    }

    /** The exact type that decoding the answer throws. */
    private <T extends Throwable> T thrown(Class<T> type, String answer) {
        T e = assertThrows(type, () -> decode(answer, short.class));
        // assertThrows also matches subclasses, so this check keeps, e.g., an ISOExceptionSubclass
        // from passing for ISOException.
        assertEquals(type, e.getClass());
        return e;
    }

    private void assertRemoteException(String key, String answer, Class type) {
        RemoteException e = assertThrows(RemoteException.class, () -> decode(answer, type));
        assertEquals(messages.getString(key), e.getMessage());
    }

    @Test
    public void decodesValues() throws Exception {
        // 02 decodes as true, so a boolean is not limited to 01.
        assertEquals(true, decode("8102", boolean.class));
        assertEquals((byte) -2, decode("81fe", byte.class));
        assertEquals((short) 258, decode("810102", short.class));
        // Values are big-endian: 01 02 is short 258, and ff ff 01 02 is 0xffff0102, which as an
        // int is -65278.
        assertEquals(-65278, decode("81ffff0102", int.class));
        // void has nothing after the tag and decodes as null.
        assertNull(decode("81", void.class));
    }

    @Test
    public void decodesArrays() throws Exception {
        // The count 02 is followed by 01 00, which decodes as {true, false}.
        assertArrayEquals(new boolean[] { true, false }, (boolean[]) decode("81020100", boolean[].class));
        assertArrayEquals(new byte[] { 1, -1 }, (byte[]) decode("810201ff", byte[].class));
        assertArrayEquals(new short[] { 258, -1 }, (short[]) decode("81020102ffff", short[].class));
        // The count is in elements, not bytes: 01 followed by the four bytes 00 00 01 02 is one
        // int, 258.
        assertArrayEquals(new int[] { 258 }, (int[]) decode("810100000102", int[].class));
        // A count of ff decodes as null, not as an array.
        assertNull(decode("81ff", int[].class));
    }

    @Test
    public void throwsTheCardsExceptions() {
        // After 82, type 08 gives a NullPointerException with the thrown.exact text; 23 gives
        // ISOException with reason 6a82, 27 UserException with 7, and 22 CardRuntimeException with
        // 3.
        assertEquals(messages.getString("thrown.exact"), thrown(NullPointerException.class, "82080000").getMessage());
        assertEquals(0x6a82, thrown(ISOException.class, "82236a82").getReason() & 0xffff);
        assertEquals(7, thrown(UserException.class, "82270007").getReason());
        assertEquals(3, thrown(CardRuntimeException.class, "82220003").getReason());
    }

    @Test
    public void throwsSubclasses() {
        // 83 uses its own type codes, 80 for UtilExceptionSubclass and 21 for
        // CardExceptionSubclass; both carry the thrown.subclass text and the two-byte reason.
        UtilExceptionSubclass util = thrown(UtilExceptionSubclass.class, "83800005");
        assertEquals(messages.getString("thrown.subclass"), util.getMessage());
        assertEquals(5, util.getReason());
        CardException card = thrown(CardExceptionSubclass.class, "83210009");
        assertEquals(messages.getString("thrown.subclass"), card.getMessage());
        assertEquals(9, card.getReason());
    }

    @Test
    public void reportsFailuresAsRemoteException() {
        // After 99, error code 0002 gives error.2's text and 0007 gives error.unsupported's.
        assertRemoteException("error.2", "990002", short.class);
        assertRemoteException("error.unsupported", "990007", short.class);
        // An unknown type 7f under 82 or 83, and the unknown tag a0, are reported as
        // RemoteException, not thrown as an exception of their own.
        assertRemoteException("thrown.unknown", "827f0000", short.class);
        assertRemoteException("thrown.unknown_subclass", "837f0000", short.class);
        assertRemoteException("unsupported.1", "a00000", short.class);
        // An empty answer, a short missing its second byte, and an exception missing its reason
        // all give response.too_short.
        assertRemoteException("response.too_short", "", short.class);
        assertRemoteException("response.too_short", "8101", short.class);
        assertRemoteException("response.too_short", "8203", short.class);
        // A well-formed answer asked for as long[], an element type getObject does not decode,
        // gives other.1.
        assertRemoteException("other.1", "810100", long[].class);
    }

    @Test
    public void handsRemoteTypesToTheSubclass() throws Exception {
        CardAccessor card = new CardAccessor() {
            public byte[] exchangeAPDU(byte[] cAPDU) {
                return cAPDU;
            }

            public void closeCard() {
            }
        };
        // The two leading bytes are skipped. getRemoteObject must receive the offset of the tag
        // itself, 2, together with the same accessor.
        factory.getObject(HexFormat.of().parseHex("00008100"), 2, Remote.class, card);
        assertArrayEquals(new Object[] { 2, card }, remoteCall);
    }
}
