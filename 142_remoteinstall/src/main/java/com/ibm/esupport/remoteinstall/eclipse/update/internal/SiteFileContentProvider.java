/*
 * A SiteContentProvider that hands its site URL to the superclass and exposes a site type
 * constant.
 */
package com.ibm.esupport.remoteinstall.eclipse.update.internal;

import java.net.URL;

import org.eclipse.update.core.SiteContentProvider;

public class SiteFileContentProvider extends SiteContentProvider {
    public static final String SITE_TYPE = "org.eclipse.update.core.file";

    public SiteFileContentProvider(URL url) {
        super(url);
    }

}
