package com.ibm.esupport.inventory.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Filter;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Drops repeats of records whose message starts with one of the prefixes below. All other records
 * pass straight on to the wrapped filter.
 */
public class LogOnceFilter implements Filter
{
  private Filter nextFilter;
  
  public static LogOnceFilter attach(Logger logger)
  {
    // Locking on LogManager.class keeps two threads from both wrapping the same logger. A second
    // attach returns the existing filter instead of stacking another.
    synchronized (LogManager.class)
    {
      Filter filter = logger.getFilter();
      if ((filter != null) && (filter instanceof LogOnceFilter))
        return (LogOnceFilter) filter;
      else
      {
        LogOnceFilter newFilter = new LogOnceFilter(filter);
        logger.setFilter(newFilter);
        return newFilter;
      }
    }
  }
  
  public LogOnceFilter(Filter nextFilter)
  {
    this.nextFilter = nextFilter;
  }
  
  /** Log the message once, determined by tagging the message with prefix:
      COMMON_PREFIX.IGNORE_PARAMS ignore parameters and thrown exception
      COMMON_PREFIX.USE_PARAM_HASHES use parameters and throwable strings to determine whether to log it
      COMMON_PREFIX.USE_PARAM_STRINGS use parameters and throwable strings to determine whether to log it
   */
  public boolean isLoggable(LogRecord record)
  {
    boolean loggable = true;
    String msg = record.getMessage();
    // A message that starts with "!1" but matches none of the three full prefixes is left as is
    // and always passes this filter.
    if ((msg != null) && msg.startsWith(COMMON_PREFIX))
    {
      // The prefix is stripped from the record itself, so handlers print the message without it
      // and the key is built from the stripped text.
      if (msg.startsWith(IGNORE_PARAMS))
      {
        // don't log the same message twice, ignoring parameters and thrown
        record.setMessage(msg.substring(IGNORE_PARAMS.length()));
        loggable = isNew(messageOnly(record));
      }
      else if (msg.startsWith(USE_PARAM_HASHES))
      {
        // don't log the same message twice, taking into account parameters and thrown
        // this is faster than USE_PARAM_STRINGs, but will be wrong when params and thrown are equal,
        // but their string representations are not equal.
        record.setMessage(msg.substring(USE_PARAM_HASHES.length()));
        loggable = isNew(messageWithParamHashes(record));
      }
      else if (msg.startsWith(USE_PARAM_STRINGS))
      {
        record.setMessage(msg.substring(USE_PARAM_STRINGS.length()));
        loggable = isNew(messageWithParamStrings(record));
      }
    }
    
    // The key is recorded before the next filter runs, so a record that filter rejects still
    // counts as logged. A suppressed record never reaches the next filter.
    if (nextFilter == null) return loggable;
    return loggable && nextFilter.isLoggable(record);
  }
      
  final MessageKey messageOnly(LogRecord record)
  {
    return new MessageKey(new Object[] { record.getSourceClassName(),
                                         record.getSourceMethodName(),
                                         record.getMessage() }, null); 
  }   
  
  final MessageKey messageWithParamHashes(LogRecord record)
  {
    Object[] keyObjs = new Object[] { record.getSourceClassName(),
                                      record.getSourceMethodName(),
                                      record.getMessage() };
    Object[] parameters = record.getParameters();
    int[] hashes = null;
    int size = (parameters == null) ? 0 : parameters.length;

    Throwable thrown = record.getThrown();
    size += (thrown == null) ? 0 : 1;

    if (size > 0)
    {
      // Example: two parameters and a throwable give a hashes array of length 3, with the
      // stack-trace hash in hashes[2]. A null parameter hashes as the string "null".
      hashes = new int[size];
      if (parameters != null)
      {
        for (int i=0; i<parameters.length; i++)
        {
          hashes[i] = String.valueOf(parameters[i]).hashCode();
        }
      }   
      if (thrown != null)
      {
        hashes[size-1] = throwableFullString(thrown).hashCode();
      }
    }
    return new MessageKey(keyObjs, hashes); 
  }

  final MessageKey messageWithParamStrings(LogRecord record)
  {
    Object[] parameters = record.getParameters();
    Throwable thrown = record.getThrown();
    
    int paramCount = (parameters == null) ? 0 : parameters.length;
    // The layout is class, method, message, the parameters as strings, then the trace. Two
    // parameters plus a throwable give 6 slots, with the trace at index 5.
    int size = paramCount + 3 + ((thrown == null) ? 0 : 1);
    Object[] objs = new Object[size];
    objs[0] = record.getSourceClassName();
    objs[1] = record.getSourceMethodName();
    objs[2] = record.getMessage();
    for (int i=0,j=3; i<paramCount; i++,j++)
    {
      objs[j] = String.valueOf(parameters[i]);
    }
    if (thrown != null)
    {
      objs[size-1] = throwableFullString(thrown);
    }
    return new MessageKey(objs, null);
  }
  
