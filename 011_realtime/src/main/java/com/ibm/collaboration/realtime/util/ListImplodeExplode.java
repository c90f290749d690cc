package com.ibm.collaboration.realtime.util;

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
    StringTokenizer st = new StringTokenizer(list, String.valueOf(delimiter));
    int tokens = st.countTokens();
    String[] array = new String[tokens];
    int i = 0;
    while (st.hasMoreTokens())
      array[i++] = st.nextToken();
    return array;		
  }
}
