package com.ibm.esupport.collection.viewer.index;

/**
 * This class contains the static variables which store the file path and/or filename for the
 * various items that will be contained in the archive, and the names of the elements and
 * attributes used in the archive's XML files.
 */
public class AutoPDESupportConstants {
 
    /*
     * ========================================================================
     * General Constants
     * ========================================================================
     */
    // The file path and filename of the the general collection environment data and diagnostic
    // file.
    public static String AUTOPD_GENINFO_FILENAME = "autopd-collection-environment-v2.xml"; //$NON-NLS-1$

    // The file path and filename of the the archive index file
    public static String AUTOPD_INDEX_FILENAME = "archive_index.xml"; //$NON-NLS-1$

    // The file path and filename of the manifest file
    public static String AUTOPD_MANIFEST_FILENAME = "autopd-collection-info.xml"; //$NON-NLS-1$

    // The plugin id of the plugin that contains the autopd core classes
    public static String AUTOPD_ENGINE_PLUGIN = "com.ibm.autopd.core"; //$NON-NLS-1$

    // The plugin id of the SHARED plugin
    public static String SHARED_PLUGIN = "com.ibm.esupport.client.product.SHARED";

    // The name for the autopd collection version attribute that exists in the root element in the archive
    public static String autoPDEngineVersion = "AutoPDEngineVersion";

    // The name for the SHARED plugin version attribute that exists in the root element in the archive
    public static String sharedPluginVersion = "SHAREDplug-inVersion";

    // The name for the collection environment information version attribute that exists in the root element in the archive
    public static String collectionEnvironmentInfoVersion = "collectionEnvironmentInfoVersion";

    // The name for the collection time attribute that exists in the root element in the archive
    public static String collectionTime = "collectionTime";

    // The name for the collection type attribute that exists in the root element in the archive
    public static String collectionType = "collectionType";

    // The name for the collection type description attribute that exists in the root element in the archive
    public static String collectionTypeDescription = "collectionTypeDescription";

    // The name for the plugin taxonomy id attribute that exists in the root element in the archive
    public static String pluginTaxonomyId = "pluginTaxonomyId";

    // The name for the operating system name attribute that exists in the root element in the archive
    public static String osName = "osName";

    // The name for the host name attribute that exists in the root element in the archive
    public static String hostname = "hostname";

    // The name for the tool name attribute that exists in the root element in the archive
    public static String toolName = "toolName";

    // The name for the tool version attribute that exists in the root element in the archive
    public static String toolVersion = "toolVersion";

    // The name for the user locale attribute that exists in the root element in the archive
    public static String userLocale = "userLocale";

    // The name for the user timezone attribute that exists in the root element in the archive
    public static String userTimezone = "userTimezone";

    // The name for the user name attribute that exists in the root element in the archive
    public static String userName = "userName";

    // The name for the java debug info element that is contained inside of the root element in
    // the archive
    public static String javaDebugInfo = "javaDebugInfo";

    // The name for the java.class.path attribute that exists in the <javaDebugInfo> element in the archive
    public static String javaClassPath = "javaClassPath";

    // The name for the java.home attribute that exists in the <javaDebugInfo> element in the archive
    public static String javaHome = "javaHome";

    // The name for the java.io.tmpdir attribute that exists in the <javaDebugInfo> element in the archive
    public static String javaIoTmpdir = "javaIoTmpdir";

    // The name for the java.runtime.name attribute that exists in the <javaDebugInfo> element in the archive
    public static String javaRuntimeName = "javaRuntimeName";

    // The name for the java.runtime.version attribute that exists in the <javaDebugInfo> element in the archive
    public static String javaRuntimeVersion = "javaRuntimeVersion";

    // The name for the java.vm.name attribute that exists in the <javaDebugInfo> element in the archive
    public static String javaVmName = "javaVmName";

    // The name for the java.vm.vendor attribute that exists in the <javaDebugInfo> element in the archive
    public static String javaVmVendor = "javaVmVendor";

    // The name for the java.vm.version attribute that exists in the <javaDebugInfo> element in the archive
    public static String javaVmVersion = "javaVmVersion";

    // The name for the fileList element that is contained in the archive_index.xml file and used to
    // hold all file elements that are associated with a specific category. The category name is
    // stored in the category attribute of this fileList element.
    public static String fileList = "fileList";

    // The name for the file element that is found in the fileList element and used to represent a
    // file that is found in this collection.
    public static String file = "file";

    // Name for the attribute used in the fileList element that identifies the category that all of the
    // child <file> elements belong to.
    public static String category = "category";

    // The name for the displayName attribute that is associated with a file and used to identify
    // the name to display instead of the file/directory name.
    public static String displayName = "displayName";

    // The name for the fileDescription attribute that is associated with a file in the archive.
    // The fileDescription tells the user what this file/directory is/contains
    public static String fileDescription = "fileDescription";

    // The name for the fileName attribute that is associated with a file in the archive. The fileName
    // is the path and filename of the directory/file that was found in the archive.
    public static String fileName = "fileName";

    // The name for the fileDir attribute that is associated with a file in the archive. The fileDir is
    // the location in the archive where this file is found.
    public static String fileDir = "filePath";

    // The name for the fileTags attribute that is associated with a file in the archive. The tags are
    // separated by a bang (exclamation mark, !)
    public static String fileTags = "fileTags";

    // The node that represents the archiveIndex in the archive_index.xml file
    public static String archiveIndex = "archiveIndex";

}
