package com.ibm.esupport.igaa.ui;

import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.igaa.core.ISAHelper;
import com.ibm.esupport.igaa.core.ISAToolHelper;
import com.ibm.esupport.igaa.ui.nls.Messages;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * The guided troubleshooter's pages, served by the web container under /viewer (WEB-INF/web.xml)
 * for IGAAPrimaryView and IGAASidebarView. Each step lists what the support assistant holds (its
 * activities, registered tools, cases, service and information views); each link calls the
 * ISAHelper method it names (/viewer/do?helper=&method=&arg=). /viewer?pageId=step shows one
 * step; /viewer/sidebar?c=guide lists the steps, with the guide's own step open. The primary view
 * pushes the content level as script (saveLevel, savePrefsToServer, showContentLevel): a POST of
 * action=preference keeps it for the next page, which else takes the preference.
 */
public class ViewerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String HELPERS = "com.ibm.esupport.igaa.core."; //$NON-NLS-1$

	private static final String MANAGE_SERVICE = "managed_service_request"; //$NON-NLS-1$

	/** The steps: id, title, introduction. */
	static final String[][] STEPS = {
		{ "activities", Messages.Viewer_activities, Messages.Viewer_activitiesIntro }, //$NON-NLS-1$
		{ "tools", Messages.Viewer_tools, Messages.Viewer_toolsIntro }, //$NON-NLS-1$
		{ "cases", Messages.Viewer_cases, Messages.Viewer_casesIntro }, //$NON-NLS-1$
		{ MANAGE_SERVICE, Messages.Viewer_service, Messages.Viewer_serviceIntro },
		{ "information", Messages.Viewer_information, Messages.Viewer_informationIntro } }; //$NON-NLS-1$

	/** The helper calls each step offers besides its listings: step, helper, method, label. */
	static final String[][] ACTIONS = {
		{ "tools", "ISAToolHelper", "openToolLauncherView", Messages.Viewer_toolLauncher }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{ "tools", "ISAUpdateHelper", "openFindNewToolsView", Messages.Viewer_findTools }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{ "cases", "ISACaseManagerHelper", "openCaseManagerView", Messages.Viewer_caseManager }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{ "cases", "ISACaseManagerHelper", "importCase", Messages.Viewer_importCase }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{ "cases", "ISACaseManagerHelper", "openSystemExplorerView", Messages.Viewer_systemExplorer }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{ MANAGE_SERVICE, "ISAServiceHelper", "openServicePerspective", Messages.Viewer_servicePerspective }, //$NON-NLS-1$ //$NON-NLS-2$
		{ MANAGE_SERVICE, "ISAServiceHelper", "openCollectorView", Messages.Viewer_collector }, //$NON-NLS-1$ //$NON-NLS-2$
		{ MANAGE_SERVICE, "ISAServiceHelper", "openServiceRequestView", Messages.Viewer_serviceRequests }, //$NON-NLS-1$ //$NON-NLS-2$
		{ MANAGE_SERVICE, "ISAServiceHelper", "openInventoryView", Messages.Viewer_inventory }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "information", "ISASearchHelper", "openSearchView", Messages.Viewer_search }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{ "information", "ISAUpdateHelper", "openFindUpdatesView", Messages.Viewer_findUpdates }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{ "information", "ISAFeedbackHelper", "openFeedbackDialog", Messages.Viewer_feedback } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** The content level the primary view last sent; null until it sends one. */
	private static String contentLevel;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String path = req.getPathInfo() == null ? "" : req.getPathInfo(); //$NON-NLS-1$
		if ("/do".equals(path)) { //$NON-NLS-1$
			call(req.getParameter("helper"), req.getParameter("method"), req.getParameter("arg"), resp); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		boolean sidebar = "/sidebar".equals(path); //$NON-NLS-1$
		String step = sidebar ? req.getParameter("c") : req.getParameter("pageId"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!sidebar && !"".equals(path) && !"/".equals(path) || !sidebar && step != null && steps(step) == null) { //$NON-NLS-1$ //$NON-NLS-2$
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		resp.setContentType("text/html; charset=UTF-8"); //$NON-NLS-1$
		resp.getWriter().write(page(sidebar, step));
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String level = req.getParameter("content-level"); //$NON-NLS-1$
		if (!"preference".equals(req.getParameter("action")) || level == null || !level.matches("[123]")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		contentLevel = level;
		resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}

	/** The steps the page shows: one by its id, all for null, null for an unknown id. */
	private static List<String[]> steps(String id) {
		List<String[]> steps = new ArrayList<String[]>();
		for (String[] s : STEPS)
			if (id == null || s[0].equals(id))
				steps.add(s);
		return steps.isEmpty() ? null : steps;
	}

	String page(boolean sidebar, String step) {
		String level = contentLevel;
		if (level == null)
			level = Activator.getDefault().getPreferenceStore().getString("contentLevelPreference"); //$NON-NLS-1$
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>") //$NON-NLS-1$
				.append(esc(Messages.Viewer_title)).append("</title><style>") //$NON-NLS-1$
				.append("body{font-family:sans-serif;font-size:10pt} li{margin:2px 0} .detail{color:#555}") //$NON-NLS-1$
				.append("body.level1 .intro,body.level1 .detail,body.level2 .detail{display:none}</style><script>") //$NON-NLS-1$
				.append("function saveLevel(l,n){document.cookie=n+'='+l+';path=/viewer';}") //$NON-NLS-1$
				.append("function savePrefsToServer(p){var r=new XMLHttpRequest(),s=[];for(var k in p)") //$NON-NLS-1$
				.append("s.push(encodeURIComponent(k)+'='+encodeURIComponent(p[k]));r.open('POST','/viewer',true);") //$NON-NLS-1$
				.append("r.setRequestHeader('Content-Type','application/x-www-form-urlencoded');r.send(s.join('&'));}") //$NON-NLS-1$
				.append("function showContentLevel(){var m=document.cookie.match(/IBM-Trove-Content-Level=(\\d)/);") //$NON-NLS-1$
				.append("if(m)document.body.className='level'+m[1];}</script></head><body class=\"level") //$NON-NLS-1$
				.append(esc(level)).append("\">"); //$NON-NLS-1$
		if (sidebar) {
			html.append("<h3>").append(esc(Messages.Viewer_title)).append("</h3><ul>"); //$NON-NLS-1$ //$NON-NLS-2$
			for (String[] s : STEPS) {
				html.append("<li>").append(link("ISAGuidedTroubleshooterHelper", "openGuidedTroubleshooterView", s[0], s[1])); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (s[0].equals(step))
					items(html, s[0]);
				html.append("</li>"); //$NON-NLS-1$
			}
			return html.append("</ul></body></html>").toString(); //$NON-NLS-1$
		}
		html.append("<h2>").append(esc(Messages.Viewer_title)).append("</h2>"); //$NON-NLS-1$ //$NON-NLS-2$
		if (step != null)
			html.append("<p><a href=\"/viewer\">").append(esc(Messages.Viewer_allSteps)).append("</a></p>"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String[] s : steps(step)) {
			html.append("<h3>").append(esc(s[1])).append("</h3><p class=\"intro\">").append(esc(s[2])).append("</p>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			items(html, s[0]);
		}
		return html.append("</body></html>").toString(); //$NON-NLS-1$
	}

	/** A step's items: the activities and tools the support assistant holds, and its helper calls. */
	private static void items(StringBuilder html, String step) {
		html.append("<ul>"); //$NON-NLS-1$
		if ("activities".equals(step)) { //$NON-NLS-1$
			for (IPerspectiveDescriptor p : PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives())
				if (p.getId().startsWith("com.ibm.esupport.")) //$NON-NLS-1$
					item(html, link("ISAGuidedTroubleshooterHelper", "openPerspective", p.getId(), p.getLabel()), p.getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if ("tools".equals(step)) { //$NON-NLS-1$
			Vector tools = ISAToolHelper.getRegisteredTools();
			for (int i = 0; i < tools.size(); i++) {
				ToolRegistration t = (ToolRegistration) tools.get(i);
				item(html, link("ISAToolHelper", "openToolLaunchDialog", t.getToolId(), t.getToolName()), t.getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (tools.isEmpty())
				item(html, esc(Messages.Viewer_noTools), null);
		}
		for (String[] a : ACTIONS)
			if (a[0].equals(step))
				item(html, link(a[1], a[2], null, a[3]), null);
		html.append("</ul>"); //$NON-NLS-1$
	}

	private static void item(StringBuilder html, String link, String detail) {
		html.append("<li>").append(link); //$NON-NLS-1$
		if (detail != null && detail.length() > 0)
			html.append("<div class=\"detail\">").append(esc(detail)).append("</div>"); //$NON-NLS-1$ //$NON-NLS-2$
		html.append("</li>"); //$NON-NLS-1$
	}

	private static String link(String helper, String method, String arg, String label) {
		return "<a href=\"/viewer/do?helper=" + helper + "&amp;method=" + method //$NON-NLS-1$ //$NON-NLS-2$
				+ (arg == null ? "" : "&amp;arg=" + esc(java.net.URLEncoder.encode(arg, java.nio.charset.StandardCharsets.UTF_8))) //$NON-NLS-1$ //$NON-NLS-2$
				+ "\">" + esc(label == null ? arg : label) + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Calls the helper method a link names: only the calls the pages offer (a step's actions, an
	 * activity, a tool, a step of the troubleshooter). A case the method takes is none.
	 */
	static void call(String helper, String method, String arg, HttpServletResponse resp) throws IOException {
		boolean offered = "openPerspective".equals(method) || "openToolLaunchDialog".equals(method) //$NON-NLS-1$ //$NON-NLS-2$
				|| "openGuidedTroubleshooterView".equals(method); //$NON-NLS-1$
		for (String[] a : ACTIONS)
			offered |= a[1].equals(helper) && a[2].equals(method);
		try {
			Class<?> type = offered && helper != null && helper.matches("ISA\\w+Helper") ? Class.forName(HELPERS + helper) : null; //$NON-NLS-1$
			Method m = null;
			for (Method each : type == null ? new Method[0] : type.getMethods())
				if (each.getName().equals(method) && (arg == null ? each.getParameterCount() == 0
						: each.getParameterCount() > 0 && each.getParameterTypes()[0] == String.class))
					m = each;
			if (m == null || !ISAHelper.class.isAssignableFrom(type)) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			Object[] args = new Object[m.getParameterCount()];
			if (arg != null)
				args[0] = arg;
			m.invoke(type.getDeclaredConstructor().newInstance(), args);
			resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
		} catch (ReflectiveOperationException e) {
			LoggerUI.logger.warning(helper + "." + method + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
	}
}
