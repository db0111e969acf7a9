/* Stand-in for the card-side API's PINException: just the members this library calls. */
package javacard.framework;

public class PINException extends CardRuntimeException {

    public PINException(short reason) {
        super(reason);
    }
}
