package com.lantano.adsmobusi;

/**
 * Thrown when the SDK is set up or called wrongly
 */
public class LantanoAdException extends RuntimeException
{
    public LantanoAdException( String message ) { super( message ); }
}
