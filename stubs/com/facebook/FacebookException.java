/*
 * Stand-in for the Facebook SDK's FacebookException: the error a refused login reports to
 * FacebookCallback.onError.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
