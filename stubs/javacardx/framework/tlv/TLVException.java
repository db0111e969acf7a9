/* Stand-in for the card-side API's TLVException: just the members this library calls. */
package javacardx.framework.tlv;

import javacard.framework.CardRuntimeException;

public class TLVException extends CardRuntimeException {

    public TLVException(short reason) {
        super(reason);
    }
}
