package com.ibm.collaboration.realtime.internal.contacts.search;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

/**
 * The directory entry as implemented by the client.
 */
public interface DirectoryInfoInternal extends DirectoryInfo
{
}
