/*
 * Maps numeric theme codes to theme types, each with a loader style: code 1 gets the TradeKing
 * redesign style and any other code gets the default redesign style. setThemeStyle changes the
 * style on the shared enum constant. forCode returns DEFAULT for unknown codes.
 */
package com.evveto.forextrader.theme;

public enum ThemeType {
	DEFAULT(0), TRADEKING(1);
	private int type;
	private ThemeLoader.ThemeStyle themeStyle;

	private ThemeType(int type) {
		this.type = type;
		this.themeStyle = (type == 1) ? ThemeLoader.ThemeStyle.STYLE_REDESIGN_TRADEKING : ThemeLoader.ThemeStyle.STYLE_REDESIGN;
	}

	public int getNumericType() {
		return type;
	}
	
	public ThemeLoader.ThemeStyle getThemeStyle() {
		return themeStyle;
	}

	public void setThemeStyle(ThemeLoader.ThemeStyle themeStyle) {
		this.themeStyle = themeStyle;
	}

	public static ThemeType forCode(int code) {
		for (ThemeType type : values()) {
			if (type.getNumericType() == code) {
				return type;
			}
		}
		return DEFAULT;
	}
}
