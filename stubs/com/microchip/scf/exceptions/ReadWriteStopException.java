package com.microchip.scf.exceptions;

/**
 * Stand-in for the host framework's exception that ends a read or write transfer.
 */
public class ReadWriteStopException extends Exception {
    public ReadWriteStopException(String message) {
        super(message);
    }
}
