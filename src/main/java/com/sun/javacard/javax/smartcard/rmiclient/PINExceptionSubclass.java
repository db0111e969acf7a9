/*
 * The reason is handed to PINException's constructor and read back through the inherited
 * getReason; the text is kept apart and returned unchanged, null included.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacard.framework.PINException;

/**
 * Keeps the PINException reason code and returns the given message from getMessage.
 */
public class PINExceptionSubclass extends PINException {
        
        private String message;
        
        public PINExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
