/*
 * Implements a file transfer service that talks to remote CAS endpoints. Each operation builds a
 * request object, places it on RequestQueue and blocks until the request yields a result or a
 * RemoteException. Each remote failure arrives as a type string that the operation maps onto the
 * matching filexfer exception. An interrupted wait queues a RequestCancel for the same request and
 * surfaces as a TimeoutException. A port of 0 is resolved by getPort, either from a configured
 * direct port or from a statically cached CAS agent list, and file system info requests pick their
 * format from a server protocol version probed once per host and cached in serverProperties.
 */
package com.ibm.esupport.filexfer.casimpl.rm;

import com.ibm.esupport.filexfer.AccessDeniedException;
import com.ibm.esupport.filexfer.AuthenticatonException;
import com.ibm.esupport.filexfer.AuthorizationException;
import com.ibm.esupport.filexfer.FileNotFoundException;
import com.ibm.esupport.filexfer.HostNotAvailableException;
import com.ibm.esupport.filexfer.NotSupportedException;
import com.ibm.esupport.filexfer.OperationInterruptedException;
import com.ibm.esupport.filexfer.TimeoutException;
import com.ibm.esupport.filexfer.casimpl.RemoteException;
import com.ibm.esupport.filexfer.casimpl.RemoteFileInfo;
import com.ibm.esupport.filexfer.casimpl.RequestBrowse;
import com.ibm.esupport.filexfer.casimpl.RequestCancel;
import com.ibm.esupport.filexfer.casimpl.RequestExchangeProps;
import com.ibm.esupport.filexfer.casimpl.RequestFSInfo;
import com.ibm.esupport.filexfer.casimpl.RequestFSInfoV4010;
import com.ibm.esupport.filexfer.casimpl.RequestFileDelete;
import com.ibm.esupport.filexfer.provider.IRemoteFileInfo;
import com.ibm.esupport.filexfer.provider.ITransfer;
import com.ibm.esupport.filexfer.provider.ITransferServiceV2;
import com.ibm.esupport.internal.filexfer.casimpl.rm.nls.Messages;
import com.ibm.esupport.resourcemanager.agentquery.AgentQuery;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.resourcemanager.exceptions.ISAQueryAgentException;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;

public class CASTransferServiceImpl implements ITransferServiceV2 
{
	/**
	 * Class name passed to the logger as the source class in logp calls.
	 */
	private static String sourceClass = CASTransferServiceImpl.class.getName();

	//Capability bits; the agent-list bit (512) is only set outside direct mode.
	private int supportedCapabilities = 0x5f0 |
	(SvcProps.getInstance().directModeEnabled() ? 0x0 : 512);

	/**
	 * Cached CAS agents shared by all instances; filled by the first getPort call that needs an
	 * agent lookup and reused afterwards.
	 */
	private static AgentBean[] agents = null;
	
	/**
	 * Per-host server properties keyed by InetAddress, holding protocolVersion once
	 * getServerProtocolVersion has probed the host; shared by all instances.
	 */
	private static Hashtable serverProperties = new Hashtable();

	public CASTransferServiceImpl()
	{
	}

