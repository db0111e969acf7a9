/* Stand-in for the card-side API's UtilException: just the members this library calls. */
package javacardx.framework.util;

import javacard.framework.CardRuntimeException;

public class UtilException extends CardRuntimeException {

    public UtilException(short reason) {
        super(reason);
    }
}
