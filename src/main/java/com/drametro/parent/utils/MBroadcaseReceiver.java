/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.drametro.parent.utils;

public class MBroadcaseReceiver {
}