	/**
	 * Lists a remote path by queueing a RequestBrowse and waiting for its single RemoteFileInfo;
	 * the result is a zero- or one-element array.
	 */
	public com.ibm.esupport.filexfer.provider.IRemoteFileInfo[] browseFileSystem(
			java.lang.String path, 
			java.net.InetAddress host, 
			int port, 
			int flags, 
			java.lang.String username, 
			char[] password) 
	throws com.ibm.esupport.filexfer.NotSupportedException, 
	com.ibm.esupport.filexfer.TimeoutException, 
	com.ibm.esupport.filexfer.FileNotFoundException, 
	com.ibm.esupport.filexfer.AccessDeniedException, 
	com.ibm.esupport.filexfer.HostNotAvailableException, 
	com.ibm.esupport.filexfer.OperationInterruptedException
	{

		// The port is resolved before the request is built, so a port of 0 can already fail here
		// with HostNotAvailableException.
		RequestBrowse rb = new RequestBrowse(host, getPort(host,port), path, flags, username, password);

		// Starts empty so a null reply yields an empty array rather than null.
		IRemoteFileInfo[] irfi = new RemoteFileInfoProxy[0];

		RequestQueue.queueRequest( rb );

		try
		{
			// Blocks until the queued request is answered or the wait is interrupted.
			RemoteFileInfo rfi = rb.getRemoteFileInfo();
			if( rfi != null)
			{
				irfi = new RemoteFileInfoProxy[1];
				irfi[0] = new RemoteFileInfoProxy(rfi);
			}
		}
		catch(RemoteException re)
		{
			// The remote type string picks the local exception; any string not listed, including a
			// null type, becomes OperationInterruptedException.
			if( "TimeoutException".equals(re.getExceptionType()))
			{
				throw new TimeoutException(re);
			}
			else if("FileNotFound".equals(re.getExceptionType()))
			{
				throw new FileNotFoundException(re);
			}
			else if("AuthnFailed".equals(re.getExceptionType()))
			{
				throw new AuthenticatonException(re);
			}
			else if("AuthzFailed".equals(re.getExceptionType()))
			{
				throw new AuthorizationException(re);
			}
			else if("AccessDenied".equals(re.getExceptionType()))
			{
				throw new AccessDeniedException(re);
			}
			else if("HostNotAvailable".equals(re.getExceptionType()))
			{
				throw new HostNotAvailableException(re);
			}
			else
			{
				throw new OperationInterruptedException(re);
			}
		}
		catch (InterruptedException ie)
		{
			// The request may still be live remotely, so a cancel for it is queued before the
			// interrupt is reported as a timeout.
			RequestQueue.queueRequest(new RequestCancel(rb));
			throw new TimeoutException(ie);
		}

		return irfi;

	}


	/**
	 * Always throws NotSupportedException; file comparison is not offered.
	 */
	public boolean compareFiles(java.lang.String file1, java.lang.String file2, java.net.InetAddress host, int port, java.lang.String username, char[] password) throws com.ibm.esupport.filexfer.NotSupportedException, com.ibm.esupport.filexfer.TimeoutException, com.ibm.esupport.filexfer.FileNotFoundException, com.ibm.esupport.filexfer.AccessDeniedException, com.ibm.esupport.filexfer.HostNotAvailableException, com.ibm.esupport.filexfer.OperationInterruptedException {
		throw new NotSupportedException();
	}

	/**
	 * Deletes all given files with one RequestFileDelete and returns true whenever the wait ends
	 * without an error, since every failure throws.
	 */
	public boolean deleteRemoteFiles(java.lang.String[] files, java.net.InetAddress host, int port, java.lang.String username, char[] password) 
	throws com.ibm.esupport.filexfer.NotSupportedException, 
	com.ibm.esupport.filexfer.TimeoutException, 
	com.ibm.esupport.filexfer.FileNotFoundException, 
	com.ibm.esupport.filexfer.AccessDeniedException, 
	com.ibm.esupport.filexfer.HostNotAvailableException, 
	com.ibm.esupport.filexfer.OperationInterruptedException 
	{
		RequestFileDelete rfd = new RequestFileDelete( host, getPort(host,port), files, username, password);
		RequestQueue.queueRequest(rfd);
		try 
		{
			// The reply content is ignored; only a thrown exception signals failure.
			rfd.getResponse(true);
		}
		catch (InterruptedException ie) 
		{
			RequestQueue.queueRequest(new RequestCancel(rfd));
			throw new TimeoutException(ie);
		}
		catch (RemoteException re)
		{
			// Same type-string mapping as browseFileSystem.
			if("TimeoutException".equals(re.getExceptionType()))
			{
				throw new TimeoutException(re);
			}
			else if("FileNotFound".equals(re.getExceptionType()))
			{
				throw new FileNotFoundException(re);
			}
			else if("AuthnFailed".equals(re.getExceptionType()))
			{
				throw new AuthenticatonException(re);
			}
			else if("AuthzFailed".equals(re.getExceptionType()))
			{
				throw new AuthorizationException(re);
			}
			else if("AccessDenied".equals(re.getExceptionType()))
			{
				throw new AccessDeniedException(re);
			}
			else if("HostNotAvailable".equals(re.getExceptionType()))
			{
				throw new HostNotAvailableException(re);
			}
			else
			{
				throw new OperationInterruptedException(re);
			}
		}
		return true;

	}

	public java.lang.String getDescription()
	{

		return Messages.getString("MSG_TransferServiceDescription");
	}



