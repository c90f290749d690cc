/*
 * Represents one node of an organisation tree, either a group or a person. Each node holds an id,
 * a display name, a contact id, a parent link, a lazily built attribute map and an ordered child
 * list. Access to the child list is guarded by childrenMutex. Adding a child points the child's
 * parent back at this node and removing it clears that link, so getPath can walk up parent links
 * to build a slash-separated name path. Attributes can be filled from a JNDI Attributes set,
 * keeping only string values, and shallow copies share the attribute map but carry no tree links.
 */
package com.ibm.collaboration.realtime.orgtree;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class OrgNodeImpl implements OrgNode {

    private static final Logger LOG = Logger.getLogger(OrgNode.class.getPackage().getName());

    public static final int TYPE_GROUP = 1;

    public static final int TYPE_PERSON = 2;

    private int type;

    private String id;

    private String contactId;

    private String name;

    private ArrayList<OrgNode> children;

    /**
     * Lock for every read and change of children. The batch add methods call addChild while
     * already holding it, which works because Java monitors are reentrant.
     */
    private Object childrenMutex = new Object();

    private OrgNode parent;

    private HashMap<String, Object> attributes;

    /**
     * Shared result for nodes without children; a zero-length array holds nothing a caller could
     * change.
     */
    private static OrgNode[] EMPTY_ARRAY = new OrgNode[0];

    public OrgNodeImpl(String id, int type) {
        this(id, type, null);
    }

    public OrgNodeImpl(String id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /*
     * Returns shallow copies of the children; the copies share attributes but have no parent
     * or children.
     */
    public OrgNode[] getChildrenShallowCopy() {
        // Each element is a new node from getShallowCopy, so callers get ids, names and attributes
        // but no access to this node's subtree.
        OrgNode[] shallowCopy = EMPTY_ARRAY;
        synchronized (childrenMutex) {
            if (null != children) {
                shallowCopy = new OrgNode[children.size()];
                for (int i = 0; i < children.size(); i++) {
                    shallowCopy[i] = children.get(i).getShallowCopy();
                }
            }
        }
        return shallowCopy;
    }

    public OrgNode[] getChildren() {
        OrgNode[] copy = EMPTY_ARRAY;
        synchronized (childrenMutex) {
            if (null != children) {
                copy = children.toArray(new OrgNode[children.size()]);
            }
        }
        return copy;
    }

    public boolean hasChildren() {
        return null != children && children.size() > 0;
    }

    /**
     * Drops the list object itself, and the former children keep their parent link. removeChildren
     * instead keeps an empty list and clears each child's parent.
     */
    public void clearChildren() {
        synchronized (childrenMutex) {
            if (null != children && children.size() > 0) {
                children.clear();
                children = null;
            }
        }
    }

    public void addChildren(List<OrgNode> children) {
        // Holding the lock across the loop makes the whole batch appear at once to other threads
        // using childrenMutex.
        synchronized (childrenMutex) {
            for (int i = 0; i < children.size(); i++) {
                addChild(children.get(i), -1);
            }
        }
    }

    public void addChildren(OrgNode[] children) {
        synchronized (childrenMutex) {
            for (int i = 0; i < children.length; i++) {
                addChild(children[i], -1);
            }
        }
    }

    public void addChild(OrgNode child) {
        addChild(child, -1);
    }

    public void addChild(OrgNode child, int index) {
        synchronized (childrenMutex) {
            if (children == null) {
                children = new ArrayList<OrgNode>();
            }
            // Children are matched by id, so a second node whose id is already present is not
            // added.
            if (!containsChild(child)) {
                // A negative or too-large index appends the child. With three children, index 3 or
                // index 5 both put the child last, while index 1 inserts it second.
                if (index >= 0 && index <= children.size()) {
                    children.add(index, child);
                } else {
                    children.add(child);
                }
            }
            // Runs even when the id was already present, so the passed node then points here
            // although the list keeps the earlier node.
            child.setParent(this);
        }
    }

    public boolean containsChild(OrgNode node) {
        boolean contains = false;

        synchronized (childrenMutex) {
            if (null != node && null != children && children.size() > 0) {
                for (OrgNode child : children) {
                    if (null != child) {
                        // Calls equals on each child's id, so child ids are expected to be
                        // non-null.
                        if (child.getId().equals(node.getId())) {
                            contains = true;
                            break;
                        }
                    }
                }
            }
        }

        return contains;
    }

    public boolean removeChild(String id) {
        boolean removed = false;
        synchronized (childrenMutex) {
            if (null != id && null != children && children.size() > 0) {
                OrgNode remove = null;
                for (OrgNode n : children) {
                    if (null != n) {
                        // Only the first node with a matching id is removed and detached.
                        if (n.getId().equals(id)) {
                            remove = n;
                            break;
                        }
                    }
                }
                if (null != remove) {
                    removed = children.remove(remove);
                    remove.setParent(null);
                }
            }
        }
        return removed;
    }

    public void removeChildren() {
        synchronized (childrenMutex) {
            if (null != children && children.size() > 0) {
                for (OrgNode node : children) {
                    node.setParent(null);
                }
                children.clear();
            }
        }
    }

    public OrgNode getParent() {
        return parent;
    }

    public void setParent(OrgNode parent) {
        this.parent = parent;
    }

    public void setAttributes(Attributes attributes) {
        // Copies each attribute's value as returned by Attribute.get, keeping it only when it is a
        // String. A NamingException ends the loop and is logged, and the attributes copied so far
        // stay in place.
        NamingEnumeration<? extends Attribute> attribEnumer = attributes.getAll();
        int counter = 0;
        try {
            while (attribEnumer.hasMore()) {
                counter++;
                Attribute attribute = attribEnumer.next();
                String id = attribute.getID();
                Object value = attribute.get();
                if (value instanceof String) {
                    setAttribute(id, value);
                }
            }
        } catch (NamingException e) {
            if (LOG.isLoggable(Level.WARNING)) {
                LOG.warning(MessageFormat.format(
                    "Exception setting attributes for OrgNode [{0}]", this.toString()));
            }
        }
    }

    public void setAttribute(String key, Object value) {
        if (null != key) {
            getAttributes().put(key, value);
        }
    }

    public Object getAttribute(String key) {
        return getAttributes().get(key);
    }

    public Object removeAttribute(String key) {
        return getAttributes().remove(key);
    }

    /**
     * Creates the map on first use, so even getAttribute and removeAttribute allocate it on a node
     * that had none.
     */
    public Map<String, Object> getAttributes() {
        if (null == attributes) {
            attributes = new HashMap<String, Object>();
        }
        return attributes;
    }

    public OrgNode getShallowCopy() {
        OrgNodeImpl copy = new OrgNodeImpl(this.id, this.type, this.name);
        copy.contactId = this.contactId;
        // The copy shares the same map reference, so setAttribute on the copy changes the
        // original. If the original has no map yet, the copy gets null and later builds its own
        // separate map.
        copy.attributes = this.attributes;
        return copy;
    }

    public String getPath() {
        String path = null;
        // Recurses through the parents up to the root. For example, the names Org, Sales and Ann
        // give Org/Sales/Ann, and a null name is appended as the text null.
        if (null != parent) {
            StringBuilder sb = new StringBuilder();
            sb.append(parent.getPath());
            sb.append("/");
            sb.append(this.name);
            path = sb.toString();
        } else {
            path = this.name;
        }
        return path;
    }

    @Override
    public String toString() {
        // For example, id u1 at path Org/Sales/Ann gives u1 [Org/Sales/Ann].
        return this.id + " [" + getPath() + "]";
    }

}
