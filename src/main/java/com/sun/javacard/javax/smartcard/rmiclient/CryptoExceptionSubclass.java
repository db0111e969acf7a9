/*
 * A CryptoException that adds a message: the reason goes to the parent, getMessage returns the
 * given text, and CardObjectFactory throws it for a reported CryptoException subclass.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacard.security.CryptoException;

public class CryptoExceptionSubclass extends CryptoException {
        
        private String message;
        
        public CryptoExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
