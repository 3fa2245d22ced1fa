/*
 * An empty public class with no fields or methods.
 */
package com.xl.sdk.ibridge;

public class FridaySdk {
}
