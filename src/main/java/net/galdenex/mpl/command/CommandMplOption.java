/*
 * Handles mploption with a structure name, an option and an optional value. The option "list"
 * prints every StructureOption's state for that structure. A real option with a value is parsed as
 * a boolean, stored on the structure and saved with all structures; without a value it only
 * reports the current state. Tab completion offers structure names, then "list" plus the option
 * names, then "false"/"true" once a known option is typed.
 */
package net.galdenex.mpl.command;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.galdenex.mpl.base.CommandExecutorBaseClass;
import net.galdenex.mpl.helper.MplManagerHelper;
import net.galdenex.mpl.helper.StructureOption;
import net.galdenex.mpl.wrapper.Structure;

public class CommandMplOption extends CommandExecutorBaseClass {

    /**
     * Suppliers are used because a stream can be consumed only once, so each get builds a fresh
     * stream for filtering or matching.
     */
    private static final Supplier<Stream<String>> possibleOptions = () -> Stream.concat(Stream.of("list"), Arrays.stream(StructureOption.values())
            .map(e -> e.toString()));
    private static final Supplier<Stream<String>> possibleOptionValues = () -> Stream.of("false", "true");

    @Override
    public boolean canExecute() {
        return (args.length >= 2 && args.length <= 3) && cmd.getName().equalsIgnoreCase("mploption");
    }

    @Override
    public void execute() {
        final Structure structure = Structure.structures.get(args[0]);

        // Check if the given structure exist
        if (structure == null) {
            MplManagerHelper.translate(sender, "option.not_found", args[0]);
            return;
        }

        // List all options available to the structure
        if (args[1].equalsIgnoreCase("list")) {
            MplManagerHelper.translate(sender, "options.list.header", args[0]);
            for (StructureOption option : StructureOption.values()) {
                MplManagerHelper.translate(sender, "option.list.line_" + (structure.getOption(option) ? "enabled" : "disabled"), option);
            }
            return;
        }

        // Check if the given option exist
        final StructureOption option = StructureOption.valueOfIgnoreCase(args[1]);
        if (option == null) {
            MplManagerHelper.translate(sender, "option.invalid_option");
            return;
        }

        // Set the option's value
        final boolean value;
        // True words are true/yes/enable/enabled/on/1 and false words are their counterparts,
        // compared ignoring case; any other word aborts without touching the option.
        if (args.length == 3) {
            if (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("yes") || args[2].equalsIgnoreCase("enable") || args[2]
                    .equalsIgnoreCase("enabled") || args[2].equalsIgnoreCase("on") || args[2].equalsIgnoreCase("1")) {
                value = true;
            } else if (args[2].equalsIgnoreCase("false") || args[2].equalsIgnoreCase("no") || args[2].equalsIgnoreCase("disable") || args[2]
                    .equalsIgnoreCase("disabled") || args[2].equalsIgnoreCase("off") || args[2].equalsIgnoreCase("0")) {
                value = false;
            } else {
                MplManagerHelper.translate(sender, "option.invalid_value");
                return;
            }

            // Set and save the value
            structure.setOption(option, value);
            // Saving after each change writes the new value to storage at once.
            Structure.saveStructures();
            MplManagerHelper.translate(sender, "option.change." + (value ? "enabled" : "disabled"), option, args[0]);
            return;
        }

        // Reached only with two arguments, so the option is reported without being changed.
        MplManagerHelper.translate(sender, "option.status." + (structure.getOption(option) ? "enabled" : "disabled"), option, args[0]);
    }

    @Override
    public List<String> tabComplete() {
        if (args.length == 1) {
            return Structure.getMatchingStructures(args[0]);
        } else if (args.length == 2) {
            return MplManagerHelper.filterStream(possibleOptions.get(), args[1]);
        } else if (args.length == 3) {
            // The comparison is against toString names, which are lower case with dashes, so
            // "DEBUG" completes values but "delete_on_uninstall" does not.
            String arg = args[1].toLowerCase();
            if (arg.equals("list")) {
                return super.tabComplete();
            } else if (possibleOptions.get().anyMatch(e -> e.equals(arg))) {
                return MplManagerHelper.filterStream(possibleOptionValues.get(), args[2]);
            }
        }
        return super.tabComplete();
    }

}
