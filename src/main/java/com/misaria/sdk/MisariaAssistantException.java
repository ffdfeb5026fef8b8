package com.misaria.sdk;

/**
 * Thrown by the voice assistant's public calls when a request is invalid or the assistant is not
 * on screen.
 */
public class MisariaAssistantException extends Exception {
    public MisariaAssistantException(String message) {
        super(message);
    }
}
