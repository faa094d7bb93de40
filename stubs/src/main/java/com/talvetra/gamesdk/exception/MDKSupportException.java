/*
 * Stand-in for the Momo game SDK's exception for a missing or too old Momo client
 * (com.talvetra.gamesdk.exception.MDKSupportException).
 */
package com.talvetra.gamesdk.exception;

public class MDKSupportException extends MDKException {
    public MDKSupportException(String message) {
        super(message);
    }
}
