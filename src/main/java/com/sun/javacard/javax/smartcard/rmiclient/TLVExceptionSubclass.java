/*
 * TLVException's constructor keeps the reason for the inherited getReason, while the text is
 * stored separately and returned from getMessage as given, including null.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacardx.framework.tlv.TLVException;

/**
 * Keeps the TLVException reason code and returns the given message from getMessage.
 */
public class TLVExceptionSubclass extends TLVException {
        
        private String message;
        
        public TLVExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
