/* Stand-in for the apduio client over PC/SC: hands on to the JDK's javax.smartcardio. */
package com.sun.javacard.apduio;

import java.util.List;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.TerminalFactory;

class PcscCadClient implements CadClientInterface {

    /** How long powerUp waits for a card, in milliseconds. */
    private static final long CARD_WAIT = 10000;

    private Card card;

    /** Connects to the card in the first reader that has one. */
    public byte[] powerUp() throws CardException {
        CardTerminals terminals = TerminalFactory.getDefault().terminals();
        long end = System.currentTimeMillis() + CARD_WAIT;
        List<CardTerminal> readers = terminals.list(CardTerminals.State.CARD_PRESENT);
        while (readers.isEmpty() && System.currentTimeMillis() < end) {
            terminals.waitForChange(Math.max(1, end - System.currentTimeMillis()));
            readers = terminals.list(CardTerminals.State.CARD_PRESENT);
        }
        if (readers.isEmpty()) {
            throw new CardException("no card in any PC/SC reader");
        }
        card = readers.get(0).connect("*");
        return card.getATR().getBytes();
    }

    public void exchangeApdu(Apdu apdu) throws CardException {
        CommandAPDU command = new CommandAPDU(apdu.getCommandApduBytes());
        apdu.setResponseApduBytes(card.getBasicChannel().transmit(command).getBytes());
    }

    public void powerDown(boolean disconnect) throws CardException {
        card.disconnect(true);
    }
}
