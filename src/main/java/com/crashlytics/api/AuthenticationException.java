package com.crashlytics.api;

/**
 * An exception for any authentication problem.
 */
@SuppressWarnings("serial")
public class AuthenticationException extends Exception {
    /**
     * Simple default constructor - no explanation
     */
    public AuthenticationException() { super(); }
    
    /**
     * Constructor with an explanation
     * @param message Message to tag onto the exception
     */
    public AuthenticationException(String message) { super(message); }
}
