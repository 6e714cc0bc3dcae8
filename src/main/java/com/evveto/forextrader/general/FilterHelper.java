/*
 * Helpers for numeric input filters: they rework the text of an amount field as each character is
 * typed, using the locale's decimal and grouping separators from Utils, and parse the text into a
 * capped number. replaceSeparator returns its result through FilteringCompletionBlock, which
 * receives the new text, the cursor position and the number of grouping separators removed.
 */
package com.evveto.forextrader.general;

import java.text.ParseException;

public class FilterHelper
{
	public abstract interface FilteringCompletionBlock
	{
		void onComplete(String str, int cursorPosition, int removedFromRight);
	}
	
	/**
	 * Removes the decimal separator, inserts the typed character at pos, and puts the separator
	 * back so that the last `decimals` digits follow it. With '.' as the separator, inputs "1.25",
	 * decimals 2 and '3' typed at pos 4 give "125", then "1253", then "12.53", with cursor 5.
	 */
	public static void replaceSeparator(String inputs, CharSequence source, int decimals, int pos, FilteringCompletionBlock block)
	{
		char decimalSeparator = Utils.getSeparator(Utils.SeparatorType.eSTDecimal);
		String res;
		int mutPos = pos;
		
		int curDecIndex = inputs.indexOf(decimalSeparator);
		boolean isContainDec = curDecIndex != -1;
		
		if (isContainDec)
		{
			res = Utils.removeCharAt(inputs, curDecIndex);
			
			if (mutPos > curDecIndex)
			{
				mutPos--;
			}
		}
		else
		{
			res = inputs;
		}
		
		res = Utils.insertCharAt(res, source.charAt(0), mutPos);
		
		int decimalPos = res.length() - decimals;
		
		// Pads with leading zeros until at least one digit comes before the separator, moving the
		// cursor right by one for each zero.
		while (decimalPos - 1 < 0)
		{
			res = Utils.insertCharAt(res, Constants.cchrZero, 0);
			pos++;
			decimalPos++;
		}
		
		if (isContainDec)
		{
			res = Utils.insertCharAt(res, decimalSeparator, decimalPos);
		}
		
		int resStartSize = res.length();
		res = removeGroupSep(res);
		
		if (null != block)
		{
			// Moves the cursor past the character just inserted.
			++pos;
			block.onComplete(res, pos, resStartSize - res.length());
		}
	}
	
	public static String removeGroupSep(String sourceString)
	{
		return sourceString.replace(Constants.cstrEmptyString + Utils.getSeparator(Utils.SeparatorType.eSTGrouping), Constants.cstrEmptyString);
	}
	
	/**
	 * Discounts at most one grouping separator from the length.
	 */
	public static boolean isMaxLength(String inputs, int possibleMax)
	{
		char groupSeparator = Utils.getSeparator(Utils.SeparatorType.eSTGrouping);
		int len = inputs.length();
		
		if (inputs.indexOf(groupSeparator) != -1)
		{
			--len;
		}
		
		return len >= possibleMax;
	}
	
	/**
	 * Accepts both '.' and ',' whatever the locale.
	 */
	public static boolean isDecimalSeparator(CharSequence source)
	{
		return source.charAt(0) == '.' || source.charAt(0) == ',';
	}
	
	/**
	 * Empty input gives 0. Only the first grouping separator is removed, and a parse failure
	 * leaves 0. Only an upper limit is applied.
	 */
	public static double getNumberFromInputs(String inputs, double limit)
	{
		double num = 0.0;
		
		if (!inputs.equalsIgnoreCase(Constants.cstrEmptyString))
		{
			char separator = Utils.getSeparator(Utils.SeparatorType.eSTGrouping);
			int index = inputs.indexOf(separator);
			String s = index != -1 ? Utils.removeCharAt(inputs, index) : inputs;
			
			try
			{
				num = Utils.stringToNumber(s).doubleValue();
			}
			catch (ParseException localParseException)
			{
				localParseException.printStackTrace();
			}
			
			if (num > limit)
			{
				num = limit;
			}
		}
		
		return num;
	}
	
	/**
	 * True when a digit is typed into text that has no minus sign while the current value is
	 * negative.
	 */
	public static boolean isNeedSign(CharSequence source, String dest, double current)
	{
		return source.charAt(0) != '-' && dest.indexOf('-') == -1 && current < 0.0D && Character.isDigit(source.charAt(0));
	}
}
