/*
 * Tracks which currency-pair products the user has subscribed to, keeping their product settings
 * tables in an in-memory list drawn from the configuration's product settings. The constructor
 * loads per-entity default pairs and then calls updateSubscribedPairs. That method fills the list
 * from each product's quick-pair flag or, when none is flagged, from those defaults, and
 * confirmSubscribedPair writes the list back into the flags. couldUnsubscribeProduct blocks
 * removal for open positions and orders, and for a USD pair it also checks the cross pairs built
 * from its other currency. additionalProducts returns the USD pairs that a cross pair depends on.
 */
package com.evveto.forextrader.general;

import com.evveto.forextrader.R;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;

import java.util.ArrayList;
import java.util.Hashtable;

public class CurrencyPairsManager
{
	/**
	 * Result of a subscription check; errorMessage maps every value to a localized string, and
	 * eSubNoReason is what the checks return when nothing blocks the change.
	 */
	public enum SubscriptionReason
	{
		eSubNoReason,
		eSubPositionOpened,
		eSubOrderOpened,
		eSubBaseCurrencyPairPositionOpened,
		eSubBaseCurrencyPairOrderOpened,
		eSubAccociatedPairSubscribed,
		eSubToLessPairs,
		eSubToMuchPairs
	}

	/**
	 * Pairs that contain this currency on either side count as base pairs; pairs without it count
	 * as cross pairs.
	 */
	private static final String					basePair		= "USD";
	private static CurrencyPairsManager			_instance		= null;

	/**
	 * Subscribed products, each a settings table keyed by constants such as cstrMdProduct;
	 * membership tests use Hashtable.equals, so tables with the same entries count as the same
	 * product.
	 */
	private ArrayList<Hashtable<String, String>>	_activePairs	= null;
	/**
	 * Keyed by lower-case legal entity, matching the toLowerCase lookup in updateSubscribedPairs.
	 */
	private Hashtable<String, String[]>			_defaultPairs	= null;

	private String selectedPair;

	private CurrencyPairsManager()
	{
		_activePairs = new ArrayList<Hashtable<String, String>>();
		_defaultPairs = new Hashtable<String, String[]>();

		_defaultPairs.put("us", new String[] { "EUR/USD", "USD/JPY", "GBP/USD", "USD/CAD" });
		_defaultPairs.put("uk", new String[] { "GBP/USD", "EUR/USD", "USD/JPY", "XAU/USD", "BCO/USD" });
		_defaultPairs.put("au", new String[] { "AUD/USD", "EUR/USD", "AUD/JPY", "XAU/USD", "UKX/GBP" });
		_defaultPairs.put("jp", new String[] { "USD/JPY", "EUR/JPY", "GBP/JPY", "AUD/JPY", "EUR/USD", "GBP/USD" });

		// MetaData must already hold the configuration and legal entity here, because the rebuild
		// reads both.
		updateSubscribedPairs();
	}

