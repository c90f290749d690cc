/*
 * Abstract uninstall wizard page that takes all behaviour from its install parent except the
 * banner image prefix, which points to the wizban icon folder and its default image.
 */
package com.ibm.esupport.remoteinstall.ui.cas.uninstall;

import com.ibm.esupport.remoteinstall.ui.cas.CASInstallBannerImage;

public abstract class CASUnInstallBannerImage extends CASInstallBannerImage {

    public CASUnInstallBannerImage(String pageName, String image, String iconName) {
        super(pageName, image, iconName);
    }

    @Override
    protected String[] getPrefixName() {
        return new String[] { "icons/wizban/", "def_wizban.jpg" };
    }

}
