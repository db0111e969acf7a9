/*
 * The reason is passed up to SystemException so that getReason reports it; getMessage ignores the
 * superclass and gives back exactly the text passed in, null included.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacard.framework.SystemException;

/**
 * Keeps the SystemException reason code and returns the given message from getMessage.
 */
public class SystemExceptionSubclass extends SystemException {
        
        private String message;
        
        public SystemExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