	public static CurrencyPairsManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new CurrencyPairsManager();
		}

		return _instance;
	}

	public boolean isSubscribedProduct(Hashtable<String, String> product)
	{
		return _activePairs.contains(product);
	}

	public void updateSubscribedPairs()
	{
		// The list is rebuilt from scratch, so earlier subscribe or unsubscribe calls that were
		// not confirmed into the flags are lost.
		_activePairs.clear();

		for (Hashtable<String, String> item : allPairs())
		{
			// Boolean.valueOf is true only for the text "true" in any case; a missing flag gives
			// null and so false.
			if (Boolean.valueOf(item.get(ClientServerConstants.cstrMdQuickPair)))
			{
				_activePairs.add(item);
			}
		}

		if (_activePairs.size() == 0 && _defaultPairs.containsKey(MetaData.instance().legalEntity.toLowerCase()))
		{
			// Only "us", "uk", "au" and "jp" have defaults. Any other legal entity keeps an empty
			// list when nothing is flagged. Defaults missing from the configuration are skipped.
			for (String pair : _defaultPairs.get(MetaData.instance().legalEntity.toLowerCase()))
			{
				Hashtable<String, String> prod = MetaData.instance().mdConfigurationData.settingsForProduct(pair);

				if (prod != null)
				{
					// Marks the default as a quick pair in its settings table, as if the user had
					// chosen it.
					prod.put(ClientServerConstants.cstrMdQuickPair, "true");
					_activePairs.add(prod);
				}
			}
		}
	}

	/**
	 * Writes "true" or "false" into every configured product's quick-pair flag from list
	 * membership, so a later updateSubscribedPairs rebuilds the same selection.
	 */
	public void confirmSubscribedPair()
	{
		for (Hashtable<String, String> pair : allPairs())
		{
			if (_activePairs.contains(pair))
			{
				pair.put(ClientServerConstants.cstrMdQuickPair, "true");
			}
			else
			{
				pair.put(ClientServerConstants.cstrMdQuickPair, "false");
			}
		}
	}

	/**
	 * Returns the live list, so changes made by the caller change the subscription itself.
	 */
	public ArrayList<Hashtable<String, String>> getSubscribedPairs()
	{
		return _activePairs;
	}

	/**
	 * Refills the existing list instead of replacing it, so references obtained from
	 * getSubscribedPairs see the new contents.
	 */
	public void replaceSubscribedPairs(ArrayList<Hashtable<String, String>> subscribed)
	{
		_activePairs.clear();
		_activePairs.addAll(subscribed);
	}

	public ArrayList<Hashtable<String, String>> allPairs()
	{
		return MetaData.instance().mdConfigurationData.mdProductSettings;
	}

	/**
	 * Returns null for USD; otherwise returns the cross pairs containing the currency, possibly an
	 * empty list. For example, "EUR" matches "EUR/JPY" but not "EUR/USD".
	 */
	public ArrayList<Hashtable<String, String>> getAssociatedSubPairsForCurrency(String currency)
	{
		ArrayList<Hashtable<String, String>> result = null;

		if (!currency.equalsIgnoreCase(basePair))
		{
			result = new ArrayList<Hashtable<String, String>>();

			for (Hashtable<String, String> item : allPairs())
			{
				String[] pair = item.get(ClientServerConstants.cstrMdProduct).split(Constants.cstrCurrencySeparator);

				if ((currency.equalsIgnoreCase(pair[0]) || currency.equalsIgnoreCase(pair[1])) && !pair[0].equalsIgnoreCase(basePair) && !pair[1].equalsIgnoreCase(basePair))
				{
					result.add(item);
				}
			}
		}

		return result;
	}

	/**
	 * For a CFD, returns the first configured product that has the currency on either side, even a
	 * non-USD one; otherwise, or when no CFD match exists, returns USD/currency or currency/USD.
	 * For example, "JPY" that is not a CFD finds "USD/JPY". Returns null for USD or when nothing
	 * matches.
	 */
	public Hashtable<String, String> getAssociatedBasePairForCurrency(String currency, Boolean isCFD)
	{
		Hashtable<String, String> result = null;

		if (!currency.equalsIgnoreCase(basePair))
		{
			if (isCFD)
			{
				for (Hashtable<String, String> item : allPairs())
				{
					String[] pair = item.get(ClientServerConstants.cstrMdProduct).split(Constants.cstrCurrencySeparator);

					if (currency.equalsIgnoreCase(pair[0]) || currency.equalsIgnoreCase(pair[1]))
					{
						return item;
					}
				}
			}

			String pairA = String.format("%s/%s", basePair, currency);
			String pairB = String.format("%s/%s", currency, basePair);

			for (Hashtable<String, String> item : allPairs())
			{
				if (pairA.equalsIgnoreCase(item.get(ClientServerConstants.cstrMdProduct)) || pairB.equalsIgnoreCase(item.get(ClientServerConstants.cstrMdProduct)))
				{
					return item;
				}
			}
		}

		return result;
	}

	public SubscriptionReason couldSubscribeProduct(Hashtable<String, String> product, ArrayList<Hashtable<String, String>> additionalProducts)
	{
		return SubscriptionReason.eSubNoReason;
	}

	/**
	 * Checks run in this order: fewer than two subscribed pairs, an open position, an open order
	 * on the pair, and then, for USD pairs only, obstacles on the related cross pairs. The first
	 * check that fails decides the result.
	 */
	public SubscriptionReason couldUnsubscribeProduct(Hashtable<String, String> product)
	{
		String pair = product.get(ClientServerConstants.cstrMdProduct);

		SubscriptionReason eSubToLessPairs = SubscriptionReason.eSubToLessPairs;

		// With one pair or none left, a removal would leave the user with nothing subscribed.
		if (_activePairs.size() <= 1)
		{
			eSubToLessPairs = SubscriptionReason.eSubToLessPairs;
		}
		else
		{
			if (MetaData.instance().mdTradingData.getPositionByPair(pair) == null)
			{
				ArrayList<MdOrder> orderblotter = MetaData.instance().mdTradingData.mdOrderBlotter;

				for (MdOrder mdOrder : orderblotter)
				{
					// Only the first sub-order's product is compared, so every order needs at
					// least one sub-order.
					String orderPair = mdOrder.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);

					if (pair.equalsIgnoreCase(orderPair))
					{
						return SubscriptionReason.eSubOrderOpened;
					}
				}
			}
			else
			{
				return SubscriptionReason.eSubPositionOpened;
			}

			if (!isCrossCurrencyPair(pair))
			{
				String[] currency = pair.split(Constants.cstrCurrencySeparator);
				// For "USD/JPY", the first call gets "USD" and returns null, so the cross pairs of
				// JPY, such as "EUR/JPY", are checked instead.
				ArrayList<Hashtable<String, String>> subPairs = getAssociatedSubPairsForCurrency(currency[0]);

				if (subPairs == null)
				{
					subPairs = getAssociatedSubPairsForCurrency(currency[1]);
				}

				for (Hashtable<String, String> subProduct : subPairs)
				{
					// Sub-products are cross pairs, so this recursive call never cascades further;
					// a cross pair with no obstacle that is not subscribed is skipped, and the
					// loop goes on to the next one.
					SubscriptionReason reason = couldUnsubscribeProduct(subProduct);

					if (reason == SubscriptionReason.eSubOrderOpened)
					{
						return SubscriptionReason.eSubBaseCurrencyPairOrderOpened;
					}
					else if (reason == SubscriptionReason.eSubPositionOpened)
					{
						return SubscriptionReason.eSubBaseCurrencyPairPositionOpened;
					}
					else if (isSubscribedProduct(subProduct))
					{
						return SubscriptionReason.eSubAccociatedPairSubscribed;
					}
				}
			}

			return SubscriptionReason.eSubNoReason;
		}

		return eSubToLessPairs;
	}

	/**
	 * Returns null for a pair containing USD. For a cross pair, returns the two USD pairs of its
	 * currencies, for example "EUR/USD" and "USD/JPY" for "EUR/JPY"; either entry may be null when
	 * no match is configured.
	 */
	public ArrayList<Hashtable<String, String>> additionalProducts(Hashtable<String, String> product)
	{
		String pair = product.get(ClientServerConstants.cstrMdProduct);
		ArrayList<Hashtable<String, String>> result = null;

		if (isCrossCurrencyPair(pair))
		{
			String[] currency = pair.split(Constants.cstrCurrencySeparator);

			result = new ArrayList<Hashtable<String, String>>();
			result.add(getAssociatedBasePairForCurrency(currency[0], product.get(ClientServerConstants.cstrMdType).equalsIgnoreCase(ClientServerConstants.cstrMdCFD)));
			result.add(getAssociatedBasePairForCurrency(currency[1], product.get(ClientServerConstants.cstrMdType).equalsIgnoreCase(ClientServerConstants.cstrMdCFD)));
		}

		return result;
	}

	/**
	 * Unlike the other comparisons in this class, this one is case-sensitive, so "usd/jpy" counts
	 * as a cross pair.
	 */
	public boolean isCrossCurrencyPair(String pair)
	{
		String[] currency = pair.split(Constants.cstrCurrencySeparator);
		return (currency[0].compareTo(basePair) != 0) && (currency[1].compareTo(basePair) != 0);
	}

	/**
	 * Skips a product whose table equals one already subscribed, so the list holds no duplicates.
	 */
	public void subscribeProduct(Hashtable<String, String> product)
	{
		if (!isSubscribedProduct(product))
		{
			_activePairs.add(product);
		}
	}
	
	/**
	 * Removes only the first subscribed entry whose product name matches, ignoring case.
	 */
	public void unsubscribeProduct(Hashtable<String, String> product)
	{
		if (isSubscribedProduct(product))
		{
			String pair = product.get(ClientServerConstants.cstrMdProduct);
			
			for (int i = 0; i < _activePairs.size(); i++)
			{
				Hashtable<String, String> subscribedProduct = _activePairs.get(i);
				String subscribedPair = subscribedProduct.get(ClientServerConstants.cstrMdProduct);
				
				if (pair.equalsIgnoreCase(subscribedPair))
				{
					// The loop breaks right after the removal, so the index shift caused by remove
					// never skips an entry.
					_activePairs.remove(subscribedProduct);
					break;
				}
			}
		}
	}

	public String errorMessage(SubscriptionReason reason)
	{
		String reasonText = Constants.cstrEmptyString;

		switch (reason)
		{
			case eSubPositionOpened:
				reasonText = ResourceManager.instance().getString(R.string.position_opened_for_this_pair);
				break;
			case eSubOrderOpened:
				reasonText = ResourceManager.instance().getString(R.string.order_opened_for_this_pair);
				break;
			case eSubBaseCurrencyPairPositionOpened:
				reasonText = ResourceManager.instance().getString(R.string.position_opened_for_associated_pair);
				break;
			case eSubBaseCurrencyPairOrderOpened:
				reasonText = ResourceManager.instance().getString(R.string.order_opened_for_associated_pair);
				break;
			case eSubAccociatedPairSubscribed:
				reasonText = ResourceManager.instance().getString(R.string.subscribed_to_associated_pair);
				break;
			case eSubToLessPairs:
				reasonText = ResourceManager.instance().getString(R.string.you_selected_less_than_minimum_pairs);
				break;
			case eSubToMuchPairs:
				reasonText = ResourceManager.instance().getString(R.string.you_selected_more_than_maximum_pairs);
				break;
			case eSubNoReason:
				reasonText = ResourceManager.instance().getString(R.string.no_reason);
				break;
		}

		return reasonText;
	}

	/**
	 * Uses an exact, case-sensitive name match and returns -1 when the pair is not subscribed.
	 */
	public int getPairIndexByName(String pair)
	{
		int size = _activePairs.size();

		for (int i = 0; i < size; i++)
		{
			Hashtable<String, String> hash = _activePairs.get(i);
			String itemPair = hash.get(ClientServerConstants.cstrMdProduct);

			if (itemPair.equals(pair))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * The pair is stored as given, without checking it against the subscribed list.
	 */
	public void setSelectedPair(String pair)
	{
		selectedPair = pair;
	}

	public String getSelectedPair()
	{
		return selectedPair;
	}
}
