/*
 * Checks the bytes that ApduIOCardAccessor returns from the echo card, which answers each command
 * with its data field followed by 90 00; the accessor returns the status word first. One echo-card
 * thread listens on a free local port for the whole class and serves both the TCP test and the
 * serial test through socat. The PC/SC test starts a second echo card on a socket of its own. Each
 * test writes its own jcclient.properties and clears the ResourceBundle cache before building an
 * accessor, so no test depends on an earlier test's settings.
 */
package com.sun.javacard.clientlib;

import static org.junit.Assert.*;

import card.EchoCard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ApduIOCardAccessor against the stand-in card: over TCP, through socat's pseudo-terminal as
 * the serial port, and through pcscd's virtual reader vpcd (started by .ci/run).
 */
public class ApduIOCardAccessorTest {

    /**
     * Refusals are checked by comparing the exception message with this bundle's text for a key.
     */
    private static final ResourceBundle messages = ResourceBundle.getBundle("com/sun/javacard/clientlib/MessagesBundle");

    private static ServerSocket cardPort;

    private interface CardRun {
        void run() throws IOException;
    }

    /**
     * The loop runs on a daemon thread, so a loop still blocked in accept or read cannot keep the
     * JVM alive. Its IOException, e.g. the one raised when its socket is closed, marks the end of
     * the loop and is dropped.
     */
    private static void start(CardRun card) {
        Thread thread = new Thread(() -> {
            try {
                card.run();
            } catch (IOException stopped) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @BeforeClass
    public static void startCard() throws IOException {
        // Port 0 lets the system choose a free port; the tests read the number back with
        // getLocalPort.
        cardPort = new ServerSocket(0);
        start(() -> EchoCard.listen(cardPort));
    }

    @AfterClass
    public static void stopCard() throws IOException {
        // Closing the server socket makes the pending accept in EchoCard.listen throw, which ends
        // the card thread through start's handler.
        cardPort.close();
    }

    /** Writes jcclient.properties ahead of the built one and makes the accessor read it anew. */
    private static void settings(String... lines) throws IOException {
        Files.write(Paths.get("target/test-classes/jcclient.properties"), Arrays.asList(lines));
        // Without clearing the cache, getBundle could keep returning the settings an earlier test
        // loaded.
        ResourceBundle.clearCache();
    }

    private static void assertRefused(String key) {
        // Any exception type is accepted here; only its message is compared.
        Exception e = assertThrows(Exception.class, ApduIOCardAccessor::new);
        assertEquals(messages.getString(key), e.getMessage());
    }

    private static void assertExchange(CardAccessor card, String response, String command) throws IOException {
        // Expected responses are written in lower-case hex because HexFormat.of formats in lower
        // case.
        assertEquals(response, HexFormat.of().formatHex(card.exchangeAPDU(HexFormat.of().parseHex(command))));
    }

    @Test
    public void exchangesOverTcp() throws Exception {
        settings("connection=TCP", "TCP_HOST=localhost", "TCP_PORT=" + cardPort.getLocalPort(), "protocol=T1");
        CardAccessor card = new ApduIOCardAccessor();
        // 300 data bytes exceed the 255 a short Lc can state, so this command uses the extended
        // length field 00 01 2c.
        String data = "11".repeat(300);
        // The echo card sends back only the data field. For 8038020203810102, Lc is 03, so 81 01
        // 02 comes back as 9000810102. Commands with no data field, like the first two, get plain
        // 9000.
        assertExchange(card, "9000", "00a40400");
        assertExchange(card, "9000", "00b0000010");
        assertExchange(card, "9000810102", "8038020203810102");
        // A trailing Le, here 00, is not part of the data field and is not echoed.
        assertExchange(card, "90003f00", "00a40400023f0000");
        assertExchange(card, "900007", "00a4040001077f");
        assertExchange(card, "9000" + data, "00d6000000012c" + data);
        // Extended form with Lc 00 03 and Le 01 00: only the three data bytes aabbcc come back.
        assertExchange(card, "9000aabbcc", "00d60000000003aabbcc0100");
        card.closeCard();
    }

    @Test
    public void refusesWrongTcpSettings() throws IOException {
        // A port that accepts the connection but serves no card: the protocol is checked after it.
        try (ServerSocket noCard = new ServerSocket(0)) {
            settings("connection=TCP", "TCP_HOST=localhost", "TCP_PORT=" + noCard.getLocalPort(), "protocol=T2");
            assertRefused("error.1");
        }
        // Only the connection key is written, yet the expected refusal is error.3, so the
        // connection type is judged before any missing host, port or protocol.
        settings("connection=USB");
        assertRefused("error.3");
    }

    @Test
    public void exchangesOverSerialPort() throws Exception {
        Path link = Files.createTempDirectory("serial").resolve("ttyCARD");
        // socat links a pseudo-terminal at link to the echo card's TCP port; raw and echo=0 keep
        // the terminal from changing or echoing the framed bytes.
        Process socat = new ProcessBuilder("socat", "pty,link=" + link + ",raw,echo=0",
                "tcp:localhost:" + cardPort.getLocalPort()).inheritIO().start();
        try {
            // socat creates the link in the background. The loop waits at most 100 × 50 ms, 5
            // seconds, and then goes on whether or not the link exists.
            for (int i = 0; i < 100 && !Files.exists(link); i++) {
                Thread.sleep(50);
            }
            settings("connection=SERIAL", "SERIAL_PORT=" + link, "protocol=T1");
            CardAccessor card = new ApduIOCardAccessor();
            assertExchange(card, "9000810102", "8038020203810102");
            card.closeCard();
        } finally {
            // waitFor makes sure socat has ended, and so removed its link, before the refusal
            // checks below.
            socat.destroy();
            socat.waitFor();
        }
        // socat removes its link when it ends.
        settings("connection=SERIAL", "SERIAL_PORT=" + link, "protocol=T1");
        // With the link gone, T1 gives error.8, but T2 gives error.2, so the protocol is refused
        // before the missing port is noticed.
        assertRefused("error.8");
        settings("connection=SERIAL", "SERIAL_PORT=" + link, "protocol=T2");
        assertRefused("error.2");
    }

    @Test
    public void exchangesThroughPcsc() throws Exception {
        Socket reader = new Socket("localhost", 35963);
        // This echo card connects out to the virtual reader instead of listening, and serves on
        // that socket until the socket is closed at the end.
        start(() -> EchoCard.serve(reader));
        settings("connection=PCSC");
        // The constructor prints a line while connecting through PC/SC. Standard output is
        // captured so that line can be compared with the pcsc.1 text, and it is restored in
        // finally even when the constructor throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        CardAccessor card;
        try {
            card = new ApduIOCardAccessor();
        } finally {
            System.setOut(out);
        }
        assertEquals(messages.getString("pcsc.1"), printed.toString().trim());
        assertExchange(card, "9000810102", "8038020203810102");
        card.closeCard();
        // Closing the socket makes the echo card's blocked read fail, and start's handler takes
        // that as the end of the loop.
        reader.close();
    }
}
