/*
 * Declares an empty public class with no fields or methods.
 */
package ixvobex;

public class MyMIDlet 
{
}
