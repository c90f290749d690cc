package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupComparator;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This is the base class for NestableGroup objects.
 */
public abstract class BaseNestableGroup extends BaseGroup implements NestableGroup
{

    /**
     * A collection of all the sub groups in this group.
     */
    private ArrayList<Group> subGroups = new ArrayList<Group>();

    /**
     * Create a new group with the specified name.
     * 
     * @param name
     *            the group name
     */
    protected BaseNestableGroup( String name )
    {
        super( name );
    }

    /**
     * @see com.ibm.collaboration.realtime.people.NestableGroup#getSubGroups()
     */
    public Group[] getSubGroups( )
    {
        // Returns a new array on each call, so callers cannot change the subgroup list through it;
        // the array keeps the current subgroup order.
        return subGroups.toArray( new Group[subGroups.size( )] );
    }

    /**
     * @see com.ibm.collaboration.realtime.people.NestableGroup#getAllPersons()
     */
    public Person[] getAllPersons( )
    {

        // The set keeps one entry for a person found in several subgroups, or in both this group
        // and a subgroup, going by Person equals and hashCode. The order of the returned array is
        // not defined.
        HashSet set = new HashSet( );
        Group[] subGrps = this.getSubGroups( );
        for ( Group subGrp: subGrps )
        {
            // A nestable subgroup contributes its whole subtree; any other group contributes only
            // its direct persons.
            if ( subGrp instanceof NestableGroup )
            {
                set
                        .addAll( Arrays
                                .asList( ( ( NestableGroup ) subGrp )
                                        .getAllPersons( ) ) );
            }
            else
            {
                set.addAll( Arrays.asList( subGrp.getPersons( ) ) );
            }
        }
        set.addAll( Arrays.asList( this.getPersons( ) ) );

        return ( Person[] ) ( set.toArray( new Person[0] ) );

    }

    /**
     * Set the sub groups. This method is only used by BaseNestableGroup clone
     * method.
     * 
     * @param subGroups
     *            the child groups
     */
    protected void setSubGroups( ArrayList subGroups )
    {
        // The given list becomes the live subgroup list as is, so the caller must not keep
        // changing it afterwards.
        this.subGroups = subGroups;
    }

    /**
     * @see com.ibm.collaboration.realtime.people.NestableGroup#addSubGroup(Group)
     */
    public boolean addSubGroup( Group subGroup )
    {
        return addSubGroup( subGroup, -1 );
    }

    /**
     * @see com.ibm.collaboration.realtime.people.NestableGroup#addSubGroup(Group,int)
     */
    public boolean addSubGroup( Group subGroup, int location )
    {
        boolean added = false;
        // The list is copied before the change so the property change event can carry separate old
        // and new lists; these are shallow copies that share the Group objects.
        ArrayList oldGroups = (ArrayList) subGroups.clone( );

        // A subgroup that is already present is not added again; no event fires and false is
        // returned.
        if ( subGroups.contains( subGroup ) == false )
        {
            // A location outside 0..size appends at the end instead of throwing, and so does the
            // -1 from addSubGroup(Group). For example, with 2 subgroups both location 2 and
            // location 5 append.
            if ( location >= 0 && location <= subGroups.size( ) )
            {
                subGroups.add( location, subGroup );
                added = true;
            }
            else
            {
                added = subGroups.add( subGroup );
            }

            if ( added )
            {
                // Only BaseGroup subgroups learn their parent; other Group types are added without
                // a back reference.
                if ( subGroup instanceof BaseGroup )
                {
                    ( ( BaseGroup ) subGroup ).setParentGroup( this );
                }

                ArrayList newGroups = (ArrayList) subGroups.clone( );
                propChangeSupport.firePropertyChange( "subGroups", oldGroups, newGroups );
            }
        }

        return added;

    }

    /**
     * @see com.ibm.collaboration.realtime.people.NestableGroup#addSubGroups(List)
     */
    public boolean addSubGroups( List subGroups )
    {
        // A null list adds nothing, fires no event and returns false.
        if ( subGroups != null )
            return addSubGroups( (Group[]) subGroups.toArray( new Group[0] ) );

        return false;
    }

