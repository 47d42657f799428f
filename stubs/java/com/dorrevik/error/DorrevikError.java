/*
 * Stand-in for DorrevikError of the DJoy SDK: an error the service reports (DJoyActivity's listeners).
 * No stand-in raises it.
 */
package com.dorrevik.error;

public class DorrevikError extends Exception {
}
