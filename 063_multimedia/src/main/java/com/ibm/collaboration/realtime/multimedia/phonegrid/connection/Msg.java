package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

import java.io.UnsupportedEncodingException;

/**
 * Application messages are modeled on Sametime's IM class.
 * <p>
 * This class is used for IM message creation and processing.
 */
public class Msg 
{
	/** Request type */
	public static final int REQUEST = 0;

	/** Response type */
	public static final int RESPONSE = 1;

	/** Notification type */
	public static final int NOTIFICATION = 2;

	/** msg number */
	private int num;

	/** incoming data */
	private byte[] incoming;

	/** outgoing data */
	private byte[] outgoing;

	/** Message type */
	private int type = -1;

	/**
	 * Pairs a response with its request. Requests are numbered by the session in sendData.
	 */
	public int getNum() 
	{
		return num;
	}

	public void setNum(int num)
	{
		this.num = num;
	}

	public int getType() 
	{
		return type;
	}

	public void setType(int type) 
	{
		this.type = type;
	}

	/**
	 * The arrays are stored and returned as given, without copying.
	 */
	public byte[] getIncoming() 
	{
		return incoming;
	}

	public void setIncoming(byte[] incoming) 
	{
		this.incoming = incoming;
	}

	public byte[] getOutgoing() 
	{
		return outgoing;
	}

	public void setOutgoing(byte[] outgoing) 
	{
		this.outgoing = outgoing;
	}

	/** make message readable */
	public String toString()
	{
		/** Output message. */
		String res = null;

		// Type starts at -1, so a message whose type was never set prints as "N/A:".
		if (this.type==REQUEST) 
		{
			res = "Request:";
		} 
		else if (this.type==RESPONSE) 
		{
			res = "Response:";
		} 
		else if (this.type==NOTIFICATION) 
		{
			res = "Notification:";
		} 
		else 
		{
			res = "N/A:";
		}
		res += this.num;

		/** try to format as string */
		try
		{
			// Example: request 3 with only outgoing "BYE" gives "Request:3{}->{BYE}". With neither
			// payload set, it gives just "Request:3".
			if (this.incoming != null && this.outgoing != null) 
			{
				res += "{" + new String(this.incoming, "UTF8") + "}->{" + new String(this.outgoing, "UTF8") + "}";
			}
			else if (this.outgoing == null && this.incoming != null)
			{
				res += "{" + new String(this.incoming, "UTF8") + "}->{}";
			}
			else if (this.outgoing != null && this.incoming == null)
			{
				res += "{}->{" + new String(this.outgoing, "UTF8") + "}";
			}
		}
		catch (UnsupportedEncodingException e)
		{
		}
		
		return res;
	}
}
