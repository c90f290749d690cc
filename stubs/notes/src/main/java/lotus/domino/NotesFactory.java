/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public class NotesFactory {

	/** Error number of a missing Notes client. */
	static final int NOTES_NOT_INSTALLED = 4005;

	/** Fails: there is no local Notes client to open a session in. */
	public static Session createSession() throws NotesException {
		throw new NotesException(NOTES_NOT_INSTALLED, "Notes is not installed on this computer"); //$NON-NLS-1$
	}
}
