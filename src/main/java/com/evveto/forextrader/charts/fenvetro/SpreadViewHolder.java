/*
 * Renders a quote's ask minus bid into a TextView as a localized label followed by the spread in
 * points, with only the label styled. The static getSpread helper also converts other price
 * differences into points for other drawings.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.fenvetro.gftmob.api.QuoteTO;
import com.fenvetro.mobtr.api.Decimal;
import com.evveto.forextrader.R;

public class SpreadViewHolder {
	private TextView view;
	private int style;
	private String text;
	
	public SpreadViewHolder(TextView view, int style) {
		this.view = view;
		this.style = style;
		this.text = view.getContext().getResources().getString(R.string.quotes_spread);
	}
	
	public void setQuote(final QuoteTO quote) {
		SpannableString spannable = new SpannableString(text+
				Decimal.toString(getSpread(quote.getBid(), quote.getAsk(), quote.getInstrument().getPointPrecision())));
		// The span covers only the label prefix, [0, text.length()), so the number keeps the
		// view's own text appearance.
		spannable.setSpan(new TextAppearanceSpan(view.getContext(), style), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		view.setText(spannable);
	}

	public static int getSpread(int bid, int ask, int pointPrecision) {
		double spread = Decimal.toDouble(ask) - Decimal.toDouble(bid);
		int fracCount = Decimal.getPrecision(bid);
		// Scaling by 10 to the pointPrecision turns the price difference into points, e.g. with
		// pointPrecision 4 a difference of 0.00015 becomes 1.5; the fraction digits kept are bid's
		// precision minus pointPrecision, floored at zero.
		spread *= Math.pow(10, pointPrecision);
		int prec = Math.max(0, fracCount - pointPrecision);
		return Decimal.compose(spread, prec, prec);
	}
}
