/*
 * Supplies both the content and the labels of a buddy-list tree viewer from one shared instance.
 * Children come straight from each Node, while text, images, colors and fonts are derived from the
 * node's group or partner data and from ImHub preferences and resources. Group labels combine
 * online counts with a total, and partner labels can be cut down to a short name using a
 * per-community delimiter. Two pieces of state affect labels: the showShortNames flag, kept in
 * step by a preference listener, and the delimiter map filled by processShortNameDelimiter. Each
 * change posts a model refresh to the display thread, and expand or collapse events are saved
 * through BuddyListMgr.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.TreeViewerFactory;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.SubscribableGroup;
import com.ibm.collaboration.realtime.people.internal.ExternalGroupImpl;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * This class provides the contents of the Buddy List tree (either the
 * Public or the Private tree). It also provides the labels (images, text)
 * for the nodes in the Buddy List trees.
 *
 */
public class PartnerListContentProvider implements ITreeContentProvider, ILabelProvider, ITreeViewerListener, IColorProvider, IFontProvider {
  /**
   * Static fields initialize in textual order, so this instance is built before logger and
   * treeViewerFactory are assigned; the constructor must therefore touch only ImHub.
   */
  private static PartnerListContentProvider partnerListContentProvider = new PartnerListContentProvider();
  /**
   * Maps a community id to the delimiter that ends the short form of a display name, and is filled
   * only by processShortNameDelimiter; a community without an entry keeps full names.
   */
  private final HashMap<String, String> shortNameSeperatorCache = new HashMap<String, String>();

  private final static Logger logger = Logger.getLogger(PartnerListContentProvider.class.getPackage().getName());

  private PartnerListContentProvider() {
    // The listener keeps showShortNames in step with the preference store for the lifetime of the
    // singleton.
    ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(new PreferenceAdapter());
  }

  public static PartnerListContentProvider getInstance() {
    return partnerListContentProvider;
  }

  private ImHub getImHub() {
    return ImHub.getDefault();
  }

  /**
   * Read once when the singleton is built, and after that updated only by PreferenceAdapter.
   */
  private boolean showShortNames = ImHub.getDefault().getPrefAsBoolean("showShortNames");

