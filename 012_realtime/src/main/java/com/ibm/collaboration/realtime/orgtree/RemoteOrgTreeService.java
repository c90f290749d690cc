/*
 * Answers org tree queries for the root node, the children of a node, the path to a contact and
 * the service version, always asynchronously. Each public query method schedules a background
 * Eclipse job. Unless told to bypass the cache, the job first asks the cache provider and, on a
 * hit, notifies listeners straight away. Otherwise it opens a Sametime channel, sends a numbered
 * request once the channel opens, and turns the numbered reply into an OrgTreeServiceEvent for
 * listeners, caching successful results when a cache provider exists. Failures such as a missing
 * channel service, an error reply, a close before any reply or a parse exception are logged and
 * sent to listeners as a failure event with a reason string.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.directory.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.ChannelService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

/**
 * Keeps no per-query state of its own: each query builds a fresh job with its own channel and
 * response flag, so overlapping queries do not interfere. The community and cacheProvider the jobs
 * use are inherited.
 */
public class RemoteOrgTreeService extends BaseOrgTreeService 
{
	private static final Logger logger = Logger.getLogger(RemoteOrgTreeService.class.getName());
	/**
	 * Public, mutable and shared by all jobs; it separates a log message from the reason or XML
	 * appended after it, and is read once from the system property when the class loads.
	 */
	public static String lineSeparator = System.getProperty("line.separator");

	/**
	 * The jobs later read the community for the local user id and the protocol session, and treat
	 * a null cache provider as caching switched off.
	 */
	public RemoteOrgTreeService(CommunityInternal community, OrgTreeCacheProvider cache)
	{
		super(community, cache);		
	}

	public void queryRoot(boolean bypassCache)
	{
		super.checkListeners();
		// Returns at once. The root node, or a failure, reaches listeners later as an event from
		// the job. With bypassCache true the cache lookup is skipped, but a successful reply is
		// still written to the cache.
		new QueryRootNodeJob(bypassCache).schedule();
	}

	public void queryChildren(String parentNodeId, boolean bypassCache)
	{
		super.checkListeners();
		// The parent id is sent to the service as the request text and is echoed in both the
		// success and the failure events, so listeners can match each reply to its request.
		new QueryChildrenJob(parentNodeId, bypassCache).schedule();
	}

	public void queryPathByContactId(String contactId, boolean bypassCache)
	{
		super.checkListeners();
		// The contact id is sent as the request text and copied into the success or failure event.
		new QueryPathByContactIdJob(contactId, bypassCache).schedule();
	}
	
	
	public void queryOrgTreeServiceVersion()
	{
		super.checkListeners();
		// Always reaches the remote service, because the version job passes bypassCache true and
		// has no cache lookup.
		new QueryOrgTreeSvcVersionJob().schedule();
	}

		
	/**
	 * Base class for query jobs.  Sets up the channel listener, etc.
	 */
	private abstract class RemoteOrgTreeServiceJob extends Job implements ChannelListener
	{		
		/**
		 * Assigned in run before the listener is added, so it is already set when any channel
		 * callback runs; subclasses send their request on it from handleChannelOpened.
		 */
		protected Channel channel;
		/**
		 * Set by the first reply of any type, including an error reply, so a later channelClosed
		 * counts as a normal close rather than a second failure.
		 */
		private boolean responseReceived = false;
		/**
		 * Built lazily by getEmptyData and held per job instance, so each job encodes it at most
		 * once.
		 */
		private byte[] EMPTY_DATA = null;
		boolean bypassCache = false;

		private RemoteOrgTreeServiceJob(String name, boolean bypassCache)
		{
			super(name);
			// System jobs do not appear in the usual Eclipse progress views.
			setSystem(true);
			this.bypassCache = bypassCache;
		}
		
