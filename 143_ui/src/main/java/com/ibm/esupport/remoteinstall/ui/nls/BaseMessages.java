/*
 * Exposes the internal Messages lookup under the UI nls package.
 */
package com.ibm.esupport.remoteinstall.ui.nls;

public class BaseMessages extends com.ibm.esupport.remoteinstall.internal.nls.Messages {

}
