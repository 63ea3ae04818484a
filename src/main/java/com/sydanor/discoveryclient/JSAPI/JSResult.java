package com.sydanor.discoveryclient.JSAPI;

/**
 * Result of a script run by JSExecuter: whether it ran, a message, and what it left in
 * RESULT_OUTPUT.
 */
public class JSResult {
    public JSResult(boolean status, String message, String output) {
        this.status = status;
        this.message = message;
        this.output = output;
    }
    public boolean status;
    public String message;
    public String output;
}
