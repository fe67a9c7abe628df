/*
 * Handles mplreload, reloading structures, the configuration or both. With no argument or "all" it
 * does both, "config" reloads only the config, and "structure" or "structures" reloads only the
 * structures. Any other argument reloads nothing and sends no message.
 */
package net.galdenex.mpl.command;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.galdenex.mpl.MplManager;
import net.galdenex.mpl.base.CommandExecutorBaseClass;
import net.galdenex.mpl.helper.MplManagerHelper;
import net.galdenex.mpl.wrapper.Structure;

public class CommandMplReload extends CommandExecutorBaseClass {

    /**
     * Only these three words are suggested; "structure" is accepted by execute but never offered.
     */
    private static final Supplier<Stream<String>> possibleParameters = () -> Stream.of("all", "structures", "config");

    @Override
    public boolean canExecute() {
        return (args.length >= 0 && args.length <= 1) && cmd.getName().equalsIgnoreCase("mplreload");
    }

    @Override
    public void execute() {
        boolean reloadConfig = (args.length == 0 || args[0].equalsIgnoreCase("all") || args[0].equalsIgnoreCase("config"));
        boolean reloadStructures = (args.length == 0 || args[0].equalsIgnoreCase("all") || args[0].equalsIgnoreCase("structure") || args[0].equalsIgnoreCase("structures"));

        // Structures are handled first and only when CommandMplCompile reports no active
        // compilations; otherwise the method returns early, so with "all" the config is skipped
        // too.
        if (reloadStructures) {
            if (!CommandMplCompile.noCompilationsActive()) {
                MplManagerHelper.translate(sender, "reload.active_compilations");
                return;
            }
            Structure.loadStructures();
            MplManagerHelper.translate(sender, "reload.success.structures");
        }

        if (reloadConfig) {
            MplManager.getConfigWrapper().reload();
            MplManagerHelper.translate(sender, "reload.success.config");
        }
    }

    @Override
    public List<String> tabComplete() {
        if (args.length == 1) {
            return MplManagerHelper.filterStream(possibleParameters.get(), args[0]);
        } else {
            return super.tabComplete();
        }
    }

}
