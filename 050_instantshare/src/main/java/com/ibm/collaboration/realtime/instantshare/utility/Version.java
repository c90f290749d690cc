package com.ibm.collaboration.realtime.instantshare.utility;

/**
 * Compares versions part by part as integers, so "1.10" is greater than "1.9".
 */
public class Version implements Comparable {
	
    private String _version = null;
    private String _separator = ".";
    
    
    public Version(String version) {
        _version = version;
    }
    
    
    public Version(String version, String separator) {
        _version = version;
        _separator = separator;
    }
    
    
    public void setVersion(String version) {
        _version = version;
    }
    
    
    public String getVersion() {
        return _version;
    }
    
    
    public int compareTo(Object obj) {
        int result = 0;
        
        String  compVersion = null;
        
        if (obj instanceof Version)
            compVersion = ((Version)obj).getVersion();
        else if(obj instanceof String)
            compVersion = (String)obj;
        
        if("true".equals(compVersion)) compVersion = "7,0,0";
        
        if(compVersion.indexOf(".") < 0)
        	compVersion = compVersion.replace(",", _separator);
        
        // Parse the token with separator.
        String[] objParts = _version.split(java.util.regex.Pattern.quote(_separator));
        String[] compareParts = compVersion.split(java.util.regex.Pattern.quote(_separator));
        
        // Looping over the longer list makes a version with extra parts sort after its prefix:
        // "1.2.0" is greater than "1.2".
        int count = Math.max(objParts.length, compareParts.length);
        
        for (int index = 0; index < count; index++) {
			// no parts left in objParts but not all parts of compareParts were processed yet
            if (objParts.length == index) {
                result = -1;
                break;
            }
            
			// no parts left in compareParts but not all parts of objParts were processed yet
			if (compareParts.length == index) {
                result = 1;
                break;
            }
            
            // Get the Integer value of object's Parts
            int objectPart  = Integer.parseInt(objParts[index]);
            // Get the Integer value of comparing Parts
            int comparePart = Integer.parseInt(compareParts[index]);
            
            // if object's part is greater than comparePart then object is greater.
            if (objectPart > comparePart) {
                result = 1;
                break;
            }
            // if object's part is less than comparePart then object is lesser.
            if (objectPart < comparePart) {
                result = -1;
                break;
            }
        }
        // Zero only when both versions have the same number of parts and every part is equal.
        return result;
    }
}
