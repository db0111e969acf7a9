/*
 * The reason goes to ISOException's constructor, so the inherited getReason reports it, while the
 * text is held in a field of its own; a null text comes back as null.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacard.framework.ISOException;

/**
 * Keeps the ISOException reason code and returns the given message from getMessage.
 */
public class ISOExceptionSubclass extends ISOException {
        
        private String message;
        
        public ISOExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
