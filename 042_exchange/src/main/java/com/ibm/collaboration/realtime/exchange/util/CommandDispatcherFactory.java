package com.ibm.collaboration.realtime.exchange.util;

/**
 * Hands out the one command dispatcher the storage calls run on, started on first use.
 */
public class CommandDispatcherFactory
{
   private static final CommandDispatcherFactory instance = new CommandDispatcherFactory();

   private CommandDispatcher dispatcher = null;

   public static CommandDispatcherFactory getInstance()
   {
      return instance;
   }

   public synchronized CommandDispatcher getCommandDispatcher()
   {
      if (dispatcher == null)
      {
         dispatcher = new DefaultCommandDispatcher();
         dispatcher.start();
      }
      return dispatcher;
   }
}
