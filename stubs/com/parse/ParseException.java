/*
 * Stand-in for the Parse SDK's ParseException: what the in-memory store throws before Parse is
 * initialized.
 */
package com.parse;

public class ParseException extends Exception
{
    public ParseException(String message)
    {
        super(message);
    }
}
