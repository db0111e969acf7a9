/*
 * A CardException whose getMessage returns the message given at construction, while the parent
 * stores the reason code; CardObjectFactory throws it for reported subclass exceptions.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacard.framework.CardException;

public class CardExceptionSubclass extends CardException {
        
        private String message;
        
        public CardExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
