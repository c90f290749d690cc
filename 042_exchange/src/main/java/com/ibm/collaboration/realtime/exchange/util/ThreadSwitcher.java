package com.ibm.collaboration.realtime.exchange.util;

import com.ibm.collaboration.realtime.exchange.ExchangePlugin;
import com.ibm.collaboration.realtime.exchange.util.strings.LogMessages;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Simple Thread Switcher implementation to allow specified functions
 * to run on a specific thread (provided by the command dispatcher).
 */
public class ThreadSwitcher
{
   /** embedded Logger. */
   static final Logger logger = Logger.getLogger(ExchangePlugin.class.getPackage().getName());
   private Object proxy = null;
   private Object target = null;
   /** Command Dispatcher, provides the threads for postCommand */
   private CommandDispatcher commandDispatcher = null;

   /**
    * Create the proxy that forwards calls to the target.
    *
    * @param target Target object
    * @param interfaces Target object's interfaces
    * @param commandDispatcher Command Dispatcher, provides the threads for postCommand
    */
   public ThreadSwitcher(Object target, Class<?>[] interfaces,
      CommandDispatcher commandDispatcher)
   {
      this.target = target;
      this.commandDispatcher = commandDispatcher;
      // The proxy uses the target's class loader, so each interface must be visible to it. Calls
      // on interfaces the target does not implement fail in invoke and return null.
      this.proxy = Proxy.newProxyInstance( target.getClass().getClassLoader(),
         interfaces, new InvokeHandler());
   }

   /**
    * return Proxy obj.
    * @return
    */
   public Object getProxy()
   {
      return proxy;
   }

   /**
    * Issues a post through the Command Dispatcher.
    * If a value is returned the Synchronous method is issued.
    * @param method
    * @param args
    * @return
    * @see CommandDispatcher
    */
   protected Object processInvoke(Method method, Object[] args)
   {
      Object result = null;

      if (method.getReturnType() != Void.TYPE)
      {
         InvokeCommandSynchronous command = new InvokeCommandSynchronous(target, method, args);
         // The calling thread blocks in getReturnValue until the dispatcher thread has run the
         // command. Calling the proxy from that dispatcher thread would therefore wait on itself.
         commandDispatcher.postCommand(command);

         // handle synchronous return value
         result = command.getReturnValue();
      }
      else
      {
         // Returns null at once; the value computed by run is never read.
         InvokeCommand command = new InvokeCommand(target, method, args);
         commandDispatcher.postCommand(command);
      }

      return result;
   }

   /**
    * handle invoke
    * @param object
    * @param method
    * @param args
    * @return result.
    */
   protected Object invoke(Object object, Method method, Object[] args)
   {
      Object result = null;
      try
      {
         // Any exception, including one thrown by the target, is only logged at FINE and null is
         // returned, so callers cannot tell a failure from a null result.
         result = method.invoke(object, args);
      }
      catch (Exception e)
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.throwing(this.getClass().getName(), "invoke", e);
         }
      }
      return result;
   }

   /**
    * Main invoke handler.
    */
   class InvokeHandler implements InvocationHandler
   {
      /*
       * @see InvocationHandler#invoke(Object, Method, Object[])
       */
      public Object invoke(Object proxy, Method method, Object[] args)
      {
         if (logger.isLoggable(Level.FINEST))
            logger.finest(NLS.bind(LogMessages.invoke, method.getName()));

         // Runs on the caller's thread; the target method itself runs on the dispatcher thread.
         return processInvoke(method, args);
      }
   }

   /**
    * Use this class.invoke to process a method.
    *
    * @see ThreadSwitcher.invoke(object, method, parameters)
    * @see AbstractCommand
    */
   class InvokeCommand extends AbstractCommand
   {
      protected Object object = null;
      protected Method method = null;
      protected Object[] parameters = null;
      protected Object returnValue = null;

      /**
       * Constructs the AbstractCommand.
       *
       * @param object
       * @param method
       * @param parameters
       */
      public InvokeCommand(Object object, Method method, Object[] parameters)
      {
         super(method.getName());
         this.object = object;
         this.method = method;
         this.parameters = parameters;
      }

      /*
       * @see Runnable#run()
       */
      public void run()
      {
         // Runs on the dispatcher thread; the stored value is what InvokeCommandSynchronous hands
         // back to the waiting caller.
         returnValue = invoke(object, method, parameters);
      }
   }

   /**
    * return result, and IsProcessed.
    *
    * @see ThreadSwitcher.InvokeCommand
    * @see AbstractCommand
    * @see Runnable
    */
   class InvokeCommandSynchronous extends InvokeCommand
   {
      private boolean isProcessed = false;

      /**
       * Constructs the synchronous command.
       * 
       * @param object
       * @param method
       * @param parameters
       */
      public InvokeCommandSynchronous(Object object, Method method, Object[] parameters)
      {
         super(object, method, parameters);
      }

      /*
       * @see InvokeCommand#run()
       */
      public void run()
      {
         // The result is stored before isProcessed is set under the lock, so a caller woken by
         // notifyAll sees the value.
         super.run();

         // set "done" state and notify listeners
         synchronized(this)
         {
            isProcessed = true;
            notifyAll();
         }
      }

      public boolean isProcessed()
      {
         return isProcessed;
      }


      /**
       * Wait on synchronized command processing to finish.
       *
       * @return response
       */
      public Object getReturnValue()
      {
         // wait for command to finish processing
         if (!isProcessed())
         {
            // Checked again under the lock: run may have finished since the first check, and
            // waiting then would miss its notifyAll.
            synchronized(this)
            {
               if (!isProcessed())
               {
                  try
                  {
                     wait();
                  }
                  catch (InterruptedException e)
                  {
                     // On interrupt the caller stops waiting and gets whatever returnValue holds,
                     // which is null if the command has not run yet.
                     if (logger.isLoggable(Level.INFO)) logger.warning(LogMessages.info_waitForValueInterrupted);
                  }
               }
            }
         }

         return returnValue;
      }
   }
}
