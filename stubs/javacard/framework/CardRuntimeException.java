/* Stand-in for the card-side API's CardRuntimeException: just the members this library calls. */
package javacard.framework;

public class CardRuntimeException extends RuntimeException {

    private short reason;

    public CardRuntimeException(short reason) {
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }
}
