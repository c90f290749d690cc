/*
 * Runs posted Runnable commands one at a time, in posting order, on a single worker thread. start
 * creates the worker only when none exists, postCommand appends to a shared list and wakes it, and
 * stop clears the flag, drops the thread reference, empties the list and wakes any waiter. The
 * list and thread field are guarded by the dispatcher's own monitor, which the worker also waits
 * on. Commands posted before start or after stop are logged and discarded.
 */
package com.ibm.collaboration.realtime.exchange.util;

import com.ibm.collaboration.realtime.exchange.ExchangePlugin;
import com.ibm.collaboration.realtime.exchange.util.strings.LogMessages;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Implements a default Command Dispatcher.
 */
public class DefaultCommandDispatcher implements CommandDispatcher
{
   private static final Logger logger = Logger.getLogger(ExchangePlugin.class.getPackage().getName());
   /**
    * Gates postCommand and the worker loop; true only between start and stop.
    */
   private boolean processCommands = false;
   /** the thread */
   private Thread commandThread = null;
   /** commandthread name */
   private static final String name = "OutlookCommandDispatcher"; //$NON-NLS-1$
   /** command list
    * @see Runnable
    */
   private final List<Runnable> commandList = new LinkedList<Runnable>();

   /**
    * @see CommandDispatcher#start()
    */
   public synchronized void start()
   {
      if (commandThread == null)
      {
         if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.startup, name));
         processCommands = true;
         // The worker compares itself against this field, so after stop and a new start an older
         // worker exits instead of competing for commands.
         commandThread = new Thread(new ThreadHandler(), name);
         commandThread.start();
      }
   }

   /*
    * @see CommandDispatcher#stop()
    */
   public synchronized void stop()
   {
      if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, NLS.bind(LogMessages.shutdown, name));
      processCommands = false;
      // Clearing the reference lets a later start create a fresh worker; pending commands are
      // discarded, not run.
      commandThread = null;
      commandList.clear();
      // Wakes a worker blocked in wait so it can see the cleared flag and exit.
      notifyAll();
   }

   /*
    * @see CommandDispatcher#postCommand(Runnable)
    */
   public synchronized void postCommand(Runnable command)
   {
      if (processCommands)
      {
         if (logger.isLoggable(Level.FINEST))
         {
            logger.finest(NLS.bind(LogMessages.post,
               new Object[] { new Integer(commandList.size()), command.toString()}));
         }
         // Appended at the tail while the worker removes from the head, so commands run in posting
         // order.
         commandList.add(command);
         notifyAll();
      }
      else
      {
         if (logger.isLoggable(Level.INFO))
         {
            logger.log(Level.INFO, NLS.bind(LogMessages.info_commandDispatcherNotRunning, name));
         }
      }
   }

   /**
    * process command
    * @param command
    */
   protected void processCommand(Runnable command)
   {
      if (logger.isLoggable(Level.FINEST))
         logger.finest(NLS.bind(LogMessages.process, command));

      command.run();

      if (logger.isLoggable(Level.FINEST))
         logger.finest(NLS.bind(LogMessages.processDone, command));
   }

   /**
    * the Thread Handler process command in the command list
    * @see processCommand
    */
   protected void processCommands()
   {
      try
      {
         Runnable command = null;
         while (processCommands)
         {
            // lock list
            synchronized(this)
            {
               // Each pass either waits or takes one command. After a wake-up the loop rechecks
               // the flag before taking anything, which is how stop ends it.
               // A worker that is no longer the current commandThread ends here.
               if (commandThread != Thread.currentThread())
                  break;
               // Waits only when the list is empty; a notify from postCommand or stop sends
               // control back to the flag check, and the command is taken on the next pass.
               if (commandList.size() == 0)
                  wait();
               else
                  command = commandList.remove(0);
            }
            if (command != null)
            {
               try
               {
                  // Exceptions and errors from a command are logged at FINE and swallowed, so one
                  // failing command does not end the worker.
                  processCommand(command);
               }
               catch (Throwable t)
               {
                  if (logger.isLoggable(Level.FINE))
                     logger.log(Level.FINE, NLS.bind(LogMessages.processCommandException, command), t);
               }
               finally
               {
                  // Reset so a pass that only waited does not rerun the previous command.
                  command = null;
               }
            }
         }
      }
      catch (InterruptedException e)
      {
         // An interrupt during wait ends the loop; queued commands stay in the list.
         if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.processCommandsInterrupted, e);
      }
      finally
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.log(Level.FINE, NLS.bind(LogMessages.processCommandsFinished,
               Thread.currentThread().getName()));
         }
      }
   }

   /** Thread handler that runs the command loop. */
   class ThreadHandler implements Runnable
   {
      public void run()
      {
         processCommands();
      }
   }
}
