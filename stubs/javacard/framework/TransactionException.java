/* Stand-in for the card-side API's TransactionException: just the members this library calls. */
package javacard.framework;

public class TransactionException extends CardRuntimeException {

    public TransactionException(short reason) {
        super(reason);
    }
}