	/**
	 * Download path: the remote names are the sources and overwrite is passed as false.
	 */
	public ITransfer[] getFiles(String[] remoteFiles,
			String[] localFiles,
			InetAddress host,
			int port,
			String username,
			char[] password,
			Properties props)
	{
		return getTransfers(remoteFiles, localFiles, host, port, username, password,
				false, props, true);

	}

	

	public java.lang.String getName()
	{
		// The service name is read from SvcProps configuration.
		return SvcProps.getInstance().getProperty("CASTransferServiceName");

	}


	/**
	 * Always throws NotSupportedException; the overload taking a port and credentials does the
	 * work.
	 */
	public java.util.Properties getRemoteFSInfo(java.net.InetAddress host, int flags) 
	throws com.ibm.esupport.filexfer.NotSupportedException, 
	com.ibm.esupport.filexfer.TimeoutException, 
	com.ibm.esupport.filexfer.FileNotFoundException, 
	com.ibm.esupport.filexfer.AccessDeniedException, 
	com.ibm.esupport.filexfer.HostNotAvailableException, 
	com.ibm.esupport.filexfer.OperationInterruptedException {
		throw new NotSupportedException();
	}


	/**
	 * Fetches file system properties with the older RequestFSInfo, which carries no credentials. A
	 * remote NotSupportedException type is rethrown as NotSupportedException, which
	 * getServerProtocolVersion uses as its signal to try a property exchange instead.
	 */
	private Properties getRemoteFSInfoV4000(java.net.InetAddress host, int port) 
	throws com.ibm.esupport.filexfer.NotSupportedException, 
	com.ibm.esupport.filexfer.TimeoutException, 
	com.ibm.esupport.filexfer.FileNotFoundException, 
	com.ibm.esupport.filexfer.AccessDeniedException, 
	com.ibm.esupport.filexfer.HostNotAvailableException, 
	com.ibm.esupport.filexfer.OperationInterruptedException 
	{

		Properties p =  null;

		RequestFSInfo rfsi = new RequestFSInfo( host, getPort(host,port));
		RequestQueue.queueRequest(rfsi);
		try 
		{
			p = rfsi.getProperties();
		}
		catch( RemoteException re)
		{
			if("TimeoutException".equals(re.getExceptionType()))
			{
				throw new TimeoutException(re);
			}
			else if("FileNotFound".equals(re.getExceptionType()))
			{
				throw new FileNotFoundException(re);
			}
			else if("NotSupportedException".equals(re.getExceptionType()))
			{
				throw new NotSupportedException(re);
			}
			else if("AuthnFailed".equals(re.getExceptionType()))
			{
				throw new AuthenticatonException(re);
			}
			else if("AuthzFailed".equals(re.getExceptionType()))
			{
				throw new AuthorizationException(re);
			}
			else if("AccessDenied".equals(re.getExceptionType()))
			{
				throw new AccessDeniedException(re);
			}
			else if("HostNotAvailable".equals(re.getExceptionType()))
			{
				throw new HostNotAvailableException(re);
			}
			else
			{
				throw new OperationInterruptedException(re);
			}

		} 
		catch (InterruptedException ie) 
		{
			RequestQueue.queueRequest(new RequestCancel(rfsi));
			throw new TimeoutException(ie);
		}

		return p;
	}



	/**
	 * Returns file system properties using the request format that matches the server protocol
	 * version.
	 */
	public java.util.Properties getRemoteFSInfo(java.net.InetAddress host, int port, String username, char[] password) throws HostNotAvailableException, OperationInterruptedException, TimeoutException, NotSupportedException
	{
		Properties p =  null;

		// Versions below 4010, including 4000 and an unreported 0, use the credential-less
		// request, while 4010 or higher sends RequestFSInfoV4010 with username and password. On a
		// host's first call the version probe itself sends a RequestFSInfo, so an older server
		// receives two such requests.
		if( getServerProtocolVersion( host, port, username, password) < 4010)
		{
			p =  getRemoteFSInfoV4000(host, port);
		}
		else
		{
			RequestFSInfoV4010 rfsi = new RequestFSInfoV4010( host, getPort(host,port), username, password);
			RequestQueue.queueRequest(rfsi);
			try 
			{
				p = rfsi.getProperties();
			}
			catch( RemoteException re)
			{
				if("TimeoutException".equals(re.getExceptionType()))
				{
					throw new TimeoutException(re);
				}
				else if("FileNotFound".equals(re.getExceptionType()))
				{
					throw new FileNotFoundException(re);
				}
				else if("AuthnFailed".equals(re.getExceptionType()))
				{
					throw new AuthenticatonException(re);
				}
				else if("AuthzFailed".equals(re.getExceptionType()))
				{
					throw new AuthorizationException(re);
				}
				else if("AccessDenied".equals(re.getExceptionType()))
				{
					throw new AccessDeniedException(re);
				}
				else if("HostNotAvailable".equals(re.getExceptionType()))
				{
					throw new HostNotAvailableException(re);
				}
				else
				{
					throw new OperationInterruptedException(re);
				}

			} 
			catch (InterruptedException ie) 
			{
				RequestQueue.queueRequest(new RequestCancel(rfsi));
				throw new TimeoutException(ie);
			}

		}

		return p;
	}




