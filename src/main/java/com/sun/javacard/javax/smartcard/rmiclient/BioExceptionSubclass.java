/*
 * A BioException that keeps the card's reason code through its parent and answers getMessage with
 * the text passed in, used by CardObjectFactory for reported subclasses.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacardx.biometry.BioException;

public class BioExceptionSubclass extends BioException {
        
        private String message;
        
        public BioExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
