// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.compilation;

import java.util.Arrays;
import java.util.List;

public class CompilerOptions {
	public enum CompilerOption {
		DEBUG, DELETE_ON_UNINSTALL, TRANSMITTER
	}

	private final List<CompilerOption> options;

	public CompilerOptions(CompilerOption... options) {
		this.options = Arrays.asList(options);
	}

	public boolean hasOption(CompilerOption option) {
		return options.contains(option);
	}
}
