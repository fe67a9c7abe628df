package net.galdenex.mpl.command;

import de.adrodoc55.minecraft.coordinate.Coordinate3D;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.galdenex.mpl.base.CommandExecutorBaseClass;
import net.galdenex.mpl.helper.MplManagerHelper;
import net.galdenex.mpl.wrapper.Structure;

import org.bukkit.Location;

public class CommandMplAdd extends CommandExecutorBaseClass {
	@Override
	public boolean canExecute() {
		// Joins a quoted file name split on spaces. For example, ["s", "\"my", "file.mpl\""]
		// becomes ["s", "my file.mpl"]. A token ending in \" does not close the quote, and a quote
		// that is never closed is refused.
		if ((args.length >= 2) && args[1].startsWith("\"")) {
			// join the quoted file name that was split on spaces
			List<String> argsList = new LinkedList<>(Arrays.asList(args));
			while (argsList.get(1).length() < 2 || !argsList.get(1).endsWith("\"") || argsList.get(1).endsWith("\\\"")) {
				if (argsList.size() < 3)
					return false; // the quote is never closed
				plugin.logger.info(argsList.get(1));
				argsList.set(1, argsList.get(1) + " " + argsList.remove(2));
			}
			args = argsList.toArray(new String[argsList.size()]);
			args[1] = args[1].substring(1, args[1].length() - 1); // removing quotation marks
		}
		// Accepted forms: name; name file; name x y z; name file x y z. Three args are rejected.
		// Forms without coordinates need a player position.
		return (args.length <= 5) && (args.length >= 1) && (args.length != 3) && ((args.length >= 4) || isPlayer) && cmd.getName().equalsIgnoreCase("mpladd");
	}
	
	@Override
	public void execute() {
		String name = args[0];
		String file;
		// Without a file argument the file defaults to name + ".mpl".
		if ((args.length == 1) || (args.length == 4))
			file = name + ".mpl";
		else
			file = args[1];
		Coordinate3D origin;
		if (args.length <= 2) {
			Location loc = player.getLocation();
			origin = new Coordinate3D(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
		} else {
			// The coordinates are always the last three args: args[1..3] for 4 args, args[2..4]
			// for 5.
			int offset = args.length - 3;
			try {
				origin = new Coordinate3D(Integer.parseInt(args[offset++]), Integer.parseInt(args[offset++]), Integer.parseInt(args[offset++]));
			} catch (NumberFormatException e) {
				MplManagerHelper.translate(sender, "add.error", "Invalid number!");
				return;
			}
		}
		try {
			new Structure(name, file, origin);
		} catch (IllegalArgumentException e) {
			// The Structure constructor reports invalid input through IllegalArgumentException;
			// its message goes to the sender.
			MplManagerHelper.translate(sender, "add.error", e.getMessage());
			return;
		}
		MplManagerHelper.translate(sender, "add.success", name);
		// Persisted only when construction succeeded.
		Structure.saveStructures();
	}
}
