/* Stand-in for the card-side API's BioException: just the members this library calls. */
package javacardx.biometry;

import javacard.framework.CardRuntimeException;

public class BioException extends CardRuntimeException {

    public BioException(short reason) {
        super(reason);
    }
}
