/*
 * Describes a file or directory, optionally with an authorized subtree, and carries that
 * description as a message. The File constructor takes a snapshot of path, name, flags, time and
 * size, recursing into children that the authorizer accepts down to the requested depth. writeData
 * and readData serialize the same tree depth-first, writing the type byte only for the root, so
 * nested entries are bare records.
 */
package com.ibm.esupport.filexfer.casimpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class RemoteFileInfo extends DataTransfer implements Serializable {
    private final static long serialVersionUID = 1L;
    private static String sourceClass = RemoteFileInfo.class.getName();

    private String absolutePath;
    private String name;
    private boolean directory;
    private long modified;
    private long size;

    /**
     * Null means no child list was captured: the depth was exhausted, the entry is not a
     * directory, there is no authorizer, or no child was authorized.
     */
    private RemoteFileInfo[] directoryContents = null;

    private boolean hasRecursiveData = false;

    private String toStringVal;

    private static RemoteFileInfo[] empty = new RemoteFileInfo[0];

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getName() {
        return name;
    }

    public boolean hasRecursiveDirectoryData() {
        return hasRecursiveData;
    }

    public boolean isDirectory() {
        return directory;
    }

    public long lastModified() {
        return modified;
    }

    public long size() {
        return size;
    }
    
    protected RemoteFileInfo(){
    	
    }

    public RemoteFileInfo[] listRemoteFiles() {
        return directoryContents;
    }

    public RemoteFileInfo(File file, int fillDirectoryContents, RemoteFileInfoAuthorizer rfia) {

        this.absolutePath = file.getAbsolutePath();
        this.name = file.getName();
        this.directory = file.isDirectory();
        this.modified = file.lastModified();
        this.size = file.length();

        // Each level passes the depth minus one, so depth 2 lists children and grandchildren;
        // grandchildren are built with depth 0 and carry no contents.
        if ((fillDirectoryContents > 0) && (directory && (rfia != null))) {

            File[] children = file.listFiles();
            ArrayList<RemoteFileInfo> rfiList = new ArrayList<RemoteFileInfo>();

            // listFiles returns null when the directory cannot be read, and that case is treated
            // as having no children.
            if (children != null) {
                for (int i = 0; i < children.length; i++){
                    if(rfia.isAuthorized(children[i].getAbsolutePath())){
                        rfiList.add(new RemoteFileInfo(children[i], (fillDirectoryContents - 1), rfia));
                    	this.hasRecursiveData = true;
                    }
                }
            }
            
            // hasRecursiveData is true only when at least one child was accepted, so an empty or
            // fully filtered directory leaves directoryContents null rather than an empty array.
            if (this.hasRecursiveData)
                directoryContents = rfiList.toArray(empty);
        }

        // toStringVal is built only in this constructor and is not part of the wire format.
        this.toStringVal = "RemoteFileInfo" + file; //$NON-NLS-1$
    }

    public void writeData(DataOutputStream out) throws IOException {
        writeData(out, true);
    }

    public void writeData(DataOutputStream out, boolean writeType) throws IOException {
        if (writeType)
            super.writeData(out);
        out.writeUTF(absolutePath);
        out.writeUTF(name);
        out.writeLong(modified);
        out.writeLong(size);
        out.writeBoolean(directory);

        out.writeBoolean(hasRecursiveData);

        // A count of -1 marks a null child list, distinct from 0, and readData restores null for
        // it.
        if (directoryContents != null) {
            out.writeInt(directoryContents.length);
            for (int i = 0; i < directoryContents.length; i++) {
                directoryContents[i].writeData(out, false);
            }
        } else {
            out.writeInt(-1);
        }

    }

    public void readData(DataInputStream in) throws IOException {
        readData(in, true);
    }

    public void readData(DataInputStream in, boolean readType) throws IOException {
        if (readType)
            super.readData(in);

        absolutePath = in.readUTF();
        name = in.readUTF();
        modified = in.readLong();
        size = in.readLong();
        directory = in.readBoolean();

        hasRecursiveData = in.readBoolean();

        int c = in.readInt();
        if (c != -1) {
            directoryContents = new RemoteFileInfo[c];
            for (int i = 0; i < directoryContents.length; i++) {
                // Children use the no-argument constructor and skip the type byte, matching
                // writeData(out, false).
                directoryContents[i] = new RemoteFileInfo();
                directoryContents[i].readData(in, false);
            }
        } else {
            directoryContents = null;
        }
    }

    public String toString() {
        return toStringVal;
    }

    public String getID() {
        return absolutePath;
    }
}
