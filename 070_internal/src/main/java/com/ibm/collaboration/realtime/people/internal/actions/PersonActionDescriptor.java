/*
 * Wraps one configuration element of a person-action extension and creates its PersonAction the
 * first time getAction is called. The action id is read at construction, while the class, label
 * and menubarPath attributes are read only at creation time and passed to the new action. The
 * isGroup flag is only stored here for callers.
 */
package com.ibm.collaboration.realtime.people.internal.actions;

import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Descriptor object representing a person extension point providing a person action. The actual class instance of
 * PersonAction is lazy created.
 *
 */
public class PersonActionDescriptor {
  private static final Logger logger = Logger.getLogger(PersonActionDescriptor.class.getName());

  private final IConfigurationElement configElmt;
  private boolean isGroup = false;
  private final String actionId;
  private PersonAction personAction = null;

  public PersonActionDescriptor(IConfigurationElement configElmt) {
    this.configElmt = configElmt;
    actionId = this.configElmt.getAttribute("id");
  }

  public void setIsGroup(boolean isGroup) {
    this.isGroup = isGroup;
  }

  public boolean isGroup() {
    return isGroup;
  }

  public String getActionId() {
    return actionId;
  }

  /**
   * After the first success the cached instance is returned. If creation throws, the failure is
   * logged and null is returned, and the next call tries to create it again.
   */
  public PersonAction getAction() {
    if (personAction == null) {
      // Create PersonAction instance if it hasn't yet been created.
      final String config = "class";
      String className = configElmt.getAttribute(config);
      try {
        // The bundle namespace and state lookup runs only when FINE logging is on, so normal loads
        // skip that work.
        if (logger.isLoggable(Level.FINE)) {
          String nsId = configElmt.getDeclaringExtension().getNamespaceIdentifier();
          String[] logParms = { nsId, PlatformUtil.getBundleStateDesc(nsId), className };
          logger.log(Level.FINE, NLS.bind(
              "PersonActionDescriptor loading personAction. Bundle [{0}] State [{1}] Class [{2}]", logParms));
        }

        Object executibleExtension = configElmt.createExecutableExtension(config);
        String id = configElmt.getAttribute("id");
        String text = configElmt.getAttribute("label");
        String location = configElmt.getAttribute("menubarPath");
        // A class that does not implement PersonAction fails this cast, and the catch below logs
        // it like any other creation error, leaving personAction null.
        personAction = (PersonAction) executibleExtension;
        personAction.setId(id);
        personAction.setText(text);
        personAction.setPath(location);
      } catch (Exception ex) {
        if (logger.isLoggable(Level.WARNING)) {
          logger.log(Level.WARNING, NLS.bind("Exception initializing PersonAction delegate: {0}", className), ex);
        }
      }
    }

    return personAction;
  }
}
