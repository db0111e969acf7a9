/*
 * ServiceException's constructor receives the reason, which the inherited getReason then reports,
 * and getMessage returns only the stored text, even when that text is null.
 */
package com.sun.javacard.javax.smartcard.rmiclient;

import javacard.framework.service.ServiceException;

/**
 * Keeps the ServiceException reason code and returns the given message from getMessage.
 */
public class ServiceExceptionSubclass extends ServiceException {
        
        private String message;
        
        public ServiceExceptionSubclass(final String message,
                final short reason) {
                super(reason);
                this.message = message;
        }
        
        @Override
        public String getMessage() {
                return message;
        }
}
