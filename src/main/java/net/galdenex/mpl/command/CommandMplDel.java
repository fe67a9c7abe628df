/*
 * Handles the mpldel command. It removes the named structure from the shared registry, unregisters
 * it and saves the registry, then decides whether to delete the built structure itself. A second
 * argument of "keep", "true" or "1", in any case, keeps the blocks in place. Any other second
 * argument, or none at all, deletes them.
 */
package net.galdenex.mpl.command;

import java.util.Arrays;
import java.util.List;

import net.galdenex.mpl.base.CommandExecutorBaseClass;
import net.galdenex.mpl.helper.MplManagerHelper;
import net.galdenex.mpl.wrapper.Structure;

public class CommandMplDel extends CommandExecutorBaseClass {

    @Override
    public boolean canExecute() {
        return (args.length >= 1 && args.length <= 2) && cmd.getName().equalsIgnoreCase("mpldel");
    }

    @Override
    public void execute() {
        // Removing instead of getting means an unknown name leaves the registry unchanged and only
        // reports not found.
        final Structure structure = Structure.structures.remove(args[0]);

        if (structure == null) {
            MplManagerHelper.translate(sender, "del.not_found", args[0]);
            return;
        }

        structure.unregister();
        Structure.saveStructures();
        boolean keep = args.length != 1 && (args[1].equalsIgnoreCase("keep") || args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("1"));
        if (!keep) {
            structure.deleteStructure();
        }

        MplManagerHelper.translate(sender, "del.deleted", args[0]);
    }

    @Override
    public boolean runAsynchronous() {
        return false;
    }

    @Override
    public List<String> tabComplete() {
        if (args.length == 1) {
            return Structure.getMatchingStructures(args[0]);
        } else if (args.length == 2) {
            return Arrays.asList("keep");
        } else {
            return super.tabComplete();
        }
    }
}
