package com.ibm.collaboration.realtime.buddycloud;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.MultiView;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;
import com.ibm.collaboration.realtime.filteredbuddies.strings.Messages;
import com.ibm.collaboration.realtime.htmlview.HtmlView;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

/**
 * A View to display people as a tag cloud. The more you talk with a person, the larger their name will appear in
 * the cloud. In order to gather the information for the cloud, transcripts are loaded, which take some time. As
 * a result, the cloud is rendered initially with most users at the smallest possible size, but if the view is left
 * open, they grow to their proper size in the cloud.
 * 
 */
public class BuddyCloudView extends HtmlView {
	
	/**
	 * Slider with range 0..6 whose selection sets minSize; the value is kept in the "minsize"
	 * preference.
	 */
	private CloudSliderControl scale;
	
	/** Maps people to a relative file size for cloud display */
	static Hashtable<Person,Integer> sizes = new Hashtable<Person,Integer>();
	
	/** The largest entry in sizes, used to compute proper display size for each person*/
	static long maxSize = 1;
	
	/** Any person with a size less than minSize will not be displayed in the cloud */
	static int minSize = 0;
	
	/** A list that keeps track of any persons with no size data so they can be updated in the background*/
	ArrayList<PersonInternal> pplToUpdate = new ArrayList<PersonInternal>();
	
	public BuddyCloudView(MultiView multiView) {
		super(multiView);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createPartControl(final Composite parent) {
		
		comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1,false);
		layout.marginHeight=0;
		layout.marginWidth=0;
		comp.setLayout(layout);
		
		Composite sep = new Composite(comp, SWT.NONE);
		sep.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 1;
		sep.setLayoutData(data);
		
		Composite sliderArea = new Composite(comp, SWT.NONE);
		sliderArea.setLayout(new FormLayout());
		Label less = new Label(sliderArea, SWT.NONE);
		less.setText(Messages.LessLabelText);
		scale = new CloudSliderControl(sliderArea,SWT.HORIZONTAL);
		scale.setMaximum(6);
		
		sliderArea.setBackground(scale.bgTop);
		less.setBackground(scale.bgTop);
		comp.setBackground(scale.bgTop);
		
		// Selection and threshold run in opposite directions: selection 2 gives minSize 4, so only
		// people whose computed size is 4..6 are shown. Selection 6 gives minSize 0, which shows
		// everyone.
		scale.setSelection(FilteredBuddiesPlugin.getDefault().getPreferenceStore().getInt("minsize")); //$NON-NLS-1$
		minSize = 6-scale.getSelection();
		
		// The slider only recomputes its selection while it repaints during a drag, so this polls
		// on mouse move. It refreshes only when the derived threshold actually changes, not on
		// every pixel.
		scale.addMouseMoveListener(new MouseMoveListener(){
			public void mouseMove(MouseEvent e) {
				if (6-scale.getSelection()!=minSize) {
					FilteredBuddiesPlugin.getDefault().getPreferenceStore().setValue("minsize",scale.getSelection()); //$NON-NLS-1$
					minSize = 6-scale.getSelection();
					refresh();
				}
			}
		});

		Label more = new Label(sliderArea, SWT.NONE);
		more.setText(Messages.MoreLabelText);
		more.setBackground(scale.bgTop);
		
		FormData lessData = new FormData();
		lessData.top = new FormAttachment(scale,0,SWT.CENTER);
		lessData.left = new FormAttachment(0,5);
		less.setLayoutData(lessData);
		
		FormData scaleData = new FormData();
		scaleData.top = new FormAttachment(0, 0);
		scaleData.left = new FormAttachment(less,10);
		scaleData.right = new FormAttachment(more,-10);
		scale.setLayoutData(scaleData);
		
		FormData moreData = new FormData();
		moreData.top = new FormAttachment(scale,0,SWT.CENTER);
		moreData.right = new FormAttachment(100,-5);
		more.setLayoutData(moreData);
		
		GridData scaleArea = new GridData(GridData.FILL_HORIZONTAL);
		sliderArea.setLayoutData(scaleArea);
		
		css = loadCss(); 
		int dir = Window.getDefaultOrientation(); 
		browser = new Browser(comp, dir);
		browser.setShowContextMenu(false);
		
		// make Browser "see" this class
		browser.addJavaScriptAllowedClass(this.getClass().getName());
		// The class loader is handed over together with the allowed class name so the page script
		// can resolve this view class.
		browser.setCreatorClassLoader(this.getClass().getClassLoader());
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		browser.setLayoutData(gridData);
		
		// create context menu for View's Browser
		try {
			// Any failure here, such as a missing live name service, leaves the browser without a
			// context menu; the cloud itself still renders.
			IMenuManager mgr = ((LiveNameService)ServiceHub.getService(LiveNameService.SERVICE_TYPE)).createLiveNameContextMenu().registerContextMenu(browser,getSelectionProvider());	
			if (mgr instanceof MenuManager) { 
			    Menu menu =	((MenuManager)mgr).createContextMenu(browser);
				browser.setMenu(menu);
			}
			
		} catch (Exception e) {
			// Do nothing
		}
	}
	
