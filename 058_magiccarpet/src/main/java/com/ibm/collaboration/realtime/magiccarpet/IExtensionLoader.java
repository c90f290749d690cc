package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

/**
 * There is one ExtensionLoader instance per bundle contributing plugins to the MagicCarpet extension point.  Thus the
 * method loadExtensions will be called for each bundle contributing plugins during initialization of the MagicCarpet.
 * 
 *
 */
public interface IExtensionLoader {
	/**
	 * Called once for each contributed loader during init, with the processor its listeners and
	 * callbacks should register on.
	 */
	void loadExtensions(MessageProcessor processor);
}
