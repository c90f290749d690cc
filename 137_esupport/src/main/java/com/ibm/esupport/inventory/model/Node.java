package com.ibm.esupport.inventory.model;

/** Hierarchical data model representation.
 */
public abstract class Node
{
    // Categories: These are tags attached to the node allowing the user client to understand
    // the node that has been entered, to understand implicit branches, and be able to correlate
    // indicators into the underlying XML.
    // The values are bit flags to allow grouping via bit mask.
    // Inventory root.
    public static final int CAT_Root = 0x00000010;
    // System info branch.
    public static final int CAT_SysInfo = 0x00001000;
    /**
     * Each variant ORs low bits onto the branch bit, so testing against CAT_SysInfo matches all of
     * them. For example, Sfx is 0x1000 | 0x900 = 0x1900.
     */
    public static final int CAT_SysInfoPfx = CAT_SysInfo | 0x002; // Prefix/predecessor to data.  Declared at start of a category.
    public static final int CAT_SysInfoSub = CAT_SysInfo | 0x800; // Category group header.
    /**
     * 0x900 also contains Sub's 0x800 bit. Test for Sub by equality, not by mask.
     */
    public static final int CAT_SysInfoSfx = CAT_SysInfo | 0x900; // Suffix/successor to data. Declared at end of a category.
    // Software inventory branches.
    public static final int CAT_SwIBMHdr = 0x00100002;
    /**
     * Every IBM software category contains 0x00100000, as the header does, so that mask selects
     * the whole branch.
     */
    public static final int CAT_SwIBMPfx = 0x00110000 | 0x04;
    public static final int CAT_SwIBM = 0x00110000 | 0x08;
    public static final int CAT_SwIBMSub = 0x00110000 | 0x10;
    public static final int CAT_SwIBMInstPfx = 0x00110000 | 0x20;
    public static final int CAT_SwIBMInst = 0x00110000 | 0x40;
    /**
     * 0x60 is Inst's 0x40 plus InstPfx's 0x20, so a mask test on either also matches InstSub.
     * Compare whole values.
     */
    public static final int CAT_SwIBMInstSub = 0x00110000 | 0x60;
    public static final int CAT_SwIBMInstSfx = 0x00110000 | 0x80;
    public static final int CAT_SwIBMSfx = 0x00110000 | 0x100;
    /**
     * The OS branch shares bit 0x00800000 with its header, the same way the IBM branch does.
     */
    public static final int CAT_SwOSHdr = 0x00800002;
    /**
     * The low bits mean different things in each branch (here 0x04 is the data, in IBM the
     * prefix). Never compare them across branches.
     */
    public static final int CAT_SwOS = 0x00810000 | 0x04;
    public static final int CAT_SwOSPfx = 0x00810000 | 0x08;
    public static final int CAT_SwOSSub = 0x00810000 | 0x10;
    public static final int CAT_SwOSInst = 0x00810000 | 0x20;
    public static final int CAT_SwOSSfx = 0x00810000 | 0x100;

    // DetailLevel masks: Categorise what data the client can expect to find in the underlying structure.
    /** Provide all data. */
    public static final int DET_ALL = 0x00000004;
    /** Provide some data, e.g., 'key' data. */
    public static final int DET_SOME = 0x00000008;
    /** Component only, no data. */
    public static final int DET_COMP = 0x00000020;
    /** Externally referenced data. */
    public static final int DET_REF = 0x00000040;

    /** Protected constructor prevents direct instantiation except in the class tree. */
    protected Node()
    {
        ;
    }

    /** Identify the category of this node. */
    public abstract int getCategory();

    /** If applicable, tell the display what label should be associated with this node. */
    public abstract String getLabel();

    /** What probable level of detail might it have? */
    public abstract int getDetailLevel();

    /** Should the value be translated into the user's locale or will the value
        directly match the label for this value? */
    public abstract boolean translateValue();

    /** If applicable, e.g., leaf node, value to be presented. */
    public abstract String getValue();

    /** Desired icon(s). */
    public abstract String[] getIconHints();

    /** Parent of this node, null for root. */
    public abstract Node getParent();

    /** If applicable, associated child nodes. */
    public abstract Node[] getChildren();

    /** Identify this node on the client side. */
    public abstract String getID();

    /** Identify any supplemental data that may be referenced by this node. */
    public abstract String getLink();
}
