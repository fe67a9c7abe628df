/*
 * Extends the MPL placer so that the uninstall chain can carry two more commands. One is a
 * /mplnotify with the structure's name, added when the plugin config's includeNotify is set. The
 * other is a delete command, added when the delete-on-uninstall option is on. The install chain is
 * placed before the uninstall chain.
 */
package net.galdenex.mpl.helper.compilation;

import de.adrodoc55.minecraft.mpl.chain.ChainContainer;
import de.adrodoc55.minecraft.mpl.chain.CommandChain;
import de.adrodoc55.minecraft.mpl.commands.chainlinks.Command;
import de.adrodoc55.minecraft.mpl.compilation.CompilerOptions;
import de.adrodoc55.minecraft.mpl.compilation.CompilerOptions.CompilerOption;
import de.adrodoc55.minecraft.mpl.placement.MplProgramPlacer;
import de.adrodoc55.minecraft.mpl.placement.NotEnoughSpaceException;

import net.galdenex.mpl.MplManager;
import net.galdenex.mpl.wrapper.Structure;

/**
 * Placer that adds an optional /mplnotify command and the delete-on-uninstall command to the
 * uninstall chain.
 */
public class MplManagerProgramPlacer extends MplProgramPlacer {

    /**
     * Only its name is read here, as the argument of the notify command.
     */
    private final Structure structure;

    public MplManagerProgramPlacer(ChainContainer container, CompilerOptions options, Structure structure) {
        super(container, options);

        this.structure = structure;
    }

    @Override
    protected void generateUnInstall() throws NotEnoughSpaceException {
        CommandChain uninstall = getPopulatedUninstall();
        // This stays null unless delete-on-uninstall is on; the null check after placement depends
        // on that to know whether there is a command to fill in.
        Command deleteOnUninstall = null;
        // The config is read on each compilation, so a reloaded includeNotify applies to the next
        // compile, as compilesWithOptions checks.
        if (MplManager.getConfigWrapper().getIncludeNotify())
            uninstall.getCommands().add(new Command("/mplnotify " + structure.getName()));
        if (options.hasOption(CompilerOption.DELETE_ON_UNINSTALL)) {
            // An empty command takes the last place in the uninstall chain now; its text is set
            // only after both chains have been added.
            deleteOnUninstall = new Command();
            uninstall.getCommands().add(deleteOnUninstall);
        }
        addChain(getPopulatedInstall());
        addChain(uninstall);
        if (deleteOnUninstall != null) {
            // getDeleteCommand is called only after addChain has run for install and uninstall, so
            // it sees both chains as added.
            deleteOnUninstall.setCommand(getDeleteCommand());
        }
    }
}
