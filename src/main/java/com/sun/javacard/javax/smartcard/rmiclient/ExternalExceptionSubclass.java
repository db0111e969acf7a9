/*
 * Adds a message to an ExternalException: the reason code is passed to the parent, getMessage
 * returns the stored text, and CardObjectFactory throws it when a response reports an
 * ExternalException subclass.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacardx.external.ExternalException;

public class ExternalExceptionSubclass extends ExternalException{
        
        private String message;
        
        public ExternalExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
