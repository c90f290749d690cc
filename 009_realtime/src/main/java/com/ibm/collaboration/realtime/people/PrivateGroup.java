package com.ibm.collaboration.realtime.people;

/**
 * A group whose direct members can be changed. Adding a person who is already a member returns
 * false and leaves the group unchanged, so the add methods never create duplicates.
 */
public interface PrivateGroup extends NestableGroup {

    /**
     * Adds the specified <code>Person</code> to the end of this
     * <code>Group</code>.
     * Returns <code>false</code> if the specified <code>Person</code> already
     * exists in this group; otherwise <code>true</code>
     * 
     * @param person The <code>Person</code> to add to this group.
     * @return <code>false</code> if the specified <code>Person</code> already
     *         exists in this <code>Group</code>; otherwise <code>true</code>
     */
    boolean addPerson(Person person);

    /**
     * Adds the specified <code>Person</code> to the specified index in
     * the list.
     * Returns <code>false</code> if the specified <code>Person</code> already
     * exists in this group; otherwise <code>true</code>.
     * 
     * @param person The <code>Person</code> to add to the group.
     * @param index the position at which to add the person.
     * @return <code>false</code> if the specified <code>Person</code> already
     *         exists in this <code>Group</code>; otherwise <code>true</code>.
     */
    boolean addPerson(Person person, int index);

    /**
     * Remove all persons from this group.
     */
    void clearPersons();

    /**
     * Removes the specified <code>Person</code> from this group.
     * Returns <code>false</code> if the specified <code>Person</code> does not
     * exists in this group; otherwise <code>true</code>.
     * 
     * @param person
     * @return <code>false</code> if the specified <code>Person</code> does not
     *         exists in this group; otherwise <code>true</code>.
     */
    boolean removePerson(Person person);
}
