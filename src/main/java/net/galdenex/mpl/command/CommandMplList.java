package net.galdenex.mpl.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.galdenex.mpl.MplManager;
import net.galdenex.mpl.base.CommandExecutorBaseClass;
import net.galdenex.mpl.helper.MplManagerHelper;
import net.galdenex.mpl.helper.StructureOption;
import net.galdenex.mpl.wrapper.Structure;

public class CommandMplList extends CommandExecutorBaseClass {

    /**
     * Applies only to players; the console always receives the whole list in one go.
     */
    private static final int STRUCTURES_PER_PAGE = 4;

    @Override
    public boolean canExecute() {
        return (args.length >= 0 && args.length <= 1) && cmd.getName().equalsIgnoreCase("mpllist");
    }

    @Override
    public void execute() {
        // Get the total amount of structures
        int listSize = Structure.structures.size();

        // Get the amount of pages
        int maxPages = Math.max(1, (listSize - 1 + STRUCTURES_PER_PAGE) / STRUCTURES_PER_PAGE);

        // Make sure the correct page was given
        int page;
        // Out-of-range pages are clamped into 1..maxPages. With 9 structures, maxPages is (9 - 1 +
        // 4) / 4 = 3, so asking for page 7 shows page 3. With no structures there is still one
        // page. A page that is not a number shows page 1.
        if (args.length == 1) {
            try {
                page = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                page = 1;
            }
            if (page < 1) {
                page = 1;
            } else if (page > maxPages) {
                page = maxPages;
            }
        } else {
            page = 1;
        }

        // Make sure that it doesn't send more (or 0) structures than need be
        int lowLimit = (isConsole ? 0 : (page - 1) * STRUCTURES_PER_PAGE);
        // Players get indexes [(page - 1) * 4, min(size, page * 4)). For example, page 3 of 9
        // structures is subList(8, 9), a single entry. The console ignores the page.
        int highLimit = (isConsole ? listSize : Math.min(listSize, page * STRUCTURES_PER_PAGE));

        // Send the entries
        MplManagerHelper.translate(sender, "list.header." + (isConsole ? "console" : "player"), page, maxPages);
        // With no structures, only the header and the "none" line are sent, and the page hint is
        // skipped.
        if (listSize > 0) {
            if (!isConsole) {
                MplManagerHelper.translate(sender, "list.pages", commandLabel);
            }
            // Pages follow the iteration order of the structures map's values, copied into a list
            // so it can be sliced.
            List<Structure> structures = new ArrayList<>(Structure.structures.values()).subList(lowLimit, highLimit);
            for (Structure structure : structures) {
                String options;
                // If building the options text throws, the entry is still sent, just with an empty
                // options part.
                try {
                    Stream<String> stream = Arrays.stream(StructureOption.values()).filter(e -> structure.getOption(e)).map(e -> e.toString());
                    options = MplManager.translate("list.entry.options", MplManagerHelper.nonEmptyStream(stream).collect(Collectors.joining(MplManager.translate("list.entry.glue"))));
                } catch (RuntimeException e) {
                    options = "";
                }
                MplManagerHelper.translate(sender, "list.entry.main", structure.getName(), structure.getMplFile(), structure
                        .getOrigin().getX(), structure.getOrigin().getY(), structure.getOrigin().getZ(), options);
            }
        } else {
            MplManagerHelper.translate(sender, "list.entry.none");
        }
    }
}
