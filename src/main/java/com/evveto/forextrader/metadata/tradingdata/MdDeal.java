/*
 * Serializable record of one deal: identifier, pair, date text, buy or sell side, rate, average,
 * stop and limit rates, and lot size, all as public fields with no behavior.
 */
package com.evveto.forextrader.metadata.tradingdata;

import com.evveto.forextrader.general.Constants;

import java.io.Serializable;

public class MdDeal implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dealId;
	public String pair;
	public String date;
	public Constants.BuySellOperation operation;
	public double rate;
	public double avarageRate;
	public double stopRate;
	public double limitRate;
	public double lots;
}
