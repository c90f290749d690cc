package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.jface.viewers.CollectionObject;
import com.ibm.rcp.jface.viewers.CpException;
import com.ibm.rcp.jface.viewers.FindOptions;
import com.ibm.rcp.jface.viewers.FindPagedContent;
import com.ibm.rcp.jface.viewers.ITreePagedContentProvider;
import com.ibm.rcp.jface.viewers.PagedContent;
import com.ibm.rcp.jface.viewers.TableViewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

import org.eclipse.jface.viewers.Viewer;

/**
 * Serves the visible children of the viewer input as one page. The other paging and find methods
 * return null and setRange does nothing.
 */
public class ImHubTreePagedContentProvider implements ITreePagedContentProvider {

    private Object inputElement;

    public ImHubTreePagedContentProvider(TableViewer viewer) {
    }

    public int getChildrenCount(Object element) {
        int result = 0;
        if (element instanceof Node) {
            Node[] resultArr = ((Node) element).getChildren();
            if (resultArr != null) {
                result = resultArr.length;
            }
        }
        return result;
    }

    public Object getParent(Object element) {
        Object result = null;
        if (element instanceof Node) {
            result = ((Node) element).getParent();
        }
        // for groups with no parent
        if (result == null) {
            result = inputElement;
        }
        return result;
    }

    public boolean hasChildren(Object element) {
        boolean result = false;
        if (element instanceof Node) {
            Node n = (Node) element;
            // A hidden node reports no children even when it has some. Unlike getChildrenCount,
            // this does not check getChildren() for null.
            if (n.isVisible() && n.getChildren().length > 0) {
                result = true;
            }
        }
        return result;
    }

    public PagedContent getInitialPage(int pageSize) throws CpException {
        return getPage(0, pageSize);
    }

    public PagedContent getNextPage(int offset, int pageSize) throws CpException {
        return null;
    }

    public PagedContent getPreviousPage(int offset, int pageSize) throws CpException {
        return null;
    }

    /**
     * Only the first page is served; it holds all filtered items.
     */
    public PagedContent getPage(int offset, int pageSize) throws CpException {
        PagedContent pc = null;
        Object[] items = getTreeInput();
        // Only offset 0 produces a page. Any other offset, or an input that is neither a NodeInput
        // nor a Node, returns null.
        if (items != null && offset == 0) {
            pc = new PagedContent();
            pc.setObjects(items);
            pc.setTotalObjectCount(items.length);
            pc.setStartingOffset(offset);
            // Every call stamps the page with the current time.
            pc.setSourceLastModified(new Date());
        }
        return pc;
    }

    private Object[] getTreeInput() {
        Node[] result = null;
        if (inputElement instanceof NodeInput) {
            // root group
            Node n = NodeInput.getInstance().getRootNode();
            if (n != null) {
                result = getFilteredChildren(n);
            }
        }
        else if (inputElement instanceof Node) {
            result = getFilteredChildren((Node) inputElement);
        }
        return result;
    }

    /**
     * Get the filtered children for a group node.
     * 
     * @param gn The parent node.
     * @return The filtered child nodes.
     */
    private Node[] getFilteredChildren(Node gn) {
        Collection<Node> processedItems = null;

        // get comparator
        final Comparator<Object> comparator = getComparator();
        // Nodes the comparator ranks as 0, such as two groups with the same text when groups are
        // sorted, are all kept in model order. The ArrayList keeps every visible child in model
        // order.
        if (comparator != null) {
            processedItems = new TreeSet<Node>(new Comparator<Node>() {
                public int compare(Node a, Node b) {
                    int r = comparator.compare(a, b);
                    return (r != 0 || a == b) ? r : 1;
                }
            });
        } else {
            processedItems = new ArrayList<Node>();
        }

        // Add filtered items
        Node[] items = gn.getChildren();
        for (int i = 0; i < items.length; i++) {
            if (items[i].isVisible()) {
                processedItems.add(items[i]);
            }
        }

        // Return array of filtered items
        return processedItems.toArray(new Node[processedItems.size()]);
    }

    /**
     * Get the comparator based on the sorting preferences.
     * 
     * @return The comparator, or null if nothing is to be sorted.
     */
    private Comparator<Object> getComparator() {
        // The preferences are read again on every call. When both are off, the result is null and
        // children keep model order.
        boolean sortGroups = ImHub.getDefault().getPrefAsBoolean("sortGroups");
        boolean sortContacts = ImHub.getDefault().getPrefAsBoolean("sortContacts");
        if (sortGroups || sortContacts)
            return new PagedComparator(sortGroups, sortContacts);
        else
            return null;
    }

    /**
     * Orders nodes by the sort preferences. It is created only when at least one preference is on,
     * so the final return of 0 is not reached through getComparator.
     */
    private class PagedComparator implements Comparator<Object> {

        boolean sortGroups = false;
        boolean sortContacts = false;

        PagedComparator(boolean sortGroups, boolean sortContacts) {
            this.sortGroups = sortGroups;
            this.sortContacts = sortContacts;
        }

        public int compare(Object o1, Object o2) {
            Node n1 = null;
            Node n2 = null;

            // Cast the objects as nodes
            if (o1 instanceof CollectionObject && o2 instanceof CollectionObject) {
                n1 = (Node) ((CollectionObject) o1).getObject();
                n2 = (Node) ((CollectionObject) o2).getObject();
            }
            else if (o1 instanceof Node && o2 instanceof Node) {
                n1 = (Node) o1;
                n2 = (Node) o2;
            }

            // Groups first, sorted by name; contacts after them
            if (sortGroups && !sortContacts) {
                // 1st filter
                if (n1 instanceof GroupNode && n2 instanceof GroupNode) {
                    return nodeCompare(n1, n2);
                }
                // either o1 or o2 is a contact
                else if (!(n1 instanceof GroupNode && n2 instanceof GroupNode)) {
                    // move contact to end
                    return (n1 instanceof GroupNode) ? -1 : 1;
                }
            }
            // Contacts first, sorted by name; groups after them
            else if (!sortGroups && sortContacts) {
                // 1st filter
                if (n1 instanceof PartnerNode && n2 instanceof PartnerNode) {
                    return nodeCompare(n1, n2);
                }
                // either o1 or o2 is a group
                else if (!(n1 instanceof PartnerNode && n2 instanceof PartnerNode)) {
                    // move group to end
                    return (n1 instanceof PartnerNode) ? -1 : 1;
                }
            }
            else if (sortGroups && sortContacts) {
                return nodeCompare(n1, n2);
            }
            return 0;
        }

        /**
         * Compare two nodes by their text using the platform collator.
         */
        public int nodeCompare(Node o1, Node o2) {
            // Compares with the platform collator, so the order follows the locale rather than raw
            // character codes.
            return OSUtils.getCollator().compare(o1.getText(), o2.getText());
        }
    }

    public PagedContent getPage(Object start, int pageSize) throws CpException {
        return null;
    }

    public FindPagedContent findInColumn(String nodeName, String columnId, int pageSize)
            throws CpException {
        return null;
    }

    public FindPagedContent find(String nodeName, Object start, FindOptions options, int pageSize)
            throws CpException {
        return null;
    }

    public FindPagedContent findAgain(String nodeName, Object start, FindOptions options, int pageSize)
            throws CpException {
        return null;
    }

    public void setRange(Object start, Object end) {
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // The input is kept for getParent and getTreeInput.
        this.inputElement = newInput;
    }

}
