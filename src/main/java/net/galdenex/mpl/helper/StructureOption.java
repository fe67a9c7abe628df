package net.galdenex.mpl.helper;

import de.adrodoc55.minecraft.mpl.compilation.CompilerOptions.CompilerOption;

/**
 * Per-structure options, where the first three wrap a compiler option and the rest hold null, so
 * isCompilerOption is false for them. Names are shown and parsed in a lower-case dashed form, e.g.
 * DELETE_ON_UNINSTALL is "delete-on-uninstall", and valueOfIgnoreCase maps such text back.
 */
public enum StructureOption {
    DEBUG(CompilerOption.DEBUG) //
    , DELETE_ON_UNINSTALL(CompilerOption.DELETE_ON_UNINSTALL) //
    , TRANSMITTER(CompilerOption.TRANSMITTER) //
    , AUTOSTART(null) //
    , AUTOSTOP(null) //
    , AUTOCOMPILE(null) //
    , NOTIFY(null) //
    ;

    private final CompilerOption compilerOption;

    StructureOption(CompilerOption compilerOption) {
        this.compilerOption = compilerOption;
    }

    public boolean isCompilerOption() {
        return compilerOption != null;
    }

    public CompilerOption getCompilerOption() {
        return compilerOption;
    }

    public String ymlName() {
        return name().toLowerCase().replace('_', '-');
    }

    @Override
    public String toString() {
        return ymlName();
    }

    public static StructureOption valueOfIgnoreCase(String key) {
        try {
            // Only IllegalArgumentException is turned into null, so a null key throws
            // NullPointerException from toUpperCase.
            return StructureOption.valueOf(key.toUpperCase().replace('-', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
