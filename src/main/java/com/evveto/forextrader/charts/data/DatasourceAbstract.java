/*
 * Holds the state every data source shares: the point list, the kind currently held, the kind
 * wanted and a listener list. Callers switch series through updatePointsToKind, which records the
 * wanted kind and hands off to the subclass's update.
 */
package com.evveto.forextrader.charts.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class DatasourceAbstract implements Datasource {
	
	protected ArrayList<Point> points = new ArrayList<Point>();
	protected PointsKind containedPointsKind = new PointsKind();
	protected PointsKind preferredPointsKind = new PointsKind();
	
	protected int preferredPointsCount = 30;

	/**
	 * Weak references let listeners be garbage collected without unregistering; notifyListeners
	 * prunes the cleared entries.
	 */
	private List<WeakReference<DatasourceListener>> listeners = new LinkedList<WeakReference<DatasourceListener>>();

	/**
	 * Out-of-range indexes give null rather than throwing.
	 */
	@Override
	public Point pointAtIndex(int i) {
        return (i < 0 || i >= points.size())?null:points.get(i);
	}

	@Override
	public int pointsCount() {
		return points.size();
	}

	@Override
	public void setPreferredPointsCount(int count) {
		preferredPointsCount = count;
	}

	@Override
	public PointsKind getPreferredPointsKind() {
		return preferredPointsKind;
	}

	@Override
	public PointsKind getContainedPointsKind() {
		return containedPointsKind;
	}

	@Override
	public boolean containsPointsOfKind(PointsKind pointsKind) {
		return pointsKind.equals(containedPointsKind);
	}

	public void addListener(DatasourceListener listener) {
		listeners.add(new WeakReference<DatasourceListener>(listener));
	}

	protected static interface NotifyListenersCallback {
		void notifyListener(DatasourceListener listener);
	}
	
	/**
	 * Cleared references are gathered during the loop and removed afterwards, since removing from
	 * the list while iterating it would throw ConcurrentModificationException.
	 */
	protected void notifyListeners(NotifyListenersCallback callback) {
		List<WeakReference<DatasourceListener>> listenersToDelete = new LinkedList<WeakReference<DatasourceListener>>();
		for (WeakReference<DatasourceListener> iterator : listeners) {
			DatasourceListener listener = iterator.get();
			if (listener != null) {
				callback.notifyListener(listener);
			} else {
				listenersToDelete.add(iterator);
			}
		}
		listeners.removeAll(listenersToDelete);
	}

	@Override
	public void updatePointsToKind(PointsKind pointsKind) {
		if (pointsKind.isValid()) {
			preferredPointsKind = pointsKind;
			update();
		} else {
			throw new RuntimeException("Invalid points kind.");
		}
		
	}

	public abstract void update();
}
