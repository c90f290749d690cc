/*
 * Keeps cases as directories on disk and reports changes through CaseManager. The store root is
 * read from ArtifactManagerHelper on each call and created if missing; a case is a directory below
 * it, incidents and folders are sub-directories tagged by a type entry in their .meta.properties,
 * files are copied in as plain files and notes are .txt files in a .notes directory. Most changes
 * add a history line to the owning case and then fire an event. Export zips a case directory under
 * its own name; import unpacks such a zip into a temporary directory before copying it into the
 * store.
 */
package com.ibm.esupport.managers.casemgr;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.artifact.IArtifactContainer;
import com.ibm.esupport.managers.artifact.IArtifactDirectory;
import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.casemgr.impl.Case;
import com.ibm.esupport.managers.casemgr.impl.CaseArtifact;
import com.ibm.esupport.managers.casemgr.impl.CaseItem;
import com.ibm.esupport.managers.casemgr.impl.Folder;
import com.ibm.esupport.managers.casemgr.impl.FolderContainer;
import com.ibm.esupport.managers.casemgr.impl.Incident;
import com.ibm.esupport.managers.casemgr.impl.Note;
import com.ibm.esupport.managers.casemgr.internal.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The case manager over the case store: one directory a case under "cases" of the artifact root
 * directory (ArtifactManagerHelper), holding its incidents and folders as sub-directories, its
 * files as plain files and its notes as text files.
 */
public class CaseManagerService implements ICaseManagerService {
	static final String CASES_DIR = "cases"; //$NON-NLS-1$
	/**
	 * Starts with a dot, which checkName refuses, so no case, incident, folder or note can take
	 * this name.
	 */
	private static final String META = ".meta.properties"; //$NON-NLS-1$
	private static final CaseManagerService instance = new CaseManagerService();

	/**
	 * Set by createNewCase, setCurrentCase and saveCase, cleared when that case is deleted;
	 * getCurrentCase checks it still exists.
	 */
	private ICase currentCase;

	private CaseManagerService() {
	}

	public static ICaseManagerService getCaseManagerService() {
		return instance;
	}

	private File root() {
		// The directory is read from ArtifactManagerHelper on every call, so a changed storage
		// preference applies at the next operation; mkdirs makes the store on first use.
		File root = new File(ArtifactManagerHelper.getArtifactRootParentDirectory(), CASES_DIR);
		root.mkdirs();
		return root;
	}

	private static String text(String key, Object... args) {
		// Looks the pattern up by key, then fills in args, e.g. INCIDENT_CREATED with the incident
		// name.
		return MessageFormat.format(Messages.getString(key), args);
	}

	private static void checkName(String name) throws CaseException {
		// Rejects null, blank, dot-leading and slash or backslash names, so every item stays one
		// level inside its parent and never clashes with .notes or .meta.properties; "a/b" and
		// ".x" fail, " x" passes.
		if (name == null || name.trim().length() == 0 || name.startsWith(".") || name.indexOf('/') >= 0 //$NON-NLS-1$
				|| name.indexOf('\\') >= 0)
			throw new CaseException(String.valueOf(name));
	}

	private static File dir(Object item) {
		// Every item passed here must be a CaseItem, otherwise the cast throws ClassCastException.
		return ((CaseItem) item).getFile();
	}

	private static void addEvent(ICase c, String message) {
		// A null case is ignored, so deleting an item that belongs to no case adds no history.
		if (c != null)
			((Case) c).addEvent(message);
	}

	/** One list, filled again on each listing: the case trees take it as their input and refresh it. */
	private final List<ICase> cases = new ArrayList<ICase>();

	public List<ICase> listCases() {
		synchronized (cases) {
			// The shared list is cleared and refilled on each call, so earlier callers see the new
			// contents.
			cases.clear();
			File[] dirs = root().listFiles();
			if (dirs != null) {
				// Sorting gives cases in name order; files and dot-leading directories are
				// skipped.
				Arrays.sort(dirs);
				for (File d : dirs) {
					if (d.isDirectory() && !d.getName().startsWith(".")) //$NON-NLS-1$
						cases.add(new Case(d));
				}
			}
		}
		return cases;
	}

	public ICase getCase(String name) {
		if (name == null)
			return null;
		File d = new File(root(), name);
		// A case exists exactly when its directory does; each call wraps it in a new Case object.
		return d.isDirectory() ? new Case(d) : null;
	}

	public ICase getDefaultCase() {
		String name = Messages.getString("DEFAULT_CASE"); //$NON-NLS-1$
		ICase c = getCase(name);
		if (c == null) {
			try {
				// If creation fails, for example because the directory appeared meanwhile, the
				// case is looked up again; null results only if it still does not exist.
				c = createNewCase(name);
			} catch (CaseException e) {
				c = getCase(name);
			}
		}
		return c;
	}