	/**
	 * Adds the given person to the list of people in the cloud, and records their tag size
	 * @param person The person who needs to be on the list
	 * @param size The raw number of bytes in the transcript for this person
	 */
	public static void addPerson(Person person,long size) {
		// maxSize only grows, so it stays the largest size ever added, even if that person's entry
		// is later replaced with a smaller one.
		sizes.put(person,new Integer((int) size));
		if (size>maxSize) {
			maxSize=size;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getHtml() {
		// The page is rebuilt from scratch on every call: charset meta, then CSS, then script,
		// then one span per shown person.
		html = new StringBuilder("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />").append(css).append(getJavascript()).toString(); //$NON-NLS-1$
		
		Person ppl[] = sort(getListData().getAllPersons(true));
		
		for (int i=0;i<ppl.length;i++) {
			if (filter.isVisible(ppl[i])) {
				// People with no recorded size render as size 0, so they appear only while minSize
				// is 0. They are queued for the background job below.
				int size = 0;
				Integer tmp = sizes.get(ppl[i]);
				if (tmp!=null) {
					size = computeSize(tmp.intValue());
				} else {
					// only PersonInternal instances can be updated in the background
					if (FilteredBuddiesPlugin.getLogger().isLoggable(Level.FINE)) {
						FilteredBuddiesPlugin.getLogger().log(Level.FINE,LogMessages.noSize);
					}
					if (ppl[i] instanceof PersonInternal) {
						pplToUpdate.add((PersonInternal)ppl[i]);
					}
				}
				// The CSS class is offset by the threshold, so the smallest visible size always
				// maps to cloud0. Example: minSize 4 and size 6 give "cloud2".
				if (size>=minSize) {
					html = new StringBuilder(html).append("<span id=\"").append(StringEscapeUtils.escapeHtml(ppl[i].getId())) //$NON-NLS-1$
					.append("\" class=\"").append(getStatusClass(PeopleUtil.convertToRtcStatus(ppl[i].getStatus()))).append(" cloud").append(size-minSize).append("\">").append(StringEscapeUtils.escapeHtml(ppl[i].getDisplayName())).append(" &nbsp;</span>\n").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		
		// Everything queued, from this render or from flagPersonForUpdate, goes to a single job,
		// and the list is emptied. A person still missing from sizes at the next render is queued
		// again.
		if (!(pplToUpdate.size()==0)) {
			PersonCloudJob j = new PersonCloudJob("Find New People Job"); //$NON-NLS-1$
			j.setData(this, pplToUpdate.toArray(new PersonInternal[pplToUpdate.size()]));
			j.schedule();
			pplToUpdate.clear();
		}
		
		return html;
	}

	/** Computes the display size (0..6) of a person based on their tag size*/
	private int computeSize(int tmp) {
		// Scales linearly to 0..6 with integer division, and only the person at maxSize reaches 6.
		// Example: 500 bytes with maxSize 2000 gives 3000/2000 = 1. maxSize starts at 1, so this
		// never divides by zero.
		return (int) (tmp*6/maxSize);
	}

	@Override
	public boolean hasPhotoSupport() {
		return false;
	}
	
	/**
	 * Duplicates are ignored. Flagged people are only sent for sizing at the next getHtml call.
	 */
	public void flagPersonForUpdate(PersonInternal p) {
		if (!pplToUpdate.contains(p)) {
			pplToUpdate.add(p);
		}
	}
}
