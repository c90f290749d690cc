/*
 * Logging facade over java.util.logging; INSTANCE is the single shared implementation, which
 * callers init once before asking for loggers.
 */
package com.ibm.jse.util.logging;

import com.ibm.jse.util.enviroment.Environment;

public interface LogManager {
	public static final LogManager INSTANCE = new LogManagerJ2SEImpl();
	public void init(java.util.logging.Level level, Environment env);
	public java.util.logging.Logger getLogger(Class clazz);
	public java.util.logging.Logger getLogger(String namespace);
}
