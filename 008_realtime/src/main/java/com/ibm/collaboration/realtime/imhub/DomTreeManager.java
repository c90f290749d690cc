/*
 * Renders the IM hub contact tree as HTML inside an embedded Browser instead of a tree widget.
 * initTreeViewer loads an empty page whose head holds a stylesheet built from the hub's current
 * font and status colours, and registers the browser as the controller. Refresh, reset, input and
 * node-update calls all funnel into refreshNode, which finds each node's div by the node's
 * toString id and either creates it or updates it in place. Partner divs carry a status icon, a
 * status CSS class and a double-click listener that opens a conversation; expansion, flashing,
 * group lookup and the update(Object...) overloads do nothing here.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Text;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLBodyElement;
import org.w3c.dom.html.HTMLDivElement;
import org.w3c.dom.html.HTMLImageElement;

public class DomTreeManager extends ImHubTreeMgr {

    /**
     * Created once in initTreeViewer and returned by getControl; refreshNode reaches it again
     * through getController rather than this field.
     */
    private Browser       browser;
    private static final Logger logger = Logger.getLogger(DomTreeManager.class
                                                               .getName());

    @Override
    protected void initTreeViewer(Composite parent, int styles) {
        // The stylesheet goes into the head at load time because later divs only set class names,
        // never inline colours; the body starts empty so refreshNode can fill it.
        this.browser = new Browser(parent, styles);
        this.browser.setText("<html><head>" + getStyleSheet()
                             + "</head><body></body></html>");

        // refreshNode reads the document through getController, so this registration must happen
        // before any refresh.
        setController(browser);
    }

    /**
     * The CSS is read from the hub at call time, e.g. a font height of 9 gives "font-size:9pt".
     * Each status class indents by 16px, and createNewNode and the partner refresh set one of
     * these classes from PeopleUtil.convertToRtcStatus, so a status string with no rule here gets
     * only the body style. The sheet is embedded once; applyDisplayChanges and doDisplayChanges do
     * not rebuild it.
     */
    private String getStyleSheet() {
        StringBuilder sb = new StringBuilder("<style type=\"text/css\">body, ");
        sb.append("div { cursor:default; vertical-align:center; ");
        sb.append("font-family:").append(
                getImHub().getCurrentFontData().getName());
        sb.append(";font-size:").append(
                getImHub().getCurrentFontData().getHeight()).append("pt; }");
        sb.append(".active { padding-left:16px; font-weight:bold; color:");
        sb.append(SwtUtils.hexify(getImHub().getColorOnline().getRGB()));
        sb.append(" } ");
        sb.append(".away { padding-left:16px; color:");
        sb.append(SwtUtils.hexify(getImHub().getColorAway().getRGB()));
        sb.append(" }");
        sb.append(".offline { padding-left:16px; color:");
        sb.append(SwtUtils.hexify(getImHub().getColorOnline().getRGB()));
        sb.append(" }");
        sb.append(".idle { padding-left:16px; color:");
        sb.append(SwtUtils.hexify(getImHub().getColorNotUsing().getRGB()));
        sb.append(" }");
        sb.append(".inMeeting { padding-left:16px; color:");
        sb.append(SwtUtils.hexify(getImHub().getColorAway().getRGB()));
        sb.append(" }");
        sb.append(".group { font-weight:bold; color:");
        sb.append(SwtUtils.hexify(getImHub().getColorGroup().getRGB()));
        sb.append(" }");
        sb.append("</style>");

        return sb.toString();
    }

    @Override
    public void applyDisplayChanges() {
    }

    @Override
    public void flashContact(Group group, Person contact, boolean begin, int type) {
    }

    @Override
    public GroupNode getGroupNode(String groupName) {
        return null;
    }

    @Override
    public Object getGroupTreeItem(Group group) {
        return null;
    }

    @Override
    public void initExpandedState() {
    }

    @Override
    public void initExpandedState(Node node) {
    }

    @Override
    public void refresh() {
        // A full redraw walks from the root node down.
        refreshNode(getRootNode());
    }

    public void refreshController(Object element) {
        // The element must be a Node; any other type throws ClassCastException.
        refreshNode((Node) element);
    }

    /**
     * A node's identity in the page is node.toString(), used as the div id, so two nodes with
     * equal strings share one div. Each call either creates the missing div or reuses the existing
     * one, then handles the children: missing child divs are created, existing partner divs are
     * updated in place, and existing non-partner children recurse.
     */
    @Override
    public void refreshNode(Node node) {
        Browser browser = (Browser) getController();

        // Does nothing until a browser controller exists and a root node is set.
        if (browser != null && getRootNode() != null) {
            HTMLDivElement nodeDiv = (HTMLDivElement) browser.getDocument()
                .getElementById(node.toString());
            HTMLBodyElement body = (HTMLBodyElement) browser.getDocument()
                .getElementsByTagName("body").item(0);

            // A node with no div gets a plain text div appended directly to the body, not nested
            // under any parent div.
            if (nodeDiv == null) {
                nodeDiv = (HTMLDivElement) browser.getDocument().createElement(
                        "div");
                nodeDiv.setId(node.toString());

                try {
                    // A null text becomes an empty text node; if creation fails the failure is
                    // logged and the div is still appended.
                    nodeDiv.appendChild(browser.getDocument().createTextNode(
                            node.getText() == null ? "" : node.getText()));
                } catch (Exception e) {
                    if (logger.isLoggable(Level.WARNING))
                        logger.log(Level.WARNING, e.getMessage(), e);
                }

                body.appendChild(nodeDiv);

                // Child divs created here nest inside nodeDiv, and each existing child is found
                // again by id anywhere in the document.
                Node[] nodes = node.getChildren();
                if (nodes != null) {
                    for (int i = 0; i < nodes.length; i++) {
                        HTMLDivElement childDiv = (HTMLDivElement) browser
                            .getDocument().getElementById(
                                nodes[i].toString());

                        if (childDiv == null) {
                            createNewNode(nodeDiv, nodes[i]);
                        } else {
                            if (nodes[i] instanceof PartnerNode)
                                refreshNode(childDiv, nodes[i]);
                            else
                                refreshNode(nodes[i]);
                        }
                    }
                }
            } else {
                // An existing partner div is only refreshed; for any other existing node its own
                // text is left alone and only its children are processed.
                if (node instanceof PartnerNode) {
                    refreshNode(nodeDiv, node);
                } else {
                    Node[] nodes = node.getChildren();
                    if (nodes != null) {
                        for (int i = 0; i < nodes.length; i++) {
                            HTMLDivElement childDiv = (HTMLDivElement) browser
                                .getDocument().getElementById(
                                    nodes[i].toString());

                            if (childDiv == null) {
                                createNewNode(nodeDiv, nodes[i]);
                            } else {
                                if (nodes[i] instanceof PartnerNode)
                                    refreshNode(childDiv, nodes[i]);
                                else
                                    refreshNode(nodes[i]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Invisible nodes get no div; a later refresh finds no div by id and calls this again, so a
     * node shows up once it becomes visible. Children are not created here; they appear when
     * refreshNode runs on this node and finds its div.
     */
    private void createNewNode(HTMLDivElement parent, Node node) {
        if (!node.isVisible())
            return;

        HTMLDivElement nodeDiv = (HTMLDivElement) parent.getOwnerDocument()
            .createElement("div");
        nodeDiv.setId(node.toString());

        // The image is created for every type, but a node that is neither a partner nor a group
        // gets only an empty div with its id.
        HTMLImageElement img = (HTMLImageElement) parent.getOwnerDocument()
            .createElement("img");

        if (node instanceof PartnerNode) {
            final PartnerNode pNode = (PartnerNode) node;
            setImage(pNode, img);

            // The person id is kept as an attribute so the listener can resolve the person from
            // the event target instead of holding on to pNode.
            nodeDiv.setAttribute("personid", pNode.getPerson().getId());
            nodeDiv.setTitle(pNode.getHoverText());
            nodeDiv.appendChild(img);
            nodeDiv.setClassName(PeopleUtil.convertToRtcStatus(pNode.getStatus()));
            nodeDiv.appendChild(parent.getOwnerDocument().createTextNode(
                    " " + pNode.getText()));

            nodeDiv.setAttribute("style", "cursor:default");

            ((EventTarget) nodeDiv).addEventListener("dblclick",
                    new EventListener() {

                        // Only a target that is the div itself carries personid, so a double-click
                        // whose target is the child image opens nothing.
                        public void handleEvent(Event event) {
                            if (event.getTarget() instanceof HTMLDivElement) {
                                PersonInternal c = PeopleUtil
                                    .getPersonById(((HTMLDivElement) event
                                        .getTarget()).getAttribute("personid"));
                                PeopleUtil.getPeopleService()
                                    .createConversation(c);
                            }
                        }

                    }, true);
        } else if (node instanceof GroupNode) {
            GroupNode gNode = (GroupNode) node;
            setImage(gNode, img);

            nodeDiv.setTitle(gNode.getHoverText());
            nodeDiv.appendChild(img);
            nodeDiv.appendChild(parent.getOwnerDocument().createTextNode(
                    " " + gNode.getText()));
        }
        // The div is fully built before it is attached to the parent.
        parent.appendChild(nodeDiv);
    }

    /**
     * Expects the layout createNewNode builds, image first and text node next. When the first
     * child is not an image (a div built by the body-level path), the text becomes status plus
     * text, e.g. status s and text T gives "s T". Non-partner nodes are ignored.
     */
    private void refreshNode(HTMLDivElement nodeDiv, Node node) {
        if (node instanceof PartnerNode) {
            PartnerNode cNode = (PartnerNode) node;

            // A partner that became hidden is removed; createNewNode rebuilds it on a later
            // refresh once it is visible.
            if (!cNode.isVisible()) {
                nodeDiv.getParentNode().removeChild(nodeDiv);
                return;
            }

            if (nodeDiv.getFirstChild() instanceof HTMLImageElement) {
                HTMLImageElement img = (HTMLImageElement) nodeDiv
                    .getFirstChild();
                setImage(cNode, img);
                nodeDiv.setClassName(PeopleUtil.convertToRtcStatus(cNode.getStatus()));
                ((Text) img.getNextSibling()).setNodeValue(" "
                                                           + cNode.getText());
            } else {
                ((Text) nodeDiv.getFirstChild())
                    .setNodeValue(cNode.getStatus() + " " + cNode.getText());
            }
        }
    }

    /**
     * A null URL leaves the image's current src unchanged.
     */
    private void setImage(PartnerNode cNode, HTMLImageElement img) {
        String url = PeopleUtil.getStatusImageUrl(cNode.getStatus());
        if (url != null) img.setSrc(url);
    }

    /**
     * Group type "private" picks the personal icon; every other type, null included, picks the
     * public one. The bundle entry is resolved to a file URL, and any Throwable on the way yields
     * null, so the image is left without a source.
     */
    private String getGroupImage(Group group) {
        try {
            if ("private".equals(group.getType()))
                return FileLocator.toFileURL(FileLocator.find(UiPlugin
                    .getDefault().getBundle(), new Path(
                        "/images/ST_Personal_GroupExpd.png"), null)).toString();
            else
                return FileLocator.toFileURL(FileLocator.find(UiPlugin
                    .getDefault().getBundle(), new Path(
                        "/images/ST_Public_GroupExpd.png"), null)).toString();
        } catch (Throwable t) {
            // Just return null of caugh unexpected exception
        }
        return null;
    }

    private void setImage(GroupNode gNode, HTMLImageElement img) {
        String url = getGroupImage(gNode.getGroup());
        if (url != null) img.setAttribute("src", url);
    }

    protected void resetModel(Node node) {
        // Resetting only redraws from the given node; no model state is cleared here.
        refreshNode(node);
    }

    @Override
    public void revealFirstItem() {
    }

    /**
     * Update methods
     */

    protected void update(Node node) {
        refreshNode(node);
    }

    public void updateController(Object[] elements) {
        // The elements are ignored and the whole tree is redrawn from the root.
        refreshNode(getRootNode());
    }

    @Override
    public void updateNode(Node node) {
        refreshNode(node);
    }

    @Override
    public void setExpandedState(Node node, boolean expanded) {
    }

    @Override
    public boolean getExpandedState(Node node) {
        // Expansion is not tracked, so every node reports collapsed.
        return false;
    }

    public void dispose() {
    }

    @Override
    public void disposeController() {
    }

    @Override
    protected void doDisplayChanges() {
    }

    @Override
    public Control getControl() {
        // Null until initTreeViewer has run.
        return this.browser;
    }

    @Override
    public void refresh(Object element, boolean updateLabels) {
        // updateLabels is ignored; labels are always rewritten for partner nodes.
        refreshController(element);
    }

    @Override
    public void refresh(Object element) {
        refreshController(element);
    }

    @Override
    public void refresh(boolean updateLabels) {
        refreshController(getRootNode());
    }

    @Override
    protected void setInput(Node node) {
        // The given node is ignored; the page is redrawn from getRootNode.
        refresh();
    }

    @Override
    public void update() {
    }

    @Override
    public void update(Object[] elements, String[] properties) {
    }

    @Override
    public void update(Object element, String[] properties) {
    }

    @Override
    public void update(Object[] elements) {
    }

    @Override
    public void update(Object element) {
    }
}
