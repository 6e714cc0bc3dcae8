/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.evveto.forextrader.livechat;

public class Availability {
}
