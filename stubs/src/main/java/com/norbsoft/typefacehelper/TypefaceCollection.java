// Stand-in for the typeface-helper library (no registry serves it): written here from its callers.
// A set of typefaces, one for each text style (Typeface.NORMAL, BOLD, ...).
package com.norbsoft.typefacehelper;

import android.graphics.Typeface;
import android.util.SparseArray;

public class TypefaceCollection
{
	private final SparseArray<Typeface> _typefaces = new SparseArray<Typeface>();

	private TypefaceCollection()
	{
	}

	/**
	 * The typeface for a text style; a style the collection does not hold gets its normal face.
	 */
	Typeface getTypeface(int style)
	{
		Typeface typeface = _typefaces.get(style);
		return typeface != null ? typeface : _typefaces.get(Typeface.NORMAL);
	}

	public static class Builder
	{
		private TypefaceCollection _collection = new TypefaceCollection();

		public Builder set(int style, Typeface typeface)
		{
			_collection._typefaces.put(style, typeface);
			return this;
		}

		public TypefaceCollection create()
		{
			if (_collection._typefaces.get(Typeface.NORMAL) == null)
				throw new IllegalStateException("A typeface collection needs a Typeface.NORMAL face");
			TypefaceCollection collection = _collection;
			_collection = new TypefaceCollection();
			return collection;
		}
	}
}
