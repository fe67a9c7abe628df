// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.compilation;

public class CompilationFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public CompilationFailedException(String message) {
		super(message);
	}

	public CompilationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
