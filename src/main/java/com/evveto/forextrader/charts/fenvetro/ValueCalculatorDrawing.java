/*
 * A trend line that also labels the price distance between its two vertices in points, drawn
 * beside the first vertex. It draws the line through TrendLineDrawing, re-rounds both prices to
 * the instrument precision and passes them to SpreadViewHolder.getSpread. Its own settings object
 * replaces the trend line's, and its rows keep every base row except those whose index ends with
 * an extend suffix.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;

import com.fenvetro.mobtr.api.Decimal;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

public class ValueCalculatorDrawing extends TrendLineDrawing {
	
	public static final String NAME = "Calc";

	private ValueCalcSettings settings = new ValueCalcSettings();
	
	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public DrawingSettings getSettings() {
		return settings;
	}
	
	@Override
	protected void drawImpl(final DrawingContext context) {
		// The line is drawn first so the label is painted on top of it.
		super.drawImpl(context);
		Vertex v0 = getVertex(0);
		Vertex v1 = getVertex(1);
		if (v0 != null && v1 != null) {
			int insPrecision = context.drawContext.getInstrumentPrecision();
			int pointPrecision = context.drawContext.getPointPrecision();
			// Re-composing both prices at the instrument precision gives them the same precision,
			// which getSpread reads from its first argument to choose fraction digits.
			int price1 = transformPrice(v1.getPrice(), insPrecision);
			int price0 = transformPrice(v0.getPrice(), insPrecision);
			// Arguments go in as (bid, ask), so the result is the first vertex's price minus the
			// second's; it is negative when the line ends higher.
			int pipsDecimal = SpreadViewHolder.getSpread(price1, price0, pointPrecision);
			String text = Decimal.toString(pipsDecimal);
			int x = DrawingUtil.getXByTimestamp(context.modelContext.dataSource(),
				context.drawContext.getCandleWidth(), v0.getTimestamp());
			int y = context.modelContext.getPriceRange().getYbyPrice(v0.getPriceAsDouble(),
				context.canvasHeight);
			// The label starts 20 px right of the first vertex and is centred vertically on its
			// price.
			x += 20;
			ChartCanvasWrapper graphics = context.graphics;
			graphics.setColor(getLineColor());
			TypefaceManager.typeface(graphics);
			// Uses the fixed defFontSize, not a density-scaled size setting.
			graphics.setFontSizeAndroid(defFontSize);
			graphics.drawString(x, y - graphics.getStringHeight(text) / 2, text);
		}
	}

	private int transformPrice(final int price, final int insPrecision) {
		return Decimal.compose(Decimal.toDouble(price), insPrecision, insPrecision);
	}

	public class ValueCalcSettings extends DrawingSettings {
		
		@Override
		public List<AbstractIndexedItem> setupItems(final Context c) {
			List<AbstractIndexedItem> items = super.setupItems(c);
			List<AbstractIndexedItem> res = new ArrayList<AbstractIndexedItem>(4);
			for (AbstractIndexedItem item : items) {
				if (!item.getIndex().endsWith(TrendLineDrawing.SUFFIX_EXTEND_L) &&
						!item.getIndex().endsWith(TrendLineDrawing.SUFFIX_EXTEND_R)) {
					res.add(item);
				}
			}
			return res;
		}
		
	}

}
