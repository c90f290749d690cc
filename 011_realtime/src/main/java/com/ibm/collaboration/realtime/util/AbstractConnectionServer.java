/*
 * Listens on a TCP port and passes each accepted socket to a subclass, each on its own thread.
 * startServer opens the ServerSocket and starts one accept-loop thread. That loop starts a
 * ConnectionThread for each connection, and that thread calls handleConnection. The _running flag
 * is shared by the synchronized start and stop methods and the accept loop: stopServer clears it
 * and closes the socket, which ends the blocked accept. Calling startServer while already running
 * does nothing.
 */
package com.ibm.collaboration.realtime.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractConnectionServer
{
   // -- Instance Data
   private int _portNumber;
   /**
    * Kept so the anonymous accept thread can pass the server to ConnectionThread, because `this`
    * inside that thread means the thread.
    */
   private AbstractConnectionServer _this;
   private ServerSocket _serverSocket;
   private boolean _running = false;

   private static final Logger logger = Logger.getLogger(AbstractConnectionServer.class.getPackage().getName());
   //------------------------------------------------------
   private static class ConnectionThread extends Thread
   {
      private final Socket _socket;
      private final AbstractConnectionServer _server;

      ConnectionThread(AbstractConnectionServer server, Socket socket)
      {
         _socket = socket;
         _server = server;
      }

      public void run()
      {
         try
         {
            // An exception or error thrown by the subclass handler is logged here and ends only
            // this connection's thread.
            _server.handleConnection(_socket);
         }
         catch (Throwable t)
         {
            if (logger.isLoggable(Level.WARNING))
               logger.log(Level.WARNING, t.getMessage(), t);
         }
      }
   }

   //------------------------------------------------------
   public AbstractConnectionServer(int portNumber)
   {
      _portNumber = portNumber;
      _this = this;
   }

   public int getPortNumber()
   {
      return _portNumber;
   }

   public boolean isRunning()
   {
      return _running;
   }

   public synchronized void startServer()
   {
      if (!_running)
      {
         try
         {
            _serverSocket = new ServerSocket(_portNumber);
         }
         catch (IOException e)
         {
            if (logger.isLoggable(Level.WARNING))
               logger.log(Level.WARNING, e.getMessage(), e);
            // If the bind fails, for example because the port is in use, _running stays false, so
            // startServer may be called again.
            return;
         }
         _running = true;

         // spawn a thread that accepts incoming connections
         new Thread()
         {
            public void run()
            {
               try
               {
                  while (_running)
                  {
                     Socket connection = _serverSocket.accept();
                     // A connection accepted while stopServer is running is closed at once instead
                     // of being handled.
                     if (_running)
                        new ConnectionThread(_this, connection).start();
                     else
                     { // server is being stopped. Close the connection so that
                        // client knows the connection has been closed.
                        connection.close();
                     }
                  }
               }
               catch (SocketException se)
               { // expected when stopServer closes the socket; only logged while running
                  if(_running && logger.isLoggable(Level.WARNING))
                     logger.log(Level.WARNING, se.getMessage(), se);
               }
               catch (Throwable t)
               {
                  if (logger.isLoggable(Level.WARNING))
                     logger.log(Level.WARNING, t.getMessage(), t);
               }

            }
         }.start();
      }
   }

   /**
    * Changes the port even while running; the new port only takes effect on a later start after a
    * stop.
    */
   public synchronized void startServer(int portNumber)
   {
      _portNumber = portNumber;
      startServer();
   }

   public synchronized void stopServer() throws java.io.IOException
   {
      if (_running)
      {
         // Cleared before the close, so the accept loop treats the resulting SocketException as
         // expected and does not log it.
         _running = false;
         _serverSocket.close();
      }
   }

   // -- Implementation specific
   protected abstract void handleConnection(Socket socket) throws java.io.IOException;

}
