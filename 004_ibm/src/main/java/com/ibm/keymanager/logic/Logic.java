package com.ibm.keymanager.logic;

import com.ibm.keymanager.KMSDebug;
import com.ibm.keymanager.KeyManagerException;
import com.ibm.keymanager.ServerParams;
import com.ibm.keymanager.audit.Audit;
import com.ibm.keymanager.audit.AuditRecord;
import com.ibm.keymanager.drivetable.DriveTableEntry;
import com.ibm.keymanager.i18n.MessageCatalog;
import com.ibm.keymanager.transport.MessageHeader;
import com.ibm.keymanager.transport.Transport;
import com.ibm.keymanager.transport.TransportMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

/******************************************************************
 ** Thread for handling incoming messages for a drive.  This
 * thread reads messages from the transport layer, and distributes them among
 * MessageQueueWorker threads for processing.  Status responses are sent
 * through the transport interface directly by this thread.
 ******************************************************************/
public class Logic extends Thread
{
	/**
	 ** Transport for the connection with the storage controller.
	 */
	Transport trans;

	/**
	 ** Server runtime parameters and configuration settings.
	 */
	ServerParams params;

	/**
	** Table of the worker threads for this drive, keyed by the WW name and
	** the DKI of the messages they handle.
	*/
	Hashtable table = new Hashtable(10);

	/**
	** Run flag for this thread.  If this flag is set to false, the thread
	** will terminate after handling the current incoming message request.
	*/
	boolean run = true;

	/**
	 ** Crypto context used to build response messages; null if it could
	 ** not be created.
	 */
	CryptoContext crypto = null;
	
	/**
	 *  debug instance
	 */
	private KMSDebug debug = KMSDebug.getInstance();
	
	/**
	 *  auditing instance
	 */
	Audit audit = null;
	
	private static String[] strings;

	static
	{
		String[] s = new String[49];
		s[0] = charsToString(xorChars(""));
		s[1] = charsToString(xorChars(""));
		s[2] = charsToString(xorChars(""));
		s[3] = charsToString(xorChars(""));
		s[4] = charsToString(xorChars(""));
		s[5] = charsToString(xorChars(""));
		s[6] = charsToString(xorChars(""));
		s[7] = charsToString(xorChars(""));
		s[8] = charsToString(xorChars(""));
		s[9] = charsToString(xorChars(""));
		s[10] = charsToString(xorChars(""));
		s[11] = charsToString(xorChars(""));
		s[12] = charsToString(xorChars(""));
		s[13] = charsToString(xorChars(""));
		s[14] = charsToString(xorChars(""));
		s[15] = charsToString(xorChars(""));
		s[16] = charsToString(xorChars(""));
		s[17] = charsToString(xorChars(""));
		s[18] = charsToString(xorChars(""));
		s[19] = charsToString(xorChars(""));
		s[20] = charsToString(xorChars(""));
		s[21] = charsToString(xorChars(""));
		s[22] = charsToString(xorChars(""));
		s[23] = charsToString(xorChars(""));
		s[24] = charsToString(xorChars(""));
		s[25] = charsToString(xorChars(""));
		s[26] = charsToString(xorChars(""));
		s[27] = charsToString(xorChars(""));
		s[28] = charsToString(xorChars(""));
		s[29] = charsToString(xorChars(""));
		s[30] = charsToString(xorChars(""));
		s[31] = charsToString(xorChars(""));
		s[32] = charsToString(xorChars(""));
		s[33] = charsToString(xorChars(""));
		s[34] = charsToString(xorChars(""));
		s[35] = charsToString(xorChars(""));
		s[36] = charsToString(xorChars(""));
		s[37] = charsToString(xorChars(""));
		s[38] = charsToString(xorChars(""));
		s[39] = charsToString(xorChars(""));
		s[40] = charsToString(xorChars(""));
		s[41] = charsToString(xorChars(""));
		s[42] = charsToString(xorChars(""));
		s[43] = charsToString(xorChars(""));
		s[44] = charsToString(xorChars(""));
		s[45] = charsToString(xorChars(""));
		s[46] = charsToString(xorChars(""));
		s[47] = charsToString(xorChars(""));
		s[48] = charsToString(xorChars(""));
		strings = s;
	}
	
