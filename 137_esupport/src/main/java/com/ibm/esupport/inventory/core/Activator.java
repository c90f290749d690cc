/*
 * Eclipse plug-in lifecycle class: the framework constructs it, and the constructor stores the
 * object so getInstance can return it. CollectInventory calls getInstance().getStateLocation() to
 * find the inventory directory, so it needs the plug-in to be constructed first. The debugging and
 * start/stop overrides add tracing before delegating to Plugin. On stop, the shared StringTable is
 * emptied before the plug-in shuts down.
 */
package com.ibm.esupport.inventory.core;

import static java.util.logging.Level.CONFIG;
import static java.util.logging.Level.FINEST;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin
{
  private static final String CLS = Activator.class.getName();

  private static final String ACTIVATOR       = "Activator";                  //$NON-NLS-1$
  private static final String CNSTR           = ACTIVATOR + "()";             //$NON-NLS-1$
  private static final String ISDBG           = "isDebugging";                //$NON-NLS-1$
  /**
   * The {0} is filled from the single parameter passed to logp, here the debugging flag.
   */
  private static final String DBGVAL          = "debugging = {0}";            //$NON-NLS-1$
  private static final String SETDBG          = "setDebugging";               //$NON-NLS-1$
  private static final String START           = "Start";                      //$NON-NLS-1$
  private static final String BUNDLECTX       = "BundleContext = {0}";        //$NON-NLS-1$
  private static final String STOP            = "Stop";                       //$NON-NLS-1$

  /**
   * Set in the constructor and never cleared, so it keeps the last constructed plug-in after stop.
   */
  private static Activator instance;

  public Activator()
  {
    instance = this;

    // The isLoggable check skips building the log record when FINEST is off.
    if (Log.logger.isLoggable(FINEST))
      Log.logger.logp(FINEST, CLS, ACTIVATOR, CNSTR);
  }

  public static Activator getInstance()
  {
    return instance;
  }

  public boolean isDebugging()
  {
    boolean debugging = super.isDebugging();
    if (Log.logger.isLoggable(FINEST))
      Log.logger.logp(FINEST, CLS, ISDBG, DBGVAL, debugging);
    return debugging;
  }

  public void setDebugging(boolean debugging)
  {
    if (Log.logger.isLoggable(FINEST))
      Log.logger.logp(FINEST, CLS, SETDBG, DBGVAL, debugging);
    super.setDebugging(debugging);
  }

  public void start(BundleContext context) throws Exception
  {
    if (Log.logger.isLoggable(CONFIG))
      Log.logger.logp(CONFIG, CLS, START, BUNDLECTX, context);
    
    super.start(context);
  }

  public void stop(BundleContext context) throws Exception
  {
    if (Log.logger.isLoggable(CONFIG))
      Log.logger.logp(CONFIG, CLS, STOP, BUNDLECTX, context);
    
    // Replaces the interning map so strings kept from this run are dropped before Plugin.stop
    // runs.
    StringTable.reset();

    super.stop(context);
  }
}
