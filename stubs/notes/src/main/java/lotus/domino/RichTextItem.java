/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public interface RichTextItem extends Item {
	public String getUnformattedText() throws NotesException;
}
