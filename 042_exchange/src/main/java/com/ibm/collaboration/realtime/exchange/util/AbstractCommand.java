package com.ibm.collaboration.realtime.exchange.util;

/**
 * A named command for a command dispatcher.
 */
public abstract class AbstractCommand implements Runnable
{
   private final String name;

   public AbstractCommand(String name)
   {
      this.name = name;
   }

   public String toString()
   {
      return name;
   }
}
