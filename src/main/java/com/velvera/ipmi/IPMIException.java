/*
 * A checked exception for IPMI failures, carrying only a message.
 */
package com.velvera.ipmi;

public class IPMIException extends Exception {
    public IPMIException(String message) {
        super(message);
    }
}