  /**
   * Returns the full printed stack trace, causes included, or "" for null.
   */
  public static final String throwableFullString(Throwable e)
  {
    if (e != null)
    {
    	StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      pw.close();
      return sw.toString();
    }
    else
    {
      return ""; //$NON-NLS-1$
    }
  }
  
  /** return true if the specified message hasn't been logged yet, note that this must be in synchronized form to
   *  prevent a race condition between threads and may slow down heavily threaded logging programs
   */
  public boolean notLoggedYet(String srcClass, String srcMethod, String msg)
  {
    // This uses the same key shape as messageOnly, so it shares history with IGNORE_PARAMS records
    // from the same class and method.
    Object[] keyObjs = new Object[] { srcClass, srcMethod, msg };
    return isNew(new MessageKey(keyObjs, null));
  }
  
  /** return true if the specified message hasn't been logged yet, note that this must be in synchronized form to
   *  prevent a race condition between threads and may slow down heavily threaded logging programs
   */
  public boolean notLoggedYet(String srcClass, String srcMethod, String msg, Object[] params)
  {
    Object[] keyObjs = new Object[] { srcClass, srcMethod, msg };
    int[] paramHashes = null;
    // An empty array is treated like null, so it matches a record logged with no parameters.
    if ((params != null) && (params.length > 0))
    {
      paramHashes = new int[params.length];
      for (int i=0; i<params.length; i++)
      {
        paramHashes[i] = params[i].toString().hashCode();
      }
    }
    return isNew(new MessageKey(keyObjs, paramHashes));
  }
  
  /** walk through internal set of previous keys and return true and add the key to the set if not there yet */
  private final synchronized boolean isNew(MessageKey messageKey)
  {
    if (logged == null) logged = new HashSet(16, 0.75f);
    boolean newKey = false;
    if (!logged.contains(messageKey))
    {
      logged.add(messageKey);
      newKey = true;
    }
    return newKey;
  }
  
  /**
   * Guarded by the filter's own lock, since only isNew reads or writes it.
   */
  Set logged;
  /**
   * All three prefixes start with COMMON_PREFIX and differ in the next two characters, which is
   * what isLoggable tests.
   */
  public final static String COMMON_PREFIX = "!1"; //$NON-NLS-1$
  public final static String IGNORE_PARAMS = COMMON_PREFIX + ".!"; //$NON-NLS-1$ 
  public final static String USE_PARAM_HASHES = COMMON_PREFIX + ":!"; //$NON-NLS-1$
  public final static String USE_PARAM_STRINGS = COMMON_PREFIX + "*!"; //$NON-NLS-1$
  
  /**
   * A value key over the object array and the hash array. Every object element must be non-null,
   * because equals and hashCode are called on each one.
   */
  static class MessageKey
  {
    Object[] objs;
    int[] hashes;
    
    MessageKey(Object[] objs, int[] hashes)
    {
      this.objs = objs;
      this.hashes = hashes;
    }
    
    public boolean equals(Object other)
    {
      if (other == this) return true;
      if (!(other instanceof MessageKey)) return false;
      MessageKey otherMsg = (MessageKey)other;
      if (objs != null)
      {
        if (otherMsg.objs == null) return false;
        if (objs.length != otherMsg.objs.length) return false;
        for (int i=0; i<objs.length; i++)
        {
          if (!objs[i].equals(otherMsg.objs[i])) return false;
        }
      } else if (otherMsg.objs != null) {
        return false;
      }
      if (hashes != null)
      {
        if (otherMsg.hashes == null) return false;
        if (hashes.length != otherMsg.hashes.length) return false;
        for (int i=0; i<hashes.length; i++)
        {
          if (hashes[i] != otherMsg.hashes[i]) return false;
        }
      } else if (otherMsg.hashes != null) {
        return false;
      }
      return true;
    }
    
    public int hashCode()
    {
      // The hash is the sum of lengths and element hashes, so keys that are equal under equals
      // always hash alike.
      int hashSum = 0;
      if (objs != null)
      {
        hashSum += objs.length;
        for (int i=0; i<objs.length; i++)
        {
          hashSum += objs[i].hashCode();
        }
      }
      if (hashes != null)
      {
        hashSum += hashes.length;
        for (int i=0; i<hashes.length; i++)
        {
          hashSum += hashes[i];
        }
      }      
      return hashSum;
    }
  }
}
