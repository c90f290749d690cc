/*
 * A fixed set of three transfer methods, each a single shared instance made by the private
 * constructor, so they can be compared by identity; toString returns the label given at creation.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

final class FileTransferMethod 
{
    public static final FileTransferMethod FT_SAMETIME=new FileTransferMethod("sametime");
    public static final FileTransferMethod FT_SOCKET_PULL=new FileTransferMethod("pull");
    public static final FileTransferMethod FT_SOCKET_PUSH=new FileTransferMethod("push");

    private final String description;

    private FileTransferMethod(String description)
    {
        this.description=description;
    }

    public String toString()
    {
        return this.description.toString();
    }
    
    
}
