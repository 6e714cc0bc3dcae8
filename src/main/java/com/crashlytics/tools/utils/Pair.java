package com.crashlytics.tools.utils;

/**
 * Two values of any types, read through the fields.
 */
public class Pair<A, B> {

	public final A fst;
	public final B snd;

	public Pair(A a, B b) {
		this.fst = a;
		this.snd = b;
	}
}
