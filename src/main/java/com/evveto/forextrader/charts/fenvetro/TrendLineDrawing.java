/*
 * Draws a straight trend line between two vertices, optionally extended toward the left and right
 * visible edges. Extension works in screen pixels: both vertices are projected to x and y, ordered
 * by time, and each chosen end is pushed out along the line's slope to the visible x bound or, if
 * the line would leave the canvas first, to its top or bottom edge. The two extend flags are
 * stored in SharedPreferences and edited as checkbox rows next to the base line settings.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.evveto.forextrader.R;

import gft.wap.chartlib.ChartModelContext;

import java.util.List;

public class TrendLineDrawing extends AbstractLineDrawing {
	public static final String SUFFIX_EXTEND_L = ".extendl";
	public static final String SUFFIX_EXTEND_R = ".extendr";
	public static final String NAME = "Trend";


	private TrendLineSettings settings = new TrendLineSettings();
	@Override
	public String getName() {
		return NAME;
	}
	@Override
	public int fullVerticesCount() {
		return 2;
	}	
	@Override
	protected void drawImpl(final DrawingContext context) {
		Vertex v0 = getVertex(0), v1 = getVertex(1);
		// Nothing is drawn until both vertices exist, e.g. while the second point is still being
		// placed.
		if (v0 == null || v1 == null) {
			return;
		}
		if (!settings.extendLeft && !settings.extendRight) {
			drawLine(v0, v1, context);
		} else {
			//finding original points coordinates
			ChartModelContext modelContext = context.modelContext;
			int candleWidth = context.drawContext.getCandleWidth();
			
			// Ordering by timestamp makes left always mean the earlier end and right the later
			// one.
			if (v0.getTimestamp() > v1.getTimestamp()) {
				Vertex temp = v0;
				v0 = v1;
				v1 = temp;
			}
			int x0 = DrawingUtil.getXByTimestamp(
					modelContext.dataSource() , candleWidth, v0.getTimestamp());
			int y0 = modelContext.getPriceRange().getYbyPrice(v0.getPriceAsDouble(),
				context.canvasHeight);

			int x1 = DrawingUtil.getXByTimestamp(
					modelContext.dataSource(), candleWidth, v1.getTimestamp());					
			int y1 = modelContext.getPriceRange().getYbyPrice(v1.getPriceAsDouble(),
				context.canvasHeight);	
			
			//find screen borders
			int minX = firstVisiblePosition(context);
			int maxX = lastVisiblePosition(context);
			
			int minY = 0;
			int maxY = context.canvasHeight;

			int x;
			int y;

			// The x1 != x0 guard avoids dividing by zero for a vertical line, which is then left
			// unextended.
			if (settings.extendLeft && x1 != x0) {
				// Solves the line for y at the left bound in integer math, e.g. from (100,200) to
				// (200,100) with minX 0: (0-100)*(-100)/100 + 200 = 300.
				y = (minX - x0) * (y1 - y0) / (x1 - x0) + y0;
				// The edge point is used when it lies strictly inside the canvas height, and
				// always for a horizontal line; otherwise the line leaves through the top or
				// bottom first.
				if ((y < maxY && y > 0) || y1 == y0) {
					x0 = minX;
					y0 = y;
				} else {
					// Screen y grows downward, so when the later point is lower (y1 > y0) going
					// left climbs toward the top, y 0.
					if (y1  > y0) {
						y = minY;
					} else {
						y = maxY;
					}
					// Solves for x where the line meets that horizontal edge; a horizontal line
					// never reaches here, so y1 - y0 is never zero.
					x = (y - y0) * (x1 - x0) / (y1 - y0) + x0;
					x0 = x;
					y0 = y;					
				}
			}
			if (settings.extendRight && x1 != x0) {
				// Uses the left end as already moved, which lies on the same line, so the slope is
				// unchanged apart from integer rounding.
				y = (maxX - x0) * (y1 - y0) / (x1 - x0) + y0;
				if ((y < maxY && y > 0) || y1 == y0) {
					x1 = maxX;
					y1 = y;
				} else {
					// Mirrors the left case: moving right with y1 > y0 heads down to maxY.
					if (y1  > y0) {
						y = maxY;
					} else {
						y = minY;
					}
					x = (y - y0) * (x1 - x0) / (y1 - y0) + x0;
					x1 = x;
					y1 = y;
				}
			}
			drawLineByRealCoords(x0, y0, x1, y1, context.graphics, false);
		}
	}
	
	@Override
	public DrawingSettings getSettings() {
		return settings;
	}
	
	private class TrendLineSettings extends DrawingSettings {
		private boolean extendLeft;
		private boolean extendRight;
		
		@Override
		public void save(final SharedPreferences.Editor editor, final String prefix) {
			super.save(editor, prefix);
			editor.putBoolean(prefix + SUFFIX_EXTEND_L, extendLeft);
			editor.putBoolean(prefix + SUFFIX_EXTEND_R, extendRight);
		}

		@Override
		public void restore(final SharedPreferences storedPreferences, final String prefix) {
			super.restore(storedPreferences, prefix);
			// Missing keys keep the current flags, which start false.
			extendLeft = storedPreferences.getBoolean(prefix + SUFFIX_EXTEND_L, extendLeft);
			extendRight = storedPreferences.getBoolean(prefix + SUFFIX_EXTEND_R, extendRight);
		}
		
		@Override
		public List<AbstractIndexedItem> setupItems(final Context c) {
			List<AbstractIndexedItem> items = super.setupItems(c);
			Resources res = c.getResources();
			items.add(new CheckboxPreferrenceListItem(NAME + SUFFIX_EXTEND_L,
				res.getString(R.string.drawing_extend_left), extendLeft, c));
			items.add(new CheckboxPreferrenceListItem(NAME + SUFFIX_EXTEND_R,
				res.getString(R.string.drawing_extend_right), extendRight, c));
			return items;
		}
		
		@Override
		public void updateSettings(final List<AbstractIndexedItem> items) {
			super.updateSettings(items);
			for (AbstractIndexedItem item : items) {
				String index = item.getIndex();
				if (index.equals(NAME + SUFFIX_EXTEND_L)) {
					// A flag is set only when the row's display value is exactly "true"; anything
					// else, including null, clears it.
					extendLeft = "true".equals(item.getDisplayValue());
				} else if (index.equals(NAME + SUFFIX_EXTEND_R)) {
					extendRight = "true".equals(item.getDisplayValue());
				}
			}
		}
	}

}
