/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public class NotesException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The Notes error number. */
	public int id;

	/** The Notes error text. */
	public String text;

	public NotesException(int id, String text) {
		super(text);
		this.id = id;
		this.text = text;
	}
}
