package com.evveto.forextrader.charts.fenvetro;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The one TextWatcher an EditText keeps. It forwards every callback to its current delegate, which
 * a recycled row points at the item it now shows.
 */
public class TextChangeListenerWrapper implements TextWatcher {

	private TextWatcher delegate;

	public TextChangeListenerWrapper(final TextWatcher delegate) {
		this.delegate = delegate;
	}

	public void setDelegate(final TextWatcher delegate) {
		this.delegate = delegate;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		delegate.beforeTextChanged(s, start, count, after);
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		delegate.onTextChanged(s, start, before, count);
	}

	@Override
	public void afterTextChanged(final Editable s) {
		delegate.afterTextChanged(s);
	}

}
