package com.ibm.esupport.remoteinstall.ui.provider;

/**
 * The remote install pages' label provider: the update manager's, with its image cache.
 */
public class SharedLabelProvider extends com.ibm.esupport.update.providers.SharedLabelProvider {
}
