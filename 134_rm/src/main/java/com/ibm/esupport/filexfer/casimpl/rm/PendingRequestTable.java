/*
 * Tracks requests awaiting responses, keyed by request ID, and hands each incoming response to its
 * request. Once clearTable runs, every pending request gets an error response, and requests added
 * later are answered at once with that error.
 */
package com.ibm.esupport.filexfer.casimpl.rm;

import com.ibm.esupport.filexfer.casimpl.RemoteException;
import com.ibm.esupport.filexfer.casimpl.Request;
import com.ibm.esupport.filexfer.casimpl.Response;

import java.util.Enumeration;
import java.util.Hashtable;

public class PendingRequestTable
{
	private Hashtable table = new Hashtable();
		
	/**
	 * Error given to requests added after clearTable; set only there.
	 */
	private Object responseException;

	
	protected synchronized void addRequest( Request req)
	{
		// Requests that expect no response are never stored.
		if( req.isExpectingResponse() )
		{
			if( table != null)
				table.put(req.getID(), req);
			else
				req.setResponse( new Response(req.getID(), responseException));
		}
	}
	
	private synchronized Request getRequest(String id)
	{
		Request req = null;
		
		if( table != null)
			req = (Request)table.get(id);
		
		return req;
	}
	
	protected synchronized void setResponse(Response resp)
	{
		Request req = null;
		
		if( table != null)
			req = getRequest(resp.getID() );
		
		if( req != null)
		{
		
			req.setResponse(resp );
		
			// A request stays in the table while it still expects responses, so it can receive
			// several before removal.
			if( !req.isExpectingResponse())
				table.remove(resp.getID());
			
		}
	}
	
	protected synchronized int totalPendingRequests()
	{
		int cnt = 0;
		
		if( table != null)
			cnt = table.size();
		
		return cnt;
	}
	
	/**
	 * For example, with a maximum of 10 this turns true once 10 requests are pending.
	 */
	protected boolean pendingRequestMaxReached()
	{
		 if( totalPendingRequests() >= SvcProps.getInstance().getMaxPendingRequests() )
			 return true;
		 else
			 return false;
	}
	
	protected synchronized void clearTable( RemoteException re)
	{
		Hashtable ht = table;
		
		table = null;	//Later requests are answered at once with responseException.
		
		if( re == null) //No null values.  Make an exception.
			re = new RemoteException("OperationInterupted");
		
		responseException = re;
		
		Enumeration enm = ht.keys();
		
		while( enm.hasMoreElements())
		{
			Request req = (Request) ht.get( (String)enm.nextElement() );
			req.setResponse( new Response(req.getID(), re) );
		}
	}					
	
	
}
