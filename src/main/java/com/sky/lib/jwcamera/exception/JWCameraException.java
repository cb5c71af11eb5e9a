/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.sky.lib.jwcamera.exception;

public class JWCameraException extends Exception {

    public JWCameraException(String msg) {
        super(msg);
    }
}
