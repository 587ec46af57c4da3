/*
 * Checked exception that carries only a message.
 */
package com.veltara.error;

public class AppException extends Exception
{
    public AppException(String message)
    {
        super(message);
    }
}
