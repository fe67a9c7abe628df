// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.placement;

public class NotEnoughSpaceException extends Exception {
	private static final long serialVersionUID = 1L;
}
