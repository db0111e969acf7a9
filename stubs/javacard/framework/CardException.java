/* Stand-in for the card-side API's CardException: just the members this library calls. */
package javacard.framework;

public class CardException extends Exception {

    private short reason;

    public CardException(short reason) {
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }
}