		/**
		 * Uses cached results when allowed; otherwise opens a channel to the remote
		 * service. If no channel service is available, the failure is reported.
		 */
		public IStatus run(IProgressMonitor monitor) 
		{
			// run finishes as soon as the channel open is requested and returns OK even if the
			// query later fails; the outcome reaches listeners only through handleQueryFailure or
			// the channel callbacks.
			boolean queryResultsFromCache = false;
			if(!bypassCache)
				queryResultsFromCache = handleQueryFromCache();
			
			if (queryResultsFromCache)
			{
				if (logger.isLoggable(Level.FINE))
					logger.fine(NLS.bind("RemoteOrgTreeServiceJob [{0}] used cached results.", getName()));
			}
			else
			{
				if (logger.isLoggable(Level.FINE))
					logger.fine(NLS.bind("RemoteOrgTreeServiceJob [{0}] issuing remote query ", getName()));
				ChannelService service = getChannelService();

				if (service != null) 
				{
					// Open the channel and issue the request
					channel = service.createChannel(
							0x80000059, 0x0,
							0x0, getEncLevel(),
							null, null);
					// The listener is added before open so the open result, the reply and the
					// close all reach this job.
					channel.addChannelListener(this);
					channel.open();
				}
				else 
				{
					// Without a channel service no request is sent, and this failure event is the
					// only outcome of the job.
					handleQueryFailure(LogMessages.warn_remoteOrgTreeQueryFailedNoChannelService);
				}
			}
			return Status.OK_STATUS;
		}
		
		/* (non-Javadoc)
		 * @see com.lotus.sametime.community.ChannelListener#channelOpened(com.lotus.sametime.community.ChannelEvent)
		 */
		public void channelOpened(ChannelEvent event) 
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine("Successfully opened channel to the remote org tree service");
			
			try 
			{
				// The subclass sends its request here. An IOException while encoding it is only
				// logged below, so no failure event comes from this path.
				handleChannelOpened(event);
			}
			catch (IOException e) 
			{
				logger.log(Level.WARNING, LogMessages.warn_failurePreparingClientOrgTreeQueryMsg, e);
			}
		}

		/* (non-Javadoc)
		 * @see com.lotus.sametime.community.ChannelListener#channelOpenFailed(com.lotus.sametime.community.ChannelEvent)
		 */
		public void channelOpenFailed(ChannelEvent event) 
		{
			// The reason is the hex code followed by the library's message text; for example, a
			// reason code of 255 gives "ff - " and then that text.
			String reason = Integer.toHexString(event.getReason()) + " - " + STError.getMessageString(event.getReason());
			handleQueryFailure(NLS.bind(LogMessages.err_failedToOpenOrgTreeServiceChannel,"channelOpenFailed", reason));
		}

		/* (non-Javadoc)
		 * @see com.lotus.sametime.community.ChannelListener#channelClosed(com.lotus.sametime.community.ChannelEvent)
		 */
		public void channelClosed(ChannelEvent event) 
		{
			// Only a close before any reply counts as a failure. It uses the same message key as
			// an open failure, with "channelClosed" bound as the source.
			if (!responseReceived)
			{
				String reason = Integer.toHexString(event.getReason()) + " - " + STError.getMessageString(event.getReason());
				handleQueryFailure(NLS.bind(LogMessages.err_failedToOpenOrgTreeServiceChannel, "channelClosed", reason));
			}
			else if (logger.isLoggable(Level.FINE))
				logger.fine("Channel to remote org tree service was closed");
		}

		/* (non-Javadoc)
		 * @see com.lotus.sametime.community.ChannelListener#channelMsgReceived(com.lotus.sametime.community.ChannelEvent)
		 */
		public void channelMsgReceived(ChannelEvent event) 
		{
			responseReceived = true;
			
			if (logger.isLoggable(Level.FINE))
			{
				String messageType = OrgTreeServerApp.getMessageTypeString(event.getMessageType());
				logger.fine(NLS.bind("Channel message [{0}] received from remote org tree service", messageType));
			}
			
			// Type -1 carries the service's error text, which becomes the failure reason; if
			// reading it throws, the reason stays "unknown". Every other type goes to the
			// subclass, which ignores all but its own reply type.
			if (-1 == event.getMessageType())
			{
				String reason = "unknown";
				try
				{
					reason = getMessageContent(event);
				}
				catch(IOException e)
				{
					logger.log(Level.WARNING, LogMessages.err_unexpectedErrorReadingOrgTreeSvcMsg, e);
				}
				handleQueryFailure(reason);
			}
			else
			{
				handleChannelMsgReceived(event);
			}
		}
		