	private static String className = charsToString(xorChars(""));
	
	private static final String HEX = charsToString(xorChars(""));
	
	private static final int HIGHORDERMASK = 0xF0;
	private static final int LOWORDERMASK = 0x0F;
	private static final int BASE = 0x10;
	

	private static boolean do_oem_audit_msg_once = false;

	private static MessageCatalog vpr = MessageCatalog.getCatalog(charsToString(xorChars("")));

	/**
	 ** Create a Logic object that will processes the incoming messages for
	 ** a specific drive.
	 **
	 ** @param thisTransport the transport object for the TCP/IP connection
	 ** @param thisParms     server parameters and configuration
	 */
	public Logic (Transport thisTransport, ServerParams thisParms)
	{
		audit = Audit.getInstance();
		debug.entry(strings[1], className, strings[11]);
		
		trans = thisTransport;
		this.params = thisParms;
			
		debug.trace(strings[1], className, strings[14], strings[13] + this.trans.getInetAddress());
		debug.trace(strings[1], className, strings[14], strings[12] + this.trans.getPort());
	
		try
		{
			crypto = new CryptoContext(thisParms);
		}
		catch (Exception e)
		{
			debug.trace(strings[1], className, strings[11], e);
			crypto = null;
		}		
		debug.exit(strings[1], className, strings[11]);
	}

	/**
	 ** Main routine of the thread.  The thread use the transport
	 ** to read incoming messages from the TCP/IP port, and then processes
	 ** each message accordingly.
	 */
	public void run ()
	{
		
		debug.entry(strings[1], className, strings[9] + getName());
		
		LogicProcessMsg();
		
		debug.exit(strings[1], className, strings[9] + getName());
	}
	
	/**
	** Release all the worker threads associated with this drive and stop
	** this thread's loop
	*/
	public void dispose()
	{
		debug.entry(strings[1], className, strings[4]);

		/*
		** Release each worker of this drive
		*/
		Enumeration e = table.elements();
		while(e.hasMoreElements())
		{
			((MessageQueueWorker) e.nextElement()).release();
		}

		/*
		** Tell ourselves to stop running loop
		*/
		run = false;
		debug.exit(strings[1], className, strings[4]);
	}

