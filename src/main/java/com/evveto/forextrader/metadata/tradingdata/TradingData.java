/*
 * Holds the current trading state in memory: rate and position rows as string maps, orders as
 * MdOrder objects, and margin values as one map. Rows are found by linear scans. Rates match on
 * the pair field, and positions match on the product field, which is looked up with a pair
 * argument. Add-or-replace methods pass a case-insensitive comparer to Utils.addOrReplace for
 * rates and positions.
 */
package com.evveto.forextrader.metadata.tradingdata;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

public class TradingData implements Cloneable {

	public ArrayList<Hashtable<String, String>> mdRatesBlotter = new ArrayList<Hashtable<String, String>>();
	public ArrayList<Hashtable<String, String>> mdPositionBlotter = new ArrayList<Hashtable<String, String>>();
	public ArrayList<MdOrder> mdOrderBlotter = new ArrayList<MdOrder>();
	public Hashtable<String, String> mdMarginBlotter = new Hashtable<String, String>();
	
	public TradingData() {
	}
	
	/**
	 * Shallow copy: the copy gets new lists and a new margin map, but the same rate, position and
	 * order objects. Adding or removing rows in the copy leaves the original lists unchanged, but
	 * editing a row changes it in both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		
		TradingData copy = new TradingData();
		copy.mdRatesBlotter = (ArrayList<Hashtable<String, String>>)mdRatesBlotter.clone();
		copy.mdPositionBlotter = (ArrayList<Hashtable<String, String>>)mdPositionBlotter.clone();
		copy.mdOrderBlotter = (ArrayList<MdOrder>)mdOrderBlotter.clone();
		copy.mdMarginBlotter = (Hashtable<String, String>)mdMarginBlotter.clone();
		
		return copy;
	}
	
	public void clear() {
		
		mdRatesBlotter.clear();
		mdPositionBlotter.clear();
		mdOrderBlotter.clear();
		mdMarginBlotter.clear();
	}
	
	/**
	 * Returns the first row whose pair matches, ignoring case, or null if none matches. Every row
	 * must have the pair key, otherwise calling equalsIgnoreCase on the missing value throws.
	 */
	public Hashtable<String, String> getRateByPair(String pair) {
		
		Hashtable<String, String> result = null;
		
		for (Hashtable<String, String> rate : mdRatesBlotter) {
			if (rate.get(ClientServerConstants.cstrMdPair).equalsIgnoreCase(pair)) {
				result = rate;
				break;
			}
		}
		
		return result;
	}
	
	public Hashtable<String, String> getPositionByPair(String pair) {
		
		Hashtable<String, String> result = null;
		
		// There is no break here, so when several rows match, the last one wins, unlike
		// getRateByPair.
		for (Hashtable<String, String> position : mdPositionBlotter) {
			if (position.get(ClientServerConstants.cstrMdProduct).equalsIgnoreCase(pair)) {
				result = position;
			}
		}
		
		return result;
	}
	
	/**
	 * Compares pairs exactly, with case sensitivity, and returns the last matching index or -1.
	 * For example, with rows for pairs A and B and a rate for B, the result is 1.
	 */
	public int getNumberOfRateInBlotter(Hashtable<String, String> rate) {

		int res = -1;
		for (int i = 0; i < mdRatesBlotter.size(); i++) {
			if (mdRatesBlotter.get(i).get(ClientServerConstants.cstrMdPair)
				.compareTo(rate.get(ClientServerConstants.cstrMdPair)) == 0) {
				
				res = i;
			}
		}

		return res;
	}
	
	public void addOrReplaceRate(Hashtable<String, String> object) {
		
		// Treats two rate rows as the same entry when their pair values are equal ignoring case.
		Utils.<Hashtable<String, String>>addOrReplace(this.mdRatesBlotter, object, new Utils.Comparer<Hashtable<String, String>>() {

			@Override
			public Boolean compare(Hashtable<String, String> obj1, Hashtable<String, String> obj2) {

				return obj1.get(ClientServerConstants.cstrMdPair).equalsIgnoreCase(obj2.get(ClientServerConstants.cstrMdPair));
			}
		});
	}
	
	public void addOrReplacePosition(Hashtable<String, String> object) {
		
		Utils.<Hashtable<String, String>>addOrReplace(this.mdPositionBlotter, object, new Utils.Comparer<Hashtable<String, String>>() {

			@Override
			public Boolean compare(Hashtable<String, String> obj1, Hashtable<String, String> obj2) {

				return obj1.get(ClientServerConstants.cstrMdProduct).equalsIgnoreCase(obj2.get(ClientServerConstants.cstrMdProduct));
			}
		});
	}
	
	/**
	 * Orders without a reference number are skipped, and the first exact, case-sensitive match is
	 * returned.
	 */
	public MdOrder getOrder(String orderRefNumber) {
		MdOrder res = null;
		
		for(int index = 0; index < mdOrderBlotter.size(); index++) {
			MdOrder order = mdOrderBlotter.get(index);
			
			if(order.orderRefNumber != null && order.orderRefNumber.compareTo(orderRefNumber) == 0) {
				res = mdOrderBlotter.get(index);
				break;
			}
		}
		
		return res;
	}
	
	public void removeOrder(String orderRefNumber) {
		for(int index = 0; index < mdOrderBlotter.size(); index++) {
			MdOrder order = mdOrderBlotter.get(index);
			
			if(order.orderRefNumber != null && order.orderRefNumber.compareTo(orderRefNumber) == 0) {
				// Stops after the first removal, so duplicate reference numbers leave later copies
				// in the list.
				mdOrderBlotter.remove(index);
				break;
			}
		}
	}
	
}
