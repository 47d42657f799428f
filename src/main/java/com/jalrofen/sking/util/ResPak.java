/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalrofen.sking.util;

public class ResPak {

}
