/*
 * A chart annotation that draws a user-entered text label centred on one anchor vertex placed by
 * timestamp and price. Its text and font size live in an inner settings object, which saves and
 * restores them in SharedPreferences under a caller-given prefix and builds editable preference
 * rows that updateSettings later reads back by index. When the vertex is first placed and the
 * label is still empty, a dialog asks for the text and redraws the chart once it is entered.
 * Hit-testing repeats the drawing's font setup and measuring so the touch box follows the drawn
 * text.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.ui.dialogs.LabelInstrumentDialogManager;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

public class TextDrawing extends Drawing {
	/**
	 * NAME joined with the suffixes forms the row indexes that setupItems creates and
	 * updateSettings matches on, and the suffixes also form the preference keys.
	 */
	public static final String NAME = "Text";
	public static final String SUFFIX_TEXT = ".text";
	public static final String SUFFIX_SIZE = ".size";

	private TextDrawingSettings settings = new TextDrawingSettings();
	
	@Override
	public String getName() {
		return NAME;
	}
	
	public void setText(final String text) {
		settings.setText(text);
	}
	
	@Override
	public DrawingSettings getSettings() {
		return settings;
	}

	@Override
	public int fullVerticesCount() {
		return 1;
	}

	@Override
	protected void drawImpl(final DrawingContext context) {
		Vertex v0 = getVertex(0);
		int x = DrawingUtil.getXByTimestamp(context.modelContext.dataSource(), context.drawContext.getCandleWidth(), v0.getTimestamp());
		int y = context.modelContext.getPriceRange().getYbyPrice(v0.getPriceAsDouble(), context.canvasHeight);
		ChartCanvasWrapper graphics = context.graphics;
		graphics.setColor(settings.getLineColor());
		TypefaceManager.typeface(graphics);
		// The density is cast to int before multiplying, so size 20 stays 20 on density 1.5 and
		// becomes 60 on density 3.
		graphics.setFontSizeAndroid(settings.getSize() * (int) ForexTraderApplication.density);
		String text = settings.getText();
		int textW = graphics.getStringWidth(text);
		int textH = graphics.getStringHeight(text);
		// While the drawing is being edited the label moves up by half the endpoint bitmap's
		// height.
		if (isBeingEdited()) {
			y -= endpointBitmap.getHeight() / 2;
		}
		// Subtracting half the height and half the width centres the string on the vertex, e.g. a
		// 100 px wide label at x 300 starts at x 250.
		y -= textH / 2;
		graphics.drawString(x - textW / 2, y, text);
		graphics.setFontStyleAndroid(false);
	}
	
	@Override
	public int getNearVertexIndex(final int pointerX, final int pointerY,
		final DrawingContext context) {
		Vertex v0 = getVertex(0);
		int x = DrawingUtil.getXByTimestamp(context.modelContext.dataSource(),
			context.drawContext.getCandleWidth(), v0.getTimestamp());
		int y = context.modelContext.getPriceRange().getYbyPrice(
			v0.getPriceAsDouble(), context.canvasHeight);
		ChartCanvasWrapper graphics = context.graphics;
		// Color, typeface and size are set as in drawImpl so the string width and height measured
		// here match the drawn text.
		graphics.setColor(settings.getLineColor());
		TypefaceManager.typeface(graphics);
		graphics.setFontSizeAndroid(settings.getSize() * (int) ForexTraderApplication.density);
		String text = settings.getText();
		int textW = graphics.getStringWidth(text);
		int textH = graphics.getStringHeight(text);
		// A floor of POINTER_THRESHHOLD px on each half-size keeps short or empty labels easy to hit.
		int xClickDelta = Math.max(textW / 2, POINTER_THRESHHOLD);
		int yClickDelta = Math.max(textH / 2, POINTER_THRESHHOLD);
		// The hit box centre sits a quarter of the text height above the vertex and ignores the
		// editing offset applied in drawImpl.
		y -= textH / 4;
		// A pointer at or beyond either half-size from the centre misses and gives -1; otherwise
		// the single vertex, index 0, is hit.
		if (Math.abs(x - pointerX) >= xClickDelta || Math.abs(y - pointerY) >= yClickDelta) {
			return -1;
		}
		return 0;
	}

	@Override
	public void onVertexAdded(final View chartView) {
		super.onVertexAdded(chartView);
		String text = settings.getText();
		// Prompts only while the label is empty, so a drawing restored with saved text does not
		// reopen the dialog.
		if (text == null || text.length() <= 0) {
			Context context = chartView.getContext();
			LabelInstrumentDialogManager.show(context, R.string.drawing_text_text,
				new LabelInstrumentDialogManager.OnClickInstrumentCallback() {
					@Override
					public void onCallback(final EditText textView) {
						// The entered text replaces the label, and invalidate makes the chart
						// redraw with it.
						setText(textView.getText().toString());
						chartView.invalidate();
					}
				});
		}
	}

	private class TextDrawingSettings extends DrawingSettings {

		/**
		 * Size 20 is the default and also the fallback restore keeps when no size was saved.
		 */
		private String text = "";
		private int size = 20;

		public String getText() {
			return text;
		}

		public void setText(final String text) {
			this.text = text;
		}

		public int getSize() {
			return size;
		}

		public void setSize(final int size) {
			this.size = size;
		}

		@Override
		public void save(final SharedPreferences.Editor editor, final String prefix) {
			super.save(editor, prefix);
			editor.putString(prefix + SUFFIX_TEXT, text);
			editor.putInt(prefix + SUFFIX_SIZE, size);
		}

		@Override
		public void restore(final SharedPreferences storedPreferences, final String prefix) {
			super.restore(storedPreferences, prefix);
			// A missing text key gives an empty label, which makes onVertexAdded prompt again.
			text = storedPreferences.getString(prefix + SUFFIX_TEXT, "");
			size = storedPreferences.getInt(prefix + SUFFIX_SIZE, size);
		}
		
		@Override
		public List<AbstractIndexedItem> setupItems(final Context c) {
			List<AbstractIndexedItem> old = super.setupItems(c);
			// Builds three rows in display order: the text field, only the first base row, and a
			// 10 to 30 font size slider; later base rows are dropped, and the base list must have
			// at least one.
			List<AbstractIndexedItem> items = new ArrayList<AbstractIndexedItem>();
			items.add(new TextPreferenceListItem(NAME+SUFFIX_TEXT, c.getResources().getString(R.string.drawing_text_text), text, c));
			items.add(old.get(0));
			items.add(new SeekbarPreferenceListItem(NAME+SUFFIX_SIZE, c.getResources().getString(R.string.drawing_font_size), 10, 30, size, R.layout.text_size_preference_item, c));
			return items;
		}
		
		@Override
		public void updateSettings(final List<AbstractIndexedItem> items) {
			super.updateSettings(items);
			for (AbstractIndexedItem item : items) {
				if (item.getIndex().equals(NAME + SUFFIX_SIZE)) {
					// The size row's value string is parsed as an int, so that row has to report a
					// plain integer.
					size = Integer.parseInt(item.getValue());
				} else if (item.getIndex().equals(NAME + SUFFIX_TEXT)) {
					text = item.getValue();
				}
			}
		}
	}

}
