package com.ibm.esupport.inventory.core;

import static java.util.logging.Level.FINEST;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/** store strings internally so that the same string is dropped in case that identical strings are generated greately */
public class StringTable
{
  private final static int STRING_TABLE_INIT_SIZE = 250; 
  /**
   * Keys are held weakly and values are WeakReferences to the same string. An entry therefore
   * never keeps its key alive and disappears once no caller holds the string.
   */
  private static Map stringTable = new WeakHashMap(STRING_TABLE_INIT_SIZE);
  
  private StringTable()
  {
  }
  
  private static final String CLS = StringTable.class.getName();
  private static final String INTERN = "intern"; //$NON-NLS-1$
  private static final String INTERNING = "interning {0}"; //$NON-NLS-1$
  
  /** Check if we have already interned this string, if so use this 
   *  as a single representation
   *  @param string the string to intern if not known yet
   *  @return the intern copy that will point to another string, unless this object has been GCd
   */
  public static synchronized String intern(String string)
  {
    WeakReference ref = (WeakReference)stringTable.get(string);
    // The reference may already be cleared; in that case the argument becomes the new shared copy.
    if (ref != null)
    {
      String internedString = (String)ref.get();
      if (internedString != null)
      {
        return internedString;
      }
    }
    
    if (Log.logger.isLoggable(FINEST)) Log.logger.logp(FINEST, CLS, INTERN, INTERNING, string);
    stringTable.put(string, new WeakReference(string));
    return string;
  }
  
  /* reset the string table */
  static synchronized void reset()
  {
    // Strings handed out earlier stay valid but are no longer shared with later calls.
    stringTable = new WeakHashMap(STRING_TABLE_INIT_SIZE);
  }
}
