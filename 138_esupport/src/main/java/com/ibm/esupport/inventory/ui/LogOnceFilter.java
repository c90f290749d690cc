package com.ibm.esupport.inventory.ui;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Log filter that lets a message through only once when its text starts with one of the
 * log-once prefixes below. The prefix is stripped from the record's message, and a key built
 * from the source class, source method, message and (depending on the prefix) the parameters
 * and thrown exception decides whether the message has been seen before.
 * <p/>
 * Any previously attached filter is chained and, when present, makes the final decision.
 */
public class LogOnceFilter implements java.util.logging.Filter {

  /** Any message that starts with this prefix is subject to log-once handling.
   *
   * Sub-options:
   *  !1.! - ignore message parameters and log once per message only.
   *  !1:! - use hashes of the parameter strings
   *  !1*! - use the parameter strings themselves
   */
  public static final String COMMON_PREFIX = "!1";
  /**
   * All three option prefixes are four characters: COMMON_PREFIX plus one option character plus
   * "!". The matching length is stripped from the message.
   */
  public static final String IGNORE_PARAMS = COMMON_PREFIX + ".!";
  public static final String USE_PARAM_HASHES = COMMON_PREFIX + ":!";
  public static final String USE_PARAM_STRINGS = COMMON_PREFIX + "*!";

  /** Returns the LogOnceFilter already set on the logger, or installs a new one
    * that chains the logger's current filter. */
  public static LogOnceFilter attach(Logger target)
  {
    Class lcl;
    if ((lcl = cachedClass) == null)
    {
      try
      {
        // The LogManager Class object is cached and used as a shared lock, so every attach call
        // serialises on the same monitor. A racing first assignment is harmless because
        // Class.forName returns the same Class object.
        cachedClass = lcl = Class.forName("java.util.logging.LogManager");
      }
      catch (ClassNotFoundException cnf)
      {
        throw new NoClassDefFoundError(cnf.getMessage());
      }
    }
    synchronized(lcl)
    {
      Filter curr;
      // Reusing an attached LogOnceFilter stops repeated attach calls from chaining one
      // LogOnceFilter inside another.
      if ((curr = target.getFilter()) != null && curr instanceof LogOnceFilter)
        return (LogOnceFilter)curr;
      LogOnceFilter nfilter = new LogOnceFilter(curr);
      target.setFilter(nfilter);
      return nfilter;
    }
  }

  private java.util.logging.Filter nextFilter;

  public LogOnceFilter(java.util.logging.Filter nextFilter)
  { this.nextFilter = nextFilter; }

  /** Strips a log-once prefix from the message and records the message key.
    * A chained filter, if present, decides the result. */
  public boolean isLoggable(LogRecord logged)
  {
    String msg;
    boolean once = true;
    // A message that starts with "!1" but matches none of the three options is left unchanged and
    // is not deduplicated.
    if ((msg = logged.getMessage()) != null && msg.startsWith(COMMON_PREFIX))
    {
      if (msg.startsWith(IGNORE_PARAMS))
      {
        // The record itself is changed, so later handlers see the text without the prefix. The
        // prefix must be stripped before the key is built because the key reads getMessage().
        logged.setMessage(msg.substring(IGNORE_PARAMS.length()));
        once = isNew(messageOnly(logged));
      }
      else if (msg.startsWith(USE_PARAM_HASHES))
      {
        logged.setMessage(msg.substring(USE_PARAM_HASHES.length()));
        once = isNew(messageWithParamHashes(logged));
      }
      else if (msg.startsWith(USE_PARAM_STRINGS))
      {
        logged.setMessage(msg.substring(USE_PARAM_STRINGS.length()));
        once = isNew(messageWithParamStrings(logged));
      }
    }
    // With a chained filter, the log-once result is ignored, but the key has still been recorded
    // in the seen set.
    return nextFilter == null
             ? once
             : nextFilter.isLoggable(logged);
  }

  final MessageKey messageOnly(LogRecord logged)
  {
    return new MessageKey(new Object[] {
      logged.getSourceClassName(),
      logged.getSourceMethodName(),
      logged.getMessage()
    }, null);
  }

  final MessageKey messageWithParamHashes(LogRecord logged)
  {
    Object[] message = new Object[] {
      logged.getSourceClassName(),
      logged.getSourceMethodName(),
      logged.getMessage()
    };
    Object[] params = logged.getParameters();
    Throwable thr = logged.getThrown();
    int[] hashes = null;
    // Parameter hashes come first and the stack-trace hash goes last. For example, two parameters
    // and a thrown exception give three slots, with the trace hash at index 2.
    int hlen = (params == null ? 0 : params.length) + (thr == null ? 0 : 1);
    if (hlen > 0)
    {
      hashes = new int[hlen];
      if (params != null) for (int idx = 0; idx < params.length; idx++)
        hashes[idx] = String.valueOf(params[idx]).hashCode();
      if (thr != null)
        hashes[hlen - 1] = throwableFullString(thr).hashCode();
    }
    return new MessageKey(message, hashes);
  }