	/**
	** Thread's main loop.  Continually reads messages from the transport
	** layer, and distributes the messages to the appropriate worker thread.
	*/
	void LogicProcessMsg()
	{
		debug.entry(strings[1], className, strings[23]);
		
		try
		{
	
			if (audit.isOn(strings[29], strings[43]))
			{
				AuditRecord rec = new AuditRecord (this, strings[34], new String(strings[15]), true);
				audit.record(rec);
			}
	
	
			/*
			** Read the message from the transport.  If reading fails,
			** an exception is thrown.
			*/
			byte[] incomingMsgBody = trans.receive().getMessageBody();
			if(debug.isOn(strings[1]))
			{
				debug.trace(strings[1], className, strings[23], incomingMsgBody);
			}
			/*
			** Parse the incoming message.
			*/
			MessageParser mp = new MessageParser(incomingMsgBody);
	
			if (crypto == null)
			{
				if (audit.isOn(strings[29], strings[20]))
				{
					AuditRecord rec = new AuditRecord (this, strings[35], new String(strings[25]), false);
					rec.addDetail(strings[39]);
					audit.record(rec);
				}
	
				statusMessage(incomingMsgBody, (byte)0xEE, (byte)0x0F);
				return;
			}
	
			/*
			** Read the DKI from the message and find the appropriate message
			** queue.  If it does not exist, created it and start the
			** message queue worker.
			*/
			ParsedMessage pm = mp.parse();
			byte[] ww_name = pm.getWWName();
			byte[] dki = pm.getDki();
			
			// create map key for this worker
			String mapkey = (new String(ww_name, strings[44])) + (new String(dki, strings[44]));
			String alias = null;
	
			try
			{
				alias = new String(dki, strings[2]);
			}
			catch(Exception ee)
			{
				alias = new String(dki);
			}
	
			/*
			** Check that the access from the server to the controller is
			** valid
			*/
			if (!ServerParams.SecurityChecks.isAuthorized(pm.getSourceAddress(), null))
			{					
					if (audit.isOn(strings[29], strings[20]))
					{
						AuditRecord rec = new AuditRecord (this, strings[35], new String(strings[16]), false);
						rec.addDetail(strings[31] + pm.getSourceAddress() + strings[37]);
						audit.record(rec);
					}
					
					statusMessage(incomingMsgBody, (byte)0xEE, (byte)0x02);
					try
					{
						trans.close();
					}
					catch (IOException ioe)
					{
						debug.trace(strings[1], className, strings[23], strings[45] + ioe.getMessage());
					}
					return;
			}
	
			DriveTableEntry dte = params.getDriveTable().fetchDriveEntry(dki, null);
			/*
			** If the drive entry was marked deleted, don't use it.
			*/
			if (dte != null && dte.isDeleted())
			{
				dte = null;
			}
	
	
			/*
			** If the drive entry for this message is not found in the drive
			** table, then the database does not know about this drive.
			** Check to see if new drives should be automatically added, if not
			** then send an error back to the control system.
			*/
			if (dte == null)
			{
				String auto_create = (String)params.getProperties().get(strings[18]);
	
				if (auto_create != null)
					debug.trace(strings[1], className, strings[23], strings[41] + auto_create);
	
				if (auto_create != null &&
					(auto_create.compareToIgnoreCase(strings[22]) == 0))
				{
					try
					{
						// Create drive table entry.
						dte = params.getDriveTable().createDriveEntry(ww_name, dki, null);
						params.getDriveTable().saveDriveEntry(dte);
						
						if (audit.isOn(strings[29], strings[43]))
						{
							AuditRecord rec = new AuditRecord (this, strings[35], 
								new String(strings[28] + new String(alias) + " " + 
								byteArrayToHexString(ww_name) + strings[33]), true);
								
							audit.record(rec);									
						}
	
					}
					/*
					** Error creating drive table entry
					*/
					catch (KeyManagerException dskme)
					{
						debug.trace(strings[1], className,strings[23], strings[46]);
					}
	
				}
			}
	
			if (dte == null)
			{
				debug.trace(strings[1], className,strings[23], strings[21]);
				
				if (audit.isOn(strings[29], strings[20]))
				{
					AuditRecord rec = new AuditRecord (this, strings[35], 
						new String(strings[36] + new String(alias) + " " + 
						byteArrayToHexString(ww_name) + strings[26]), false);
						
					rec.addDetail(strings[40]);
						
					audit.record(rec);									
				}
	
				statusMessage(incomingMsgBody, (byte)0xEF, (byte)0x01);
	
				try
				{
					trans.close();
				}
				catch (IOException ioe)
				{
					debug.trace(strings[1], className, strings[23], strings[45] + ioe.getMessage());
				}
	
				debug.exit(strings[1], className, strings[23]);
				return;
			}
	
			/*
			** Set the WW name of this drive entry if it is not yet known.
			*/
			if (dte.getWWName() == null)
			{
				dte.setWWName(ww_name);
			}
	
			/*
			** Find the drive worker for this incoming message
			*/
			MessageQueueWorker dw = (MessageQueueWorker) table.get(mapkey);
	
			/*
			** If not worker exists for this drive, create one and start it
			** running.
			*/
			if (dw == null)
			{
				dw = new MessageQueueWorker(trans, params, this);
				table.put(mapkey, dw);
				/*
				** Start the new work running
				*/
				dw.start();
			}
	
			/*
			** Obtain the lock on this drive's message queue, and append our
			** message to the end of the queue.
			*/
			LinkedList incomingQueue = dw.getIncomingQueue();
			synchronized(incomingQueue)
			{
				incomingQueue.addLast(incomingMsgBody);
			}
			
			if (audit.isOn(strings[29], strings[43]))
			{
				AuditRecord rec = new AuditRecord (this, strings[35], new String(strings[15]), true);
				audit.record(rec);
			}
	
			/*
			** Read messages from the TCP/IP port until the thread is
			** terminated.
			*/
			while (run)
			{
				try
				{
					/*
					** Read the message from the transport.  If reading fails,
					** a KeyManagerException is thrown.
					*/
					incomingMsgBody = trans.receive().getMessageBody();
					
				}
				catch (KeyManagerException e)
				{
					// release each worker here
					Enumeration en1 = table.elements();
					while(en1.hasMoreElements())
					{
						((MessageQueueWorker) en1.nextElement()).release();
					}
	
					
					try
					{
						// try to close the socket
						trans.close();
					}
					catch (IOException ioe)
					{
						debug.exit(strings[1], className, strings[23], strings[45] + ioe.getMessage());
					}
					
					debug.exit(strings[1], className, strings[23], strings[27] + e.getMessage());
					return;
				}
	
	
				/*
				** Parse the incoming message.
				*/
				MessageParser mp1 = new MessageParser(incomingMsgBody);
	
				/*
				** Read the DKI from the message and find the appropriate message
				** queue.  If it does not exist, created it and start the
				** message queue worker.
				*/
				ParsedMessage pm1 = mp1.parse();
				byte[] ww_name1 = pm1.getWWName();
				byte[] dki1 = pm1.getDki();
			
				// create map key for this worker
				String mapkey1 = (new String(ww_name1, strings[44])) + (new String(dki1, strings[44]));
				String alias1 = null;
					
				try
				{
					alias1 = new String(dki1, strings[2]);
				}
				catch(Exception ee)
				{
					alias1 = new String(dki1);
				}
			
				if (!do_oem_audit_msg_once)
				{
					if (ServerParams.SecurityChecks.isOemMode())
					{
						try
						{
							if (audit.isOn(strings[29], strings[43]))
							{
								AuditRecord rec = new AuditRecord (this, strings[35], 
									new String(vpr.getMessage(strings[17]) + strings[32]), true);
							
								audit.record(rec);
							}
						}
						catch(KeyManagerException km){}					
					}
					else if (ServerParams.SecurityChecks.isPartnerMode())
					{
						try
						{
							if (audit.isOn(strings[29], strings[43]))
							{
								AuditRecord rec = new AuditRecord (this, strings[35], 
									new String(vpr.getMessage(strings[17]) + strings[38] + Constants.PARTNER_NAME), true);
								
								audit.record(rec);
							}
						}
						catch(KeyManagerException km){}											
					}
					
					try
					{
						if (audit.isOn(strings[29], strings[43]))
						{
							AuditRecord rec = new AuditRecord (this, strings[35], 
								new String(vpr.getMessage(strings[19])), true);
							
							audit.record(rec);
						}
					}
					catch(KeyManagerException km){}	
					
					do_oem_audit_msg_once = true;
				}				
	
				/*
				** Check that the access from the server to the controller is
				** valid
				*/
				if (!ServerParams.SecurityChecks.isAuthorized(pm1.getSourceAddress(), null))
				{					
						if (audit.isOn(strings[29], strings[20]))
						{
							AuditRecord rec = new AuditRecord (this, strings[35], new String(strings[16]), false);
							rec.addDetail(strings[31] + pm1.getSourceAddress() + strings[37]);
							audit.record(rec);
						}
						
						statusMessage(incomingMsgBody, (byte)0xEE, (byte)0x02);
						dispose();
						try
						{
							trans.close();
						}
						catch (IOException ioe)
						{
							debug.trace(strings[1], className, strings[23], strings[45] + ioe.getMessage());
						}
						return;
				}
	
				DriveTableEntry dte1 = params.getDriveTable().fetchDriveEntry(dki1, null);
				/*
				** If the drive entry was marked deleted, don't use it.
				*/
				if (dte1 != null && dte1.isDeleted())
				{
					dte1 = null;
				}
	
				/*
				** If the drive entry for this message is not found in the drive
				** table, then the database does not know about this drive.
				** Check to see if new drives should be automatically added, if not
				** then send an error back to the control system.
				*/
				if (dte1 == null)
				{
					String auto_create = (String)params.getProperties().get(strings[18]);
	
					if (auto_create != null)
						debug.trace(strings[1], className, strings[23], strings[41] + auto_create);
	
					if (auto_create != null &&
						(auto_create.compareToIgnoreCase(strings[22]) == 0))
					{
						try
						{
							dte1 = params.getDriveTable().createDriveEntry(ww_name1, dki1, null);
							params.getDriveTable().saveDriveEntry(dte1);
							
							if (audit.isOn(strings[29], strings[43]))
							{
								AuditRecord rec = new AuditRecord (this, strings[35], 
									new String(strings[28] + new String(alias1) + " " + 
									byteArrayToHexString(ww_name1) + strings[33]), true);
								
								audit.record(rec);									
							}
						}
						/*
						** Error creating drive table entry
						*/
						catch (KeyManagerException dskme)
						{
							debug.trace(strings[1], className,strings[23], strings[46]);
						}
					}
				}
	
				if (dte1 == null)
				{
					debug.trace(strings[1], className,strings[23], strings[21]);
					
					try
					{
						if (audit.isOn(strings[29], strings[20]))
						{
							AuditRecord rec = new AuditRecord (this, strings[35], 
								new String(strings[36] + new String(alias1) + " " + 
								byteArrayToHexString(ww_name1) + strings[26]), false);
							
							audit.record(rec);									
						}
					}
					catch(KeyManagerException km){}
					
					statusMessage(incomingMsgBody, (byte)0xEF, (byte)0x01);
					continue;
				}
	
				/*
				** Set the WW name of this drive entry if it is not yet known.
				*/
				if (dte1.getWWName() == null)
				{
					dte1.setWWName(ww_name1);
				}
	
				/*
				** Find the drive worker for this incoming message
				*/
				MessageQueueWorker dw1 = (MessageQueueWorker) table.get(mapkey1);
	
				/*
				** If not worker exists for this drive, create one and start it
				** running.
				*/
				if (dw1 == null)
				{
					dw1 = new MessageQueueWorker(trans, params, this);
					table.put(mapkey1, dw1);
					/*
					** Start the new work running
					*/
					dw1.start();
				}
	
				/*
				** Obtain the lock on this drive's message queue, and append
				** our message to the end of the queue.
				*/
				LinkedList incomingQueue1 = dw1.getIncomingQueue();
				synchronized(incomingQueue1)
				{
					incomingQueue1.addLast(incomingMsgBody);
				}
				
				if (audit.isOn(strings[29], strings[43]))
				{
					AuditRecord rec = new AuditRecord (this, strings[35], new String(strings[15]), true);
					audit.record(rec);
				}				
	
			} /* end of while (run) */
		}
		
		catch (KeyManagerException km)
		{
			
			// release each worker here
			Enumeration en1 = table.elements();
			while(en1.hasMoreElements())
			{
				((MessageQueueWorker) en1.nextElement()).release();
			}
							
			try
			{			
				if (audit.isOn(strings[29], strings[20]))
				{
					AuditRecord rec = new AuditRecord (this, strings[35], new String(strings[42]), false);
					audit.record(rec);
				}
			}
			catch(KeyManagerException km1){}
	
			try
			{
				// close the socket
				trans.close();
			}
			catch(IOException ioe)
			{
				debug.exit(strings[1], className, strings[23], strings[45] + ioe.getMessage());
			}
	
			debug.exit(strings[1], className, strings[23], strings[27] + km.getMessage());
			return;
		}
	
		catch (IOException e)
		{
			// release each worker here
			Enumeration en1 = table.elements();
			while(en1.hasMoreElements())
			{
				((MessageQueueWorker) en1.nextElement()).release();
			}
	
			try
			{
				if (e instanceof SocketTimeoutException)
				{
					if (audit.isOn(strings[29], strings[20]))
					{
						AuditRecord rec = new AuditRecord (this, strings[34], new String(strings[24]), true);
						audit.record(rec);
					}
				}
				else
				{
					if (audit.isOn(strings[29], strings[20]))
					{
						AuditRecord rec = new AuditRecord (this, strings[34], new String(strings[42]), true);
						audit.record(rec);
					}
				}
			}
			catch(KeyManagerException km){}
	
			try
			{
				// shutdown the socket when an exception is thrown by trans
				trans.close();
			}
			catch(IOException ioe)
			{
				debug.trace(strings[1], className, strings[23], strings[45] + ioe.getMessage());
			}
			
			debug.exit(strings[1], className,strings[23], strings[30] + e.getMessage());
			return;
		}
		debug.exit(strings[1], className, strings[23]);
	}

