/*
 * The reason goes to TransactionException's constructor so that getReason reports it, and
 * getMessage returns the text held in this class's own field, unchanged even when it is null.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacard.framework.TransactionException;

/**
 * Keeps the TransactionException reason code and returns the given message from getMessage.
 */
public class TransactionExceptionSubclass extends TransactionException {
        
        private String message;
        
        public TransactionExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
