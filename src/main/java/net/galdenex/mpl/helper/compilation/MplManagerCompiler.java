/*
 * Compiles an MPL program file for a structure. It reads the structure's compiler options,
 * assembles and materializes the program with the MPL compiler, and places the resulting chains
 * with a placer that also receives the structure. It then inserts relative coordinates and builds
 * the result with the program's orientation. Placement is the one step done here instead of by
 * MplCompiler, and a lack of space surfaces as CompilationFailedException.
 */
package net.galdenex.mpl.helper.compilation;

import de.adrodoc55.minecraft.coordinate.Orientation3D;
import de.adrodoc55.minecraft.mpl.ast.chainparts.program.MplProgram;
import de.adrodoc55.minecraft.mpl.chain.ChainContainer;
import de.adrodoc55.minecraft.mpl.chain.CommandBlockChain;
import de.adrodoc55.minecraft.mpl.compilation.CompilationFailedException;
import de.adrodoc55.minecraft.mpl.compilation.CompilerOptions;
import de.adrodoc55.minecraft.mpl.compilation.CompilerOptions.CompilerOption;
import de.adrodoc55.minecraft.mpl.compilation.MplCompilationResult;
import de.adrodoc55.minecraft.mpl.compilation.MplCompiler;
import de.adrodoc55.minecraft.mpl.placement.NotEnoughSpaceException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lombok.experimental.UtilityClass;
import net.galdenex.mpl.wrapper.Structure;

/**
 * Utility class to compile a given MPL program into a {@code MplCompilationResult}. This is done
 * using an {@link MplManagerProgramPlacer MplManagerProgramPlacer} or {@link MplManagerDebugProgramPlacer
 * MplManagerDebugProgramPlacer} if the CompilerOption.DEBUG is active.
 *
 */
@UtilityClass
public final class MplManagerCompiler {

    /**
     * Relative coordinates are inserted into the chains returned by place, so that call must come
     * after placement; the same orientation goes to both insertRelativeCoordinates and toResult.
     */
    public static MplCompilationResult compile(File programFile, Structure structure) throws IOException, CompilationFailedException {
        CompilerOptions options = structure.getCompilerOptions();
        MplProgram program = MplCompiler.assembleProgram(programFile);
        ChainContainer container = MplCompiler.materialize(program, options);
        List<CommandBlockChain> chains = place(container, options, structure);
        Orientation3D orientation = program.getOrientation();
        MplCompiler.insertRelativeCoordinates(orientation, chains);
        return MplCompiler.toResult(orientation, chains);
    }

    /**
     * Both placers receive the structure along with the container and options.
     * NotEnoughSpaceException is wrapped with its cause kept, so callers of compile deal with a
     * single failure type.
     */
    private static List<CommandBlockChain> place(ChainContainer container, CompilerOptions options, Structure structure) throws CompilationFailedException {
        try {
            if (options.hasOption(CompilerOption.DEBUG)) {
                return new MplManagerDebugProgramPlacer(container, options, structure).place();
            }
            return new MplManagerProgramPlacer(container, options, structure).place();
        } catch (NotEnoughSpaceException ex) {
            throw new CompilationFailedException("The maximal coordinate is to small to place the entire program", ex);
        }
    }

}
