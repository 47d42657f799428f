/*
 * Empty class with no fields, methods or behaviour.
 */
package ixvobex.ui;

public class ChargeForm {
 }
