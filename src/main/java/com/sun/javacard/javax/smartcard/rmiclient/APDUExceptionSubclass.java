/*
 * An APDUException that carries its own text: the reason goes to the parent constructor,
 * getMessage returns the stored message, and CardObjectFactory throws it for reported subclasses.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacard.framework.APDUException;

public class APDUExceptionSubclass extends APDUException {
        
        private String message;
        
        public APDUExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
