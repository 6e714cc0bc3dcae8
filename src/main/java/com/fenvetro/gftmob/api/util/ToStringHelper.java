/*
 * Turns list transfer objects into short text: each method returns the list's size as a string, or
 * "null" for a null reference.
 */
package com.fenvetro.gftmob.api.util;

import com.fenvetro.mobtr.api.IntListTO;
import com.fenvetro.mobtr.api.ListTO;

public class ToStringHelper {

  public static String intListToString(IntListTO listTO) {
    return listTO == null ? "null" : String.valueOf(listTO.size());
  }

  public static String listTOToString(ListTO listTO) {
    return listTO == null ? "null" : String.valueOf(listTO.size());
  }

}
