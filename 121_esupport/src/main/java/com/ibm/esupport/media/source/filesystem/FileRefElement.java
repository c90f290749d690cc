/*
 * Wraps a java.io.File as a node in a media source tree. getElements builds a labelled root that
 * holds one node per drive letter on Windows, or a single "/" node elsewhere. getChildren then
 * fills in a node on demand: it tags the file type from the name and wraps each listed entry in a
 * new child node. The isDirectory flag starts false and is set only when getChildren runs on a
 * directory, so isLeaf depends on that call having happened.
 */
package com.ibm.esupport.media.source.filesystem;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.source.MediaSourceElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileRefElement extends MediaSourceElement
{
    /**
     * Read once per instance; a case-insensitive "windows" substring selects drive probing in
     * listDrives and the label in getRootString.
     */
    private String strOS = System.getProperty("os.name"); //$NON-NLS-1$
    private boolean isDirectory = false;

    public FileRefElement()
    {
        super();
        this.id = "FILESYSTEM"; //$NON-NLS-1$
    }

    public FileRefElement(String inPath)
    {
        setData(new File(inPath));
        this.name = inPath;
        this.id = "FILESYSTEM"; //$NON-NLS-1$
    }

    /**
     * The suffix test is on the lowercased name, so "Guide.PDF" becomes "pdf" and "index.htm"
     * becomes "html"; any other suffix leaves the file type unchanged.
     */
    public MediaSourceElement[] getChildren()
    {
        File file = (File) getData();
        if (file != null)
        {
            String tmpName = file.getName().toLowerCase();
            if (tmpName.endsWith("pdf")) //$NON-NLS-1$
            {
                setFileType("pdf"); //$NON-NLS-1$
            }
            else if (tmpName.endsWith("html") || tmpName.endsWith("htm")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                setFileType("html"); //$NON-NLS-1$
            }
            else if (tmpName.endsWith("swf")) //$NON-NLS-1$
            {
                setFileType("swf"); //$NON-NLS-1$
            }
        }
        // This runs after the suffix checks, so a directory named "x.pdf" ends up as "dir". Only
        // non-directories record an absolute path.
        if (file.isDirectory())
        {
            isDirectory = true;
            setFileType("dir"); //$NON-NLS-1$
        }
        else
        {
            setPath(file.getAbsolutePath());
        }
        // listFiles gives null for a plain file or an unreadable directory; that case returns an
        // empty array, not null.
        File[] children = file.listFiles();

        MediaSourceElement[] childNodes = (MediaSourceElement[]) null;

        if (children != null)
        {
            childNodes = new MediaSourceElement[children.length];
            for (int i = 0; i < children.length; ++i)
            {
                // Children get id "FILESYSTEM" from the no-arg constructor and only the bare file
                // name, whereas drive nodes from getElements use the full path as their name.
                childNodes[i] = new FileRefElement();

                childNodes[i].setName(children[i].getName());
                childNodes[i].setData(children[i]);
                this.add(childNodes[i]);
                childNodes[i].setParent(this);
            }

        }

        return childNodes == null ? new MediaSourceElement[0] : childNodes;
    }

    public MediaSourceElement[] getElements()
    {
        MediaSourceElement root = new MediaSourceElement();
        root.setName(getRootString());
        Iterator driveIt = listDrives().iterator();
        FileRefElement child = null;
        while (driveIt.hasNext())
        {

            String path = (String) driveIt.next();
            child = new FileRefElement(path);
            root.add(child);
        }
        return new MediaSourceElement[]
        { root };
    }

    /**
     * For example, with only C: and D: present on Windows this returns ["C:\\", "D:\\"]; a letter
     * is kept when "X:\\." exists.
     */
    private List listDrives()
    {
        List result = new ArrayList();
        if (strOS.toLowerCase().indexOf("windows") != -1) //$NON-NLS-1$
        {
            for (char drive = 'A'; drive <= 'Z'; drive++)
            {
                File floppyFile = new File(drive + ":\\" + "."); //$NON-NLS-1$ //$NON-NLS-2$
                if (floppyFile.exists())
                {
                    result.add(drive + ":\\"); //$NON-NLS-1$
                }
            }
        }
        else
        // non Windows platform - get the file system root
        {
            result.add("/"); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Until getChildren has run on a directory, the answer rests on hasChildren alone.
     */
    public boolean isLeaf()
    {
        if (isDirectory)
        {
            return false;
        }
        return !hasChildren();
    }

    /**
     * Directories get 0 and files get 1, so sorting by category keeps the two groups apart.
     */
    public int category()
    {
        return ((File) getData()).isDirectory() ? 0 : 1;
    }

    public boolean shouldSort()
    {
        return true;
    }

    private String getRootString() {
    	if (strOS.toLowerCase().indexOf("windows") != -1) { //$NON-NLS-1$
            return UIStrings.MY_COMPUTER;
    	}
    	return UIStrings.FILESYSTEM;
    }
}
