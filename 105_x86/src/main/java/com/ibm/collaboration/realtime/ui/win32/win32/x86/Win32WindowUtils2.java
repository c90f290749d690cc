/*
 * Loads a native window library once, when the class is initialized, and wraps its calls for one
 * SWT shell. setShell must run first: it resolves the shell's native window handle and stores it
 * in hwnd. The public wrappers below check that the library loaded and that hwnd is nonzero before
 * calling native code. If either check fails, they log at FINE and return without doing anything.
 */
package com.ibm.collaboration.realtime.ui.win32.win32.x86;

import com.ibm.collaboration.realtime.ui.util.window.AbstractWindowUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;

public class Win32WindowUtils2 extends AbstractWindowUtils
{
   private static final Logger logger = Logger.getLogger(Win32WindowUtils2.class.getPackage()
         .getName());

   /**
    * Stays false if loading throws, so the wrappers turn into logged no-ops instead of failing
    * with a link error.
    */
   private static boolean loaded = false;

   static
   {
      final String libname = "windowutil32";
      logger.info(String.format("loading library [%s] for [%s][%s]...", libname, Platform.getOS(),
            Platform.getOSArch()));
      try
      {
         System.loadLibrary(libname);
         loaded = true;
      }
      catch (Throwable t)
      {
         logger.log(Level.SEVERE, String.format("failed to load [%s]", libname), t);
      }
      logger.info(String.format("library [%s] %sloaded", libname, (loaded ? "" : "NOT ")));
   }

   public native void flashWindow(int hwnd, boolean invert);

   public native void topMostWOActivating(int hwnd, boolean onTop);

   public native void restoreWOActivating(int hwnd);

   /**
    * Finds a window by its exact title and returns its handle as an int. The wrappers treat 0 as
    * invalid.
    */
   public synchronized native int getHWND(String hwndTitle);

   public native String getMailClientNames();

   public native int invokeMailComposition(String url, String title, String subject, String text);

   /**
    * Zero until setShell resolves a handle. A shell that is null or disposed leaves the previous
    * value unchanged.
    */
   private int hwnd = 0;

   protected void setShell(Shell shell)
   {
      if (!loaded)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("DLL not loaded");
         }
      }
      else if (shell == null)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("null shell");
         }
      }
      else if (shell.isDisposed())
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("shell disposed");
         }
      }
      else
      {
         String oldtitle = shell.getText();
         // A random title such as " 0.4172..." makes the lookup find this shell rather than
         // another window that shares its normal title.
         shell.setText(" " + Math.random());
         hwnd = getHWND(shell.getText());
         // The original title comes back only after the lookup, so the log below prints the
         // restored title, not the random one.
         shell.setText(oldtitle);
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine(String.format("shell [%s], hwd [0x%x]", shell.getText(), hwnd));
         }
      }
   }

   public void setOnTopWOActivating(boolean onTop)
   {
      if (!loaded)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("DLL not loaded");
         }
      }
      else if (hwnd == 0)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("invalid hwnd");
         }
      }
      else
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine(String.format("set on top w/o activating [%s]; hwd [0x%x]", onTop, hwnd));
         }
         // The same native call as setOnTop, with the same arguments.
         topMostWOActivating(hwnd, onTop);
      }
   }

   public void restoreWhenMinimizedWOActivating()
   {
      if (!loaded)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("DLL not loaded");
         }
      }
      else if (hwnd == 0)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("invalid hwnd");
         }
      }
      else
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine(String.format("restore; hwd [0x%x]", hwnd));
         }
         restoreWOActivating(hwnd);
      }
   }

   public void notifyUser(final boolean invert)
   {
      if (!loaded)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("DLL not loaded");
         }
      }
      else if (hwnd == 0)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("invalid hwnd");
         }
      }
      else if (invert)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine(String.format("notify user [%s]; hwd [0x%x]", invert, hwnd));
         }
         // flash the window on a separate thread
         Thread th = new Thread("FlashThread: [Invert=" + invert + "]")
         {
            public void run()
            {
               flashWindow(hwnd, invert);
            }
         };
         th.start();
      }
   }

   public void flashWindow(boolean flash)
   {
      if (!loaded)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("DLL not loaded");
         }
      }
      else if (hwnd == 0)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("invalid hwnd");
         }
      }
      else
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine(String.format("flash window [%s]; hwd [0x%x]", flash, hwnd));
         }
         // Unlike notifyUser, this call runs on the caller's thread and handles both true and
         // false.
         flashWindow(hwnd, flash);
      }
   }

   public void setOnTop(final boolean onTop)
   {
      if (!loaded)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("DLL not loaded");
         }
      }
      else if (hwnd == 0)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("invalid hwnd");
         }
      }
      else
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine(String.format("set on top [%s]; hwd [0x%x]", onTop, hwnd));
         }
         // Calls the same native method as setOnTopWOActivating, so both public methods have the
         // same effect here.
         topMostWOActivating(hwnd, onTop);
      }
   }
}
