/* Stand-in for the apduio client's CadClientInterface: the client that carries APDUs to a card. */
package com.sun.javacard.apduio;

public interface CadClientInterface {

    /** Powers the card on and returns its ATR. */
    public byte[] powerUp() throws Exception;

    /** Sends the command of the Apdu and stores the card's response in it. */
    public void exchangeApdu(Apdu apdu) throws Exception;

    /** Powers the card off; true also closes the connection. */
    public void powerDown(boolean disconnect) throws Exception;
}
