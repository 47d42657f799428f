/*
 * Stand-in for DialogError of the DJoy SDK: an error of the sign-in dialog (DJoyActivity's listener).
 * No stand-in raises it.
 */
package com.dorrevik.error;

public class DialogError extends Exception {
}
