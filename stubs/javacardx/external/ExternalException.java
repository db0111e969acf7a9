/* Stand-in for the card-side API's ExternalException: just the members this library calls. */
package javacardx.external;

import javacard.framework.CardRuntimeException;

public class ExternalException extends CardRuntimeException {

    public ExternalException(short reason) {
        super(reason);
    }
}