    /**
     * @see com.ibm.collaboration.realtime.people.NestableGroup#addSubGroups(Group[])
     */
    public boolean addSubGroups( Group[] subGroups )
    {
        // One event covers the whole batch and fires only if at least one group was added. A group
        // repeated in the array is skipped after its first add by the contains check.
        boolean added = false;
        ArrayList oldContacts = (ArrayList) this.subGroups.clone( );
        for ( Group subGroup: subGroups )
        {
            if ( this.subGroups.contains( subGroup ) == false )
            {
                if ( this.subGroups.add( subGroup ) )
                {
                    added = true;
                    if ( subGroup instanceof BaseGroup )
                    {
                        ( ( BaseGroup ) subGroup ).setParentGroup( this );
                    }
                }
            }
        }
        if ( added )
        {
            ArrayList newContacts = (ArrayList) this.subGroups.clone( );
            propChangeSupport.firePropertyChange( "subGroups", oldContacts, newContacts );
        }

        return added;

    }

    /**
     * @see com.ibm.collaboration.realtime.people.NestableGroup#removeSubGroup(Group)
     */
    public boolean removeSubGroup( Group subGroup )
    {
        ArrayList oldGroups = (ArrayList) subGroups.clone( );
        // Removal goes by equals, which compares content, so an equal but distinct group is
        // removed too. The removed element's parent is cleared only if it is a BaseGroup.
        int index = subGroups.indexOf( subGroup );
        boolean removed = index >= 0;
        if ( removed )
        {
            Group removedGroup = subGroups.remove( index );
            if ( removedGroup instanceof BaseGroup )
            {
                ( ( BaseGroup ) removedGroup ).setParentGroup( null );
            }
            ArrayList newGroups = (ArrayList) subGroups.clone( );
            propChangeSupport.firePropertyChange( "subGroups", oldGroups, newGroups );
        }

        return removed;
    }

    /**
     * @see com.ibm.collaboration.realtime.people.NestableGroup#containsSubGroup(Group,boolean)
     */
    public boolean containsSubGroup( Group group,
            boolean recursive )
    {
        boolean contains = false;

        // A null group is never reported as contained, in either mode.
        if ( group != null )
        {
            if ( recursive )
            {
                contains = containsSubGroupRecursive( group );
            }
            else
            {
                contains = containsSubGroup( group );
            }
        }

        return contains;
    }

    /**
     * @see com.ibm.collaboration.realtime.people.NestableGroup#containsSubGroup(Group)
     */
    public boolean containsSubGroup( Group group )
    {
        return subGroups.contains( group );
    }

    /**
     * Search subgroup for a particular group. This code will recurse into
     * private subgroups.
     * 
     * @param groupToFind
     *            the group to find
     * @return <code>true</code> if the group is a child of this group.
     *         <code>false</code> otherwise.
     */
    private boolean containsSubGroupRecursive( Group groupToFind )
    {
        Iterator iter = subGroups.iterator( );
        boolean contains = false;

        while ( iter.hasNext( ) )
        {
            Group group = (Group) iter.next( );
            if ( group.equals( groupToFind ) )
            {
                contains = true;
                break;
            }
            else
            {
                // The recursive search only descends into private groups; other nestable subgroups
                // are checked only for equality. The cast relies on isPrivateGroup returning true
                // only for a PrivateGroup.
                if ( GroupUtil.isPrivateGroup( group ) )
                {
                    PrivateGroup privateGroup = (PrivateGroup) group;
                    if ( ( contains = privateGroup.containsSubGroup( groupToFind, true ) ) )
                    {
                        contains = true;
                        break;
                    }
                }
            }
        }

        return contains;
    }

