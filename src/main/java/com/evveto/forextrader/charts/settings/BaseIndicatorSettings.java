/*
 * Holds an indicator's title resource, its parameter title resources and its adjustable values.
 * Only the current values are persisted through Externalizable, as a version long, a count and one
 * int per value. Subclass constructors fill the lists, and readExternal writes the loaded numbers
 * into those already-built entries. getTitle renders the name with its values in parentheses,
 * getTitleForDraw parses that text as HTML, and clone gives a copy whose values can change
 * independently.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import com.evveto.forextrader.general.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class BaseIndicatorSettings implements Externalizable, Cloneable {
	/**
	 * Static, so one value is shared by every subclass; readExternal compares the stored long with
	 * whatever value it holds at read time.
	 */
	protected static long serialVersionUID;
	/**
	 * Not written by writeExternal; titles always come from the constructor.
	 */
	public transient int titleResourceId;
	public transient List<Integer> valueTitlesResourceIds = new ArrayList<Integer>();
	public List<ValueDescription> values = new ArrayList<ValueDescription>();

	public String getIndicatorType(Context context) {
		return null;
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		long sid = in.readLong();
		// A mismatch aborts the read with IOException, and ChartSettings.getSettings then falls
		// back to fresh defaults.
		if (sid != serialVersionUID) {
			throw new IOException("serialVersionUID is " + sid
					+ ", but should be " + serialVersionUID);
		}
		int valuesCount = in.readInt();
		// Values are matched by position, so values must already hold at least valuesCount entries
		// from the constructor; otherwise get throws IndexOutOfBoundsException.
		for (int i = 0; i < valuesCount; i++) {
			ValueDescription value = values.get(i);
			value.setCurrentValue(in.readInt());
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(serialVersionUID);
		int valuesCount = values.size();
		out.writeInt(valuesCount);
		ValueDescription value;
		for (int i = 0; i < valuesCount; i++) {
			value = values.get(i);
			out.writeInt(value.getCurrentValue());
		}
	}

	public String getTitle(Resources r) {
		StringBuilder sb = new StringBuilder(r.getString(titleResourceId));
		sb.append('(');
		int n = values.size();
		ValueDescription value;
		for (int i = 0; i < n; i++) {
			value = values.get(i);
			if(value.getDivider() != 1){
				// The digit count is the length of the fractional part's string form minus the
				// leading "0."; for example, 0.25 prints as "0.25", giving 2 digits.
				double fractPart = value.getMinValue() / value.getDivider() - (int)(value.getMinValue() / value.getDivider());
				int fracDigits = Double.toString(fractPart).length() - 2;
				sb.append(Utils.formatCurrencyValueWithFractionalDigits((value.getCurrentValue() / value.getDivider()), fracDigits));
			}
			else sb.append(value.getCurrentValue());
			if (i < n - 1) sb.append(',');
		}
		sb.append(')');
		return sb.toString();
	}

	public Spanned getTitleForDraw(Resources r) {
		return Html.fromHtml(getTitle(r));
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the lists are rebuilt and each ValueDescription
		// is cloned; otherwise editing the copy would change the original.
		BaseIndicatorSettings clone = (BaseIndicatorSettings) super.clone();

		clone.titleResourceId = titleResourceId;
		clone.valueTitlesResourceIds = new ArrayList<Integer>();
		for (Integer i : valueTitlesResourceIds) clone.valueTitlesResourceIds.add(i);
		clone.values = new ArrayList<ValueDescription>();
		for (ValueDescription v : values) clone.values.add((ValueDescription) v.clone());

		return clone;
	}

	@Override
	public boolean equals(Object o) {
		BaseIndicatorSettings indicator = (BaseIndicatorSettings) o;

		return values.equals(indicator.values) && titleResourceId == indicator.titleResourceId && valueTitlesResourceIds.equals(indicator.valueTitlesResourceIds);
	}
}
