package com.ibm.collaboration.realtime.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionFactory
{
	   /**
	    * construct http connection
	    * @param url the URL to connect to
	    * @throws IOException 
	    */
       public static synchronized URLConnection generateURLConnection(
                       URL url)
               throws IOException
       {

               // system properties for proxy support
               boolean tunnelEnabled = Boolean
                               .getBoolean("http.tunnelEnabled");
               String httpProxyHost = System.getProperty("http.proxyHost");
               int httpProxyPort = 0;
               httpProxyPort = Integer
                               .getInteger("http.proxyPort",
                                               httpProxyPort).intValue();
               String httpProxyID = System.getProperty("httpProxyID");
               String httpProxyPW = System.getProperty("httpProxyPW");

               URLConnection connection = 
                       url.openConnection();
               
               // Proxy-Authorization is added only when the host, ID and password properties are
               // all set. The value is "Basic " plus the encoded "ID:password".
               if(httpProxyHost !=null && httpProxyHost != null && httpProxyID !=null && httpProxyPW !=null)
               {
                       String password = new StringBuilder(httpProxyID).append(":").append(httpProxyPW).toString();
                       String encodedPassword = Base64.encode(password.getBytes());
                       connection.setRequestProperty("Proxy-Authorization", "Basic " + encodedPassword);
               }

               return connection;

       }
       
       private final static Logger logger = Logger.getLogger(ConnectionFactory.class.getPackage().getName());
       /**
        * If socksProxyHost and socksProxyPort are set, performs a SOCKS4 CONNECT by hand through
        * the proxy; otherwise opens a direct socket.
        */
       public static Socket getSocketConnection(String hostname, int port)
       throws SocketException
       {
	     /**
	      * look for java net properties to facilitate socks proxy socket connections
	      */
	     String SOCKS_HOSTNAME = System.getProperty("socksProxyHost");
	     String SOCKS_PORT = System.getProperty("socksProxyPort");
	
	     /**
	      * Looks for socket.username and password.
	      * Currently not used to set up the proxy.
	      */
	     String SOCKS_USERNAME = System.getProperty("java.net.socks.username");
	     String SOCKS_PASSWORD = System.getProperty("java.net.socks.password");
	                 
	     Socket socket = null;
	     
	     if(SOCKS_HOSTNAME!=null && SOCKS_PORT!=null) {
	       try { 
	         
	         /**
	          * Set up an direct SOCKS connection to host
	          */
	         socket = new Socket(SOCKS_HOSTNAME, Integer.parseInt(SOCKS_PORT));
	
	         final int SOCKS_V4 = 4;
	         final int R_CONNECT = 1;
	
	         /**
	          * get remote host as bytes in network byte order
	          */
	         byte[] remotehost = InetAddress.getByName(hostname).getAddress();
	
	         /**
	          * get points to read and write from/to
	          */
	         InputStream inputStream = socket.getInputStream();
	         OutputStream outputStream = socket.getOutputStream();
	
	         /**
	          * construct and send SOCKS4 connect request
	          */
	
	         outputStream.write(SOCKS_V4); /* version */
	         outputStream.write(R_CONNECT); /* CONNECT */
	         // The port goes out big-endian, and write keeps only the low 8 bits. Example: port
	         // 443 is sent as 0x01 then 0xBB.
	         outputStream.write((port >> 8)); /* high-order byte of port */
	         outputStream.write(port); /* low-order byte of port */
	         outputStream.write(remotehost); /* address of host */
	         // Sends an empty user ID.
	         outputStream.write(0); /* null terminator for User */
	                                 
	        outputStream.flush(); /* send the request */
	        /**
	         * receive and parse response
	         */
	       
	        int null_byte = inputStream.read();
	        int error_code = inputStream.read();
	
	        for (int i = 0; i < 6; i++) {
	          inputStream.read();
	        }
	
	        // 0x5a means the request was granted
	        if (null_byte == 0 && error_code == 0x5a) {
	          return socket;
	        } else { // any other response: close streams and socket
	          inputStream.close();
	          outputStream.close();
	          socket.close();
	          throw new SocketException("SOCKS connection could not be established");
	        }
	        
	      } catch (Exception e) {
	        // if exception thrown while creating socket capture and rethrow
	        if(socket!=null) {
	          try{ 
	            // close the socket that was created
	            socket.close();
	          } catch (Exception closeexc) {}
	        } 
	        throw new SocketException("Could not create socks connection");
	       }
	     } else {
	
	       try {
	          socket = new Socket(hostname, port);
	          return socket;
	       } catch (SocketException e) {
	            throw e;
	       } catch (Exception e) {
	    	   if(logger.isLoggable(Level.FINE)) {
	    		  logger.log(Level.FINE, e.getMessage(), e);
	           }
	           throw new SocketException("Connection could not be established");
	       }
	     }
       }
}
