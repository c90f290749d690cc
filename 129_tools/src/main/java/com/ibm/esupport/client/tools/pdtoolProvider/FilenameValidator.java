package com.ibm.esupport.client.tools.pdtoolProvider;

import com.ibm.esupport.client.tools.PDToolRegistration;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tests file names against a tool's source-file heuristic regular expression.
 */
public class FilenameValidator {

	/**
	 * Keyed by the heuristic string, so tools with the same pattern share one validator and the
	 * pattern is compiled once.
	 */
	private static HashMap InstanceCache = new HashMap();

	private Pattern pattern;

	public static synchronized FilenameValidator getValidator(PDToolRegistration descriptor) {

		String heuristic = descriptor.getSourceFileHeuristic();
		FilenameValidator v = (FilenameValidator) InstanceCache.get(heuristic);

		if (null == v) {
			// An invalid heuristic throws PatternSyntaxException here, and nothing is cached.
			Pattern p = Pattern.compile(heuristic);
			v = new FilenameValidator(p);
			InstanceCache.put(heuristic, v);
		}

		return v;
	}

	/**
	 * Invalidates (flushes) the instance cache.
	 * <p>
	 * This method is intended for testing purposes, not normal client usage.
	 */
	public static void flushCache() {
		// Validators already handed out keep working. Only later lookups compile afresh.
		InstanceCache = new HashMap();
	}

	public FilenameValidator(Pattern pattern) {
		this.pattern = pattern;
	}

	/**
	 * Performs a regular-expression match test on the specified pathname. For purposes of this matching, the
	 * filename component of the pathname is extracted and used.
	 * 
	 * @param filePath
	 *            the file path, or a simple unqualified filename
	 * @return true if the filename matches the pattern
	 */
	public boolean isValid(String filePath) {
		File f1 = new File(filePath);
		// Only the last path element is tested: "logs/a/SystemOut.log" is tested as
		// "SystemOut.log". matches() needs the whole name to match, not a substring.
		String fn = f1.getName(); // only use filename portion

		Matcher m1 = getPattern().matcher(fn);

		return m1.matches();
	}

	/**
	 * Returns the pattern used to determine whether a filename is a candidate.
	 * 
	 * @return the pattern used to determine whether a filename is a candidate
	 */
	public Pattern getPattern() {
		return this.pattern;
	}


}