	public ICase getCurrentCase() {
		// The current case is kept only while a directory of its display name still exists;
		// otherwise the default case is returned.
		if (currentCase != null && getCase(currentCase.getDisplayName()) != null)
			return currentCase;
		return getDefaultCase();
	}

	public void setCurrentCase(ICase theCase) {
		currentCase = theCase;
	}

	public ICase createNewCase(String name) throws CaseException {
		checkName(name);
		File d = new File(root(), name);
		// Order matters: an existing name gives CaseAlreadyExistsException, while a failed mkdirs
		// gives a plain CaseException with the path.
		if (d.exists())
			throw new CaseAlreadyExistsException(name);
		if (!d.mkdirs())
			throw new CaseException(d.getPath());
		Case c = new Case(d);
		c.addEvent(text("CASE_CREATED")); //$NON-NLS-1$
		// A new case becomes the current case before listeners are told.
		currentCase = c;
		CaseManager.getCaseManager().fireCaseEvent(CaseActionEvent.NEW_CASE_CREATED, c);
		return c;
	}

	private File newContainerDir(String name, IFolderContainer parent, String type) throws CaseException {
		checkName(name);
		File d = new File(dir(parent), name);
		if (d.exists())
			throw new CaseAlreadyExistsException(name);
		if (!d.mkdirs())
			throw new CaseException(d.getPath());
		// The type entry written here is what copy later rewrites from incident to folder.
		Properties p = new Properties();
		p.setProperty("type", type); //$NON-NLS-1$
		store(d, p);
		return d;
	}

	public IIncident createNewIncident(String name, ICase parent) throws CaseException {
		// parent must be a Case instance, since the incident is built on it.
		Incident i = new Incident(newContainerDir(name, parent, "incident"), (Case) parent); //$NON-NLS-1$
		updated(parent, text("INCIDENT_CREATED", name)); //$NON-NLS-1$
		return i;
	}

	public IFolder createNewFolder(String name, IFolderContainer parent) throws CaseException {
		Folder f = new Folder(newContainerDir(name, parent, "folder"), (FolderContainer) parent); //$NON-NLS-1$
		// History goes to the case that owns the parent container.
		updated(parent.getCase(), text("FOLDER_CREATED", name)); //$NON-NLS-1$
		return f;
	}

	public INote createNewNote(IHasNote parent, String title, String text) throws CaseException {
		checkName(title);
		// Notes live in a hidden .notes directory of the parent, e.g. title "Call log" becomes
		// .notes/Call log.txt.
		File notes = new File(dir(parent), ".notes"); //$NON-NLS-1$
		notes.mkdirs();
		File f = new File(notes, title + ".txt"); //$NON-NLS-1$
		if (f.exists())
			throw new CaseAlreadyExistsException(title);
		Note n = new Note(f, (FolderContainer) parent);
		n.setText(text, true);
		updated(((ICaseItem) parent).getCase(), text("NOTE_CREATED", title)); //$NON-NLS-1$
		return n;
	}

	public IIncident getIncident(String caseName, String incidentName) throws CaseException {
		ICase c = getCase(caseName);
		if (c == null)
			throw new CaseException(caseName);
		// Matched by display name; an unknown case throws, an unknown incident gives null.
		for (Object i : c.getIncidents()) {
			if (((IIncident) i).getDisplayName().equals(incidentName))
				return (IIncident) i;
		}
		return null;
	}

	public IFolder getFolder(String name, IFolderContainer parent) {
		for (Object f : parent.getFolders()) {
			if (((IFolder) f).getDisplayName().equals(name))
				return (IFolder) f;
		}
		return null;
	}

	/**
	 * Copies a file into a case folder (or any directory of the store), under its own name, and
	 * records its path below baseDir as where it came from.
	 * @return the new case file
	 */
	public ICaseArtifact createNewArtifact(IArtifactDirectory container, File baseDir, File source) throws CaseException {
		// The copy keeps the source's own name and replaces any file of that name in the
		// container.
		File target = new File(dir(container), source.getName());
		try {
			// Canonical paths are compared so a file already at its target place is not copied
			// onto itself.
			if (!source.getCanonicalFile().equals(target.getCanonicalFile()))
				Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new CaseException(source.getPath(), e);
		}
		CaseArtifact a = new CaseArtifact(target, (FolderContainer) container);
		// The origin is the source path relative to baseDir, e.g. base /tmp/logs and source
		// /tmp/logs/app/a.log give "app/a.log".
		a.setOrigin(null, baseDir.toPath().relativize(source.toPath()).toString());
		updated(a.getCase(), text("FILE_ADDED", target.getName())); //$NON-NLS-1$
		return a;
	}

