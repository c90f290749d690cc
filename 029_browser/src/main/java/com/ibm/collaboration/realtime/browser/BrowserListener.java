package com.ibm.collaboration.realtime.browser;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.expressions.Expression;
import org.w3c.dom.events.EventListener;

/**
 * An abstract class implements org.w3c.dom.events.EventListener. Developers should
 * subclass this to implement custom event listeners for navigation menu items and
 * edit menu items contributed through Eclipse extension.
 */
public abstract class BrowserListener implements EventListener {

    /**
     * Set by BrowserEventDescriptor whenever the listener is created or fetched for a browser.
     */
    private Browser browser;
    private Map<String, String> properties;

    /**
     * Read by BrowserEventDescriptor, where it may become the item's visibility expression.
     * Subclasses can assign it directly.
     */
    protected Expression expression;

    /**
     * Sets the browser this listener belongs to.
     * 
     * @param browser
     *            A reference to the browser instance containing this menu item
     */
    protected void setBrowser(Browser browser) {
        this.browser = browser;
    }

    /**
     * Get the browser this listener belongs to
     * 
     * @return A reference to the browser instance containing this menu item
     */
    public Browser getBrowser() {
        return this.browser;
    }

    public void setProperty(String name, String value) {
        if (properties == null) {
            // lazily allocated with a small initial capacity
            properties = new HashMap<String, String>(2);
        }
        properties.put(name, value);
    }

    public String getProperty(String name) {
        if (properties == null)
            return null;
        // Null until the first setProperty call.
        return properties.get(name);
    }

    /**
     * Sets the expression used to control the visibility of this item.
     * 
     * @param expression
     *            Expression to set; <code>null</code> if the item is always visible.
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }
}
