/*
 * Keeps a small XML settings file in the update plugin's state location that records which feature
 * IDs were installed through the management service and whether the user wants update alerts. Each
 * instance parses the file at most once into doc on first use and then reads and edits that
 * in-memory copy, so changes written by another instance are not seen after loading. Every write
 * method saves the whole document back to disk. Whether the file exists is cached in a static flag
 * shared by all instances.
 */
package com.ibm.collaboration.realtime.update.internal;

import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.jse.util.xml.SearchableNode;
import com.ibm.jse.util.xml.XMLUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginManagmentDataStore {
    
    
    private File userDataPath = null;
    private SearchableNode doc =null;
    /**
     * Null until first checked; after that it holds the remembered existence result, and it is set
     * to TRUE after every save in addFeaturesToList and setAlertUserOfUpdates.
     */
    private static Boolean settingFileExist = null;
    
    private static final Logger logger = Logger.getLogger(PluginManagmentDataStore.class.getName());
    
    
/**
 * Answers false without parsing anything when the settings file is absent; otherwise it matches a
 * feature element by its featureId attribute with XPath.
 */
public boolean isFeatureInList(String featureId){
    
    if(doc == null){
        File file = getUserDataFile();
        boolean doesFileExists = doesFileExistCache(file);
        // short circuit if no file exists
        if(!doesFileExists){
            return false;
        }
        
        doc = XMLUtil.loadDocument(file);
    }
   
    
    String xpathExpr ="/features/feature[@featureId = " + toXPathLiteral(featureId) +"]";
    Element element = doc.selectElement(xpathExpr);
    
    if(element ==null){
        return false;
    }else{
        return true;
    }
}
    
    
 /**
  * Only the first call in the process touches the disk. Later calls from any instance return the
  * stored value, so a file created or deleted by other means is not noticed.
  */
 private boolean doesFileExistCache(File file) {
     boolean doesFileExists =false;
     if(settingFileExist == null ){
         doesFileExists = file.exists();
         settingFileExist = doesFileExists;
     }else{
         doesFileExists = settingFileExist.booleanValue();
     }
    return doesFileExists;
}


/**
 * Quotes a value as an XPath 1.0 string literal, using concat() when it
 * contains both kinds of quote.
 */
private static String toXPathLiteral(String value) {
    // String.valueOf turns a null ID into the text "null", so the query then matches nothing
    // instead of failing.
    String text = String.valueOf(value);
    if (text.indexOf('\'') == -1) {
        return "'" + text + "'";
    }
    if (text.indexOf('"') == -1) {
        return "\"" + text + "\"";
    }
    // With both quote kinds present, the value is split on apostrophes and rejoined. For example,
    // a'b"c gives parts a and b"c and becomes concat('a', "'", 'b"c'). The -1 limit keeps trailing
    // empty parts, so x'y" still yields a final quoted part.
    StringBuilder literal = new StringBuilder("concat(");
    String[] parts = text.split("'", -1);
    for (int i = 0; i < parts.length; i++) {
        if (i > 0) {
            literal.append(", \"'\", ");
        }
        literal.append('\'').append(parts[i]).append('\'');
    }
    return literal.append(')').toString();
}


/**
 * The path is resolved once per instance and then reused. The main method sets the field directly
 * to point elsewhere.
 */
private File getUserDataFile() {
    if(userDataPath == null){
        File statePath = UpdatePluginActivator.getDefault().getStateLocation().toFile();
        userDataPath = new File(statePath,"settings.xml");
        if(logger.isLoggable(Level.FINE)){
            logger.fine("getUserDataPath: "+userDataPath);
        }
    }
    return userDataPath;
}
    
    
    /**
     * Because doc is loaded first, isFeatureInList checks the in-memory document. This means an ID
     * repeated within the array is appended only once.
     */
    public void addFeaturesToList(String []featureIds){
        
        if(doc == null){
            doc = loadSettingsDocument();
        }
        
        for (int i = 0; i < featureIds.length; i++) {
            
            String featureId = featureIds[i];
           
            if(!isFeatureInList(featureId)){
                Element element = XMLUtil.createElementInDocument(doc.getDocument().getDocumentElement(), "feature",false);
                element.setAttribute("featureId",featureId);
            }
            
        }
        File file = getUserDataFile();
        XMLUtil.saveDocument(doc, file, true);
        //update cache
        settingFileExist = Boolean.TRUE; // file for sure exsists now
        
    }





    /**
     * A missing file produces a fresh document containing only an empty features root, which is
     * the element that the XPath queries and appends expect.
     */
    private SearchableNode loadSettingsDocument() {
        SearchableNode tmpDoc =null;
        File file = getUserDataFile();
        
        boolean doesFileExists = doesFileExistCache(file);
        if (!doesFileExists) {
            tmpDoc = new SearchableNode(XMLUtil.createNewDocument());
            XMLUtil.createElementInDocument(tmpDoc.getDocument(),"features",false);
        } else {
            tmpDoc = XMLUtil.loadDocument(file);
        }
        
        return tmpDoc;
    }

    
    
    public void setAlertUserOfUpdates(String value){
        if (doc == null) {
            doc = loadSettingsDocument();
        }
        
        doc.getDocument().getDocumentElement().setAttribute("alertUserOfUpdates",value);
        File file = getUserDataFile();
        XMLUtil.saveDocument(doc, file, true);
        //update cache
        settingFileExist = Boolean.TRUE; // file for sure exsists now
        
    }



    /**
     * The value is returned as a string, and "true" is the default. DOM getAttribute returns an
     * empty string for an absent attribute, which is why the empty case falls back as well.
     */
    public String isAlertUserForUpdatesEnabled() {
        if (doc == null) {
            File file = getUserDataFile();
            boolean doesFileExists = doesFileExistCache(file);
            // short circuit if no file exists
            if(!doesFileExists){
                return "true";
            }
            
            doc = XMLUtil.loadDocument(file);
        }
        Element settingsElement = doc.getDocument().getDocumentElement();
        String value = settingsElement.getAttribute("alertUserOfUpdates");
        if(value != null && !value.equals("")){
            return value;
        }else{
            // by defult we alert the user
            return "true";
        }
        
    }
    
    /**
     * The file is rewritten even when no matching element was found.
     */
    public void removeFeatures(String featureId) {
        if (doc == null) {
            doc = loadSettingsDocument();
        }
        Element settingsElement = doc.getDocument().getDocumentElement();
        String xpathExpr = "/features/feature[@featureId = " + toXPathLiteral(featureId) +"]";
        Element element = doc.selectElement(xpathExpr);  
        if (element != null) {
            settingsElement.removeChild(element);
        }
        File file = getUserDataFile();
        XMLUtil.saveDocument(doc, file, true);
    }
    
    
    /**
     * Returns the featureId of each feature element in document order, or an empty array when
     * there are none.
     */
    public String[] getFeatureIds(){
        if (doc == null) {
            doc = loadSettingsDocument();
        }
        String xpathExpr ="/features/feature";
        NodeList nodes = doc.selectNodes(xpathExpr);
        
        String[] featureIds = new String[nodes.getLength()];
        
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element)nodes.item(i);
            
            featureIds[i] = element.getAttribute("featureId");
        }
        
        
        return featureIds;
    }
    
    
    /**
     * Sample run: checks one ID, adds two IDs, checks again, and logs the count of stored IDs at
     * INFO level.
     */
    public static void main(String[] args) {
        
        PluginManagmentDataStore p = new PluginManagmentDataStore();
        p.userDataPath = new File("c:\\temp\\setting.xml");
        
        if(logger.isLoggable(Level.INFO)){
            logger.log(Level.INFO,Boolean.toString(p.isFeatureInList("sample.feature.one")));
        }
        
        p.addFeaturesToList(new String[]{"sample.feature.one","sample.feature.two"});
        
        if(logger.isLoggable(Level.INFO)){
            logger.log(Level.INFO,Boolean.toString(p.isFeatureInList("sample.feature.one")));
        }
        
        
        String[] temp = p.getFeatureIds();
        if(logger.isLoggable(Level.INFO)){
            logger.log(Level.INFO,Integer.toString(temp.length));
        }
        
    }
}
