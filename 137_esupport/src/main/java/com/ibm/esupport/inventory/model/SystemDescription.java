/*
 * Tree node for system information, tagged with the CAT_SysInfo category.
 */
package com.ibm.esupport.inventory.model;

public class SystemDescription extends NodeFullImpl
{
    SystemDescription()
    {
        setCategory(Node.CAT_SysInfo);
    }
}
