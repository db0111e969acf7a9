/* Stand-in for the card-side API's SystemException: just the members this library calls. */
package javacard.framework;

public class SystemException extends CardRuntimeException {

    public SystemException(short reason) {
        super(reason);
    }
}
