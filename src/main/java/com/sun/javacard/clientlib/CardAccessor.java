package com.sun.javacard.clientlib;

import java.io.IOException;

/**
 * Access to a card: sends command APDUs to it and closes it.
 */
public interface CardAccessor {

    /**
     * Sends one command APDU and returns the card's answer.
     */
    public byte[] exchangeAPDU(byte[] cAPDU) throws IOException;

    /**
     * Closes the card.
     */
    public void closeCard() throws Exception;
}
