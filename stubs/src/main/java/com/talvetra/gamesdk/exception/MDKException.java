/*
 * Stand-in for the Momo game SDK's checked exception (com.talvetra.gamesdk.exception.MDKException).
 */
package com.talvetra.gamesdk.exception;

public class MDKException extends Exception {
    public MDKException(String message) {
        super(message);
    }
}
