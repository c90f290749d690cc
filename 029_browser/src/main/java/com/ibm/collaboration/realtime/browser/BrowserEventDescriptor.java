package com.ibm.collaboration.realtime.browser;

import com.ibm.collaboration.realtime.browser.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventTarget;

/**
 * Describes one browser event listener, either read from a BrowserEventListener extension element
 * or built in code. The target list and the listener are resolved lazily, on the first match check
 * or listener request.
 */
public class BrowserEventDescriptor {
    
    private final static Logger logger = Logger.getLogger(BrowserEventDescriptor.class.getName());

    /**
     * Human-readable name of this menu item.
     */
    private final String name;
    /**
     * Array containing the list of targets for which this item is visible. Null
     * if visible for all targets.
     */
    private String targets[];
    /**
     * The listener associated with this descriptor.
     */
    protected BrowserListener listener;
    /**
     * Optional string specifying the type of event expected.
     */
    private final String eventType;
    /**
     * Optional event/message data
     */
    private Object eventData;
    /**
     * Configuration element if created through extension.
     */
    private IConfigurationElement parent;
    /**
     * The unique identifier of this descriptor.
     */
    private String id;
    /**
     * Expression controlling the visibility of this item (maybe <code>null</code>).
     */
    private Expression visibilityExpression;

