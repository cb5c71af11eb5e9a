/*
 * Holds a single process-wide switch for the smart library, off by default.
 */
package com.obbetia.lib.smart;

public class SmartConfig {

    public static boolean enabled = false;
}
