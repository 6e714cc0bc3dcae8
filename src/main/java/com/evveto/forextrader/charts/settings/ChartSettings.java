/*
 * Holds the catalogue of every available indicator's settings plus the user's selected list, and
 * persists the whole object with Java serialization to a file in the app's files directory.
 * getSettings loads the file and, on any failure, returns fresh defaults; after a successful read
 * it reconciles the catalogue with the current one through syncSettings. SaveSettings writes the
 * object back and reports success, and clone deep-copies both lists.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartSettings implements Serializable, Cloneable {
	private static final long serialVersionUID = -2903702805944316942L;
	private List<BaseIndicatorSettings> indicatorList = new ArrayList<BaseIndicatorSettings>();
	private ArrayList<BaseIndicatorSettings> selectedIndicatorList = new ArrayList<BaseIndicatorSettings>();
	public final int maxNumberOfIndicators = 4;

	/**
	 * The order of these entries is the order of getIndicatorList, and syncSettings uses the
	 * list's length to detect a changed catalogue.
	 */
	public ChartSettings() {

		indicatorList.add(new SMAIndicatorSettings());
		indicatorList.add(new EMAIndicatorSettings());
		indicatorList.add(new BollingerBandsIndicatorSettings());
		indicatorList.add(new MACDIndicatorSettings());
		indicatorList.add(new RSIIndicatorSettings());
		indicatorList.add(new StochasticsIndicatorSettings());
		indicatorList.add(new AroonIndicatorSettings());
		indicatorList.add(new AroonOscillatorIndicatorSettings());
		indicatorList.add(new CCIIndicatorSettings());
		indicatorList.add(new ADXIndicatorSettings());
		indicatorList.add(new ADXRIndicatorSettings());
		indicatorList.add(new ATRIndicatorSettings());
		indicatorList.add(new DMIIndicatorSettings());
		indicatorList.add(new LRIndicatorSettings());
		indicatorList.add(new MomentumIndicatorSettings());
		indicatorList.add(new ROCIndicatorSettings());
		indicatorList.add(new StochFastIndicatorSettings());
		indicatorList.add(new StochRSIIndicatorSettings());
		indicatorList.add(new WMAIndicatorSettings());
		indicatorList.add(new DEMAIndicatorSettings());
		indicatorList.add(new TEMAIndicatorSettings());
		indicatorList.add(new TRIMAIndicatorSettings());
		indicatorList.add(new KAMAIndicatorSettings());
		indicatorList.add(new T3IndicatorSettings());
		indicatorList.add(new IchimokuIndicatorSettings());
		indicatorList.add(new ParabolicSARIndicatorSettings());
	}

	public ArrayList<BaseIndicatorSettings> getSelectedIndicatorList() {
		// Returns the live list, so callers that change it change these settings.
		return selectedIndicatorList;
	}

	public static ChartSettings getSettings(Context context,
			String storageFileName) {
		File dir = context.getFilesDir();
		File file = new File(dir, storageFileName);
		ChartSettings cs = null;
		if (file.exists()) {
			// Any exception, including a failed cast or a version rejected in readExternal, is
			// printed and falls through to a fresh instance.
			try (FileInputStream fis = new FileInputStream(file)) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				cs = (ChartSettings) ois.readObject();
				// Runs before returning, so a file written with a different catalogue still yields
				// the current indicator set.
				cs.syncSettings();
				ois.close();
				return cs;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cs = new ChartSettings();
		return cs;
	}

	public boolean SaveSettings(Context context, String storageFileName) {
		File dir = context.getFilesDir();
		File file = new File(dir, storageFileName);
		boolean b = false;
		// Overwrites the file; if writing fails, the exception is printed and false is returned.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public List<BaseIndicatorSettings> getIndicatorList() {
		return indicatorList;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		ChartSettings clone = (ChartSettings) super.clone();
		clone.indicatorList = new ArrayList<BaseIndicatorSettings>();
		if (indicatorList != null)
			for (BaseIndicatorSettings i : indicatorList)
				clone.indicatorList.add((BaseIndicatorSettings) i.clone());
		clone.selectedIndicatorList = new ArrayList<BaseIndicatorSettings>();
		if (selectedIndicatorList != null)
			for (BaseIndicatorSettings i : selectedIndicatorList)
				clone.selectedIndicatorList
				.add((BaseIndicatorSettings) i.clone());
		return clone;
	}

	/**
	 * Acts only when the stored list's length differs from the current catalogue's. The list is
	 * reset to fresh defaults, and each stored entry then replaces the fresh entry of the same
	 * class, so user values survive and classes no longer listed are dropped. For example, 25
	 * stored entries against 26 now give 26, with the new indicator at its defaults.
	 * selectedIndicatorList is not touched.
	 */
	private void syncSettings() {
		ChartSettings newChartSettings = new ChartSettings();
		List<BaseIndicatorSettings> newList = newChartSettings.getIndicatorList();
		// A copy is taken because indicatorList is cleared just below and the old entries are
		// still needed.
		List<BaseIndicatorSettings> oldList = new ArrayList<BaseIndicatorSettings>(this.getIndicatorList());
		if (oldList.size() != newList.size()) {
			this.indicatorList.clear();
			this.indicatorList.addAll(newList);
			for (BaseIndicatorSettings item : oldList) {
				// Matched by class: equals also compares the current values, so a changed entry
				// would never match its fresh default.
				for (int indexOld = 0; indexOld < this.indicatorList.size(); indexOld++) {
					if (this.indicatorList.get(indexOld).getClass() == item.getClass()) {
						this.indicatorList.set(indexOld, item);
					}
				}
			}
		}
	}
}
