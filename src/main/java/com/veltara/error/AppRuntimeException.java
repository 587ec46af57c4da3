/*
 * Unchecked exception that carries only a message; PhraseModel throws it when a setting row is
 * missing.
 */
package com.veltara.error;

public class AppRuntimeException extends RuntimeException
{
    public AppRuntimeException(String message)
    {
        super(message);
    }
}