	/**
	 * Empty: all state is static and built lazily by getPort and getServerProtocolVersion.
	 */
	public void init()
	{


	}

	/**
	 * Upload path: local names go in getTransfers' first array, so there remoteFiles holds the
	 * local sources and localFiles the remote targets.
	 */
	public ITransfer[] putFiles(String[] localFiles,
			String[] remoteFiles,
			java.net.InetAddress host,
			int port,
			String username,
			char[] password,
			boolean overwrite,
			Properties props)
	{
		return getTransfers(localFiles, remoteFiles, host, port,
				username, password, overwrite, props, false);

	}


	/**
	 * True only when every bit of property is in the supported mask. For example 0x10 passes,
	 * while 0x200 (512) fails in direct mode because that bit is left out; a property of 0 always
	 * passes.
	 */
	public boolean supportsCapabilities(int property) 
	{
		if( property == (property & supportedCapabilities) )
			return true;
		else
			return false;

	}

	/**
	 * Builds one CASTransferImpl per name pair, all sharing a port resolved once for the whole
	 * batch.
	 */
	public ITransfer[] getTransfers(String[] remoteFiles,
			String[] localFiles,
			InetAddress host,
			int port,
			String username,
			char[] password,
			boolean overwrite,
			Properties props, boolean isDownload)
	{

		// Names are paired by index, so the arrays must be the same length.
		if (remoteFiles.length != localFiles.length)
		{
			throw new RuntimeException("The number of source file names is "
					+ "different than the number of target file names.");
		}

		ITransfer[] trfrs = new ITransfer[remoteFiles.length];

		int localPort = port;
		// A failed agent lookup is not fatal here: the caller's port, possibly 0, is passed on to
		// each transfer.
		try
		{
			localPort = getPort(host, port);
		}
		catch(HostNotAvailableException e)
		{
			//Keep the given port.
		}

		for (int index = 0; index < trfrs.length; index++)
		{
			trfrs[index] = new CASTransferImpl(remoteFiles[index],
					localFiles[index], host, localPort, username, password,
					props, isDownload, overwrite);
		}

		return trfrs;
	}

	/**
	 * Resolves a port of 0 to a concrete one; any other value is returned unchanged.
	 */
	protected static int getPort(InetAddress host, int prt ) throws HostNotAvailableException
	{
		int port = prt;
		int agentPort = 0;

		if( port == 0 )
		{
			if( SvcProps.getInstance().directModeEnabled() )
			{
				// In direct mode the directPort property is used for every host; parseInt throws
				// NumberFormatException if it is missing or not numeric.
				port = Integer.parseInt(SvcProps.getInstance().getProperty("directPort"));
			}
			else
			{
				// CASPort never returns 0, so the agent query below runs only while agents is
				// still null. Once the list is cached, a host missing from it gets the default
				// port instead of a fresh query.
				if ( agents != null ) 
					agentPort = CASPort( agents, host);

				if ( agentPort == 0 ) 
				{
					try {
						// If the query fails, agents keeps its old value and the error is logged
						// and rethrown as HostNotAvailableException.
						agents =  getAgentList();
					} catch( ISAQueryAgentException isa ) {
						Log.logger.logp(Level.WARNING, sourceClass, "getPort", Messages.getString("MSG_DefaultPortError"),host);
						Log.logger.logp(Level.WARNING, sourceClass, "getPort", Messages.getString("MSG_ExceptionIs"),isa);
						throw new HostNotAvailableException(isa);
					}

					agentPort = CASPort( agents, host);
				}

				port = agentPort;  
			}
		}

		return port;
	}

