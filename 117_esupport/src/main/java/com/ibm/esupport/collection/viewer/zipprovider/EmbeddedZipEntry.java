/*
 * Handles a .zip file stored inside another zip archive. Opening it extracts the inner file under
 * the plugin state location at data/<outer archive name>/<entry path>. It then parses the
 * extracted copy with ZipArchiveCache.processZip and grafts the result into the tree. open() runs
 * createDirectories, then extractFile, and calls process only when extraction succeeded. Both
 * path-building steps refuse targets whose canonical path falls outside the data/<archive name>
 * base.
 */
package com.ibm.esupport.collection.viewer.zipprovider;

import com.ibm.esupport.collection.viewer.CollectionViewerUIPlugin;
import com.ibm.esupport.collection.viewer.type.IArchiveNode;
import com.ibm.esupport.collection.viewer.view.ArchiveTree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;

/**
 * This class represents an embedded zip entry
 *
 */
public class EmbeddedZipEntry extends ZipArchiveEntry{


    /**
     * Shared by every instance and loaded once when the class initialises, so the plugin default
     * instance must already be available at that point.
     */
    private static Image zipFileIcon = CollectionViewerUIPlugin.getDefault().getImage("ZIP_FILE");



    public EmbeddedZipEntry(ZipArchiveNode parent, String label) {
        super(parent, label);
        image = zipFileIcon;
    }

    @Override
    public void open() {
       createDirectories();
        if(extractFile()){ 
            process();
        }
    }

    private void process(){
        // Must match the unzipPath computed in extractFile, because this reads the file that
        // method has just written.
        IPath unzipPath = CollectionViewerUIPlugin.getDefault().getStateLocation().append("/data/").append(fileRef.getName()).append("/" + absolutePath);
        File f = unzipPath.toFile();
        ZipArchiveNode newArchive = new ZipArchiveNode(f, label);
        newArchive.setImage(zipFileIcon);
        // The wrapper node is added to the parent before parsing, and processZip then hangs its
        // own root node under it.
        parent.addChild(newArchive);
        IArchiveNode node = ZipArchiveCache.processZip(f, newArchive);
        // A null result means the extracted file could not be opened as a zip; in that case this
        // entry stays in the parent's entries and the tree is neither refreshed nor reselected.
        if(node != null){
            //remove this from parent entries
            parent.getEntries().remove(this);
            ArchiveTree.getInstance().refresh();
            ArchiveTree.getInstance().setSelection(node);
        }
        
    }

    private void createDirectories(){
        IPath basePath = CollectionViewerUIPlugin.getDefault().getStateLocation().append("/data/").append(fileRef.getName());
        // Only the directory part of the entry path is created; for example, absolutePath
        // logs/app/inner.zip gives base/logs/app, and a root-level inner.zip gives base itself.
        IPath entryPath = basePath.append(getEntryDir());
        File file = entryPath.toFile();
        if(!isWithin(basePath.toFile(), file)){
            return;
        }
        file.mkdirs();
    }

    private static boolean isWithin(File base, File target){
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The separator is appended so that a sibling such as data/x.zip2 does not count as
            // lying within data/x.zip. Both paths are canonical, so .. segments and links are
            // resolved before comparing, and an IOException counts as outside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean extractFile(){
        boolean rc = true;

        IPath basePath = CollectionViewerUIPlugin.getDefault().getStateLocation().append("/data/").append(fileRef.getName());
        IPath unzipPath = basePath.append("/" + absolutePath);
        if(!isWithin(basePath.toFile(), unzipPath.toFile())){
            return false;
        }
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream os = null;
        try {
            zipFile = new ZipFile(fileRef);
     
            in = zipFile.getInputStream(zipFile.getEntry(absolutePath));
                    
            os = new FileOutputStream(unzipPath.toFile());
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports the end of the entry.
            while((len = in.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.close();
            in.close();
            zipFile.close();
        } catch (Exception e) {
            // Any failure makes the method return false, so open() skips process().
            rc = false;
            e.printStackTrace();
        } finally {
            try { if(os != null) os.close(); } catch (IOException e) { }
            try { if(in != null) in.close(); } catch (IOException e) { }
            try { if(zipFile != null) zipFile.close(); } catch (IOException e) { }
        }

        return rc;
    }


    private String getEntryDir(){
        String resultDir = "/";

        if(absolutePath.contains("/")){
            int index = absolutePath.lastIndexOf("/");
            String entryDir = absolutePath.substring(0, index);
            resultDir = new StringBuilder().append("/").append(entryDir).toString();
        }

        return resultDir;
    }
}
