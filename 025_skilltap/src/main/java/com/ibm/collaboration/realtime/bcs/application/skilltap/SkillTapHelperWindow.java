/*
 * Builds the windows shown after a chat request has been answered: a prompt asking whether to turn
 * the exchange into an FAQ entry, and an FAQ editor pre-filled with the question and answer. The
 * constructor reads the chat transcript once, storing message counts, byte sizes and chat duration
 * on the request and producing the question and answer text. open() shows the prompt, and its OK
 * button either reports straight back to the application or calls showFAQPage(), whose OK button
 * sends the edited pair after checking length limits. Both windows share the white background
 * colour, the request object and the banner title set in open().
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap;

import com.ibm.collaboration.realtime.bcs.application.skilltap.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;

class SkillTapHelperWindow {
	private SkillTapApplication application;
	Shell awpShell=null;
	Shell faqShell=null;
	Composite page1=null;
	Composite page2=null;
	/**
	 * Only slot 5 is filled here; it holds the add-to-FAQ check box that the prompt's OK handler
	 * reads.
	 */
	Button[] radio = new Button[6];
	StyledText questionChar=null;
	StyledText answerChar=null;
	/**
	 * Two entries from getTextFromTranscript: index 0 is the question (the request text), index 1
	 * the joined answer lines.
	 */
	String[] text=null;
	/**
	 * Copied into req.status when the prompt is confirmed without going to the FAQ editor.
	 */
	int awpSelected=0;

	SkillTapRequest req=null;
	/**
	 * Refers to the same request as req; the transcript statistics are written through this
	 * reference.
	 */
	SkillTapRequest tempreq=null;
	
	private Font titleFont;
	private String title;
	/**
	 * Shared by both shells, so its disposal waits until neither window needs it.
	 */
	Color bckColor;

	public SkillTapHelperWindow(SkillTapApplication application,SkillTapRequest req,Vector vector) {
		this.application=application;
		this.req=req;
		// Must be assigned before getTextFromTranscript runs, because that method reads and
		// updates tempreq.
		tempreq=req;
		text=getTextFromTranscript(vector);
		bckColor=new Color(Display.getCurrent(),255,255,255);

	}

	public void open() {
		//no answer in the transcript, ignore the request
		if((text[1].trim()).length()==0)return;

		if (req != null)
		{
			awpShell = new Shell(Display.getDefault(), SWT.CLOSE | SWT.TITLE
					| SWT.MIN | SWT.RESIZE | Window.getDefaultOrientation()); 
			GridLayout gl = new GridLayout();
			gl.numColumns = 1;
			gl.marginLeft = 0;
			gl.marginTop = 0;
			gl.marginHeight=0;
			gl.marginWidth=0;
			awpShell.setLayout(gl);
			awpShell.setText(Messages.productName);

			awpShell.setImages(new Image[]{
					SkillTapActivator.getDefault().getImageIcon16(),
					SkillTapActivator.getDefault().getImageIcon32()});

			awpShell.setBackground(bckColor);
			// Skips disposing the shared colour while the FAQ window exists; showFAQPage creates
			// faqShell before this shell is disposed, so the colour survives for it.
			awpShell.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (faqShell == null || faqShell.isDisposed()) bckColor.dispose();
				}
			});
			// Lets child controls inherit the white background instead of each setting it.
			awpShell.setBackgroundMode(SWT.INHERIT_DEFAULT);

			// Kept in a field because paint() draws it on the banners of both windows, so
			// showFAQPage relies on open() having run first.
			title=application.getAlias()+Messages.SkillTapPlugIn_354;

			Composite bannerComp=new Composite(awpShell,SWT.NONE);
			GridData bannerData = new GridData(SWT.FILL,SWT.TOP,true,false,1,1);
			bannerData.heightHint=30;
			bannerComp.setLayoutData(bannerData);
			// The banner has no children; paint() draws its gradient and title on every repaint.
			bannerComp.addPaintListener(new PaintListener() {
				public void paintControl(final PaintEvent e) {paint(e);}
			});


			Composite page0 = new Composite(awpShell, SWT.NONE);
			GridData middleCompGridData = new GridData();
			middleCompGridData.grabExcessHorizontalSpace = true;
			middleCompGridData.grabExcessVerticalSpace = true;
			middleCompGridData.horizontalAlignment = SWT.FILL;
			middleCompGridData.verticalAlignment = SWT.FILL;
			page0.setLayoutData(middleCompGridData);

			Label control0 = new Label(page0, SWT.WRAP);
			control0.setText(MessageFormat.format(Messages.SkillTapPlugIn_355,
					new Object[]{application.getAlias()}));

			radio[5] = new Button(page0, SWT.CHECK);
			radio[5].setText(Messages.add_to_faq);
			// Any click on the check box resets awpSelected to 0, so the OK handler's choice
			// depends on whether the box is checked.
			radio[5].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					awpSelected=0;
				}
			});
			// Checked by default, so pressing OK right away leads to the FAQ editor.
			radio[5].setSelection(true);

			Composite buttonComp=new Composite(awpShell,SWT.NONE);
			buttonComp.setLayout(new GridLayout(1,false));
			buttonComp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,1,1));
			// Created per window and freed by the listener below when the button strip is
			// disposed.
			final Color greyColor = new Color(Display.getCurrent(), 238,238,238);
			buttonComp.setBackground(greyColor);
			buttonComp.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {greyColor.dispose();}
			});

			FormLayout fl2 = new FormLayout();
			page0.setLayout(fl2);
			FormData fd = new FormData();
			fd.top = new FormAttachment(page0, 10, SWT.DEFAULT);
			fd.left = new FormAttachment(0, 5);
			fd.right = new FormAttachment(100, -5);
			control0.setLayoutData(fd);


			FormData fd2 = new FormData();
			fd2.top = new FormAttachment(control0, 10, SWT.DEFAULT);
			fd2.left = new FormAttachment(0, 5);
			fd2.right = new FormAttachment(100, 0);
			radio[5].setLayoutData(fd2);

			//button1
			Button okButt = new Button(buttonComp, SWT.PUSH | SWT.FLAT);
			okButt.setText(Messages.SkillTapPlugIn_363);
			okButt.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					//process the FAQ Addition window
					if(awpSelected==0 && radio[5].getSelection())
					{
						showFAQPage();
						awpShell.dispose();
						awpShell=null;
					}
					else
					{
						req.status=awpSelected;
						req.faq_req=null;
						req.faq_resp=null;
						if(awpSelected==0)application.sendResponseToSkillTap(req,true);
						else
							application.sendResponseToSkillTap(req,false);

						awpShell.dispose();
						awpShell=null;
					}
				}
			});
			GridData bdata = new GridData(SWT.RIGHT,SWT.CENTER,true,false,1,1);
			okButt.setLayoutData(bdata);

			awpShell.pack();
			// Centres the packed shell, e.g. a 1280-pixel-wide screen and a 400-pixel shell give x
			// = (1280 - 400) / 2 = 440.
			awpShell.setLocation((application.getScreenWidth() - 
					awpShell.getBounds().width) / 2,
					(application.getScreenHeight() - 
							awpShell.getBounds().height) / 2);
			awpShell.open();
			// Raising and forcing activation brings the prompt in front of other windows even
			// though no user action opened it.
			awpShell.moveAbove(null);

			awpShell.forceFocus();
			awpShell.forceActive();
		}

	}

	/**
	 * Replaces the label text with a remaining or over-limit message and colours all of it.
	 * Example with max 10: length 7 gives 3 characters left in black; length 13 gives 13 and 3
	 * over in red.
	 */
	private void setCharacterStatus(StyledText sc,int length,int max)
	{
		String text = null;
		int color = -1;
		if (length <= max)
		{
			text = MessageFormat.format(Messages.you_have_n_chars_for_use,
					new Object[]{Integer.toString(max - length)});
			color = SWT.COLOR_BLACK;
		}
		else
		{
			text = MessageFormat.format(Messages.n_over_the_limit,
					new Object[]{Integer.toString(length),Integer.toString(length - max)});
			color = SWT.COLOR_RED;

		}
		// The range starts at 0 and spans the whole new text, so a single style colours the entire
		// message.
		final StyleRange styleRange1 = new StyleRange(0, text.length(),
				Display.getDefault().getSystemColor(color), null);
		sc.setText(text);
		sc.setStyleRanges(new StyleRange[]{styleRange1});
		sc.pack();
	}

	public void showFAQPage()
	{
		// Points req back at the request captured at construction before the editor's handlers use
		// it.
		req=tempreq;//copy back
		faqShell = new Shell(Display.getDefault(), SWT.CLOSE | SWT.TITLE
				| SWT.MIN | SWT.RESIZE | Window.getDefaultOrientation()); 
		faqShell.setText(application.getAlias()+Messages.SkillTapPlugIn_373);
		faqShell.setImage(application.getImageIcon());
		faqShell.setBackground(bckColor);
		faqShell.addDisposeListener(new DisposeListener() {
			// Frees the shared colour unconditionally, since the prompt has already been disposed
			// by the time this window closes.
			public void widgetDisposed(DisposeEvent e) {bckColor.dispose();}
		});
		faqShell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Composite banner = new Composite(faqShell, SWT.NONE);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.height = 30;
		banner.setLayoutData(formData);
		banner.addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {paint(e);}
		});
		//2.the text
		Label questionLabel = new Label(faqShell, SWT.WRAP);
		// Asks the server for the response count when the window is built; on any failure the
		// label shows 0.
		questionLabel.setText(NLS.bind(Messages.SkillTapPlugIn_374,getNumberOfResponses().toString()));

		Button viewFAQs = new Button(faqShell, SWT.PUSH);
		viewFAQs.setText(Messages.view_faqs);
		viewFAQs.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Opens an FAQ search for the request's channel so the user can look for an
				// existing entry first.
				BCSActionUtil.searchFAQsAction(req.channel);
			}
		});

		Label faq_question=new Label(faqShell,SWT.NONE);
		faq_question.setText(Messages.wizard_question);
		faq_question.setBackground(bckColor);

		final Text finalUppertext = new Text(faqShell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		finalUppertext.setEditable(true);
		finalUppertext.setText(text[0]);
		finalUppertext.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Tab (key code 9) moves focus to the next control instead of inserting a tab
				// character in the multi-line field.
				if (event.keyCode == 9) {
					event.doit = false;
					finalUppertext.traverse(SWT.TRAVERSE_TAB_NEXT);
				} else {
					setCharacterStatus(questionChar, ((Text)event.getSource()).getText().length(),SkillTapApplication.FAQ_MAX);
				}
			}
		});

		// Updates the counter on every change to the text, including changes not made by key
		// presses, such as a paste.
		finalUppertext.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				setCharacterStatus(questionChar, finalUppertext.getText().length(),SkillTapApplication.FAQ_MAX);
			}
		});

		questionChar=new StyledText(faqShell,SWT.SINGLE|SWT.READ_ONLY|SWT.WRAP);
		int len=text[0].length();
		questionChar.setText(Messages.SkillTapPlugIn_375);
		// Shows the starting count for the pre-filled question, overwriting the text set just
		// above.
		setCharacterStatus(questionChar, len, SkillTapApplication.FAQ_MAX);

		Label faq_answer=new Label(faqShell,SWT.NONE);
		faq_answer.setText(Messages.SkillTapPlugIn_376);
		faq_answer.setBackground(bckColor);

		final Text finalLowertext = new Text(faqShell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		finalLowertext.setEditable(true);
		finalLowertext.setText(text[1]);
		finalLowertext.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 9) {
					event.doit = false;
					finalLowertext.traverse(SWT.TRAVERSE_TAB_NEXT);
				} else {
					setCharacterStatus(answerChar, ((Text)event.getSource()).getText().length(),SkillTapApplication.FAQ_ANSWERMAX);
				}
			}
		});

		finalLowertext.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				setCharacterStatus(answerChar, finalLowertext.getText().length(),SkillTapApplication.FAQ_ANSWERMAX);
			}
		});

		answerChar=new StyledText(faqShell,SWT.SINGLE|SWT.READ_ONLY|SWT.WRAP);
		answerChar.setText(Messages.SkillTapPlugIn_376);
		int len2=text[1].length();
		setCharacterStatus(answerChar, len2, SkillTapApplication.FAQ_ANSWERMAX);

		Composite buttonComp=new Composite(faqShell,SWT.NONE);
		FormLayout fl=new FormLayout();
		fl.marginTop=10;
		buttonComp.setLayout(fl);
		final Color greyColor = new Color(Display.getCurrent(), 238,238,238);
		buttonComp.setBackground(greyColor);
		buttonComp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {greyColor.dispose();}
		});


		Button okButt = new Button(buttonComp, SWT.PUSH | SWT.FLAT);
		okButt.setText(Messages.SkillTapPlugIn_377);
		// The two text fields are attached to the button and read back from the event source in
		// the handler.
		okButt.setData("faq_req", finalUppertext);
		okButt.setData("faq_resp", finalLowertext);
		okButt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Lengths are checked after trimming, so leading and trailing whitespace does not
				// count against the limits even though the live counters include it.
				String faqReqText = ((Text)((Button)event.getSource()).getData("faq_req")).getText().trim();
				String faqRespText = ((Text)((Button)event.getSource()).getData("faq_resp")).getText().trim();
				String errors = "";
				
				// Picks one of three messages: question too long only, both too long, or answer
				// too long only; when both fit, errors stays empty.
				if (faqReqText.length() > SkillTapApplication.FAQ_MAX)
				{
				    errors = Messages.SkillTapPlugIn_383;
				    if (faqRespText.length() > SkillTapApplication.FAQ_ANSWERMAX)
				    {
				        errors = Messages.SkillTapPlugIn_384;
				    }
				}
				else
				{
				    if (faqRespText.length() > SkillTapApplication.FAQ_ANSWERMAX)
				    {
				        errors = Messages.SkillTapPlugIn_385;
				    }
				}
				if (errors.length() > 0)
				{
					// The common trailing text is appended only when one of the three messages
					// above was chosen.
					errors += Messages.SkillTapPlugIn_386;
					MessageBox mb = new MessageBox(faqShell, SWT.ICON_WARNING | SWT.OK);
                    mb.setText(application.getAlias() + Messages.SkillTapPlugIn_387);
                    mb.setMessage(errors);
                    mb.open();
				}
				else
				{
				    // On success the trimmed texts go into the request and it is sent as accepted;
				    // the window closes only on this path, so a warning leaves the edits in place.
				    req.faq_req=((Text)((Button)event.getSource()).getData("faq_req")).getText().trim();
				    req.faq_resp=((Text)((Button)event.getSource()).getData("faq_resp")).getText().trim();
				    application.sendResponseToSkillTap(req,true);
				    faqShell.dispose();
				    faqShell = null;   
				}    
			}
		});


		Button cancelButt = new Button(buttonComp, SWT.PUSH | SWT.FLAT);										//button2
		cancelButt.setText(Messages.SkillTapPlugIn_390);
		cancelButt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Cancelling clears the FAQ fields and closes the window without sending anything
				// to the application.
				req.faq_req=null;
				req.faq_resp=null;
				faqShell.dispose();
				faqShell = null;
			}
		});

		FormLayout fl2=new FormLayout();
		faqShell.setLayout(fl2);

		//write the descriptive captions
		FormData fd = new FormData();
		fd.left=new FormAttachment(0,10);
		// Each control is attached below the one before it, from banner to question label, button,
		// caption, question field, caption, answer field and button strip.
		fd.top = new FormAttachment(banner, 10);
		fd.right=new FormAttachment(100,-10);
		fd.width=325;
		questionLabel.setLayoutData(fd);

		FormData fh0 = new FormData();
		fh0.left=new FormAttachment(0,10);
		fh0.top = new FormAttachment(questionLabel, 10);
		viewFAQs.setLayoutData(fh0);

		FormData fh = new FormData();
		fh.left=new FormAttachment(0,10);
		fh.top = new FormAttachment(viewFAQs, 10);
		faq_question.setLayoutData(fh);

		FormData fh5 = new FormData();
		fh5.right=new FormAttachment(100,-10);
		fh5.top = new FormAttachment(viewFAQs, 10);
		// The counter sits on the same row as its caption but is pinned to the right edge.
		questionChar.setLayoutData(fh5);

		FormData fh2 = new FormData();
		fh2.left=new FormAttachment(0,10);
		fh2.right=new FormAttachment(100,-10);
		fh2.top = new FormAttachment(faq_question, 6);
		fh2.height=125;
		finalUppertext.setLayoutData(fh2);

		FormData fh3 = new FormData();
		fh3.left=new FormAttachment(0,10);
		fh3.top = new FormAttachment(finalUppertext, 10);
		faq_answer.setLayoutData(fh3);

		FormData fh4= new FormData();
		fh4.right=new FormAttachment(100,-10);
		fh4.top = new FormAttachment(finalUppertext, 10);
		answerChar.setLayoutData(fh4);

		FormData fh6 = new FormData();
		fh6.left=new FormAttachment(0,10);
		fh6.right=new FormAttachment(100,-10);
		fh6.top = new FormAttachment(faq_answer, 6);
		fh6.height=125;
		finalLowertext.setLayoutData(fh6);


		FormData buttonCompForm=new FormData();
		buttonCompForm.top = new FormAttachment(finalLowertext, 10);
		buttonCompForm.left=new FormAttachment(0);
		buttonCompForm.right=new FormAttachment(100);
		// Pinning the strip to the shell's bottom makes it take up any extra height when the
		// window is resized.
		buttonCompForm.bottom=new FormAttachment(100);
		buttonCompForm.height=45;

		buttonComp.setLayoutData(buttonCompForm);

		FormData okdata=new FormData();
		okdata.right=new FormAttachment(100,-10);
		cancelButt.setLayoutData(okdata);

		FormData canceldata=new FormData();
		// The OK button is placed 15 pixels to the left of the cancel button, which is pinned to
		// the right edge.
		canceldata.right=new FormAttachment(cancelButt,-15);
		okButt.setLayoutData(canceldata);

		finalUppertext.setFocus();
		faqShell.pack();
		faqShell.setLocation((application.getScreenWidth() - 
				faqShell.getBounds().width) / 2,
				(application.getScreenHeight() - 
						faqShell.getBounds().height) / 2);
		faqShell.open();
		faqShell.moveAbove(null);

		faqShell.forceFocus();
		faqShell.forceActive();
	}

	private Integer getNumberOfResponses()
	{
		Document doc=null;
		try {
			// Reads the count attribute from the root element of the server's XML reply for this
			// request id; a missing attribute or failed request falls through to 0.
			doc = BCSActionUtil.getXMLDataFromServerAsDocument("/bcsa/service/secure/skilltap/response-count/all/" + req.req_id);
			String temp=doc.getDocumentElement().getAttribute("count");
			return Integer.valueOf(temp);
		}
		catch (Exception e) 
		{e.printStackTrace();
		}
		return Integer.valueOf("0");
	}


	private String[] getTextFromTranscript(Vector vector)
	{

		String txt="";
		String resp="";
		int req_ch=0,resp_ch=0;
		java.util.Calendar st=null,en=null;

		String retval[]=new String[2];

		// With no transcript, the request text becomes the question and the answer is empty, so
		// open() shows nothing and the statistics stay unset.
		if ((vector == null) || (vector.size()==0))
		{
			retval[0]=tempreq.request;
			retval[1]="";
			return retval;
		}

		for (int i=0;i<vector.size();i++)
		{
			// Each row is an Object array: index 0 holds the message time, index 2 the message
			// text and index 3 a string flag where "false" marks a request message.
			Object[] row=(Object[])vector.elementAt(i);
			String chat=(String)row[2];
			String req=(String)row[3];

			// The first row gives the start time and the last row the end time; rows in between
			// only add to the counts.
			if (i==0)
			{
				st = Calendar.getInstance();
				st.setTime((Date)row[0]);
			}
			else if (i == vector.size()-1)
			{
				en = java.util.Calendar.getInstance();
				en.setTime((Date)row[0]);
			}
			if (req.compareTo("false")==0)//message was a request
			{
				req_ch++;
			}
			else
			{
				// Response lines are joined with newlines; the trailing newline is removed by the
				// trim after the loop.
				resp+=chat.trim()+"\n";
				resp_ch++;
			}
		}
		txt = tempreq.request;

		if (resp_ch > 0) resp=resp.trim();
		// A single-message transcript has no end time, so the end equals the start and the
		// duration is 0.
		if(en==null) en = st;//only one message: end time is the start time
		// Converts the time of day to seconds using hour, minute and second fields. Example: a
		// start of 10:00:05 gives 36005, an end of 10:02:10 gives 36130, so chat_time is 125.
		int ss = st.get(Calendar.HOUR_OF_DAY)*3600 + st.get(12)*60 + st.get(13);
		int se = en.get(Calendar.HOUR_OF_DAY)*3600 + en.get(12)*60 + en.get(13);

		tempreq.chat_time=se-ss;
		tempreq.req_msgs=req_ch;
		tempreq.resp_msgs=resp_ch;
		try {
			// Sizes are counted in UTF-8 bytes; if that charset were unavailable, the platform
			// default encoding is used instead.
			tempreq.req_bytes=txt.getBytes("UTF-8").length;
			tempreq.resp_bytes=resp.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			tempreq.req_bytes=txt.getBytes().length;
			tempreq.resp_bytes=resp.getBytes().length;
		}

		retval[0]=txt;
		retval[1]=resp;
		return retval;
	}


	public void paint(PaintEvent evt) {
		final Composite comp = (Composite)evt.getSource();
		final Rectangle bounds = comp.getClientArea();

		final int leftMargin = 10;
		final int topMargin = 6;
		final int bannerHeight = 30;
		final int textLeftMargin = 10;
		final int textTopMargin = 6;

		// The title font and the colours below are created on each repaint and disposed at the end
		// of this method.
		final FontData fontData = new FontData("Arial", 13, SWT.BOLD); 
		titleFont = new Font(Display.getDefault(), fontData); 

		final Color originalForegroundColor = evt.gc.getForeground();
		final Color originalBackgroundColor = evt.gc.getBackground();
		final Color darkColor = new Color(Display.getCurrent(), 70, 70, 70);
		final Color blackColor = new Color(Display.getCurrent(), 17, 17, 17);
		evt.gc.setForeground(darkColor);
		evt.gc.setBackground(blackColor);

		// A vertical gradient across the 30-pixel banner, from dark grey at the top to near-black
		// at the bottom.
		evt.gc.fillGradientRectangle(0, 0, bounds.width, bannerHeight, true);
		// The original graphics-context colours are restored before the title is drawn, then the
		// foreground and font are restored again afterwards.
		evt.gc.setForeground(originalForegroundColor);
		evt.gc.setBackground(originalBackgroundColor);
		evt.gc.setFont(titleFont);

		final Color whiteColor = new Color(Display.getCurrent(), 255, 255, 255);
		evt.gc.setForeground(whiteColor);
		// Drawn with a transparent background so the gradient shows behind the white title text.
		evt.gc.drawString(title, textLeftMargin, textTopMargin, true);
		evt.gc.setForeground(originalForegroundColor);
		evt.gc.setFont(comp.getFont());
		titleFont.dispose();
		darkColor.dispose();
		blackColor.dispose();
		whiteColor.dispose();
	}
}
