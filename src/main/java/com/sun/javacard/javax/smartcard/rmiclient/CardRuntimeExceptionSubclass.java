/*
 * Adds a text message to a CardRuntimeException reason: the parent keeps the reason and getMessage
 * returns the stored string; CardObjectFactory throws it when a response tags a
 * CardRuntimeException subclass.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacard.framework.CardRuntimeException;

public class CardRuntimeExceptionSubclass extends CardRuntimeException {
        
        private String message;
        
        public CardRuntimeExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
