/*
 * Returns the identifier with underscores turned into spaces, e.g. "OPEN_ORDERS" becomes "OPEN
 * ORDERS"; null passes through.
 */
package com.fenvetro.mobtr.model;

public class LocalizationProvider {

    public static String getLocalizedString(String identifyer) {
        if (identifyer != null)
            return identifyer.replace('_', ' ');
        return identifyer;
    }

}
