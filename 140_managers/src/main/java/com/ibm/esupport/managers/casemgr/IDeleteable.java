package com.ibm.esupport.managers.casemgr;

/**
 * A case item the case manager can delete.
 */
public interface IDeleteable {
}
