package net.galdenex.mpl.helper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.experimental.UtilityClass;
import net.galdenex.mpl.MplManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

/**
 * Small helpers shared by the commands and wrappers.
 */
@UtilityClass
public final class MplManagerHelper {

    /** @return the stack trace of the throwable as text */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** @return the directory, made if it did not exist */
    public static File createDirIfNotExists(File dir) {
        // The result of mkdirs is not checked; it is also false when the directory already exists.
        dir.mkdirs();
        return dir;
    }

    /** @return the entries that start with the prefix, ignoring case (for tab completion) */
    public static List<String> filterStream(Stream<String> stream, String prefix) {
        // Both sides are lower-cased with the default locale; an empty prefix keeps every entry.
        return stream.filter(entry -> entry.toLowerCase().startsWith(prefix.toLowerCase())).collect(Collectors.toList());
    }

    /** sends the translation of the key with the arguments to the sender */
    public static void translate(CommandSender sender, String key, Object... args) {
        sender.sendMessage(MplManager.translate(key, args));
    }

    /** @return a stream of the same elements; throws a RuntimeException when there are none */
    public static <T> Stream<T> nonEmptyStream(Stream<T> stream) {
        // A stream can be consumed only once, so it is collected to test for emptiness; the
        // returned stream reads that list.
        List<T> elements = stream.collect(Collectors.toList());
        if (elements.isEmpty())
            throw new NoSuchElementException("The stream is empty");
        return elements.stream();
    }

    public static void setBlock(Block block, Material material) {
        block.setType(material);
    }

    public static void setBlock(Location location, Material material) {
        setBlock(location.getBlock(), material);
    }
}
