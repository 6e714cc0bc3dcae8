/*
 * A serializable record of a user's name, e-mail, country, currency, language and resolution, held
 * as public strings without checks.
 */
package com.evveto.forextrader.requests;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = 3440058665791478933L;
	public String firstName;
	public String lastName;
	public String email;
	public String countryCode;
	public String baseCurrency;
	public String language;
	public String resolution;
}
