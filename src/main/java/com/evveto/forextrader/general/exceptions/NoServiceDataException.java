/*
 * Checked exception that adds no state beyond a fixed serialVersionUID.
 */
package com.evveto.forextrader.general.exceptions;

public class NoServiceDataException extends Exception {
	private static final long serialVersionUID = -1601446392896116818L;
}
