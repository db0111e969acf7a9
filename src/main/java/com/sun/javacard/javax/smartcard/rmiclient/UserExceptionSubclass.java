/*
 * The reason is passed to UserException, a checked exception because it extends CardException, and
 * the stored text, null included, is what getMessage returns.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacard.framework.UserException;

/**
 * Keeps the UserException reason code and returns the given message from getMessage.
 */
public class UserExceptionSubclass extends UserException {
        
        private String message;
        
        public UserExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
