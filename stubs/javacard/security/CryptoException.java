/* Stand-in for the card-side API's CryptoException: just the members this library calls. */
package javacard.security;

import javacard.framework.CardRuntimeException;

public class CryptoException extends CardRuntimeException {

    public CryptoException(short reason) {
        super(reason);
    }
}
