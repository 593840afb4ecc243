/*
 * Checked exception that carries a message and can wrap another exception as its cause.
 */
package com.pritato.sensorizer.server;

public class SensorizerException extends Exception {

    public SensorizerException(String string) {
        super(string);
    }

    public SensorizerException(String string, Exception e) {
        super(string, e);
    }

}
