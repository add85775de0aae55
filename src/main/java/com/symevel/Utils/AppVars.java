/*
 * Holds a single public notification flag, set and read per instance.
 */
package com.symevel.Utils;

public class AppVars {
    public boolean notification;
}
