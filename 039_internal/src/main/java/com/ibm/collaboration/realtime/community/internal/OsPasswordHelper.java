/*
 * Reaches the single sign-on service of a separate OSGi bundle through reflection, so this code
 * needs no compile-time link to that bundle. getSingleSignOnClass loads the class from the bundle,
 * and getSingleSignOnInstance creates one instance with its no-argument constructor. Both cache
 * their result in static fields, and a failed attempt leaves null so the next call tries again.
 * The query methods look up a method by name on that class and invoke it on the cached instance;
 * they catch every Throwable, log it at FINE and return null or false. isOsSingleSignOnAvailable
 * combines a bundle state check with an actual password request.
 */
package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.im.community.strings.LogMessages;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/*
 * Utility for obtaining the OS-saved password
 */
public class OsPasswordHelper {
  private static final Logger logger = Logger.getLogger(OsPasswordHelper.class.getPackage().getName());
  /**
   * Created eagerly when the class loads; getInstance always returns this object.
   */
  private static OsPasswordHelper helper = new OsPasswordHelper();

  private static final String SSO_PLUGIN = "com.ibm.rcp.security.sso"; //$NON-NLS-1$
  private static final String SSO_CLASS = "com.ibm.rcp.internal.security.sso.SingleLogonImpl"; //$NON-NLS-1$

  private static final String GET_OS_PASS_METHOD = "RequestPasswordFromService"; //$NON-NLS-1$
  private static final String IS_LOADED_METHOD = "isLoaded"; //$NON-NLS-1$
  private static final String IS_SERVICE_RUNNING_METHOD = "IsServiceRunning"; //$NON-NLS-1$

  /**
   * Shared by every caller and left null until the bundle and class can be loaded; the instance
   * field below follows the same rule.
   */
  private static Class<?> singleLogonClass;
  private static Object singleLogonInstance;

  public static OsPasswordHelper getInstance() {
    return helper;
  }

  /*
   * Returns the OS-saved password, or null if no value could be retrieved.
   */
  /* package */String getOsPassword() {
    String osPassword = null;

    try {
      final Class<?> clazz = getSingleSignOnClass();

      if (clazz != null) {
        final Object instance = getSingleSignOnInstance();

        final Method method = clazz.getMethod(GET_OS_PASS_METHOD, new Class[0]);

        // A return value that is not a String fails the cast and lands in the catch like any other
        // error, leaving the result null.
        osPassword = (String) method.invoke(instance, new Object[0]);
      }
    }
    catch (final Throwable e) {
      logger.log(Level.FINE, LogMessages.OsPasswordHelper_5, e);
    }

    return osPassword;
  }

  /*
   * Returns true if OS-saved password is available.
   */
  public boolean isOsSingleSignOnAvailable() {
    return this.isOsSingleSignOnAvailable(false);
  }

  /*
   * Returns true if OS-saved password is available and optionally logs the reason when not.
   */
  public boolean isOsSingleSignOnAvailable(boolean logReason) {
    boolean isOsSingleSignOnAvailable = false;

    if (isSsoPluginAvailable()) {
      // Availability requires an actual non-null password, so each call makes a real request to
      // the service.
      isOsSingleSignOnAvailable = getOsPassword() != null;

      if (!isOsSingleSignOnAvailable && logReason) {
        // The probes below run only when FINE logging is enabled. They narrow the cause in order:
        // the utility is checked first, then the service, and the last message covers the case
        // where both report as available.
        if (logger.isLoggable(Level.FINE)) {
          if (!isOsPasswordUtilityAvailable()) logger.fine(LogMessages.OsPasswordHelper_6);

          else if (!getInstance().isOsPasswordServiceRunning()) logger.fine(LogMessages.OsPasswordHelper_7);

          else logger.fine(LogMessages.OsPasswordHelper_8);
        }
      }
    }
    else {
      // Logged whenever the bundle is missing or in an unusable state, regardless of logReason.
      logger.fine(LogMessages.OsPasswordHelper_9);
    }

    return isOsSingleSignOnAvailable;
  }

  /*
   * Returns true if SSO plugin is available.
   */
  /* package */boolean isSsoPluginAvailable() {
    boolean isAvailable = false;

    final Bundle bundle = Platform.getBundle(SSO_PLUGIN);

    // The RESOLVED, STARTING and ACTIVE states count. A missing bundle or any other state gives false.
    if (bundle != null && (bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0) {
      isAvailable = true;
    }

    return isAvailable;
  }

  /*
   * Returns true if the password utility service is running
   */
  /* package */boolean isOsPasswordServiceRunning() {
    boolean isOsPasswordRunning = false;

    try {
      final Class<?> clazz = getSingleSignOnClass();

      if (clazz != null) {
        final Object instance = getSingleSignOnInstance();

        // The method is looked up by its single boolean[] parameter. The two-element array passed
        // below is not read after the call.
        final Method method = clazz.getMethod(IS_SERVICE_RUNNING_METHOD, new Class[] { boolean[].class });

        boolean[] response = new boolean[2];

        // A null or non-Boolean return fails the unboxing or cast, lands in the catch and leaves
        // the result false.
        isOsPasswordRunning = ((Boolean) method.invoke(instance, new Object[] { response })).booleanValue();
      }
    }
    catch (final Throwable e) {
      logger.log(Level.FINE, LogMessages.OsPasswordHelper_10, e);
    }

    return isOsPasswordRunning;
  }

  /*
   * Returns true if the password utility is loaded
   */
  /* package */boolean isOsPasswordUtilityAvailable() {
    boolean isOsPasswordAvailable = false;

    try {
      final Class<?> clazz = getSingleSignOnClass();

      if (clazz != null) {
        final Object instance = getSingleSignOnInstance();

        final Method method = clazz.getMethod(IS_LOADED_METHOD, new Class[0]);

        isOsPasswordAvailable = ((Boolean) method.invoke(instance, new Object[0])).booleanValue();
      }
    }
    catch (final Throwable e) {
      logger.log(Level.FINE, LogMessages.OsPasswordHelper_11, e);
    }

    return isOsPasswordAvailable;
  }

  private Class<?> getSingleSignOnClass() {
    // A load is attempted only while the cache is null, so once found the class is reused. A
    // missing bundle or a load failure leaves null, and the load is retried on the next call.
    if (singleLogonClass == null) {
      try {
        final Bundle bundle = Platform.getBundle(SSO_PLUGIN);

        if (bundle != null) {
          singleLogonClass = bundle.loadClass(SSO_CLASS);
        }
      }

      catch (final Throwable e) {
        logger.log(Level.FINE, LogMessages.OsPasswordHelper_12, e);
      }

    }

    return singleLogonClass;
  }

  private Object getSingleSignOnInstance() {
    if (singleLogonInstance == null) {
      try {
        final Class<?> clazz = getSingleSignOnClass();

        if (clazz != null) {
          // Class.newInstance needs an accessible no-argument constructor; any exception it raises
          // lands in the catch and leaves the cache null.
          singleLogonInstance = clazz.newInstance();
        }

      }
      catch (final Throwable e) {
        if (OsPasswordHelper.logger.isLoggable(Level.FINE))
          logger.log(Level.FINE, LogMessages.OsPasswordHelper_13, e);
      }
    }

    return singleLogonInstance;
  }
}