  private static TreeViewerFactory treeViewerFactory = ImHubUtil.getTreeViewerFactory();

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
   */
  public Object[] getChildren(Object parentElement) {
    // Elements that are not a Node yield an empty array rather than null, so the viewer treats
    // them as leaves.
    Object[] result = new Object[0];
    if (parentElement instanceof Node) {
      Node node = (Node) parentElement;
      result = node.getChildren();
    }

    return result;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
   */
  public Object getParent(Object element) {
    // Not needed
    return null;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
   */
  public boolean hasChildren(Object node) {
    if (node instanceof Node) {
      Node nodeObj = (Node) node;
      // A hidden node reports no children even when it has some, so the viewer shows no expand
      // arrow for it.
      if (!nodeObj.isVisible()) {
        return false;
      }
      if (nodeObj.getChildren().length > 0) {
        return true;
      }
    }

    return false;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
   */
  public Image getImage(Object element) {
	// Under the OneUI theme, group rows are drawn without an icon.
	if (ColorCache.isOneUITheme() && element instanceof GroupNode) {
	  return null;
	}
    Image ret = treeViewerFactory.getImage(element);
    
    // SWT fails when it draws a disposed image, so a disposed image from the factory is logged and
    // replaced by no image.
    if (ret != null && ret.isDisposed()) {
    	if (logger.isLoggable(Level.WARNING)) {
    		logger.warning(NLS.bind(LogMessages.exGetDisposedImage, treeViewerFactory.getClass().getName()));
    	}
    	ret = null;
    }
    
    return ret;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
   */
  public String getText(Object element) {
    String ret = treeViewerFactory.getText(element);
    // JFace expects a non-null label, so a missing text becomes an empty string.
    if (ret == null) {
      ret = "";
    }
    return ret;
  }

  /**
   * Get the display string for a group node.
   *
   * @param node
   * @return   String The display string.
   */
  public String getGroupText(GroupNode node) {
    String str;
    final String origText = node.getText();
    String ret = "";
    // Public groups take their total from the group itself, or from GroupUtil for external groups,
    // but a larger count of loaded children wins. For example, getSize 10 with 12 loaded children
    // shows a total of 12. Because the child count is applied first, a size of -1 stays -1 only
    // when no children are loaded, and only then does the label omit the total.
    if (GroupUtil.isPublicGroup(node.getGroup())) {
      // it is a public group
      int size = ((SubscribableGroup) node.getGroup()).getSize();
      if (node.getGroup() instanceof ExternalGroupImpl) {
        size = GroupUtil.getGroupTotalCount((ExternalGroupImpl) node.getGroup());
      }
      int groupTotal = node.getTotalChildrenCount();
      if (groupTotal > 0) {
        if (groupTotal > size) {
          size = groupTotal;
        }
      }
      if (size > -1) {
        int onlineCount = node.getOnlineChildrenCount(true);
        str = Messages.bind(Messages.public_group_online_count_with_total, new Object[] { origText, SwtUtils.getControlChar(),
            Integer.toString(onlineCount), Integer.toString(size) });
      } else {
        int onlineCount = node.getOnlineChildrenCount(true);
        str = Messages.bind(Messages.public_group_online_count, new Object[] { origText, SwtUtils.getControlChar(), Integer.toString(onlineCount) });
      }
    } else {
      // it is a private group
      int onlineCount = 0;
      int size = 0;
      // For private groups a size of -1 from a subscribable group means no size is known, so the
      // count of loaded children is used instead.
      if (node.getGroup() instanceof SubscribableGroup) {
        int groupSize = ((SubscribableGroup) node.getGroup()).getSize();
        if (groupSize > -1) {
          size = groupSize;
        } else {
          size = node.getTotalChildrenCount();
        }
      } else {
        size = node.getTotalChildrenCount();
      }
      onlineCount = node.getOnlineChildrenCount(true);
      str = Messages.bind(Messages.private_group_online_count, new Object[] { origText, SwtUtils.getControlChar(), Integer.toString(onlineCount),
          Integer.toString(size) });
    }

    ret = str;

    return ret;
  }

  /**
   * Get the name to display for a partner node
   *
   * @param node
   *            the partner node
   * @return String The name to display
   */
  public String getPartnerText(PartnerNode node) {
   String displayText = null;
   String text = node.getText();
   if (text != null) {
     displayText = text;
     // With short names on and a delimiter known for the person's community, the name is cut at
     // the first delimiter. For example, "Ann Lee/Sales" with "/" gives "Ann Lee". Under a bidi UI
     // the markers are stripped before the search and added back afterwards, so the index is found
     // in the plain text.
     if (showShortNames){
       Person person = node.getPerson();
       String shortNameDelimiter = shortNameSeperatorCache.get(person.getCommunityId());
       if (shortNameDelimiter != null) {
         if (SwtUtils.isRunningBidiUI()) {
           displayText = SwtUtils.getOrignalFromBIDIName(text);
         }
         int delimIndex = displayText.indexOf(shortNameDelimiter);
         if (delimIndex > -1) {
           displayText = displayText.substring(0, delimIndex);
         }
         if (SwtUtils.isRunningBidiUI()) {
           displayText = SwtUtils.getBIDIName(displayText);
         }

       }
     }
   } else {
     // use name (alias) as fallback
     displayText = node.getPartnerAlias();
   }

   // A PersonImpl with an extended status provider gets the provider's text for its status in
   // parentheses, and blank text adds nothing. Other persons get the node's own status text, but
   // only when ImHub's appendStatusText() is true.
   if (node.getPerson() instanceof PersonImpl) {
     PersonImpl pImpl = (PersonImpl) node.getPerson();
     if (pImpl.getExtendedStatusProvider() != null) {
       String extStr = pImpl.getExtendedStatusProvider().getStatusText(pImpl.getStatus());
       if (extStr != null && extStr.trim().length() > 0) {
         displayText = displayText + " (" + extStr.trim() + ")";
       }
     }
   } else {
       if (getImHub().appendStatusText()) {
           String msg = node.getStatusText();
           if ((msg != null) && (msg.length() != 0)) {
             displayText += " (" + msg.trim() + ")";
           }
       }
   }
   // Bidi formatting is applied to the final string, so any appended status text is included.
   displayText = SwtUtils.getBIDIName(displayText);
   return displayText;
 }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IContentProvider#getElements(java.lang.Object)
   */
  public Object[] getElements(Object inputElement) {
    return getChildren(inputElement);
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IContentProvider#dispose()
   */
  public void dispose() {
    // nothing needed
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
   *      java.lang.Object, java.lang.Object)
   */
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    // nothing needed
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
   */
  public void addListener(ILabelProviderListener listener) {
    // nothing needed
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
   *      java.lang.String)
   */
  public boolean isLabelProperty(Object element, String property) {
    // The viewer relabels an element on a property update only when the property is
    // "partnerStatus", compared case-insensitively.
    if (property.equalsIgnoreCase("partnerStatus")) {
      return true;
    } else {
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
   */
  public void removeListener(ILabelProviderListener listener) {
    // nothing needed
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeViewerListener#treeCollapsed(org.eclipse.jface.viewers.TreeExpansionEvent)
   */
  public void treeCollapsed(TreeExpansionEvent event) {
    if (event.getElement() instanceof GroupNode) {
      GroupNode node = (GroupNode) event.getElement();
      // The expansion flag is stored on the GroupNode and the whole tree is then saved, so the
      // state survives a reload. The boolean tells saveBuddyList which tree the group belongs to.
      node.setExpanded(false);
      boolean isPublic = false;
      if (node.isPublicGroup()) {
        isPublic = true;
      }
      BuddyListMgr.getInstance().saveBuddyList(isPublic);
    }
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeViewerListener#treeExpanded(org.eclipse.jface.viewers.TreeExpansionEvent)
   */
  public void treeExpanded(TreeExpansionEvent event) {
    if (event.getElement() instanceof GroupNode) {
      GroupNode node = (GroupNode) event.getElement();
      // Mirrors treeCollapsed, recording the expanded state before saving the tree the group
      // belongs to.
      node.setExpanded(true);
      boolean isPublic = false;
      if (node.isPublicGroup()) {
        isPublic = true;
      }
      BuddyListMgr.getInstance().saveBuddyList(isPublic);
    }
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IColorProvider#getForeground(java.lang.Object)
   */
  public Color getForeground(Object element) {
    // Returning null in high-contrast mode leaves the system's colors in place.
    if (Display.getDefault().getHighContrast()) {
      return null;
    }
    Color ret = null;
    if (element instanceof PartnerNode) {
      PartnerNode pnode = (PartnerNode) element;
      // The cast assumes every partner's Person also implements PersonInternal.
      PersonInternal person = (PersonInternal) pnode.getPerson();
      // Person data can override the color for each status, stored under "statusColor" plus the
      // status number. The Color itself comes from ColorCache under the person id plus that key,
      // for example "<id>:statusColor2". A missing cache entry falls through to the default
      // mapping below.
      String colorStr = (String) person.getData("statusColor" + pnode.getStatus());
      if (colorStr != null && colorStr.length() > 0) {
        Color color = ColorCache.getCachedColor(person.getId() + ":statusColor" + pnode.getStatus());
        if (color != null) {
          return color;
        }
      }
      // Fixed mapping: statuses 1 and 6 get the online color, and 2, 7, 5 and 10 get the away
      // color. Status 4 gets not-using, 3 and 8 get DnD, 0 gets offline, STATUS_INVALID gets
      // invalid and -1 gets unknown. Any other value returns null, which leaves the viewer's
      // default.
      if (pnode.getStatus() == 1) {
        ret = getImHub().getColorOnline();
      } else if (pnode.getStatus() == 6) {
        ret = getImHub().getColorOnline();
      } else if (pnode.getStatus() == 2) {
        ret = getImHub().getColorAway();
      } else if (pnode.getStatus() == 7) {
        ret = getImHub().getColorAway();
      } else if (pnode.getStatus() == 5) {
        ret = getImHub().getColorAway();
      } else if (pnode.getStatus() == 10) {
        ret = getImHub().getColorAway();
      } else if (pnode.getStatus() == 4) {
        ret = getImHub().getColorNotUsing();
      } else if (pnode.getStatus() == 3) {
        ret = getImHub().getColorDnD();
      } else if (pnode.getStatus() == 8) {
        ret = getImHub().getColorDnD();
      } else if (pnode.getStatus() == 0) {
        ret = getImHub().getColorOffline();
      } else if (pnode.getStatus() == Person.STATUS_INVALID) {
        ret = getImHub().getColorInvalid();
      } else if (pnode.getStatus() == -1) {
        ret = getImHub().getColorUnknown();
      }
    } else if (element instanceof GroupNode) {
      // Every group row uses the single group color.
      ret = getImHub().getColorGroup();
    }
    return ret;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
   */
  public Color getBackground(Object element) {
	return null;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.viewers.IFontProvider#getFont(java.lang.Object)
   */
  public Font getFont(Object element) {
    // The plain text font is the default for any element that is neither a group nor a partner.
    Font ret = getImHub().getTextFont();
    if (element instanceof GroupNode) {
      // Groups are always bold, and bold italic while cut.
      if (((Node) element).isCut()) {
        ret = getImHub().getItalicBoldTextFont();
      } else {
        ret = getImHub().getBoldTextFont();
      }
    } else if (element instanceof PartnerNode) {
      PersonInternal per = (PersonInternal) ((PartnerNode) element).getPerson();
      // A per-status font override applies only to partners that are not cut. It is keyed by the
      // person's own status, while the rules below use the node's status.
      if (!((Node) element).isCut()) {
        String fontStr = (String) per.getData("statusFont" + per.getStatus());
        if (fontStr != null && fontStr.length() > 0) {
          Font font = FontCache.getCachedFont(per.getId() + ":statusFont" + per.getStatus());
          if (font != null) {
            return font;
          }
        }
      }
      int status = ((PartnerNode) element).getStatus();
      // Statuses 1 and 6 are bold, or bold italic when cut. Under OneUI, statuses 0, -1 and
      // STATUS_INVALID are italic. Any other cut partner is italic.
      if (status == 1
          || status == 6) {
        if (((Node) element).isCut()) {
          ret = getImHub().getItalicBoldTextFont();
        } else {
          ret = getImHub().getBoldTextFont();
        }
      } else if (ColorCache.isOneUITheme()
          && (status == 0
              || status == -1
              || status == Person.STATUS_INVALID)) {
        ret = getImHub().getItalicTextFont();
      } else if (((Node) element).isCut()) {
        ret = getImHub().getItalicTextFont();
      }
    }

    return ret;
  }

  public void processShortNameDelimiter(Policy policy, CommunityInternal community) {
    // The policy value is taken as the delimiter string, and a later call for the same community
    // replaces the earlier one.
    String delimiter = (String) policy.getAttrValue();
    shortNameSeperatorCache.put(community.getId(), delimiter);
    // A refresh is needed only when short names are shown and the view exists. It is posted with
    // asyncExec so that refreshModel runs on the display thread.
    if (ImHub.getDefault().getPrefAsBoolean("showShortNames") && ImHub.getDefault().isViewAlive()) {
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          BuddyListMgr.getInstance().getImHubTreeMgr().refreshModel();
        }
      });
    }
  }

  /**
   * Handles only the "showShortNames" preference and ignores every other property change.
   */
  private class PreferenceAdapter implements IPropertyChangeListener {
    public void propertyChange(PropertyChangeEvent event) {
      String property = event.getProperty();
      if (property.equals("showShortNames")) {
        Boolean newValue = Boolean.valueOf(ImHub.getDefault().getPrefAsBoolean("showShortNames"));
        // The refresh is posted only when the value actually changes. The value is read back from
        // the store, which has already been updated.
        if (newValue.booleanValue() != showShortNames) {
          showShortNames = newValue.booleanValue();
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              BuddyListMgr.getInstance().getImHubTreeMgr().refreshModel();
            }
          });
        }
      }
    }
  }
}