		/**
		 * @return The Sametime ChannelService, if available.
		 */
		private ChannelService getChannelService()
		{
			ChannelService channelService = null;
			STSession session = getSTSession();
			// A null session leaves the result null, and run then reports the no-channel-service
			// failure.
			if (session != null)
				channelService = (ChannelService)session.getCompApi("com.lotus.sametime.community.STBase");
			else if (logger.isLoggable(Level.FINE))
				logger.fine("Could not get channel service because STSession is null");
			return channelService;
		}

		private STSession getSTSession()
		{
			STSession session = null;
			Object protocolSession = community.getRtcSession().getProtocolSession();
			// Only a protocol session that is an STSession is used; a session of any other type
			// yields null.
			if (protocolSession instanceof STSession)
				session = (STSession)protocolSession;
			return session;
		}
		
		protected byte[] getEmptyData() throws IOException
		{
			// The empty NDR UTF string is encoded on the first call, and later empty-body requests
			// from the same job reuse those bytes.
			if (EMPTY_DATA == null)
			{
				NdrOutputStream stream = new NdrOutputStream();
				stream.writeUTF("");
				EMPTY_DATA = stream.toByteArray();
			}
			return EMPTY_DATA;
		}
		
		protected byte[] getRequestData(String requestString) throws IOException
		{
			NdrOutputStream stream = new NdrOutputStream();
			// The request body is the single NDR UTF string passed in, such as a node id or a
			// contact id.
			stream.writeUTF(requestString);
			return stream.toByteArray();
		}
		
		protected String getMessageContent(ChannelEvent event) throws IOException
		{
			String msgContent = null;
			NdrInputStream nStream = new NdrInputStream(event.getData());
			// 0x10001 is 65537 bytes. Payloads up to that size are read with readUTF; larger ones
			// are read as raw bytes and decoded by new String with the platform default charset.
			if(event.getData().length <= 0x10001)
			{
				// message is normal-sized
				msgContent = nStream.readUTF();
			}
			else
			{
				// message is longer than NDR limit, read in using readBytes instead
				byte[] dataBytes = nStream.readBytes();
				msgContent = new String(dataBytes);
			}
			return msgContent;
		}
		
		protected OrgNode parseResponse(ChannelEvent event) throws Exception
		{
			// Returns the root node the parser built from the XML text; a parse exception
			// propagates to the caller, whose catch turns it into a failure event.
			OrgNode root = null;
			
			// The message is an XML response... parse it and translate
			String xmlResponse = getMessageContent(event);
			
			// At FINEST the whole XML reply is logged after a header line.
			if (logger.isLoggable(Level.FINEST))
			{
				StringBuilder buff = new StringBuilder();
				buff.append("XML response from remote orgtree service");
				buff.append(lineSeparator);
				buff.append(xmlResponse);
				logger.finest(buff.toString());
			}
			
			StringReader stringReader = new StringReader(xmlResponse);
			InputSource inputSource = new InputSource(stringReader);
			XmlOrgTreeParser parser = new XmlOrgTreeParser();
			try
			{
				parser.parse(inputSource);
				root = parser.getRootNode();
			}
			finally
			{
				// The reader is closed even when parsing throws.
				stringReader.close();
			}			
			return root;
		}
		
		protected String getLocalUserContactId()
		{
			// Passed as the first argument of every cache lookup.
			return community.getUserId();
		}
		
		/**
		 * To be implemented by subclasses to fire off the request when the channel is open.
		 */
		protected abstract void handleChannelOpened(ChannelEvent event) throws IOException;

		/**
		 * To be implemented by subclasses to process the channel event when it is received.
		 */
		protected abstract void handleChannelMsgReceived(ChannelEvent event);
		
		/**
		 * To be implemented to see if the query results can be obtained from the local cache
		 * @return true iff the query results were obtained from the cache; otherwise false.
		 */
		protected abstract boolean handleQueryFromCache();

