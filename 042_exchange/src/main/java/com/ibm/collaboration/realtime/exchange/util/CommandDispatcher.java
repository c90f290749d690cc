package com.ibm.collaboration.realtime.exchange.util;

/**
 * Runs posted commands one after another on its own thread.
 */
public interface CommandDispatcher
{
   void start();

   void stop();

   void postCommand(Runnable command);
}
