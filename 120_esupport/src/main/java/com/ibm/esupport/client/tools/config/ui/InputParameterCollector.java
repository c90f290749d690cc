/*
 * Builds a two-column SWT form for a tool's input descriptors, then reads the entered values back
 * as a map from parameter name to formatted value. addWidgets creates a titled Group and, for each
 * descriptor, puts a label in the first column and a type-specific control in the second. It also
 * stores an InputResult for each parameter name in the inputs map. Each InputResult holds the
 * label, which it can mark as in error, and a closure over its control that passes the widget's
 * state through the descriptor's getFormattedValue. getResult reads the widgets, so it must run
 * while they still exist; setError marks a parameter that failed validation and focuses its
 * control.
 */
package com.ibm.esupport.client.tools.config.ui;

import com.ibm.esupport.browse.ui.ArtifactBrowseDialog;
import com.ibm.esupport.browse.ui.DirectoryBrowseDialog;
import com.ibm.esupport.client.tools.config.BooleanInputDescriptor;
import com.ibm.esupport.client.tools.config.ComboInputDescriptor;
import com.ibm.esupport.client.tools.config.FileInputDescriptor;
import com.ibm.esupport.client.tools.config.InputDescriptor;
import com.ibm.esupport.client.tools.config.IntegerInputDescriptor;
import com.ibm.esupport.client.tools.config.ListInputDescriptor;
import com.ibm.esupport.client.tools.config.PDInputToolRegistration;
import com.ibm.esupport.client.tools.config.RadioInputDescriptor;
import com.ibm.esupport.client.tools.config.StringInputDescriptor;
import com.ibm.esupport.client.tools.config.ui.logging.ConfigLogger;
import com.ibm.esupport.client.tools.config.ui.nls.Messages;
import com.ibm.esupport.tools.ParameterOption;
import com.ibm.esupport.tools.ParameterValidationException;

