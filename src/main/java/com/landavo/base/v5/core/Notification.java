/*
 * Declares an empty class with no fields or methods.
 */
package com.landavo.base.v5.core;

public class Notification {
}
