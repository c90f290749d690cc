/*
 * Discovers the language pairs that a translation endpoint offers and translates text through
 * them. getServiceInformation reads the server's service list, opens one LTengine per pair into
 * langToEngine and caches the resulting ServiceInfo. getTranslation finds an engine by a key made
 * of the first two letters of each language code. setEndpoint drops the cache, so
 * getServiceInformation must run again before engines exist for the new endpoint.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

import com.ibm.lt.LTengine;
import com.ibm.lt.LTserver;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class ServiceInvokerWTS implements ServiceInvoker
{
	private ServiceInfo serviceMetaData = null;
	private Map providerPref = null; 
	private String endpoint = null;	
	private static final String DEFAULT_DOMAN = "general";
	private Map langToEngine = new Hashtable();
	
	/**
	 * Pairs an engine with a handle; entries built here keep the handle null, because each
	 * translation opens its own.
	 */
	class Tuple
	{
		public LTengine engine;
		public Object handle;
		
		public Tuple(LTengine e, Object h)
		{
			engine = e;
			handle = h;
		}
	}
	
	public ServiceInvokerWTS(String ep)
	{
		endpoint = ep;
	}

	public ServiceInvokerWTS()
	{
	}
		
	public ServiceInfo getServiceInformation( Map providerPref) throws Exception
	{
		this.providerPref = providerPref;
		// The result is built once and reused until setEndpoint resets it; a providerPref passed
		// on a later call is stored but not put into the cached result.
		if ( serviceMetaData == null)
		{
			// With no endpoint there is nothing to query, so null is returned and nothing is
			// cached.
			if ( endpoint == null || "".equals( endpoint)) return null;
			
			langToEngine.clear();
			String ltSvcString = "";
			ArrayList al = new ArrayList();
			
			try
			{				
				ltSvcString = LTserver.Information( endpoint, "services");				
				StringTokenizer tokens = new StringTokenizer( ltSvcString, " ");
				
				while ( tokens.hasMoreTokens())
				{
					String token = tokens.nextToken();
					if ( token.equals("none"))
					{
						continue;
					}
					// token holds a two-letter source code followed by a two-letter target code
					String source = WTSUtil.convWTStoCanonical( token.substring( 0, 2));
					String target = WTSUtil.convWTStoCanonical( token.substring( 2, 4));
					// Example: token "cnen" gives source "zh", target "en" and key "zhen"; "bpen"
					// gives "pt_BR" and key "pten", which matches getTranslation("pt_BR", "en",
					// ...).
					String engineName = source.substring( 0, 2) + target.substring( 0, 2);
					ServiceTypeBean stb = new ServiceTypeBean( source, target, "", DEFAULT_DOMAN);
					LTengine engine = LTengine.GetService( endpoint, token);
					langToEngine.put( engineName, new Tuple( engine, null)); 
					al.add( stb);
				}
			}
			catch (Throwable th)
			{
				// Any failure, including a token shorter than four characters, is rethrown
				// wrapped; the cache stays null, so the next call queries the server again.
				throw new Exception( th);
			}
			
			serviceMetaData = new ServiceInfoImpl( (ServiceTypeBean[]) al.toArray( new ServiceTypeBean[al.size()]), this.providerPref);
		}
		
		return serviceMetaData;
	}

	public String getTranslation(String from, String to, String input, String domain)
	{
		String result = "";
		// Null or empty input returns an empty string without contacting any engine.
		if ((input == null) || "".equals(input)) return result;
		
		String engName = from.substring(0,2) + to.substring(0,2);
		Tuple tuple = (Tuple) langToEngine.get(engName);
		if(tuple != null && tuple.engine != null)
		{
			try
			{
				// Each call opens its own plain-text handle, and the finally block ends it even
				// when translation throws.
				Object handle = tuple.engine.jltBeginTranslation("*format=text");
				try
				{
				
				result = tuple.engine.jltTranslate(handle, input);					
				}
				finally
				{
					tuple.engine.jltEndTranslation(handle);
				}
			}
			catch (RemoteException e1)
			{
			}
		}
		
		// A pair with no engine, or a remote failure, yields an empty string.
		return result.trim();
	}

	public void setEndpoint(String ep)
	{
		endpoint = ep;
		serviceMetaData = null;
	}

	
	public static void main( String[]args) throws Throwable
	{
		ServiceInvokerWTS ep = new ServiceInvokerWTS();
		
		ep.setEndpoint( "translation-host.example");
		ep.getServiceInformation( null);
	}
}
