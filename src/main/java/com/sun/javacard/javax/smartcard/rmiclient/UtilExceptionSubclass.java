/*
 * The reason goes to UtilException so that getReason reports it. CardObjectFactory builds one for
 * the answer 83 80 00 05, with reason 5 and the thrown.subclass text as its message.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacardx.framework.util.UtilException;

/**
 * Keeps the UtilException reason code and returns the given message from getMessage.
 */
public class UtilExceptionSubclass extends UtilException {
        
        private String message;
        
        public UtilExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
