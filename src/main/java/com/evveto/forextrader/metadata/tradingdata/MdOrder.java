/*
 * Describes an order by reference number, name, a list of per-suborder string maps, an ASSP flag
 * and an order type. The default constructor starts with an empty suborder list and the flag
 * false. The copy constructor duplicates the list and each map, so adding, removing or editing
 * suborder entries on the copy does not touch the source.
 */
package com.evveto.forextrader.metadata.tradingdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class MdOrder implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	
	public enum OrderTypes {
		eSingleLimit,
		eSingleStopLoss,
		eOCO,
		eIfThen,
		eIfThenOCO,
		eTrailingStop,
		/**
		 * Its ordinal, 6, equals the number of constants declared before it.
		 */
		eOrderTypesCount
	};
	public String orderRefNumber;
	public String orderName;
	public ArrayList<Hashtable<String, String>> subOrdersParams;
	public Boolean isASSP;
	public OrderTypes orderType;
	
	public MdOrder() {
		subOrdersParams = new ArrayList<Hashtable<String, String>>();
		isASSP = Boolean.valueOf(false);
	}
	
	/**
	 * The ASSP Boolean and the strings are shared with the source, which is harmless because they
	 * are immutable.
	 */
	public MdOrder(MdOrder order) {
		orderRefNumber = order.orderRefNumber;
		orderName = order.orderName;
		subOrdersParams = new ArrayList<Hashtable<String, String>>();
		for(Hashtable<String, String> suborderItem : order.subOrdersParams) {
			Hashtable<String, String> subOrderItem = new Hashtable<String, String>(suborderItem);
			subOrdersParams.add(subOrderItem);
		}
		isASSP = order.isASSP;
		orderType = order.orderType;
	}
}
