/*
 * Builds and immediately shows a context menu for one spelling annotation. Suggestions from the
 * annotation's SpellingProperties are placed at the top, followed by Ignore All and Add to
 * Dictionary entries. Choosing a suggestion calls handleSelection, which rewrites the annotated
 * span in the StyledText only if it still holds the original word. The other two entries forward
 * the word to the provider and then remove every annotation like this one.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.annotate.EditMenu;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.collaboration.realtime.spellchecker.strings.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 
 * Shows spelling suggestions for one specific mis-spelled word
 *  
 */
public class SpellingSuggestionPopup {

	private final IAnnotationProperties annotation;

	/**
	 * Constructs the actual spelling suggestions menu
	 * 
	 * @param anno
	 *            annotation properties
	 * @param popupLocation
	 *            absolute cursor position
	 */
	public SpellingSuggestionPopup(IAnnotationProperties anno, Point popupLocation) {
		this.annotation = anno;
		// Starts from the menu that EditMenu returns for the text and falls back to a bare pop-up
		// menu on the text's shell. Because the spelling entries are inserted at explicit indices
		// from 0, they appear above any items already in the menu.
		Menu menu = new EditMenu(anno.getStyledText()).getMenu();
		if (menu == null)
			menu = new Menu(anno.getStyledText().getShell(), SWT.POP_UP);

		// The cast relies on the annotation having been registered by SpellingAnnotationProvider,
		// which attaches a SpellingProperties as its provider properties.
		final SpellingAnnotationProvider.SpellingProperties spellingProperties = (SpellingAnnotationProvider.SpellingProperties) annotation
				.getAnnotationProviderProperties();
		String[] suggestions = spellingProperties.getSuggestions(annotation.getModifiedAnnotatedText());
		MenuItem ignoreAll;
		MenuItem addToDic;
		// With three suggestions, items fill indices 0 to 2, a separator goes at 3, Ignore All at
		// 4, Add to Dictionary at 5 and a closing separator at 6. With no suggestions, the two
		// actions take 0 and 1 and the separator takes 2.
		if (suggestions != null && suggestions.length != 0) {
			int i;
			for (i = 0; i < suggestions.length; i++) {
				MenuItem suggestItem = new MenuItem(menu, SWT.CASCADE, i);
				suggestItem.setText(suggestions[i]);
				// The word is stored as item data so the listener can read back which suggestion
				// was chosen from the event source.
				suggestItem.setData(suggestions[i]);
				suggestItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						handleSelection((String) ((MenuItem) e.getSource()).getData());
					}
				});
			}
			new MenuItem(menu, SWT.SEPARATOR, suggestions.length);
			ignoreAll = new MenuItem(menu, SWT.CASCADE, suggestions.length + 1);
			ignoreAll.setText(Messages.ignoreAll);
			addToDic = new MenuItem(menu, SWT.CASCADE, suggestions.length + 2);
			addToDic.setText(Messages.addToDictionary);
			new MenuItem(menu, SWT.SEPARATOR, suggestions.length + 3);
		} else {
			ignoreAll = new MenuItem(menu, SWT.CASCADE, 0);
			ignoreAll.setText(Messages.ignoreAll);
			addToDic = new MenuItem(menu, SWT.CASCADE, 1);
			addToDic.setText(Messages.addToDictionary);
			new MenuItem(menu, SWT.SEPARATOR, 2);
		}
		ignoreAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				spellingProperties.ignoreAll(annotation.getModifiedAnnotatedText());
				// remove all annotations that look like this one
				AnnotationManager.removeAllAnnotationsLike(annotation);
			}
		});

		addToDic.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				spellingProperties.addToDictionary(annotation.getModifiedAnnotatedText());
				// remove all annotations that look like this one
				AnnotationManager.removeAllAnnotationsLike(annotation);
			}
		});

		menu.setVisible(true);

	}

	private void handleSelection(String selection) {
		// StyledText.getText takes an inclusive end index, hence the minus one. Text edited since
		// the annotation was made no longer matches, and the selection is then ignored.
		if (annotation
				.getStyledText()
				.getText(annotation.getModifiedBeginIndex(), annotation.getModifiedEndIndex() - 1)
				.compareTo(annotation.getModifiedAnnotatedText()) == 0) {
			// Ranges are captured before the replacement so they can be reapplied to the new text
			// afterwards.
			StyleRange[] ranges = annotation.getStyledText().getStyleRanges(
					annotation.getModifiedBeginIndex(),
					annotation.getModifiedEndIndex() - annotation.getModifiedBeginIndex());

			// the error text is the same still, therefore we can replace it
			annotation.getStyledText().replaceTextRange(annotation.getModifiedBeginIndex(),
					annotation.getModifiedEndIndex() - annotation.getModifiedBeginIndex(), selection);

			// adapt style ranges and reset them
			if (ranges != null && ranges.length > 0) {
				// Only the last range absorbs the change in length. Replacing a 4-character word
				// with a 6-character suggestion lengthens it by 6 - 4 = 2.
				ranges[ranges.length - 1].length = ranges[ranges.length - 1].length + selection.length()
						- (annotation.getModifiedEndIndex() - annotation.getModifiedBeginIndex());

				annotation.getStyledText().replaceStyleRanges(annotation.getModifiedBeginIndex(), selection.length(),
						ranges);
			}
		}

	}

}
