/* Stand-in for the card-side API's UserException: just the members this library calls. */
package javacard.framework;

public class UserException extends CardException {

    public UserException(short reason) {
        super(reason);
    }
}
