// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.commons;

public class StringUtils {
	/** @return the text with each backslash doubled */
	public static String escapeBackslashes(String text) {
		return text.replace("\\", "\\\\");
	}
}
