package net.galdenex.mpl.helper;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import lombok.experimental.UtilityClass;
import net.galdenex.mpl.MplManager;

/**
 * Access to the running plugin jar: its manifest, signature, bundled libraries, resources and classes.
 */
@UtilityClass
public final class MplManagerJarUtils {

    /** true only if verifyJar found every entry outside META-INF signed */
    public static boolean SIGNED_JAR = false;

    /** @return the jar file this plugin runs from */
    public static File getRunningJar() {
        try {
            // The code source is a URL; going through toURI decodes escapes such as %20, so a path
            // with spaces still names the file.
            return new File(MplManagerJarUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the version of the bundled MPL library, from the jar's manifest */
    public static String getMPLversion() {
        try (JarFile jar = new JarFile(getRunningJar())) {
            // A manifest without MPL-Version gives null; only a failed read gives "unknown".
            return jar.getManifest().getMainAttributes().getValue("MPL-Version");
        } catch (IOException e) {
            return "unknown";
        }
    }

    /** Reads the running jar with verification on and sets {@link #SIGNED_JAR}. */
    public static void verifyJar() {
        // The second argument turns verification on, so an entry that does not match its signature
        // throws SecurityException while being read, which counts as unsigned.
        try (JarFile jar = new JarFile(getRunningJar(), true)) {
            boolean signed = true;
            for (JarEntry entry : Collections.list(jar.entries())) {
                // the signers are known only once the entry was read to its end
                try (InputStream in = jar.getInputStream(entry)) {
                    ByteStreams.exhaust(in);
                }
                // Directories and META-INF, where the signature files are, are skipped; one
                // unsigned entry makes the whole jar unsigned.
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/") && entry.getCodeSigners() == null)
                    signed = false;
            }
            SIGNED_JAR = signed;
        } catch (IOException | SecurityException e) {
            SIGNED_JAR = false;
        }
    }

    /** Extracts the jar's lib/*.jar into the data folder's lib/ and adds them to the plugin's class loader. */
    public static void loadLibs() {
        File libDir = MplManagerHelper.createDirIfNotExists(new File(MplManager.getInstance().getDataFolder(), "lib"));
        try {
            // addURL is protected, so reflection is needed; on newer Java this needs java.net
            // opened, as the test server does with --add-opens.
            Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            addURL.setAccessible(true);
            // replace is true here, so bundled libraries always overwrite the copies on disk.
            for (File lib : extract("lib/", libDir, true))
                if (lib.getName().endsWith(".jar"))
                    addURL.invoke(MplManagerJarUtils.class.getClassLoader(), lib.toURI().toURL());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("The bundled libraries could not be loaded", e);
        }
    }

    /** Copies the folder's entries out of the jar into dest, keeping the files already there. */
    public static void extractFromJar(String folder, File dest) throws IOException {
        extract(folder + "/", dest, false);
    }

    private static List<File> extract(String prefix, File dest, boolean replace) throws IOException {
        List<File> files = new ArrayList<>();
        try (JarFile jar = new JarFile(getRunningJar())) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (entry.isDirectory() || !entry.getName().startsWith(prefix))
                    continue;
                // The path below the prefix is kept: with prefix lib/, lib/a/b.jar becomes
                // dest/a/b.jar.
                File file = new File(dest, entry.getName().substring(prefix.length()));
                file.getParentFile().mkdirs();
                if (replace || !file.exists())
                    try (InputStream in = jar.getInputStream(entry)) {
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                // Files that were kept are listed too, so the result covers every matching entry.
                files.add(file);
            }
        }
        return files;
    }

    /** @return the classes directly in the package, loaded from the jar */
    public static List<Class<?>> getClassesForPackage(File jarFile, String packageName) throws ClassNotFoundException, IOException {
        String prefix = packageName.replace('.', '/') + "/";
        List<Class<?>> classes = new ArrayList<>();
        try (JarFile jar = new JarFile(jarFile)) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                // The slash test after the prefix leaves out subpackages: for net/x/,
                // net/x/A.class is taken, net/x/y/B.class is not.
                if (name.startsWith(prefix) && name.endsWith(".class") && name.indexOf('/', prefix.length()) < 0)
                    classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), true, MplManagerJarUtils.class.getClassLoader()));
            }
        }
        return classes;
    }
}
