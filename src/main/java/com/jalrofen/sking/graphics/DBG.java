/*
 * Stores only the first exception and message given to CatchException, and ignores later calls.
 */
package com.jalrofen.sking.graphics;

/*!
 * Debug tools
 */

public class DBG 
{
public static void CatchException(Exception e,String info)
{
    if (_exception==null)
    {
         _exception=e;
         _error=info;
    }
}

private static String _error;

private static Exception _exception;    
}
