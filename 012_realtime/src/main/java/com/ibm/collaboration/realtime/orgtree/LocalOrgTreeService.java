/*
 * Runs org tree queries (the root node, a node's children, the path to a contact) as background
 * Eclipse jobs and reports each result to listeners as an OrgTreeServiceEvent. Every public query
 * first requires at least one registered listener, then schedules its job and returns at once.
 * Each job reads from the cache provider unless told to bypass it, and falls back to a lazily
 * created OrgTreeProvider. Listeners are notified first, and only results freshly fetched from the
 * provider are then written to the cache. Any failure is logged and reported as the paired failure
 * event instead.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.directory.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class LocalOrgTreeService extends BaseOrgTreeService {
    private static final Logger logger = Logger.getLogger(LocalOrgTreeService.class.getPackage().getName());
    
    /**
     * Created on first use by getOrgTreeProvider and then shared by all jobs of this service.
     */
    private OrgTreeProvider otp;
    
    public LocalOrgTreeService(CommunityInternal community, OrgTreeCacheProvider provider) {
        super(community, provider);
        
    }

    /**
     * checkListeners throws IllegalStateException before a job is scheduled, because a result with
     * no listener to receive it would be lost.
     */
    public void queryRoot(boolean bypassCache) {
        checkListeners();
        new QueryRootNodeJob(bypassCache).schedule();
    }
    
    public void queryChildren(String parentNodeId, boolean bypassCache) {
        checkListeners();
        new QueryChildrenJob(parentNodeId, bypassCache).schedule();
    }

    public void queryPathByContactId(String contactId, boolean bypassCache) {
        checkListeners();
        new QueryPathByContactIdJob(contactId, bypassCache).schedule();
    }
    
    
    /**
     * Synchronized because several jobs can run at once and all should share a single provider. If
     * the factory throws, otp stays null and the next job tries again.
     */
    private synchronized OrgTreeProvider getOrgTreeProvider() throws OrgTreeException {
        if (otp == null)
            otp = OrgTreeProviderFactory.createOrgTreeProvider();
        return otp;
    }
    
    
    private abstract class QueryOrgTreeJob extends Job {
        
        protected boolean bypassCache;
        
        private QueryOrgTreeJob(String name, boolean bypassCache) {
            super(name);
            this.bypassCache = bypassCache;
        }
        
        /**
         * The community's user id serves as the local user's contact id, which keys both cache and
         * provider lookups.
         */
        protected String getLocalUserContactId() {
            return community.getUserId();
        }
    }
    
    private class QueryRootNodeJob extends QueryOrgTreeJob {
        QueryRootNodeJob(boolean bypassCache) {
            super("QueryRootNodeJob", bypassCache); //$NON-NLS-1$
            // A system job is hidden from the Eclipse progress UI by default.
            setSystem(true);
        }
        
        public IStatus run(IProgressMonitor monitor) {
            
            try {
                boolean cacheRootNode = false;
                
                OrgNode root = null;
                // A null from the cache counts as a miss, the same as having no cache or bypassing
                // it.
                if (cacheProvider != null && !bypassCache) {
                    // get the root from the cache
                    root = cacheProvider.getRootNode(getLocalUserContactId(), false);
                }
                
                if (root == null) {
                    // get the root from the org service
                    root = getOrgTreeProvider().getRootNode(getLocalUserContactId());
                    // Only a non-null root that came from the provider is cached, so a cache hit
                    // is never written back.
                    if (cacheProvider != null && root != null)
                        cacheRootNode = true;
                }
                
                OrgTreeServiceEvent evt = new OrgTreeServiceEvent(1);
                evt.setRootNode(root);
                // Listeners hear the result before the cache write runs.
                notifyListeners(evt);
                if (cacheRootNode)
                    cacheProvider.cacheRootNode(root, true);
                
            } catch (Throwable t) {
                // Catches every Throwable, including failures to create the provider, and turns it
                // into event type 2 whose reason is the exception message, which may be null.
                logger.log(Level.WARNING, LogMessages.warn_orgtree_root_failed, t);
                OrgTreeServiceEvent evt = new OrgTreeServiceEvent(2);
                evt.setReason(t.getMessage());
                notifyListeners(evt);
            }
            // Returns OK even on failure, because errors reach callers through events rather than
            // through the job status.
            return Status.OK_STATUS;
        }
    }
    
    private class QueryChildrenJob extends QueryOrgTreeJob {
        private String parentNodeId;
        
        QueryChildrenJob(String parentNodeId, boolean bypassCache) {
            super("QueryChildrenJob", bypassCache); //$NON-NLS-1$
            this.parentNodeId = parentNodeId;
            setSystem(true);
        }
        
        public IStatus run(IProgressMonitor monitor) {
            try {
                boolean cacheChildren = false;
                
                List<OrgNode> children = null;
                if (cacheProvider != null && !bypassCache) {
                    // get the children of parentNodeId from the cache
                    children = cacheProvider.getChildren(getLocalUserContactId(), parentNodeId);
                }
                
                // If the provider also returns null, listeners get a null node list and nothing is
                // cached.
                if (children == null) {
                    // get the children from the service
                    children = getOrgTreeProvider().getChildren(getLocalUserContactId(), parentNodeId);
                    if (cacheProvider != null && children != null) {
                        cacheChildren = true;
                    }
                }
                
                // The event carries the parent id as well, so a listener with several children
                // queries pending can tell which one this answers.
                OrgTreeServiceEvent evt = new OrgTreeServiceEvent(3);
                evt.setParentNodeId(parentNodeId);
                evt.setOrgNodes(children);
                notifyListeners(evt);
                if (cacheChildren) {
                    // cache the children
                    cacheProvider.cacheChildren(parentNodeId, children, true);
                }
                
            } catch (Throwable t) {
                logger.log(Level.WARNING, NLS.bind(LogMessages.warn_orgtree_get_children_failed, parentNodeId), t);
                OrgTreeServiceEvent evt = new OrgTreeServiceEvent(4);
                evt.setParentNodeId(parentNodeId);
                evt.setReason(t.getMessage());
                notifyListeners(evt);
            }
            return Status.OK_STATUS;
        }
    }
    
    private class QueryPathByContactIdJob extends QueryOrgTreeJob {
        private String contactId;
        
        QueryPathByContactIdJob(String contactId, boolean bypassCache) {
            super("QueryPathByContactIdJob", bypassCache); //$NON-NLS-1$
            this.contactId = contactId;
            setSystem(true);
        }
        
        public IStatus run(IProgressMonitor monitor) {
            try {
                boolean cachePath = false;
                OrgNode path = null;
                if (cacheProvider != null && !bypassCache) {
                    // get the path from the cache
                    path = cacheProvider.getPathToContact(getLocalUserContactId(), contactId);
                }
                
                // The cache lookup, provider fallback and cache-after-notify order follow the
                // other two jobs.
                if (path == null) {
                    // get the path from the org tree provider
                    path = getOrgTreeProvider().getPathToContact(getLocalUserContactId(), contactId);
                    if (cacheProvider != null && path != null) {
                        cachePath = true;
                    }
                }
                
                OrgTreeServiceEvent evt = new OrgTreeServiceEvent(5);
                evt.setContactId(contactId);
                evt.setOrgNodeWithPath(path);
                notifyListeners(evt);
                if (cachePath) {
                    cacheProvider.cachePathToContact(path, true);
                }
                
            } catch (Throwable t) {
                logger.log(Level.WARNING, 
                           NLS.bind(LogMessages.warn_orgtree_get_path_to_contact_failed, contactId), t);
                // The failure event repeats the contact id so listeners can match it to their
                // request.
                OrgTreeServiceEvent evt = new OrgTreeServiceEvent(6);
                evt.setContactId(contactId);
                evt.setReason(t.getMessage());
                notifyListeners(evt);
            }
            return Status.OK_STATUS;
        
        }
    }

    
}