import java.io.File;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import org.eclipse.help.IContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class InputParameterCollector
{
   /**
    * Used only to size fields. A control is given this text, its preferred width is measured as
    * the width hint, and then the real text replaces it, so each field is about twenty wide
    * characters across.
    */
   private final static String InputFieldWidthPattern = "WWWWWWWWWWWWWWWWWWWW";; //$NON-NLS-1$
   
   public InputParameterCollector()
   {
   }
   
   /**
    * Returns true only when the registration is non-null and its descriptor array is non-null and
    * has at least one entry.
    */
   public static boolean hasInputs(PDInputToolRegistration itr)
   {
      if (itr != null)
      {
         InputDescriptor[] inputs = itr.getInputDescriptors();
         if (inputs != null && inputs.length > 0)
            return true;
      }
      return false;
   }
   
   /**
    * Shared by every instance and every label in error. It is fetched lazily from the display of
    * the first parent passed to addWidgets. It is a system colour, so this code never disposes it.
    */
   static Color errorColor = null;

   /**
    * Returns null when itr is null or has no descriptors, because inputCollector is only created
    * once at least one descriptor exists. Otherwise it returns a collector whose inputs map has
    * one entry for each recognised descriptor name.
    */
   public static InputParameterCollector addWidgets(final Composite parent, PDInputToolRegistration itr)
   {
   	InputParameterCollector inputCollector = null;
   	if (itr == null)
   		return null;
   	
   	if (errorColor == null)
   		errorColor = parent.getDisplay().getSystemColor(SWT.COLOR_RED);
   	
   	InputDescriptor[] inputs = itr.getInputDescriptors(); 
   	if (inputs != null && inputs.length != 0)
   	{
      	Group g = new Group(parent, SWT.NONE);
      	g.setText(itr.getToolName());
      	// Two columns with unequal widths. Each iteration adds the label first, and each add
      	// method adds exactly one child of g, so labels and controls stay paired on the same row.
      	g.setLayout(new GridLayout(2, false));
   		g.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

   		inputCollector = new InputParameterCollector();
   		
      	for (int i = 0; i < inputs.length; ++i)
   		{
      		Label l = new Label(g, SWT.NONE);
      		String labelText = inputs[i].getLabel();
      		// Required inputs have their label text wrapped by the MarkRequired message pattern.
      		if (inputs[i].isRequired())
      			labelText = Messages.bind(Messages.MarkRequired, labelText);
      		l.setText(labelText);
      		l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
      		// Clicking the label shows the descriptor's help context, and the help cursor signals
      		// that the label can be clicked.
      		if (inputs[i].getContextHelp() != null)
      		{
      			l.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HELP));
      			l.addMouseListener(new HelpHelper(inputs[i].getContextHelp()));
      		}
      		
      		// Order of tests matters only if a descriptor type extends another listed here; the
      		// first matching instanceof wins.
      		if (inputs[i] instanceof BooleanInputDescriptor)
      		{
      			inputCollector.addBooleanInput(l, g, (BooleanInputDescriptor) inputs[i]);
      		}
   			else if (inputs[i] instanceof IntegerInputDescriptor)
      		{ 			
      			inputCollector.addIntegerInput(l, g, (IntegerInputDescriptor) inputs[i]);
      		}
   			else if (inputs[i] instanceof StringInputDescriptor)
   			{			
   				inputCollector.addStringInput(l, g, (StringInputDescriptor) inputs[i]);
   			}
   			else if (inputs[i] instanceof ComboInputDescriptor)
      		{
      			inputCollector.addComboInput(l, g, (ComboInputDescriptor) inputs[i]);
      		}
   			else if (inputs[i] instanceof RadioInputDescriptor)
      		{
      			inputCollector.addRadioInput(l, g, (RadioInputDescriptor) inputs[i]);
      		}
   			else if (inputs[i] instanceof ListInputDescriptor)
      		{
      			inputCollector.addListInput(l, g, (ListInputDescriptor) inputs[i]);
      		}
   			else if (inputs[i] instanceof FileInputDescriptor)
      		{
      			inputCollector.addFileInput(l, g, (FileInputDescriptor) inputs[i]);
      		}
   			else
   			{
   				if (ConfigLogger.logger.isLoggable(Level.WARNING))
   				{
   					ConfigLogger.logger.warning(Messages.bind(Messages.UnknownInputType,
   		   					new Object[] { itr.getToolId(), inputs[i].getName() }));
   				}
   				// Empty cell fills the second column of the grid
   				l = new Label(g, SWT.NONE);
   			}
   		}
   		// Sizes the group to its rows once all of them exist.
   		g.pack();
   	}
   	else
   	{
   		if (ConfigLogger.logger.isLoggable(Level.WARNING))
   		{
   			ConfigLogger.logger.warning(Messages.bind(Messages.NoInputsTool,
   					itr.getToolId()));
   		}
   	}
   	
   	return inputCollector;
   }
   
   /**
    * Shows one help context in two ways: mouse-down on a label, and the platform help request
    * (such as F1) on a control. Both paths do nothing when the context is null.
    */
   private static class HelpHelper extends MouseAdapter implements
			HelpListener
	{
		
		final IContext context;
		
		public HelpHelper(IContext context)
		{
			this.context = context;
		}

		public void helpRequested(HelpEvent e)
		{
			if (context != null)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(context);
			}
		}

		public void mouseDown(MouseEvent e)
	   {
	      if (context != null)
	      {
	      	PlatformUI.getWorkbench().getHelpSystem().displayHelp(context);
	      }
	   }
   }
   
   /**
    * Links a parameter's label, used for error marking, with a way to read and focus its control.
    * Each add method supplies an anonymous subclass that captures its widget.
    */
   private abstract static class InputResult
   {
   	
   	private final Label label;
   	
   	/**
   	 * Bold font built the first time the label is marked in error. This object owns it, and it is
   	 * released either when the error is cleared or when the label is disposed.
   	 */
   	private Font errorFont;
   	
   	public InputResult(Label l)
      {
   		this.label = l;
   		// The dispose listener frees the cached bold font with the label, so a form closed while
   		// still showing an error does not keep the font allocated.
   		l.addListener(SWT.Dispose, new Listener()
   		{
   			public void handleEvent(Event e)
   			{
   				if (errorFont != null)
   					errorFont.dispose();
   				errorFont = null;
   			}
   		});
      }

      public void setError(boolean isError)
      {
      	if (isError)
      	{	      		
      		label.setForeground(errorColor);
      		
				// Only the first FontData gets the bold style, and the Font is built from the
				// array once and kept until the error is cleared.
				if (errorFont == null)
				{
					FontData[] fontDatas = label.getFont().getFontData();
      			FontData fontData = fontDatas[0];
      			fontData.setStyle(fontData.getStyle() | SWT.BOLD);
      			errorFont = new Font(label.getDisplay(), fontDatas);
				}
      		// The cached font is reused when setError(true) is called repeatedly, so repeated
      		// errors do not allocate new fonts.
      		label.setFont(errorFont);
      	}
      	else
      	{
      		// The label goes back to its default font before the bold font is disposed, so it
      		// never refers to a disposed font.
      		label.setForeground(null);
      		label.setFont(null);
      		if (errorFont != null)
      		{
      			errorFont.dispose();
      			errorFont = null;
      		}
      	}
      	
      	// The bold text can be wider than the normal text, so the parent is laid out again to fit
      	// the label's new size.
      	Composite parent = label.getParent();
      	parent.layout();
      }
   	
      /**
       * Converts the control's current state through the descriptor; a conversion or confirmation
       * failure is reported as ParameterValidationException.
       */
      public abstract Object getValue() throws ParameterValidationException;
   	
   	public abstract void setFocus();
   	
   }
   
   /**
    * Keyed by parameter name. A second descriptor with the same name replaces the earlier entry,
    * so only the later control is read.
    */
   private final HashMap inputs = new HashMap();
   // Widget data key holding the File chosen in a file input
   private final static String ARTIFACT = "ArtifactKey"; //$NON-NLS-1$
   
   /**
    * Calls getValue on every entry in hash-map order. The first exception is passed on, and no
    * partial map is returned. A file input's getValue may open a confirmation dialog, so this call
    * can block on user interaction.
    */
   public HashMap getResult() throws ParameterValidationException
   {
  		HashMap paramResults = new HashMap();
   	Iterator iter = inputs.keySet().iterator();
   	while (iter.hasNext())
   	{
   		String paramName = (String)iter.next();   		
   		paramResults.put(paramName, ((InputResult)inputs.get(paramName)).getValue());
   	}
   	return paramResults;
   }
   
   /**
    * Null or unknown names are ignored. Marking an error also moves focus to that parameter's
    * control, while clearing one leaves focus alone.
    */
   public void setError(String parameterName, boolean isError)
   {
      if (parameterName != null && inputs.containsKey(parameterName))
      {
      	InputResult ir = (InputResult) inputs.get(parameterName);
      	ir.setError(isError);
      	if (isError)
      		ir.setFocus();
      }
   }
   
   private void addBooleanInput(Label label, Composite g, final BooleanInputDescriptor input)
   {
   	final Button b = new Button(g, SWT.CHECK);
   	b.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		String shortDesc = input.getShortDescription();
		if (shortDesc != null)
			b.setToolTipText(shortDesc);
		
		// The Boolean is auto-unboxed; with no default the check box keeps its unselected initial
		// state.
		Boolean defaultValue = input.getDefaultValue();
		if (defaultValue != null)
			b.setSelection(defaultValue);
   	
   	IContext context = input.getContextHelp();
   	if (context != null)
   	{
   		b.addHelpListener(new HelpHelper(context));
   	}
   	
   	inputs.put(input.getName(), new InputResult(label)
				{
         @Override
         public Object getValue()
               throws ParameterValidationException
         {
            // Passes the check state as a boolean and does not read any text.
            return input.getFormattedValue(b.getSelection());
         }

         @Override
         public void setFocus()
         {
            b.setFocus();
         }
			});
   }
   
   private void addIntegerInput(Label label, Composite g, final IntegerInputDescriptor input) 
   {
   	final Text t = new Text(g, SWT.BORDER);
   	t.setText(InputFieldWidthPattern);
   	GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
   	gridData.widthHint = t.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
   	t.setLayoutData(gridData);
   	String shortDesc = input.getShortDescription();
		if (shortDesc != null)
			t.setToolTipText(shortDesc);
		// The default is formatted with the default locale's number format, so in an English
		// locale 1234 is shown as "1,234". That displayed text, not the Integer, is what getValue
		// later passes on.
		Integer defaultValue = input.getDefaultValue();
		if (defaultValue != null)
			t.setText(NumberFormat.getNumberInstance().format(defaultValue));
		else
			t.setText(""); //$NON-NLS-1$
   	IContext context = input.getContextHelp();
   	if (context != null)
   	{
   		t.addHelpListener(new HelpHelper(context));
   	}
   	
   	inputs.put(input.getName(), new InputResult(label)
				{
         @Override
         public Object getValue()
               throws ParameterValidationException
         {
            // Parsing and range checks are left to the descriptor; this passes the raw field text.
            return input.getFormattedValue(t.getText());
         }

         @Override
         public void setFocus()
         {
            t.setFocus();
         }
			});
   }
   
   private void addStringInput(Label label, Composite g, StringInputDescriptor input)
   {
   	final Text t = new Text(g, SWT.BORDER);
   	t.setText(InputFieldWidthPattern);
   	GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
   	gridData.widthHint = t.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
   	t.setLayoutData(gridData);
   	String shortDesc = input.getShortDescription();
		if (shortDesc != null)
			t.setToolTipText(shortDesc);
		String defaultValue = input.getDefaultValue();
		if (defaultValue != null)
			t.setText(defaultValue);
		else
			t.setText(""); //$NON-NLS-1$
		
		// A non-null length caps how many characters the user can type in the field.
		Integer length = input.getLength();
		if (length != null)
			t.setTextLimit(length.intValue());
		
   	IContext context = input.getContextHelp();
   	if (context != null)
   	{
   		t.addHelpListener(new HelpHelper(context));
   	}
   	
   	inputs.put(input.getName(), new InputResult(label)
				{
         @Override
         public Object getValue()
               throws ParameterValidationException
         {
            return input.getFormattedValue(t.getText());
         }

         @Override
         public void setFocus()
         {
            t.setFocus();
         }
			});
   }
   
   private void addComboInput(Label label, Composite g, final ComboInputDescriptor input)
   {
   	final Combo c = new Combo(g, SWT.NONE);
   	c.setText(InputFieldWidthPattern);
   	GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
   	gridData.widthHint = c.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
   	c.setLayoutData(gridData);
		// The sizing pattern is cleared before any items are added, so the combo starts with no
		// text and no selection.
		c.setText(""); //$NON-NLS-1$
		
   	String shortDesc = input.getShortDescription();
		if (shortDesc != null)
			c.setToolTipText(shortDesc);
   	IContext context = input.getContextHelp();
   	if (context != null)
   	{
   		c.addHelpListener(new HelpHelper(context));
   	}
   	
   	ParameterOption[] options  = input.getParameterOptions();
		if (options != null && options.length > 0)
		{
			String[] optionLabels = new String[options.length];
			for (int i = 0; i < options.length; i++)
			{
				optionLabels[i] = options[i].label;
			}
			c.setItems(optionLabels);
			
			String defaultValue = input.getDefaultValue();
			if (defaultValue != null)
			{
				// Matches the default by the default locale's Collator rather than String.equals,
				// so locale collation rules decide equality. With options {"a","b"} and default
				// "b", index 1 is selected; a default matching no label only logs a warning.
				Collator pc = Collator.getInstance();
				boolean found = false;

				for (int i = 0; i < optionLabels.length; i++)
				{
					if (pc.equals(defaultValue, optionLabels[i]))
					{
						found = true;
						c.select(i);
						break;
					}
				}
				if (!found && ConfigLogger.logger.isLoggable(Level.WARNING))
				{
					ConfigLogger.logger.warning(Messages.bind(
							Messages.InvalidDefault,
							new Object[] { input.getName(), defaultValue }));
				}
			}
		} 
		else if (ConfigLogger.logger.isLoggable(Level.WARNING))
		{
			ConfigLogger.logger.warning(Messages.bind(Messages.NoSelection,
					input.getName()));
		}
		
		inputs.put(input.getName(), new InputResult(label)
			{
				public Object getValue()
						throws ParameterValidationException
				{
					// Only the selected index is passed, so text the user typed that matches no
					// item is not read. The index is -1 when nothing is selected.
					return input.getFormattedValue(c.getSelectionIndex());
				}
	
				public void setFocus()
				{
					c.setFocus();
				}
			});
	}

	private void addRadioInput(Label label, Composite g,
			final RadioInputDescriptor input)
	{
		// Single-column grid, so each option's radio button is on its own row. This composite is
		// the one child that fills the second column of the group.
		final Composite compositeButtons = new Composite(g, SWT.NONE);
		compositeButtons.setLayout(new GridLayout(1, true));
		
		String shortDesc = input.getShortDescription();
		if (shortDesc != null)
			compositeButtons.setToolTipText(shortDesc);
		IContext context = input.getContextHelp();
		if (context != null)
		{
			compositeButtons.addHelpListener(new HelpHelper(context));
		}

		ParameterOption[] options = input.getParameterOptions();
		// Stays null when there are no options, and getValue handles that case.
		final Button[] buttons;
		if (options != null && options.length > 0)
		{
			buttons = new Button[options.length];
			for (int i = 0; i < options.length; i++)
			{
				buttons[i] = new Button(compositeButtons, SWT.RADIO);
				buttons[i].setText(options[i].label);
				// Buttons get the tooltip too because they cover most of the composite's area.
				if (shortDesc != null)
					buttons[i].setToolTipText(shortDesc);
			}

			String defaultValue = input.getDefaultValue();
			if (defaultValue != null)
			{
				Collator pc = Collator.getInstance();
				boolean found = false;

				// Compares against the button text, which is the option label, so the same
				// collator rule as the combo applies.
				for (int i = 0; i < buttons.length; i++)
				{
					if (pc.equals(defaultValue, buttons[i].getText()))
					{
						found = true;
						buttons[i].setSelection(true);
						break;
					}
				}
				if (!found && ConfigLogger.logger.isLoggable(Level.WARNING))
				{
					ConfigLogger.logger.warning(Messages.bind(
							Messages.InvalidDefault,
							new Object[] { input.getName(), defaultValue }));
				}
			}
		}
		else
		{
			buttons = null;
			if (ConfigLogger.logger.isLoggable(Level.WARNING))
			{
				ConfigLogger.logger.warning(Messages.bind(Messages.NoSelection,
						input.getName()));
			}
		}

		inputs.put(input.getName(), new InputResult(label)
		{
			public Object getValue()
					throws ParameterValidationException
			{
				// Stays -1 when there are no buttons or none is selected; otherwise it is the
				// index of the first selected button.
				int selection = -1;

				if (buttons != null)
				{
					for (int i = 0; i < buttons.length; i++)
					{
						if (buttons[i].getSelection())
						{
							selection = i;
							break;
						}
					}
				}

				return input.getFormattedValue(selection);
			}

			public void setFocus()
			{
				// Focus goes to the composite rather than to a particular button.
				compositeButtons.setFocus();
			}
		});
	}
	
	
	private void addListInput(Label label, Composite g,
			final ListInputDescriptor input)
	{
		// Multi-select list. The layout data gives no height hint, so its height comes from its
		// preferred size.
		final List l = new List(g, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
	 	String shortDesc = input.getShortDescription();
		if (shortDesc != null)
			l.setToolTipText(shortDesc);
		IContext context = input.getContextHelp();
		if (context != null)
		{
			l.addHelpListener(new HelpHelper(context));
		}

		ParameterOption[] options = input.getParameterOptions();

		if (options != null && options.length > 0)
		{
			String[] optionLabels = new String[options.length];
			for (int i = 0; i < options.length; i++)
			{
				optionLabels[i] = options[i].label;
			}
			l.setItems(optionLabels);

			// Each default is matched on its own, and select adds to the existing selection. With
			// options {"a","b","c"} and defaults {"b","x"}, index 1 is selected and a warning is
			// logged for "x".
			String [] defaultValues = input.getDefaultValues();
			if (defaultValues != null && defaultValues.length > 0)
			{
				Collator pc = Collator.getInstance();
				boolean found = false;
				for (int j = 0; j < defaultValues.length; j++)
				{
					// Reset for each default so one default's match does not hide another
					// default's failure.
					found = false;
					for (int i = 0; i < optionLabels.length; i++)
					{
						if (pc.equals(defaultValues[j], optionLabels[i]))
						{
							found = true;
							l.select(i);
							break;
						}
					}
					if (!found && ConfigLogger.logger.isLoggable(Level.WARNING))
					{
						ConfigLogger.logger.warning(Messages.bind(
								Messages.InvalidDefault,
								new Object[] { input.getName(), defaultValues[j] }));
					}
				}
			}
		}
		else if (ConfigLogger.logger.isLoggable(Level.WARNING))
		{
			ConfigLogger.logger.warning(Messages.bind(Messages.NoSelection,
					input.getName()));
		}

		inputs.put(input.getName(), new InputResult(label)
		{
			public Object getValue()
					throws ParameterValidationException
			{
				// Passes the selected indices as an int array, in the order the List returns them.
				return input.getFormattedValue(l.getSelectionIndices());
			}

			public void setFocus()
			{
				l.setFocus();
			}
		});
	}

	private void addFileInput(Label label, Composite g, final FileInputDescriptor input)
	{
		// Holds the text field and Browse button side by side. Zero margin width lines the field
		// up with the controls in the other rows.
		final Composite compositeFile = new Composite(g, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		compositeFile.setLayout(layout);
		compositeFile.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		final Text t = new Text(compositeFile, SWT.BORDER);
		t.setText(InputFieldWidthPattern);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = t.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		t.setLayoutData(gridData);

	 	String shortDesc = input.getShortDescription();
		if (shortDesc != null)
			t.setToolTipText(shortDesc);
		IContext context = input.getContextHelp();
		if (context != null)
		{
			t.addHelpListener(new HelpHelper(context));
		}

		// The caret goes to the end of the default path, so on a narrow field the file name end is
		// shown, and a File for the default is stored under ARTIFACT.
		String defaultValue = input.getDefaultValue();
		if (defaultValue != null)
		{
			t.setText(defaultValue);
			t.setSelection(defaultValue.length());
			t.setData(ARTIFACT, new File(defaultValue));
		}
		else
		{
			t.setText(""); //$NON-NLS-1$
		}

		// Each time focus leaves the field, ARTIFACT is refreshed from the typed text, so getValue
		// reads what the field held at its last focus loss or browse.
		t.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				super.focusLost(e);
				t.setData(ARTIFACT, new File(t.getText()));
			}
		});

		Button browse = new Button(compositeFile, SWT.NONE);
		browse.setText(Messages.Browse);
		
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event)
			{
				// Starts from the current text, so a cancelled dialog keeps the text and ARTIFACT
				// is rebuilt from it.
				String fileName = t.getText();

				if (input.isDirectory())
				{
					DirectoryBrowseDialog dlg = new DirectoryBrowseDialog(t.getShell());
					if (dlg.open() == Dialog.OK)
					{
						fileName = dlg.getDirectoryName();
					}
				}
				else
				{
					ArtifactBrowseDialog dlg = new ArtifactBrowseDialog(t.getShell());
					if (dlg.open() == Dialog.OK)
					{
						fileName = dlg.getFileName();
					}
				}
				// A null name from the dialog leaves both the text and the stored File unchanged.
				if(fileName!=null) {
					t.setData(ARTIFACT, new File(fileName));
					t.setText(fileName);
					t.setSelection(fileName.length());					
				}
			}
		});

		inputs.put(input.getName(), new InputResult(label)
		{
			public Object getValue()
					throws ParameterValidationException
			{
				// Reads the stored File rather than the text, so it reflects the last focus loss,
				// browse, or default.
				File f = (File)t.getData(ARTIFACT);

				// When the descriptor reports that the file would be overwritten, the user must
				// confirm. Declining raises a validation error for this parameter, which stops
				// getResult.
				if (input.willOveride(f))
				{
					if (!MessageDialog.openConfirm(t.getShell(), 
							Messages.FileOverideTitle, Messages.bind(Messages.FileOverideMessage, f.getName())))
					{
						throw new ParameterValidationException(input.getName(), Messages.bind(Messages.FileAlreadyExists, f.getName()));
					}
				}

				return input.getFormattedValue(f);
			}

			public void setFocus()
			{
				t.setFocus();
			}
		});
	}
}
