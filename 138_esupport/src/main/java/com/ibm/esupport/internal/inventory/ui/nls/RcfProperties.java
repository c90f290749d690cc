/*
 * Looks up optional strings in a ResourceBundle named after the package plus ".RcfProperties", and
 * returns a caller-supplied default when a key is absent. The bundle is loaded once, in the static
 * initializer, so a missing bundle file makes the class fail to initialize. Callers may pass a Set
 * that remembers keys already found missing, so repeated misses skip the bundle lookup and its
 * exception.
 */
package com.ibm.esupport.internal.inventory.ui.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

public class RcfProperties {

    private static final String PKG;

    static final String BUNDLE_NAME;


    private static final ResourceBundle bundle;


    static {

        PKG = Messages.class.getPackage().getName();

        BUNDLE_NAME = new StringBuffer( PKG )
                          .append( ".RcfProperties" )
                          .toString();

        bundle = ResourceBundle.getBundle( BUNDLE_NAME );
    }


    private RcfProperties () {

        super();
    }


    
    public static String tryString ( String key,
                                     String defString ) {

          return tryString( key, defString, null );
    }
    
    /**
     * Use this for repeat lookup of possibly nonexistent keys.
     * @param key
     * @param defString
     * @param invalidKeyCache may be null to skip caching.
     * @return
     */
    public static String tryString ( String key,
                                     String defString,
                                     Set invalidKeyCache ) {

          String result;

          // A key already cached as missing returns defString without touching the bundle; with a
          // null cache, every call queries the bundle.
          if ( (invalidKeyCache == null) ||
                  (! invalidKeyCache.contains( key )) ) {

              try {

                  result = bundle.getString( key );

              } catch ( MissingResourceException mre ) {

                  result = defString;

                  if ( invalidKeyCache != null ) {

                      // Only keys that threw are recorded, so the cache holds misses and never
                      // successful keys.
                      invalidKeyCache.add( key );
                  }
              }

          } else {

              result = defString;
          }
          return result;
    }
}