		/**
		 * To be implemented by subclasses to handle a failed request.
		 */
		protected abstract void handleQueryFailure(String reason);		
	}

	
	/**
	 * Job to issue the remote query for the root org tree node.
	 */
	private class QueryRootNodeJob extends RemoteOrgTreeServiceJob
	{
		private QueryRootNodeJob(boolean bypassCache)
		{
			super("QueryRootNodeJob", bypassCache);
		}

		/**
		 * Send the request when the channel is opened.
		 */
		protected void handleChannelOpened(ChannelEvent event) throws IOException 
		{
			if (RemoteOrgTreeService.logger.isLoggable(Level.FINE))
			{
				RemoteOrgTreeService.logger.fine("Sending MSG_GET_ROOT_NODE_REQUEST");
			}
			// Request type 1 has an empty string body; only a reply of type 2 is handled below.
			channel.sendMsg((short) 1, getEmptyData(), true);
		}
		
		/**
		 * Process the response when it arrives.
		 */
		protected void handleChannelMsgReceived(ChannelEvent event) 
		{
			if (2 == event.getMessageType())
			{
				try
				{					
					// Any Throwable from parsing, notifying or caching falls to the catch and
					// becomes a type 2 failure event.
					OrgNode rootNode = parseResponse(event);
					OrgTreeServiceEvent serviceEvent = new OrgTreeServiceEvent(1);
					serviceEvent.setRootNode(rootNode);
					notifyListeners(serviceEvent);
					// Listeners are notified before the node is cached, so an exception from the
					// cache call still arrives as a failure event after the success event.
					if(cacheProvider != null)
					{
						cacheProvider.cacheRootNode(rootNode, true);
					}
				}
				catch(Throwable e)
				{
					handleQueryFailure(e);
				}
			}
		}
		
		/**
		 * If caching is enabled, see the cache to query root node.
		 */
		protected boolean handleQueryFromCache()
		{
			boolean resultsFromCache = false;
			if(cacheProvider != null)
			{
				try
				{
					// A null root is a cache miss. An exception from the lookup is logged and
					// leaves the result false, so run falls back to the remote query.
					OrgNode rootNode = cacheProvider.getRootNode(getLocalUserContactId(), false);
					if(rootNode != null)
					{
						resultsFromCache = true;
						OrgTreeServiceEvent serviceEvent = new OrgTreeServiceEvent(1);
						serviceEvent.setRootNode(rootNode);
						notifyListeners(serviceEvent);
					}
				}
				catch(Exception e)
				{
					logger.log(Level.WARNING, LogMessages.warn_orgtree_root_failed, e);
				}
			}
			return resultsFromCache;
		}

		/**
		 * Report the failure to listeners.
		 */
		private void handleQueryFailure(Throwable t)
		{
			// Used for exceptions during reply handling; the base class only calls the String
			// overload. The reason is the exception message, which can be null.
			logger.log(Level.WARNING, LogMessages.warn_orgtree_root_failed, t);
			OrgTreeServiceEvent event = new OrgTreeServiceEvent(2);
			event.setReason(t.getMessage());
			notifyListeners(event);
		}
		
		/**
		 * Report the failure to listeners.
		 */
		protected void handleQueryFailure(String reason)
		{
			// The log text is the root failure message, a line break, then the reason.
			StringBuilder buff = new StringBuilder();
			buff.append(LogMessages.warn_orgtree_root_failed);
			buff.append(lineSeparator);
			buff.append(reason);
			logger.log(Level.WARNING, buff.toString());
			OrgTreeServiceEvent event = new OrgTreeServiceEvent(2);
			event.setReason(reason);
			notifyListeners(event);
		}
	}
	
	/**
	 * Job to issue the remote query for the children of an org tree node.
	 */
	private class QueryChildrenJob extends RemoteOrgTreeServiceJob
	{
		/**
		 * Set once in the constructor; used in the request, the cache key and every event of this
		 * job.
		 */
		private String parentNodeId;
		
		private QueryChildrenJob(String parentNodeId, boolean bypassCache)
		{
			super("QueryChildrenJob", bypassCache);
			this.parentNodeId = parentNodeId;
		}

		/**
		 * Sends the request when the channel is opened.
		 */
		protected void handleChannelOpened(ChannelEvent event) throws IOException 
		{
			if (RemoteOrgTreeService.logger.isLoggable(Level.FINE))
			{
				RemoteOrgTreeService.logger.fine(NLS.bind("Sending MSG_GET_CHILDREN_REQUEST for parent [{0}]", parentNodeId));
			}
			// Request type 3 carries the parent id as NDR UTF text; only a reply of type 4 is
			// handled below.
			channel.sendMsg((short) 3, getRequestData(parentNodeId), true);
		}
		
		/**
		 * Process the results when they arrive.
		 */
		protected void handleChannelMsgReceived(ChannelEvent event) 
		{
			if (4 == event.getMessageType())
			{
				try
				{					
					OrgNode rootNode = parseResponse(event);
					List<OrgNode> orgNodes = null;
					// Only the direct children of the parsed root are reported. A null children
					// array becomes an empty list, so listeners and the cache always get a list;
					// for example, a root with children X and Y yields [X, Y].
					OrgNode[] children = rootNode.getChildren();
					if (children != null)
					{
						orgNodes = new ArrayList<OrgNode>(children.length);
						for (int i = 0; i < children.length; i++)
						{
							orgNodes.add(children[i]);
						}
					}
					else
					{
						orgNodes = new ArrayList<OrgNode>();
					}
					
					// Event type 3 carries the parent id and the list; the cache is written only
					// after listeners have been told.
					OrgTreeServiceEvent serviceEvent = new OrgTreeServiceEvent(3);
					serviceEvent.setParentNodeId(parentNodeId);
					serviceEvent.setOrgNodes(orgNodes);
					notifyListeners(serviceEvent);
					if(cacheProvider != null)
					{
						cacheProvider.cacheChildren(parentNodeId, orgNodes, true);
					}
				}
				catch(Throwable e)
				{
					handleQueryFailure(e);
				}
			}
		}
		
		/**
		 * If caching is enabled, check the cache to find children of given node.
		 */
		protected boolean handleQueryFromCache()
		{
			boolean resultsFromCache = false;
			if(cacheProvider != null)
			{
				try
				{
					// A null list is a miss; an empty list counts as a hit and is reported as
					// having no children.
					List<OrgNode> orgNodes = cacheProvider.getChildren(getLocalUserContactId(), parentNodeId);
					if(orgNodes != null)
					{
						resultsFromCache = true;
						OrgTreeServiceEvent serviceEvent = new OrgTreeServiceEvent(3);
						serviceEvent.setParentNodeId(parentNodeId);
						serviceEvent.setOrgNodes(orgNodes);
						notifyListeners(serviceEvent);
					}
				}
				catch(Exception e)
				{
					logger.log(Level.WARNING, LogMessages.warn_orgtree_get_children_failed, e);
				}
			}
			return resultsFromCache;
		}

		/**
		 * Report the failure to listeners.
		 */
		private void handleQueryFailure(Throwable t)
		{
			logger.log(Level.WARNING, LogMessages.warn_orgtree_get_children_failed, t);
			// Failure event type 4 also carries the parent id so listeners can tell which request
			// failed.
			OrgTreeServiceEvent event = new OrgTreeServiceEvent(4);
			event.setParentNodeId(parentNodeId);
			event.setReason(t.getMessage());
			notifyListeners(event);
		}
		
		/**
		 * Report the failure to listeners.
		 */
		protected void handleQueryFailure(String reason)
		{
			StringBuilder buff = new StringBuilder();
			// Unlike the other jobs, this log message is bound with the parent id.
			buff.append(NLS.bind(LogMessages.warn_orgtree_get_children_failed, parentNodeId));
			buff.append(lineSeparator);
			buff.append(reason);
			logger.log(Level.WARNING, buff.toString());
			OrgTreeServiceEvent event = new OrgTreeServiceEvent(4);
			event.setParentNodeId(parentNodeId);
			event.setReason(reason);
			notifyListeners(event);
		}
	}
	
	/**
	 * Job to issue the remote query for the path to a contact.
	 */
	private class QueryPathByContactIdJob extends RemoteOrgTreeServiceJob
	{
		/**
		 * The contact whose path is requested; it is sent to the service and copied into each
		 * event.
		 */
		String contactId;
		
		QueryPathByContactIdJob(String contactId, boolean bypassCache)
		{
			super("QueryPathByContactIdJob", bypassCache);
			this.contactId = contactId;
		}

		/**
		 * Sends the request when the channel is opened.
		 */
		protected void handleChannelOpened(ChannelEvent event) throws IOException 
		{
			if (RemoteOrgTreeService.logger.isLoggable(Level.FINE))
			{
				RemoteOrgTreeService.logger.fine(NLS.bind("Sending MSG_GET_PATH_TO_CONTACT_REQUEST for parent [{0}]", contactId));
			}
			// Request type 5 carries the contact id as NDR UTF text; only a reply of type 6 is
			// handled below.
			channel.sendMsg((short) 5, getRequestData(contactId), true);
		}
		
		/**
		 * Process the results when they arrive.
		 */
		protected void handleChannelMsgReceived(ChannelEvent event) 
		{
			if (6 == event.getMessageType())
			{
				try
				{					
					OrgNode rootNode = parseResponse(event);

					// The path's node is the deepest descendant reached through
					// nodes that have exactly one child.
					OrgNode[] children = null;
					OrgNode currentNode = rootNode;
					// For example, root A with one child B, whose only child C has two children,
					// stops at C. An empty or null children array also ends the walk, and a root
					// with two or more children is itself the result.
					while ((children = currentNode.getChildren()) != null && children.length == 1)
					{
						currentNode = children[0];
					}

					OrgTreeServiceEvent serviceEvent = new OrgTreeServiceEvent(5);
					serviceEvent.setContactId(contactId);
					// The node reached by the walk, not the parsed root, is reported as event type
					// 5 and then cached.
					serviceEvent.setOrgNodeWithPath(currentNode);
					notifyListeners(serviceEvent);
					if(cacheProvider != null)
					{
						cacheProvider.cachePathToContact(currentNode, true);
					}
				}
				catch(Throwable e)
				{
					handleQueryFailure(e);
				}
			}
		}
		
		/**
		 * If caching is enabled, see the cache to query the path to given contact.
		 */
		protected boolean handleQueryFromCache()
		{
			boolean resultsFromCache = false;
			if(cacheProvider != null)
			{
				try
				{
					// A null node is a cache miss; an exception from the lookup is logged and
					// leaves the result false.
					OrgNode pathNode = cacheProvider.getPathToContact(getLocalUserContactId(), contactId);
					if(pathNode != null)
					{
						resultsFromCache = true;
						OrgTreeServiceEvent serviceEvent = new OrgTreeServiceEvent(5);
						serviceEvent.setContactId(contactId);
						serviceEvent.setOrgNodeWithPath(pathNode);
						notifyListeners(serviceEvent);
					}
				}
				catch(Exception e)
				{
					logger.log(Level.WARNING, LogMessages.warn_orgtree_get_path_to_contact_failed, e);
				}
			}
			return resultsFromCache;
		}

		/**
		 * Report the failure to listeners.
		 */
		private void handleQueryFailure(Throwable t)
		{
			logger.log(Level.WARNING, LogMessages.warn_orgtree_get_path_to_contact_failed , t);
			// Failure event type 6 carries the contact id along with the reason.
			OrgTreeServiceEvent event = new OrgTreeServiceEvent(6);
			event.setContactId(contactId);
			event.setReason(t.getMessage());
			notifyListeners(event);
		}
		
		/**
		 * Report the failure to listeners.
		 */
		protected void handleQueryFailure(String reason)
		{
			StringBuilder buff = new StringBuilder();
			buff.append(LogMessages.warn_orgtree_get_path_to_contact_failed);
			buff.append(lineSeparator);
			buff.append(reason);
			logger.log(Level.WARNING, buff.toString());
			OrgTreeServiceEvent event = new OrgTreeServiceEvent(6);
			event.setContactId(contactId);
			event.setReason(reason);
			notifyListeners(event);
		}
	}

	
	private class QueryOrgTreeSvcVersionJob extends RemoteOrgTreeServiceJob
	{
		
		private QueryOrgTreeSvcVersionJob()
		{
			// bypassCache is fixed to true, so run never consults handleQueryFromCache for this
			// job.
			super("QueryOrgTreeSvcVersionJob", true);
		}

		/**
		 * Sends the request when the channel is opened.
		 */
		protected void handleChannelOpened(ChannelEvent event) throws IOException 
		{
			if (RemoteOrgTreeService.logger.isLoggable(Level.FINE))
			{
				RemoteOrgTreeService.logger.fine("Sending MSG_GET_ORGTREE_SVC_VERSION_REQUEST");
			}
			// Request type 7 has an empty string body; only a reply of type 8 is handled below.
			channel.sendMsg((short) 7, getEmptyData(), true);
		}
		
		/**
		 * Process the results when they arrive.
		 */
		protected void handleChannelMsgReceived(ChannelEvent event) 
		{
			if (8 == event.getMessageType())
			{
				try
				{					
					// The reply body is the version text itself, read directly instead of parsed
					// as XML, and is sent as event type 7.
					String orgTreeSvcVersion = getMessageContent(event);
					OrgTreeServiceEvent serviceEvent = new OrgTreeServiceEvent(7);
					serviceEvent.setOrgTreeServiceVersion(orgTreeSvcVersion);
					notifyListeners(serviceEvent);
				}
				catch(Throwable e)
				{
					handleQueryFailure(e);
				}
			}
		}
		
		
		/**
		 * Never satisfied from the cache; returning false would send the query to the remote
		 * service even if it were called.
		 */
		protected boolean handleQueryFromCache()
		{
			boolean resultsFromCache = false;
			
			return resultsFromCache;
		}

		/**
		 * Report the failure to listeners.
		 */
		private void handleQueryFailure(Throwable t)
		{
			logger.log(Level.WARNING, "Exception getting orgtree SA version", t);
			// Failure event type 8 carries the exception message, which may be null.
			OrgTreeServiceEvent event = new OrgTreeServiceEvent(8);
			event.setReason(t.getMessage());
			notifyListeners(event);
		}
		
		/**
		 * Report the failure to listeners.
		 */
		protected void handleQueryFailure(String reason)
		{
			logger.log(Level.WARNING, NLS.bind("Exception getting orgtree SA version. Reason: {0}", reason));
			OrgTreeServiceEvent event = new OrgTreeServiceEvent(8);
			event.setReason(reason);
			notifyListeners(event);
		}
	}
	
	
	private EncLevel getEncLevel() 
	{		
		EncLevel encLevel = null;
		// Reads the encLevel preference of the directory plug-in, defaulting to
		// "ENC_LEVEL_RC2_40". The value must match one of the five names exactly, case included;
		// any other value leaves the result null, and that null is passed to createChannel.
		String encLevelString = Platform.getPreferencesService().getString("com.ibm.collaboration.realtime.directory.sametime", "encLevel", "ENC_LEVEL_RC2_40", null);
		if("ENC_LEVEL_NONE".equals(encLevelString))
		{
			encLevel = EncLevel.ENC_LEVEL_NONE;
		}
		else if("ENC_LEVEL_DONT_CARE".equals(encLevelString))
		{
			encLevel = EncLevel.ENC_LEVEL_DONT_CARE;
		}
		else if("ENC_LEVEL_ALL".equals(encLevelString))
		{
			encLevel = EncLevel.ENC_LEVEL_ALL;
		}
		else if("ENC_LEVEL_RC2_40".equals(encLevelString))
		{
			encLevel = EncLevel.ENC_LEVEL_RC2_40;
		}
		else if("ENC_LEVEL_RC2_128".equals(encLevelString))
		{
			encLevel = EncLevel.ENC_LEVEL_RC2_128;
		}
		return encLevel;
	}	
}