	public ICaseArtifact createNewArtifact(IFolderContainer container, File source) throws CaseException {
		// With the source's own parent as base, the recorded origin is just the file name, e.g.
		// "a.log".
		return createNewArtifact(container, source.getParentFile(), source);
	}

	public void delete(IDeleteable item, IArtifactContainer container) throws CaseException {
		File f = dir(item);
		// The owning case is taken before deletion, while the item can still report it.
		ICase c = item instanceof ICaseItem ? ((ICaseItem) item).getCase() : null;
		if (!deleteTree(f))
			throw new CaseException(f.getPath());
		if (item instanceof ICase) {
			if (item.equals(currentCase))
				currentCase = null;
			// Deleting a case fires with the case itself; any other item fires with its owning
			// case.
			CaseManager.getCaseManager().fireCaseEvent(CaseActionEvent.CASE_OBJECT_DELETE_ENDED, (ICase) item);
		} else {
			addEvent(c, text("ITEM_DELETED", f.getName())); //$NON-NLS-1$
			CaseManager.getCaseManager().fireCaseEvent(CaseActionEvent.CASE_OBJECT_DELETE_ENDED, c);
		}
	}

	private static boolean deleteTree(File f) {
		// listFiles returns null for plain files, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children)
				deleteTree(c);
		}
		// True if the file is gone, even if it was absent already; a child that could not be
		// deleted leaves a directory non-empty, so its delete fails and false results.
		return f.delete() || !f.exists();
	}

	public IFolderContainer createCopy(IFolderContainer container) {
		// Returns its argument unchanged; no copy is made here.
		return container;
	}

	public void copy(IFolderContainer target, IFolderContainer source) throws CaseException {
		File from = dir(source);
		File to = new File(dir(target), from.getName());
		if (to.exists())
			throw new CaseAlreadyExistsException(from.getName());
		// Refuses copying a container into its own subtree: from /cases/A/f1 into /cases/A/f1/sub
		// gives /cases/A/f1/sub/f1, which starts with "/cases/A/f1/"; the trailing separator keeps
		// a sibling such as f10 from matching.
		if (to.getAbsolutePath().startsWith(from.getAbsolutePath() + File.separator))
			throw new CaseException(to.getPath());
		try {
			copyTree(from, to);
		} catch (IOException e) {
			throw new CaseException(from.getPath(), e);
		}
		// An incident copied anywhere but directly into a case is retagged as a folder in its
		// .meta.properties.
		if (source instanceof IIncident && !(target instanceof ICase)) {
			// below a folder an incident becomes a folder
			Properties p = load(to);
			p.setProperty("type", "folder"); //$NON-NLS-1$ //$NON-NLS-2$
			store(to, p);
		}
		updated(target.getCase(), text("FOLDER_CREATED", from.getName())); //$NON-NLS-1$
	}

	private static void copyTree(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			File[] children = from.listFiles();
			if (children != null) {
				for (File c : children)
					copyTree(c, new File(to, c.getName()));
			}
		} else {
			// Files, including .meta.properties, are copied as is and replace existing ones.
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public ILocalArtifact copyArtifact(ILocalArtifact artifact, IFolderContainer target) {
		try {
			// Uses the file's own directory as base, so the origin becomes the file name; failure
			// gives null instead of an exception.
			return createNewArtifact(target, artifact.getLocalFile().getParentFile(), artifact.getLocalFile());
		} catch (CaseException e) {
			return null;
		}
	}

	public void saveCase(ICase theCase) {
		if (theCase == null)
			return;
		// Nothing is written to disk; the case becomes current and listeners get CASE_UPDATED.
		currentCase = theCase;
		CaseManager.getCaseManager().fireCaseEvent(CaseActionEvent.CASE_UPDATED, theCase);
	}

	private void updated(ICase c, String message) {
		addEvent(c, message);
		// History is added first, so listeners of CASE_HISTORY_UPDATED see the new line.
		CaseManager.getCaseManager().fireCaseEvent(CaseActionEvent.CASE_HISTORY_UPDATED, c);
	}

	public boolean exportCase(ICase theCase, File file) throws CaseException {
		File dir = dir(theCase);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Entries are prefixed with the case directory name, e.g. case Acme gives
			// "Acme/Incident1/log.txt", which importCase expects as the single top-level name.
			zip(theCase, dir, dir.getName() + "/", out); //$NON-NLS-1$
		} catch (IOException e) {
			throw new CaseException(file.getPath(), e);
		}
		addEvent(theCase, text("CASE_EXPORTED", file.getPath())); //$NON-NLS-1$
		// Returns true whenever it returns; any failure throws instead.
		return true;
	}

	/** Zips a container's directory, leaving out the items excluded from export. */
	private void zip(IFolderContainer c, File dir, String prefix, ZipOutputStream out) throws IOException {
		// Only direct children of c are checked, and they are excluded by absolute path.
		List<String> excluded = new ArrayList<String>();
		for (Object o : c.getChildren()) {
			if (o instanceof IPMRExportable && ((IPMRExportable) o).isExcludedFromExport())
				excluded.add(((CaseItem) o).getFile().getAbsolutePath());
		}
		File[] files = dir.listFiles();
		// Null means the directory is missing or unreadable; nothing is added for it.
		if (files == null)
			return;
		for (File f : files) {
			if (excluded.contains(f.getAbsolutePath()))
				continue;
			if (f.isDirectory()) {
				// Directories get their own entry ending in "/" so empty ones survive the export.
				out.putNextEntry(new ZipEntry(prefix + f.getName() + "/")); //$NON-NLS-1$
				out.closeEntry();
				if (f.getName().equals(".notes")) //$NON-NLS-1$
					zipNotes(f, prefix + f.getName() + "/", excluded, out); //$NON-NLS-1$
				else
					zip(new Folder(f, (FolderContainer) c), f, prefix + f.getName() + "/", out); //$NON-NLS-1$
			} else {
				out.putNextEntry(new ZipEntry(prefix + f.getName()));
				Files.copy(f.toPath(), out);
				out.closeEntry();
			}
		}
	}

	/**
	 * Flat copy of the notes directory; the excluded paths come from the owning container's
	 * children.
	 */
	private static void zipNotes(File dir, String prefix, List<String> excluded, ZipOutputStream out) throws IOException {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (excluded.contains(f.getAbsolutePath()))
				continue;
			out.putNextEntry(new ZipEntry(prefix + f.getName()));
			Files.copy(f.toPath(), out);
			out.closeEntry();
		}
	}

	public ICase importCase(File file, String name) throws CaseException {
		File tmp;
		try {
			// Everything is unpacked into a temporary directory first, so a bad archive leaves the
			// store unchanged.
			tmp = Files.createTempDirectory("case").toFile(); //$NON-NLS-1$
		} catch (IOException e) {
			throw new CaseException(file.getPath(), e);
		}
		try {
			String top = null;
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
				for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
					File out = new File(tmp, e.getName()).getCanonicalFile();
					// Each entry is resolved canonically and must lie inside the temporary
					// directory, so names such as "../x" are refused.
					if (!out.getPath().startsWith(tmp.getCanonicalPath() + File.separator))
						throw new CaseException(e.getName());
					String first = e.getName().split("/")[0]; //$NON-NLS-1$
					if (top == null)
						top = first;
					else if (!top.equals(first))
						throw new CaseException(file.getPath());
					if (e.isDirectory()) {
						out.mkdirs();
					} else {
						out.getParentFile().mkdirs();
						// Copies only the current entry, since ZipInputStream signals end of
						// stream at the entry boundary.
						Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			} catch (IOException e) {
				throw new CaseException(file.getPath(), e);
			}
			// An archive without entries leaves top null and is refused.
			if (top == null)
				throw new CaseException(file.getPath());
			// A given name overrides the archive's top-level name, and it is checked like any new
			// case name.
			String caseName = name == null ? top : name;
			checkName(caseName);
			File target = new File(root(), caseName);
			if (target.exists())
				throw new CaseAlreadyExistsException(caseName);
			try {
				copyTree(new File(tmp, top), target);
			} catch (IOException e) {
				throw new CaseException(target.getPath(), e);
			}
			Case c = new Case(target);
			c.addEvent(text("CASE_IMPORTED", file.getPath())); //$NON-NLS-1$
			CaseManager.getCaseManager().fireCaseEvent(CaseActionEvent.NEW_CASE_CREATED, c);
			return c;
		} finally {
			// The temporary directory is removed whether the import succeeded or threw.
			deleteTree(tmp);
		}
	}

	private static Properties load(File dir) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(dir, META))) {
			p.load(in);
		} catch (IOException e) {
			// none yet
		}
		return p;
	}

	private static void store(File dir, Properties p) throws CaseException {
		// Overwrites any existing .meta.properties; a write failure becomes a CaseException naming
		// the directory.
		try (OutputStream out = new FileOutputStream(new File(dir, META))) {
			p.store(out, null);
		} catch (IOException e) {
			throw new CaseException(dir.getPath(), e);
		}
	}
}
