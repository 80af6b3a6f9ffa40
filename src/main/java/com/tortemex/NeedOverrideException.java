/*
 * Unchecked exception that carries only a detail message, so callers need no throws clause.
 */
package com.tortemex;

public class NeedOverrideException extends RuntimeException {
    private static final long serialVersionUID = -5969876713354283460L;

    public NeedOverrideException(String detailMessage) {
        super(detailMessage);
    }
}