    /**
     * Creates a browser event descriptior from a <code>BrowserEventListener</code>
     * extension.
     * 
     * @param menuConfigurationElement
     *          Configuration element containing the property information for
     *          this menu item
     */
    public BrowserEventDescriptor(IConfigurationElement menuConfigurationElement) {
        // A non-null parent marks an extension-based descriptor. The lazy target lookup, listener
        // creation and getProperty all read from it.
        parent = menuConfigurationElement;
        name = menuConfigurationElement.getAttribute("label");
        id = menuConfigurationElement.getAttribute("id");
        eventType = menuConfigurationElement.getAttribute("eventType");
        try {
            // Numeric data is stored as an Integer, so "42" becomes Integer 42. Anything else,
            // including a missing attribute (which makes the Integer constructor throw), falls
            // back to the raw attribute string, which may be null.
            eventData = new Integer(menuConfigurationElement.getAttribute("eventData"));
        } catch (Throwable t) {
            eventData = menuConfigurationElement.getAttribute("eventData");
        }
        // Get the 'visibility' child of the event listener.
        IConfigurationElement[] elements = menuConfigurationElement.getChildren("visibility");
        // Only the first 'visibility' element and its first child expression are used; any extra
        // 'visibility' elements only cause a warning.
        if (elements.length > 0) {
            // There can be only one ...
            if (elements.length > 1 && logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, NLS.bind(
                                        LogMessages.warn_BrowserEventDescriptor_6,
                                        id));
            }
            IConfigurationElement[] enablementChilds = elements[0].getChildren();
            // There can also only be one expression inside a 'visibility'
            // element, which itself can be a tree.
            if (enablementChilds.length > 0) {
                try {
                    // If conversion fails, visibilityExpression stays null, so matchesExpression
                    // treats the item as always visible.
                    this.visibilityExpression = ExpressionConverter.getDefault().perform(enablementChilds[0]);
                } catch (CoreException ce) {
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.log(Level.SEVERE,
                                                NLS.bind(LogMessages.err_BrowserEventDescriptor_7,
                                                         id), ce);
                    }
                }
            }
        }
    }

    /**
     * Constructor, constructs a new navigation menu item descriptor.
     * 
     * @param eventType
     *            the type of event this listener is expecting
     * @param name
     *            The name associated with this menu item
     * @param targets
     *            An array of targets for which this menu item is visible (may
     *            be <code>null</code>, in which case this item is visible
     *            for all targets)
     * @param listener
     *            The listener associated with this menu item (may be <code>null</code>)
     */
    public BrowserEventDescriptor(String eventType, String name, String[] targets,
            BrowserListener listener) {
        // No configuration element is kept, so targets are never read from an extension, and
        // getProperty answers from the listener.
        this.name = name;
        this.targets = targets;
        this.listener = listener;
        this.eventType = eventType;
    }

    /**
     * Constructor, constructs a new navigation menu item descriptor with
     * event data.
     * 
     * @param eventType
     *            the type of event this listener is expecting
     * @param name
     *            The name associated with this menu item
     * @param targets
     *            An array of targets for which this menu item is visible (may
     *            be <code>null</code>, in which case this item is visible
     *            for all targets)
     * @param listener
     *            The listener associated with this menu item (may be <code>null</code>)
     * @param eventData
     *            Per-event data to be used by the listener
     */
    public BrowserEventDescriptor(String eventType, String name, String[] targets,
            BrowserListener listener, Object eventData) {
        this.name = name;
        this.targets = targets;
        this.listener = listener;
        this.eventType = eventType;
        this.eventData = eventData;
    }

    /**
     * Returns true if the type of the event is a match for this listener
     * 
     * @param browser
     *          The browser firing this command
     * @param type
     *            Type of event being fired
     * @param target
     *            Target of event being fired
     * @param url
     *            The URL associated with the firing browser
     * @return <code>true</code> if the specified event matches this item's
     *         target, <code>false</code> otherwise.
     */
    public boolean matchesType(Browser browser, String type, EventTarget target, String url) {
        // match on the type of event
        if (type != null && eventType != null && !type.equals(eventType)) {
            // A null type on either side acts as a wildcard; only two non-null, unequal types
            // reject.
            return false;
        }

        // find the targets (on-demand-loading)
        if (targets == null && parent != null) {
            final String targetString = parent.getAttribute("target");
            if (targetString != null && targetString.length() > 0) {
                // Split on commas without trimming: "a,img" gives {"a", "img"}, but "a, img" gives
                // " img", which never matches. If the attribute is absent or empty, targets stays
                // null and the attribute is read again on every call.
                targets = targetString.split(",");
            }
        }

        // when targets are given, the event target has to match one of them
        // before the expression is checked
        if (targets != null) {
            if (target instanceof Node) {
                // With a target list, an event target that is not a DOM Node never matches.
                return matchesTarget((Node) target) ? matchesExpression(target) : false;
            } else {
                return false;
            }
        } else {
            if (listener != null) {
                if (listener.expression != null && visibilityExpression == null) {
                    // An already-loaded listener's expression only fills in when no expression
                    // is set yet by the extension or by setExpression.
                    this.visibilityExpression = listener.expression;
                }
            } else if (parent != null) {
                try {
                    // The listener is created here to pick up its expression. If loading fails,
                    // listener stays null and creation is retried on the next call.
                    Object l = parent.createExecutableExtension("class");
                    if (l instanceof BrowserListener) {
                        this.listener = (BrowserListener) l;

                        if (browser != null) {
                            this.listener.setBrowser(browser);
                        }
                        // On first load, the listener's expression only fills in when no
                        // expression is configured.
                        if (this.listener.expression != null && visibilityExpression == null) {
                            this.visibilityExpression = this.listener.expression;
                        }
                    }
                } catch (CoreException e) {
                    // the listener class could not be loaded; only the
                    // configured expression is used
                }
            }
            return matchesExpression(target);
        }
    }

    /**
     * Returns true if the type of the event is a match for this listener
     * 
     * @param type
     *            Type of event being fired
     * @param target
     *            Target of event being fired
     * @param url
     *            The URL associated with the firing browser
     * @return <code>true</code> if the specified event matches this item's
     *         target, <code>false</code> otherwise.
     */
    public boolean matchesType(String type, EventTarget target, String url) {
        return matchesType(null, type, target, url);
    }

    /**
     * Determines if the given target matches any of the targets that this
     * descriptor's listener is valid for
     * 
     * @param node
     *            The target in question
     * @return <code>true</code> if the target is a match, <code>false</code>
     *         otherwise.
     */
    private boolean matchesTarget(Node node) {
        // A null node throws IllegalArgumentException.
        Assert.isLegal(node != null);
        String localName = node.getLocalName();
        if (localName != null) {
            // Local names are compared case-insensitively against each target. Ancestors are
            // checked too, so an img inside an a matches target "a". Nodes without a local name
            // are skipped, but their parents are still checked.
            for (int i = 0; i < this.targets.length; i++) {
                if (localName.equalsIgnoreCase(this.targets[i])) {
                    return true;
                }
            }
        }
        // match any of the parent nodes
        Node pn = node.getParentNode();
        if (pn != null) {
            return matchesTarget(pn);
        } else
            return false;
    }

    /**
     * @param target
     *            the target being fired on
     * @return <code>true</code> if there is no enablement expression, or if
     *         there is, it returns TRUE
     */
    public boolean matchesExpression(final EventTarget target) {
        if (visibilityExpression == null) {
            return true;
        }
        if (target == null) {
            return false;
        }
        // Single-element array so the anonymous runnable can write the result. It stays false if
        // evaluation throws, so a failing expression hides the item.
        final boolean[] result = new boolean[1];
        SafeRunner.run(new ISafeRunnable() {
            public void run() throws Exception {
                // The target becomes the default variable. Plugin activation is allowed so that
                // testers in bundles not yet started can run.
                EvaluationContext context = new EvaluationContext(null, target);
                context.setAllowPluginActivation(true);
                // Only TRUE counts; FALSE and NOT_LOADED both mean no match.
                result[0] = visibilityExpression.evaluate(context) == EvaluationResult.TRUE;
            }

            public void handleException(Throwable exception) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE,
                                            NLS.bind(LogMessages.err_BrowserEventDescriptor_10,
                                                     id), exception);
                }
            }
        });
        return result[0];
    }

    /**
     * @param url
     *          the url being fired on
     * @return <code>true</code> if there is no enablement expression, or if
     *         there is, it returns TRUE
     */
    public boolean matchesExpression(final String url) {
        if (visibilityExpression == null) {
            return true;
        }
        if (url == null) {
            return false;
        }
        final boolean[] result = new boolean[1];
        SafeRunner.run(new ISafeRunnable() {
            public void run() throws Exception {
                // Same evaluation as the EventTarget variant, with the URL string as the default
                // variable.
                EvaluationContext context = new EvaluationContext(null, url);
                context.setAllowPluginActivation(true);
                result[0] = visibilityExpression.evaluate(context) == EvaluationResult.TRUE;
            }

            public void handleException(Throwable exception) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE,
                                            NLS.bind(LogMessages.err_BrowserEventDescriptor_10,
                                                     id), exception);
                }
            }
        });
        return result[0];
    }

    /**
     * Returns the event listener associated with this descriptor, loading it
     * from the extension if needed; returns <code>null</code> if the attempt
     * to load the listener class fails.
     * 
     * @param browser
     *            The browser on which the event handler will run.
     * @return The listener associated with this descriptor; returns
     *          <code>null</code> if the listener class cannot be loaded.
     */
    public BrowserListener getEventListener(Browser browser) {
        // It's already loaded
        if (listener != null) {
            // The existing listener is rebound to whichever browser is passed, so a shared
            // listener points at the most recent one.
            listener.setBrowser(browser);
            return listener;
        }

        // We can load it in
        if (parent == null)
            return null;
        try {
            Object l = parent.createExecutableExtension("class");
            if (l instanceof BrowserListener) {
                BrowserListener bl = (BrowserListener) l;
                bl.setBrowser(browser);
                listener = bl;
                // The listener's expression is used only when no visibility expression exists yet.
                if (listener.expression != null && visibilityExpression == null)
                    this.visibilityExpression = listener.expression;
                return listener;
            } else
                return null;
        } catch (CoreException e) {
            return null;
        }
    }

    public String getLabel() {
        return name;
    }
    
    public String[] getTargets() {
        return this.targets;
    }
    
    public BrowserListener getListener() {
        return this.listener;
    }

    public String getEventType() {
        return this.eventType;
    }

    public Object getEventData() {
        return this.eventData;
    }

    /**
     * For extension descriptors, returns the value of the first child element whose name attribute
     * equals the given name. Returns null if none does.
     */
    public String getProperty(String name) {
        if (this.parent == null) {
            if (this.listener != null) {
                return this.listener.getProperty(name);
            }
            return null;
        }
        // Otherwise, look in the parent's properties
        String ret = null;
        IConfigurationElement[] properties = this.parent.getChildren();
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                String proName = properties[i].getAttribute("name");
                if (proName != null && proName.compareTo(name) == 0)
                    return properties[i].getAttribute("value");
            }
        }
        return ret;
    }
    
    /**
     * Sets the expression used to control the visibility of this
     * item.
     * 
     * @param expression
     *            Expression to set; <code>null</code> if the item is always
     *            visible.
     */
    public void setExpression(Expression expression) {
        this.visibilityExpression = expression;
    }
    
    public boolean hasExpression() {
    	if (this.visibilityExpression != null) {
    		return true;
    	}
    	return false;
    }

    /**
     * Returns true if the type of the event is a match for this listener
     * 
     * @param browser
     *          the browser firing this
     * @param type
     *            Type of event being fired
     * @param url
     *            URL associated with the event
     * @return <code>true</code> if the specified event matches this item's
     *         URL, <code>false</code> otherwise.
     */
    public boolean matchesType(Browser browser, String type, String url) {
        // match on the type of event
        if (type != null && eventType != null && !type.equals(eventType)) {
            return false;
        }

        // find the targets (on-demand-loading)
        if (targets == null && parent != null) {
            final String targetString = parent.getAttribute("target");
            if (targetString != null && targetString.length() > 0) {
                targets = targetString.split(",");
            }
        }

        // when targets are given, the URL alone decides the match
        if (targets != null) {
            // With targets, the whole URL is compared case-insensitively against each entry, and
            // no expression is evaluated.
            for (String loc : targets) {
                if (loc.equalsIgnoreCase(url))
                    return true;
            }
            return false;
        } else {
            if (listener != null) {
                if (listener.expression != null && visibilityExpression == null) {
                    this.visibilityExpression = listener.expression;
                }
            } else if (parent != null) {
                try {
                    Object l = parent.createExecutableExtension("class");
                    if (l instanceof BrowserListener) {
                        this.listener = (BrowserListener) l;

                        if (browser != null) {
                            this.listener.setBrowser(browser);
                        }
                        if (this.listener.expression != null && visibilityExpression == null) {
                            this.visibilityExpression = this.listener.expression;
                        }
                    }
                } catch (CoreException e) {
                    // the listener class could not be loaded; only the
                    // configured expression is used
                }
            }
            return matchesExpression(url);
        }
    }
    
    

}
