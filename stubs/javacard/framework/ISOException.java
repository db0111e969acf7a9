/* Stand-in for the card-side API's ISOException: just the members this library calls. */
package javacard.framework;

public class ISOException extends CardRuntimeException {

    public ISOException(short reason) {
        super(reason);
    }
}