	/**
	 ** Build and send a status response message for a request message.
	 **
	 ** @param msg         the original message which requested the status
	 ** @param statuscode  the first byte of the status value
	 ** @param statuscode2 the second byte of the status value
	 */
	void statusMessage(byte[] msg, byte statuscode, byte statuscode2)
	{
		debug.entry(strings[1], className, strings[8]);
		
		MessageParser mp = null;
		ParsedMessage pm = null;
		FieldLength fl = null;
		MessageTrailer mt = null;
		try
		{
			mp = new MessageParser(msg);
			pm = mp.parse();
			int i = mp.getBodyOffset();
	
			// if it is a query stream handle
			if (msg[i] == 0x21 & msg[i + 1] == 0x00)
			{
				i += 12;
			}
	
			// if it is a delete stream handle
			if (msg[i] == 0x21 & msg[i + 1] == (byte)0xFE)
			{
				i += 4;
			}
	
			// if it is a alias query stream handle
			if (msg[i] == 0x20 & msg[i + 1] == 0x20)
			{
				i += 32;
			}
	
			// skip the 12 bytes in front of the field length
			i += 12;
			fl = new FieldLength(msg, i);
			i += fl.getLength();
			mt = new MessageTrailer(msg, i);
		}
		catch(Exception e)
		{
			debug.trace(strings[1], className, strings[8], strings[7] + e.getMessage());
			debug.exit(strings[1], className, strings[8], strings[6]);
			return;
		}
	
		/*
		** Create a DKiResponse Message for returning to the sender
		** informing them of the status code indicating the problem.
		*/
		ResponseMessage sm = null;
		try
		{
			sm = new ResponseMessage(pm, fl, mt, (byte)0xFE, (byte)0x70, (byte)0x05, statuscode, statuscode2, crypto);
		}
		catch (KeyManagerException km)
		{
			debug.trace(strings[1], className, strings[8], strings[7] + km.getMessage());
			debug.exit(strings[1], className, strings[8], strings[6]);
			return;
		}
	
		/*
		**  Send Status Message to network client
		*/
		sendMsg(sm.toBytes());
		debug.exit(strings[1], className, strings[8]);
		return;
	}