    /**
     * @see com.ibm.collaboration.realtime.people.NestableGroup#containsSubGroup(String)
     */
    public boolean containsSubGroup( String groupName )
    {
        boolean contains = false;

        for ( Group group: subGroups )
        {
            // Names match without regard to case, and only direct children are checked. A null
            // groupName never matches.
            if ( group.getName( ).equalsIgnoreCase( groupName ) )
            {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * Return the number of online children in this group. Same as
     * {@link #getOnlinePersonCount()}.
     * 
     * @return the number of online mbrs
     */
    public int getNumberOnlineChildren( )
    {
        return getOnlinePersonCount( );
    }

    /**
     * Return the number of online children in this group and all sub groups.
     * 
     * @return the number of mbrs
     */
    public int getOnlinePersonCount( )
    {
        // Each subgroup's count is added, and a nestable subgroup counts its own subtree. A person
        // in two groups is therefore counted twice, unlike in getAllPersons.
        int count = super.getOnlinePersonCount( );

        for ( Group subGroup: subGroups )
        {
            count += subGroup.getOnlinePersonCount( );
        }

        return count;
    }

    /**
     * Return the number of children in this group and all sub groups.
     * 
     * @return the number of mbrs
     */
    public int getPersonCount( )
    {
        int count = super.getPersonCount( );

        for ( Group subGroup: subGroups )
        {
            count += subGroup.getPersonCount( );
        }

        return count;
    }

    /**
     * Return a copy of this group. The group's properties are copied into the
     * new group instance. The child groups are copied but the underlying
     * contacts are simply copied by reference.
     * 
     * @return the copied group
     * @throws CloneNotSupportedException
     */
    public Object clone( )
            throws CloneNotSupportedException
    {
        // The subgroup list is replaced below, so the clone gets its own list instead of this
        // group's.
        BaseNestableGroup clonedGroup = (BaseNestableGroup) super.clone( );
        ArrayList clonedSubGroups = new ArrayList( );

        for ( Group subGroup: subGroups )
        {
            if ( subGroup instanceof BaseGroup )
            {
                // BaseGroup subgroups are cloned recursively; any other Group is shared by
                // reference with the original.
                BaseGroup clonedSubGroup = (BaseGroup) ( ( BaseGroup ) subGroup ).clone( );
                clonedSubGroup.setParentGroup( clonedGroup );
                clonedSubGroups.add( clonedSubGroup );
            }
            else
            {
                clonedSubGroups.add( subGroup );
            }
        }

        clonedGroup.setSubGroups( clonedSubGroups );

        return clonedGroup;
    }

    /**
     * Sort group according to its name and sort all children groups. This
     * implementation will recursively sort all child groups.
     */
    public void sort( )
    {
        // Each subgroup is sorted before the subgroups themselves are put in comparator order.
        super.sort( );

        Group[] subGroupArr = this.getSubGroups( );

        List subGrpList = new ArrayList( subGroupArr.length );
        for ( Group subGroup: subGroupArr )
        {
            ( ( GroupInternal ) subGroup ).sort( );
            subGrpList.add( subGroup );
        }

        Collections.sort( subGrpList, GroupComparator.getInstance( ) );
        // The sorted list replaces the field instead of being written back into it, and no
        // property change event is fired.
        this.subGroups = ( ArrayList ) subGrpList;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals( Object other )
    {
        boolean superEqual = false;

        if ( other == null )
        {
            return false;
        }

        // Only another BaseNestableGroup can be equal, and only after super.equals also agrees.
        if ( ! ( other instanceof BaseNestableGroup ) )
        {
            return false;
        }

        Group[] subGroups = getSubGroups( );
        Group[] otherSubGroups = ( ( BaseNestableGroup ) other ).getSubGroups( );

        // Subgroups are compared in order and recursively, so the same subgroups in a different
        // order are not equal.
        if ( subGroups.length != otherSubGroups.length )
        {
            return false;
        }

        for ( int i = 0; i < subGroups.length; i++ )
        {
            if ( subGroups[i].equals( otherSubGroups[i] ) == false )
            {
                return false;
            }
        }

        superEqual = super.equals( other );

        return superEqual;

    }
}
