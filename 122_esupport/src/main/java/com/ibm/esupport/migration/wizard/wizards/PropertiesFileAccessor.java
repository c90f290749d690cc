package com.ibm.esupport.migration.wizard.wizards;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

/**
 * Reads one key from the most specific locale properties file that holds it, falling back to less
 * specific files and then to the base file.
 */
class PropertiesFileAccessor
{
    /**
     * List of possible locale-specific filename extensions.
     */
    private static String[] candidateFilenameExtensions;
    
    private static final String FILENAME_SUFFIX = ".properties";
    
    /**
     * Built once when the class loads, so a later change of the default Locale is not seen. For
     * fr_CA the result is ["_fr_CA", "_fr"]. With a variant V it is ["_fr_CA_V", "_fr_CA", "_fr"].
     */
    static
    {
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        String language = defaultLocale.getLanguage();
        String variant = defaultLocale.getVariant();
        
        ArrayList list = new ArrayList(4);
        StringBuffer buffer = new StringBuffer(128);
        
        // The following "list.add" statements produce a list of filename
        // extensions from most general to most specific. The actual getValue
        // method called below will start at the END of the list (most
        // specific) and work towards the more general possibilities in order
        // to ensure that the most appropriate message will be prepared.
        
        buffer.append('_'); // add list element for "_<language>" (ex: "_fr")
        buffer.append(language);
        list.add(buffer.toString());
        
        // The buffer still holds "_<language>"; append "_<country>" to it.
        buffer.append('_'); // add list element for "_<language>_<country>"
        buffer.append(country);
        list.add(buffer.toString());

        // Include variant only if it is supplied
        if (variant.length() > 0 )
        {
            buffer.append('_'); // add list element for
                                // "_<language>_<country>_<variant>"
            buffer.append(variant);
            list.add(buffer.toString());
        }
        
        // Reverse the list order so that it goes from most specific to most
        // general
        Collections.reverse(list);
        
        candidateFilenameExtensions = (String[])list.toArray(new String[list.size()]);
    }

    /**
     * For base name "msgs" and locale fr_CA, this tries msgs_fr_CA.properties, then
     * msgs_fr.properties, then msgs.properties. A locale file that exists but lacks the key does
     * not stop the search.
     */
    public static String getValue(File directory, String baseFilename, String key) throws IOException, FileNotFoundException
    {
        StringBuffer sb;
        
        for(int i=0; i<candidateFilenameExtensions.length; i++)
        {
            sb = new StringBuffer(128);
            sb.append(baseFilename);
            sb.append(candidateFilenameExtensions[i]);
            sb.append(FILENAME_SUFFIX);
            String filename = sb.toString();
            File file = new File(directory, filename);
            if(file.exists()){
                String value = get(file, key);
                if(value != null){
                    return value;
                }
            }
        }
        
        //Last chance: see if the original filename exists
        File initialPropertiesFile  = new File(directory, baseFilename + FILENAME_SUFFIX);
        // Returns null if the base file lacks the key. Throws FileNotFoundException only when no
        // locale file supplied the value and the base file is missing.
        if(initialPropertiesFile.exists())
        {
            return get(initialPropertiesFile, key);
        }
        else
        {
            throw new FileNotFoundException(initialPropertiesFile.getAbsolutePath());
        }
    }
    
    private static String get(File file, String key) throws IOException, FileNotFoundException
    {        
        Properties p = new Properties();
        // The stream is closed even when load fails. Properties.load(InputStream) reads the file
        // as ISO 8859-1.
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return (String)p.get(key);
    }
}