	/**
	 * Queries the resource manager for every agent of type CAS and returns them as an array.
	 */
	private static AgentBean[] getAgentList() throws ISAQueryAgentException
	{
		return (new AgentQuery().listAllAgentsByType("CAS")).toArray(new AgentBean[0]);
	}

	/**
	 * Returns the contact port of the first agent whose address resolves equal to host, or 9510
	 * when none matches. For example, an agent at the host's address with contact port 9600 yields
	 * 9600, and a contact port of 0 also falls back to 9510.
	 */
	private static int CASPort(AgentBean[] agentList, InetAddress host)
	{
		int returnCode = 0;
		if (agentList != null)
		{
			for (int i = 0; i < agentList.length; i++)
			{
				try 
				{
					// Agent addresses are resolved one by one; a failure on one agent is logged at
					// FINER and the scan moves on to the next.
					InetAddress agentHost = InetAddress.getByName(agentList[i].getIpAdddress());
					if (agentHost.equals(host)) 
					{
						returnCode = agentList[i].getContactPort();
						break;
					}
				} 
				catch (Exception e) 
				{
					Log.logger.logp(Level.FINER, sourceClass, "CASPort", "Exception processing agent {0}.  Exception is {1} {2}", new Object[] {agentList[i].getAgentDescription(),e.getClass().getName(),e.getMessage()});
				}
			}
		}

		if (returnCode == 0) 
		{
			returnCode = 9510;
		}

		return returnCode;
	}

	public String[][] requiresProperties() 
	{
		return null;
	}

	public String[][] optionalProperties() 
	{
		return null;
	}

	/**
	 * The connection counts as verified when a file system info request completes without
	 * throwing; the returned properties are discarded.
	 */
	public void verifyConnection(InetAddress address, int port, String user, char[] password) throws AccessDeniedException, AuthenticatonException, AuthorizationException, HostNotAvailableException, NotSupportedException, OperationInterruptedException, TimeoutException 
	{
		getRemoteFSInfo(address, port, user, password);
	}
	
	/**
	 * Returns the protocol version cached for host, probing it on first use. A successful
	 * RequestFSInfo marks the server as 4000, while a NotSupportedException leads to a
	 * RequestExchangeProps whose properties are stored.
	 */
	protected int getServerProtocolVersion( InetAddress host, int port, String username, char[] password) throws TimeoutException, AccessDeniedException, HostNotAvailableException, OperationInterruptedException {
		Properties sp = (Properties)serverProperties.get(host);

		// A missing entry and a missing protocolVersion both count as 0, meaning the host has not
		// been probed yet.
		int serverVersion = ( sp == null ? 0 :  Integer.parseInt(sp.getProperty("protocolVersion", "0")));

		if (serverVersion == 0) {  //no request to exchange props had been performed yet
			try { 
				getRemoteFSInfoV4000(host, port);
				// Only the version number is cached on this path; the file system info result
				// itself is not kept.
				serverVersion = 4000;
				sp = new Properties();
				sp.setProperty("protocolVersion", Integer.toString( serverVersion ));

				serverProperties.put(host, sp);

			} catch (NotSupportedException ne) {
				RequestExchangeProps rep = new RequestExchangeProps(host, getPort(host,port), username, password);

				RequestQueue.queueRequest(rep);

				try {
					Properties p = rep.getServerProperties();

					String version = p.getProperty("protocolVersion");

					// An absent or empty version leaves serverVersion at 0, yet the properties are
					// still cached for the host.
					if (version != null && !version.equals("")) {
						serverVersion = Integer.parseInt(version);
					}

					// All exchanged properties are cached, not just the version.
					serverProperties.put(host, p);

				} catch (InterruptedException ie) {
					RequestQueue.queueRequest(new RequestCancel(rep));
					throw new TimeoutException(ie);

				} catch (RemoteException re) {
					if ("TimeoutException".equals(re.getExceptionType())) {                           
						throw new TimeoutException(re);
					} else if ("AuthnFailed".equals(re.getExceptionType())) {
						throw new AuthenticatonException(re);
					} else if ("AuthzFailed".equals(re.getExceptionType())) {
						throw new AuthorizationException(re);
					} else if ("AccessDenied".equals(re.getExceptionType())) {
						throw new AccessDeniedException(re);
					} else if ("HostNotAvailable".equals(re.getExceptionType())) {
						throw new HostNotAvailableException(re);
					} else {
						throw new OperationInterruptedException(re);
					}
				}
			}
		}
		return serverVersion;
	}

}
