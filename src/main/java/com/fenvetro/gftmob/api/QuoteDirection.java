package com.fenvetro.gftmob.api;

/**
 * Integer codes for a quote's movement: none, up or down.
 */
public class QuoteDirection {
    public static final int NONE = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;
}