  final MessageKey messageWithParamStrings(LogRecord logged)
  {
    Object[] params = logged.getParameters();
    Throwable thr = logged.getThrown();
    int plen = (params == null ? 0 : params.length);
    // The layout is class, method, message, the parameter strings, then the trace. For example,
    // two parameters and a thrown exception give 6 slots, with the trace at index 5.
    Object[] blob = new Object[3 + plen + (thr == null ? 0 : 1)];
    int idx = 0;
    blob[idx++] = logged.getSourceClassName();
    blob[idx++] = logged.getSourceMethodName();
    blob[idx++] = logged.getMessage();
    for (int ix = 0; ix < plen; ix++)
      blob[idx++] = String.valueOf(params[ix]);
    if (thr != null)
      blob[blob.length - 1] = throwableFullString(thr);
    return new MessageKey(blob, null);
  }

  /**
   * Null gives "". Otherwise the result is the full printed trace, so exceptions with different
   * traces produce different keys.
   */
  public static final String throwableFullString(Throwable thr)
  {
    if (thr != null)
    {
      StringWriter trace = new StringWriter();
      PrintWriter pwrite = new PrintWriter(trace);
      thr.printStackTrace(pwrite);
      pwrite.flush();
      pwrite.close();
      return trace.toString();
    }
    return "";
  }

  /** Log record filter keys need to be unique to the originating method. */
  static class MessageKey
  {
    Object[] objs;
    int[] hashes;
    MessageKey(Object[] objs, int[] hashs)
    { this.objs = objs;
      this.hashes = hashs;
    }
    /**
     * Objects are compared element by element and hashes by value. Distinct parameter strings
     * whose String hashes collide therefore count as the same message.
     */
    public boolean equals(Object o)
    {
      if (o == this) return true;
      if (!(o instanceof MessageKey)) return false;
      MessageKey mk = (MessageKey)o;
      if (this.objs != null)
      {
        if (mk.objs == null) return false;
        else if (this.objs.length != mk.objs.length) return false;
        for (int idx = 0; idx < this.objs.length; idx++)
          if (!this.objs[idx].equals(mk.objs[idx])) return false;
      }
      else if (mk.objs != null)
        return false;
      if (this.hashes != null)
      {
        if (mk.hashes == null) return false;
        else if (this.hashes.length != mk.hashes.length) return false;
        for (int idx = 0; idx < this.hashes.length; idx++)
          if (this.hashes[idx] != mk.hashes[idx]) return false; 
        return true;
      }
      else if (mk.hashes != null)
        return false;
      return true;
    }
    public int hashCode()
    {
      int ret = 0;
      if (objs != null)
      {
        // The sum of lengths and element hashes ignores order but stays consistent with equals,
        // since equal keys hold equal elements.
        ret += objs.length;
        for (int idx = 0; idx < objs.length; idx++)
          ret += objs[idx].hashCode();
      }
      if (hashes != null)
      {
        ret += hashes.length;
        for (int idx = 0; idx < hashes.length; idx++)
          ret += hashes[idx];
      }
      return ret;
    }
  }

  /** Keys of the messages seen so far; created lazily. */
  Set logged;

  /** Returns true the first time the given class, method and message are seen. */
  public boolean notLoggedYet(String className, String methodName, String methodMessg)
  {
    Object[] message = new Object[] {
      className, methodName, methodMessg
    };
    return isNew(new MessageKey(message, null));
  }

  /** Returns true the first time the given class, method, message and parameter strings are seen. */
  public boolean notLoggedYet(String className, String methodName, String methodMessg, Object[] params)
  {
    Object[] message = new Object[] {
      className, methodName, methodMessg
    };
    int[] indexes = null;
    // A null or empty array leaves the hashes null, so the key equals the one built for the same
    // message under "!1.!".
    if (params != null && params.length > 0)
    {
      indexes = new int[params.length]; 
      // These are the same String hashes that "!1:!" builds from record parameters. A record with
      // no thrown exception therefore shares this key.
      for (int ix = 0; ix < params.length; ix++)
        indexes[ix] = params[ix].toString().hashCode();
    }
    return isNew(new MessageKey(message, indexes));
  }

  /**
   * The check and the add happen under one lock, so two threads cannot both get true for the same
   * key. This class never removes keys.
   */
  private synchronized boolean isNew(MessageKey mkey)
  {
    if (logged == null)
      logged = new HashSet(16, 0.75f);
    boolean once = true;
    if (logged.contains(mkey))
      once = false;
    else logged.add(mkey);
    return once;
  }

  static Class cachedClass; // For class synch
}