	/**
	** Send an outgoing message to the transport layer.  This method will
	** lock against the transport object to prevent a message from one
	** thread from being intermingled with another's message.
	*/
	void sendMsg(byte[] message)
	{
		debug.entry(strings[1], className, strings[0]);
	
		MessageHeader header = new MessageHeader((byte)0x01, (short)0x01, (short)0);
	
		TransportMessage tm = new TransportMessage(header, message);
	
		synchronized(trans)
		{
			try
			{
				trans.send(tm);
			}
			catch (IOException e)
			{
				debug.exit(strings[1], className, strings[0], e.getMessage());
				return;
			}
		}
	
		debug.exit(strings[1], className, strings[0]);
	}

	
	public static String byteArrayToHexString( byte[] bytes ) 
	{	
		if (bytes == null) 
			return null;
		
		String letters = HEX;
	    char high_nibble;
	    char low_nibble;
	    
	    StringBuffer sb = new StringBuffer();
	    
	    for( int i=0; i<bytes.length; i++ ) 
	    {
	            int index = bytes[i] & 0xFF;
	            
	            // hex digit of the high order nibble
	            high_nibble = letters.charAt( ( index / BASE ));
	            
	            // hex digit of the low order nibble
	            low_nibble = letters.charAt( ( index % BASE ));
	            
	            // add in the new high order/low order nibble 
	            sb.append( high_nibble );
	            sb.append( low_nibble );
	    }
	    
	    return sb.toString();
	}
	
	
	/**
	 ** This method converts an integer value to a byte array of length
	 ** bytes.
	 **
	 ** @param dest_value  integer value to convert to a byte array.
	 ** @param length      length of the resulting value in bytes.
	 **
	 ** @exception KeyManagerException - Value does not fit into length bytes
	 **
	 ** @return   byte[] array representing the integer value.
	 */
	public static byte[] IntToByteArray (int dest_value, int length)
			throws KeyManagerException
	{
		byte result[] = new byte[length];
		String digits;
		int i, j;
		int high_nibble;
		int low_nibble;
	
		digits = Integer.toHexString(dest_value);
	
		if ( (digits.length()%2) == 1 ) // if we have an odd length string to start
			digits = "0" + digits; // then prepend a 0
	
		if ( (digits.length()/2) > length )
			throw new KeyManagerException(2, 0x63, strings[10]);
	
		i = (length - digits.length()/2);
		j = 0;
		while (j < digits.length())
		{
			high_nibble = Character.digit(digits.charAt(j), 16)<<4;
			low_nibble = Character.digit(digits.charAt(j + 1), 16);
	
			result[i++] = (byte)(high_nibble + low_nibble);
	
			j+=2;
		}
	
		return result;
	}


