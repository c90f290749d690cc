package com.ibm.collaboration.realtime.orgtree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps the org tree fetched so far in an XML file, so it can be shown again without asking the
 * server. The tree is the company's, the same for every user, so the local user's id is not part
 * of the key. The parts fetched (the root, a node's children, the chain of managers down to a
 * contact) are merged into one tree by node id; a part is given out until it is older than
 * "orgTreeCacheExpirationTime" milliseconds. Parts that don't join the tree are not kept.
 * <p>
 * The file is the tree as written by {@link XmlOrgTreeWriter}, each node also holding when it was
 * fetched ("cached") and, when its children were fetched, when ("childrenCached").
 */
public class XmlOrgTreeCacheProvider implements OrgTreeCacheProvider {
    private static final Logger logger = Logger.getLogger(XmlOrgTreeCacheProvider.class.getPackage().getName());

    private final File file;
    private final long expirationTime;
    /** the top of the tree, or null while nothing is cached */
    private OrgNodeImpl top;
    private final Map<String, OrgNodeImpl> nodes = new HashMap<String, OrgNodeImpl>();
    private final Map<String, Long> cachedTimes = new HashMap<String, Long>();
    private final Map<String, Long> childrenCachedTimes = new HashMap<String, Long>();

    /**
     * Reads the tree kept in the file, if there is one.
     */
    public XmlOrgTreeCacheProvider(File file) throws IOException, SAXException, ParserConfigurationException {
        this.file = file;
        this.expirationTime = OrgTreeProps.getPropertyAsLong(OrgTreeProps.PROP_ORGTREE_CACHE_EXPIRATION_TIME, 7 * 24 * 60 * 60 * 1000);
        if (file.isFile()) {
            XmlOrgTreeParser parser = new XmlOrgTreeParser() {
                public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                    super.startElement(uri, localName, qName, atts);
                    if ("orgNode".equals(qName)) { //$NON-NLS-1$
                        readTime(cachedTimes, atts.getValue("id"), atts.getValue("cached")); //$NON-NLS-1$ //$NON-NLS-2$
                        readTime(childrenCachedTimes, atts.getValue("id"), atts.getValue("childrenCached")); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            };
            parser.parse(new InputSource(file.toURI().toString()));
            top = (OrgNodeImpl) parser.getRootNode();
            if (top != null)
                index(top);
        }
    }

    private static void readTime(Map<String, Long> times, String id, String time) {
        if (id != null && time != null)
            times.put(id, Long.valueOf(time));
    }

    private void index(OrgNodeImpl node) {
        nodes.put(node.getId(), node);
        for (OrgNode child : node.getChildren())
            index((OrgNodeImpl) child);
    }

    public synchronized OrgNode getRootNode(String contactId, boolean allowExpired) {
        if (top == null || !(allowExpired || isFresh(childrenCachedTimes, top.getId())))
            return null;
        OrgNode root = copy(top);
        root.addChildren(copyChildren(top));
        return root;
    }

    public synchronized void cacheRootNode(OrgNode root, boolean persist) {
        if (top != null && !top.getId().equals(root.getId()))
            return;
        top = merge(root);
        setChildren(top, root.getChildren());
        save(persist);
    }

    public synchronized List<OrgNode> getChildren(String contactId, String parentNodeId) {
        OrgNodeImpl parent = nodes.get(parentNodeId);
        if (parent == null || !isFresh(childrenCachedTimes, parentNodeId))
            return null;
        return copyChildren(parent);
    }

    public synchronized void cacheChildren(String parentNodeId, List<OrgNode> children, boolean persist) {
        OrgNodeImpl parent = nodes.get(parentNodeId);
        if (parent == null)
            return;
        setChildren(parent, children.toArray(new OrgNode[children.size()]));
        save(persist);
    }

    /**
     * The contact's node, its parents up to the top; null unless every node of the chain is fresh.
     */
    public synchronized OrgNode getPathToContact(String localContactId, String contactId) {
        OrgNodeImpl node = null;
        for (OrgNodeImpl n : nodes.values()) {
            if (contactId.equals(n.getContactId()) && joinsTop(n))
                node = n;
        }
        if (node == null)
            return null;
        OrgNode path = null;
        OrgNode below = null;
        for (OrgNode n = node; n != null; n = n.getParent()) {
            if (!isFresh(cachedTimes, n.getId()))
                return null;
            OrgNode c = copy(n);
            if (below == null)
                path = c;
            else
                c.addChild(below);
            below = c;
        }
        return path;
    }

    public synchronized void cachePathToContact(OrgNode nodeWithPath, boolean persist) {
        ArrayList<OrgNode> chain = new ArrayList<OrgNode>();
        for (OrgNode n = nodeWithPath; n != null; n = n.getParent())
            chain.add(0, n);
        if (top != null && !top.getId().equals(chain.get(0).getId()))
            return;
        OrgNodeImpl parent = null;
        for (OrgNode n : chain) {
            OrgNodeImpl node = merge(n);
            if (parent == null)
                top = node;
            else
                moveUnder(parent, node);
            parent = node;
        }
        save(persist);
    }

    private boolean joinsTop(OrgNode node) {
        while (node.getParent() != null)
            node = node.getParent();
        return node == top;
    }

    private boolean isFresh(Map<String, Long> times, String id) {
        Long time = times.get(id);
        return time != null && System.currentTimeMillis() - time.longValue() <= expirationTime;
    }

    /**
     * The tree's node of the same id, made or brought up to date from the node given.
     */
    private OrgNodeImpl merge(OrgNode n) {
        OrgNodeImpl node = nodes.get(n.getId());
        if (node == null) {
            node = new OrgNodeImpl(n.getId(), n.getType());
            nodes.put(n.getId(), node);
        }
        node.setType(n.getType());
        node.setName(n.getName());
        node.setContactId(n.getContactId());
        node.getAttributes().clear();
        node.getAttributes().putAll(n.getAttributes());
        cachedTimes.put(n.getId(), Long.valueOf(System.currentTimeMillis()));
        return node;
    }

    private void setChildren(OrgNodeImpl parent, OrgNode[] children) {
        for (OrgNode old : parent.getChildren())
            parent.removeChild(old.getId());
        for (OrgNode child : children)
            moveUnder(parent, merge(child));
        childrenCachedTimes.put(parent.getId(), Long.valueOf(System.currentTimeMillis()));
    }

    private static void moveUnder(OrgNodeImpl parent, OrgNodeImpl node) {
        if (node.getParent() != null && node.getParent() != parent)
            ((OrgNodeImpl) node.getParent()).removeChild(node.getId());
        parent.addChild(node);
    }

    private static OrgNode copy(OrgNode n) {
        OrgNodeImpl c = new OrgNodeImpl(n.getId(), n.getType(), n.getName());
        c.setContactId(n.getContactId());
        c.getAttributes().putAll(n.getAttributes());
        return c;
    }

    private static List<OrgNode> copyChildren(OrgNode parent) {
        ArrayList<OrgNode> children = new ArrayList<OrgNode>();
        for (OrgNode child : parent.getChildren())
            children.add(copy(child));
        return children;
    }

    /**
     * Writes the tree to the file when persist is set; a failure is logged and the tree stays
     * cached in memory.
     */
    private void save(boolean persist) {
        if (!persist || top == null)
            return;
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
            try {
                w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
                write(w, top);
            } finally {
                w.close();
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Exception writing the org tree cache " + file, e); //$NON-NLS-1$
        }
    }

    private void write(Writer w, OrgNode node) throws IOException {
        w.write("<orgNode id=\"" + escape(node.getId()) + "\" type=\"" + node.getType() + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (node.getContactId() != null)
            w.write(" contactId=\"" + escape(node.getContactId()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        if (node.getName() != null)
            w.write(" name=\"" + escape(node.getName()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        w.write(" cached=\"" + cachedTimes.get(node.getId()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        if (childrenCachedTimes.containsKey(node.getId()))
            w.write(" childrenCached=\"" + childrenCachedTimes.get(node.getId()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        w.write(">\n"); //$NON-NLS-1$
        for (Map.Entry<String, Object> e : node.getAttributes().entrySet())
            w.write("<attribute name=\"" + escape(e.getKey()) + "\" value=\"" + escape(String.valueOf(e.getValue())) + "\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        for (OrgNode child : node.getChildren())
            write(w, child);
        w.write("</orgNode>\n"); //$NON-NLS-1$
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
    }
}
