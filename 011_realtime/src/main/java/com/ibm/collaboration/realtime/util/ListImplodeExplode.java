package com.ibm.collaboration.realtime.util;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Joins sting array into a string (implode) or separates a string
 * into a sting array (explode).
 * 
 * 
 */
public class ListImplodeExplode {

  /**
   * Implode string array into string 
   * 
   * @param list of strings
   * @param delimiter
   * @return sting of imploded strings
   */
  public static String implode(String[] list, char delimiter) {
    if (list == null || list.length == 0) return null;
    int length = list.length;
    if (length == 1) return list[0];
    --length;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < list.length; i++) {
      sb.append((list[i] == null) ? "" : list[i]); //$NON-NLS-1$ //$NON-NLS-2$
      if (i < length) sb.append(delimiter);
    }
    return sb.toString(); 		
  }
  
  /**
   * Explode string into string array
   * 
   * @param list of strings imploded into String
   * @param delimiter
   * @return sting array
   */ 
  public static String[] explode(String list, char delimiter) {
    if (list == null || list.length() == 0) return null;
    StringTokenizer st = new StringTokenizer(list, String.valueOf(delimiter), true);
    int tokens = 1;
    for (int j = 0; j < list.length(); j++)
      if (list.charAt(j) == delimiter) tokens++;
    String[] array = new String[tokens];
    Arrays.fill(array, ""); //$NON-NLS-1$
    int i = 0;
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (token.length() == 1 && token.charAt(0) == delimiter) i++;
      else array[i] = token;
    }
    return array;		
  }
}
