/* Stand-in for the card-side API's ServiceException: just the members this library calls. */
package javacard.framework.service;

import javacard.framework.CardRuntimeException;

public class ServiceException extends CardRuntimeException {

    public ServiceException(short reason) {
        super(reason);
    }
}
