package com.microchip.scf.exceptions;

/**
 * Stand-in for the host framework's exception type; exceptionType holds the message it was built
 * from, which callers compare with the messages they expect.
 */
public class GenericException extends Exception {
    public String exceptionType;

    public GenericException(String exceptionType) {
        super(exceptionType);
        this.exceptionType = exceptionType;
    }
}