	/**
	 ** Convert an ASCII hex string into a byte array.
	 **
	 ** @param source  String to convert to a byte array
	 **
	 ** @return byte form of the ASCII string
	 */
	public static byte[] hexStringToByteArray(String source)
	{
		byte[] ret = null;
		if (source != null)
		{
			if (source.length()%2 != 0)
			{
				throw new IllegalArgumentException();
			}
			ret = new byte[source.length()/2];
			int j = 0;
			for (int i=0; i<source.length(); i += 2)
			{
				int temp = HEX.indexOf(source.charAt(i)) << 4
						 	| HEX.indexOf(source.charAt(i+1));
				ret[j++] = new Integer(temp).byteValue();
			}
		}
		else
			ret = new byte[0];
	
		return(ret);
	}


	public static byte[] convertAliasToDki(String alias)
			throws KeyManagerException
	{
		if (alias.length() <= 12)
		{
			return formatShortDKI(alias);
		}
	
		byte[] new_array = new byte[12];
		byte[] prefix = new byte[3];
	
		BigInteger bigInt;
		String tmpString = null;
		long longVal = 0;
		byte[] tmp = null;
	
		// convert prefix
		tmpString = alias.substring(0,3);
		try
		{
			prefix = tmpString.getBytes(strings[2]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	
		System.arraycopy(prefix, 0, new_array, 0, prefix.length);
	
		// get suffix equivalent
	
		// get the long value of the suffix
		try
		{
			bigInt = getDKIhighWaterMark(alias);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new KeyManagerException(e);
		}
	
		// cast into long for conversion to byte array
		try
		{
	
			longVal = bigInt.longValue();
	
			// convert the long value to byte array
			tmp = LongToByteArray(longVal, 9);
	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new KeyManagerException(e);
		}
	
		// copy the byte array into DKI
		System.arraycopy(tmp, 0, new_array, 3, tmp.length);
	
		// put in ByteArrayOutputStream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(new_array, 0, new_array.length);
	
		// return bytes
		return baos.toByteArray();
			
	}
	
	
	/*
	** This method formats a short string into a DKI.  The string will
	** be left padded with spaces to create a 12 byte value.
	**
	** @param source  The String object to format as a DKI.
	**
	** @throws KeyManagerException is thrown if the source is null
	*/
	public static byte[] formatShortDKI(String source) throws KeyManagerException
	{
		byte[] ret = new byte[0];
	
		if (source == null)
		{
			throw new KeyManagerException(strings[5]);
		}
	
		if (source.length() < 12)
		{
			StringBuffer temp = new StringBuffer();
	
			for (int i=0; i<12 - source.length(); i++)
			{
				temp.append(' ');
			}
	
			temp.append(source);
	
			try
			{
				ret = temp.toString().getBytes(strings[2]);
			}
			catch(Exception e)
			{
				ret = temp.toString().getBytes();
			}
		}
		else if (source.length() == 12)
		{
			try
			{
				ret = source.getBytes(strings[2]);
			}
			catch(Exception e)
			{
				ret = source.getBytes();
			}
		}
	
		return ret;
	}


	public static BigInteger getDKIhighWaterMark(String alias)
			throws KeyManagerException
	{
		BigInteger bi = null;
	
		String hexString = null;
	
		try
		{
			hexString = alias.substring(3, alias.length());
			
			bi = new BigInteger(hexString, 16);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new KeyManagerException(e);
		}
	
		return bi;
		
	}

	
	public static byte[] LongToByteArray (long dest_value, int length)
			throws Exception
	{
		byte result[] = new byte[length];
		String digits;
		int i, j;
		int high_nibble;
		int low_nibble;
	
		digits = Long.toHexString(dest_value);
	
		if ( (digits.length()%2) == 1 ) // if we have an odd length string to start
			digits = "0" + digits; // then prepend a 0
	
		if ( (digits.length()/2) > length )
			throw new Exception(strings[3]);
	
		i = (length - digits.length()/2);
		j = 0;
		
		while (j < digits.length())
		{
			high_nibble = Character.digit(digits.charAt(j), 16)<<4;
			j++;
			low_nibble = Character.digit(digits.charAt(j), 16);
	
			result[i++] = (byte)(high_nibble + low_nibble);
			j++;
		}
	
		return result;
		
	}
	
	
	public static String convertDkiToAlias(byte[] dki)
			throws KeyManagerException
	{
		
		// check that dki is 12 bytes
		if (dki.length != 12)
		{
			throw new KeyManagerException(strings[47] + dki.length);
		}
	
		boolean is_ascii = true;
	
		String ss = null;
		String strSuffix = null;
		String strPrefix = null;
		byte[] tmp = null;
			
		
		try
		{
			ss = new String(dki, strings[2]);
		}
		catch(Exception e)
		{
			ss = new String(dki);
		}
	
		// check for printable ascii chars
		for (int i=0; i<ss.length(); i++)
		{
			char ch = ss.charAt(i);
	
			if (ch<32 || ch>126)
			{
				is_ascii = false;
				break;
			}
	
		}
	
		if (is_ascii == false)
		{
			// break it up.  The prefix is the 1st three bytes
	 		strPrefix = ss.substring(0,3);
			tmp = new byte[dki.length-3];
	
			for (int k=0; k<tmp.length; k++)
			{
				tmp[k] = dki[k+3];
			}
	
			// convert byte aray to hex string
			strSuffix = byteArrayToHexString(tmp);
	
			return strPrefix + strSuffix;
		}
		
		// all characters are printable
		else
		{
			return ss.trim(); // This will strip off the blanks from both ends
		}
		
	}
	
	
	//-------------------------------------------------------------------------
	//
	// This method will verify that the dki name entered is a supported format
	//
	//-------------------------------------------------------------------------
	public static boolean validateDKiAlias(String name)
	{
		boolean valid = true;
		String dkiPrefix = "";
		String dkiSuffix = "";
	
		// capture this exception.  It will be when the substring method
		// chokes on a too short string
		try
		{
			if (name.length() > 12 && name.length() != 21)
			{
				valid = true;
				return valid;
				
			}
	
			if (name.length() <= 3)
			{
				dkiPrefix = name.substring(0, name.length());
				dkiSuffix = "";
			}
			else
			{
				dkiPrefix = name.substring(0, 3);
	
				// if the suffix is empty
				if (name.length() <= 4)
					dkiSuffix = "";
				else
					dkiSuffix = name.substring(3, name.length());
			}
	
			// an 18 character suffix must start with the expected two characters
			if (dkiSuffix.length() != 18 || dkiSuffix.substring(0,2).equals(strings[48]))
			{
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			valid = true;
	
		}
	
		return valid;
	}

	
	private static char[] xorChars(String source)
	{
		char[] c = source.toCharArray();
		int length;
		do
		{
			length = c.length;
			if (length >= 2)
				return c;
		}
		while (length == 0);
		c[0] = (char)(c[0] ^ 0x3c);
		return c;
	}
	
	
	private static String charsToString(char[] c)
	{
		
		 for(int i = 0, m = c.length; i < m; i++)
		  c[i] ^= (char)(i%5 == 0 ? 0x72 : i%5 == 1 ? 0x54 : i%5 == 2 ? 0x25 : i%5 == 3 ? 0x3c : 0x3c);
		 
		 return (new String(c)).intern();

		
	}
}
