/*
 * Serializable record of one market update's date, title, description and body, all held as public
 * strings.
 */
package com.evveto.forextrader.metadata;

import java.io.Serializable;

public class MarketUpdateInfo implements Serializable {
    private static final long serialVersionUID = -6985293302774093005L;
    public String date;
    public String title;
    public String description;
    public String body;
}
