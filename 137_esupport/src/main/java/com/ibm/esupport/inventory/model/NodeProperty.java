package com.ibm.esupport.inventory.model;

/** A leaf node of the inventory model: one property of a resource, shown as label and value.
 */
public class NodeProperty extends NodeFullImpl
{
    public NodeProperty()
    {
    }
}
