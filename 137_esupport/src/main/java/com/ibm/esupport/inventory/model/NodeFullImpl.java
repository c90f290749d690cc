/*
 * Holds every attribute of an inventory node in its own fields, with plain getters and setters.
 * The children array is never null: it starts as a shared empty array, setChildren maps null to
 * that array, and addChildren builds a larger copy. Setting or adding children does not touch
 * their parent field; callers set it themselves.
 */
package com.ibm.esupport.inventory.model;

/** A node of the inventory model that holds every attribute itself and may have children.
 */
public class NodeFullImpl extends Node
{
    /**
     * Can be shared by every node because a zero-length array has no elements to change.
     */
    private static final Node[] NO_CHILDREN = new Node[0];

    private int category;
    private String label;
    private int detailLevel;
    private boolean translateValue;
    private String value;
    private String[] iconHints;
    private Node parent;
    private Node[] children = NO_CHILDREN;
    private String id;
    private String link;

    public NodeFullImpl()
    {
    }

    public int getCategory()
    {
        return category;
    }

    public void setCategory(int category)
    {
        this.category = category;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getDetailLevel()
    {
        return detailLevel;
    }

    public void setDetailLevel(int detailLevel)
    {
        this.detailLevel = detailLevel;
    }

    public boolean translateValue()
    {
        return translateValue;
    }

    public void setTranslateValue(boolean translateValue)
    {
        this.translateValue = translateValue;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show in the node.
     */
    public String[] getIconHints()
    {
        return iconHints;
    }

    public void setIconHints(String[] iconHints)
    {
        this.iconHints = iconHints;
    }

    public Node getParent()
    {
        return parent;
    }

    public void setParent(Node parent)
    {
        this.parent = parent;
    }

    public Node[] getChildren()
    {
        return children;
    }

    /**
     * Null becomes the empty array, so callers can always read getChildren().length.
     */
    public void setChildren(Node[] children)
    {
        this.children = children == null ? NO_CHILDREN : children;
    }

    /** Appends the nodes after the present children. */
    public void addChildren(Node[] more)
    {
        // For example, 2 present children and 3 more give a new array of 5, the old two first;
        // more must not be null.
        Node[] all = new Node[children.length + more.length];
        System.arraycopy(children, 0, all, 0, children.length);
        System.arraycopy(more, 0, all, children.length, more.length);
        children = all;
    }

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public String getLink()
    {
        return link;
    }
}
