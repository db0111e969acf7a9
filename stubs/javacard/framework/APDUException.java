/* Stand-in for the card-side API's APDUException: just the members this library calls. */
package javacard.framework;

public class APDUException extends CardRuntimeException {

    public APDUException(short reason) {
        super(reason);
    }
}
