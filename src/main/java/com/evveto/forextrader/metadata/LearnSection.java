/*
 * Groups learning articles under a title; each article is a string map, and the list starts empty.
 */
package com.evveto.forextrader.metadata;

import java.util.ArrayList;
import java.util.Hashtable;

public class LearnSection
{
	public String title;
	public ArrayList<Hashtable<String, String>> articles;
	
	public LearnSection()
	{
		super();
		articles = new ArrayList<Hashtable<String, String>>();
	}
}
