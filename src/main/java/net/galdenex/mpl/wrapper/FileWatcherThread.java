package net.galdenex.mpl.wrapper;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.galdenex.mpl.helper.MplManagerHelper;

/**
 * A class for watching files
 *
 */
public class FileWatcherThread extends Thread {

    /**
     * A class which contains meta data about files
     */
    private class FileMetaData {

        /**
         * The structure to update when the file is changed
         */
        public Structure structure;

        /**
         * The last time the file was changed
         */
        public long lastTimeStamp;

        /**
         * True when waiting for the first change of the file after
         * {@link #lastTimeStamp}
         */
        public boolean waitingForChange;

        /**
         * Creates a new FileMetaData
         *
         * @param file the file
         * @param structure the structure to update when the file is changed
         */
        public FileMetaData(File file, Structure structure) {
            // The timestamp is taken at registration, so edits made before watchFile are never
            // reported.
            this.structure = structure;
            this.lastTimeStamp = file.lastModified();
            this.waitingForChange = true;
        }

    }

    /**
     * The time to sleep in between checks
     */
    private static final long SLEEP_TIME = 100;

    /**
     * The files to watch
     */
    private final Map<File, FileMetaData> filesToWatch = new HashMap<>();

    /**
     * The logger used for printing debug messages
     */
    private final Logger logger;

    /**
     * Whether the loop should exit
     */
    private volatile boolean shouldRun;

    /**
     * Creates a new FileWatcherThread
     *
     * @param logger The logger used for printing debug messages
     */
    public FileWatcherThread(Logger logger) {
        this.logger = logger;
        shouldRun = true;
        // The thread starts from the constructor, so it begins polling before the constructor
        // returns.
        start();
    }

    @Override
    public void run() {
        while (shouldRun) {
            Set<Map.Entry<File, FileMetaData>> watchedEntries;
            synchronized (filesToWatch) {
                // The entries are copied under the lock so watchFile and unwatchFile can change
                // the map while the checks run unlocked.
                watchedEntries = new HashSet<>(filesToWatch.entrySet());
            }
            // A change is reported once the file was modified and then stayed unchanged for one check
            for (Map.Entry<File, FileMetaData> entry : watchedEntries) {
                File file = entry.getKey();
                FileMetaData fileMetaData = entry.getValue();
                // Compares against the time seen on the previous check, about 100 ms earlier.
                boolean changed = fileMetaData.lastTimeStamp < file.lastModified();
                fileMetaData.lastTimeStamp = file.lastModified();
                // The first check that sees a new timestamp only arms the entry; the update waits
                // until the file stays unchanged for one more check, so a save in progress is not
                // reported twice.
                if (fileMetaData.waitingForChange && changed) {
                    fileMetaData.waitingForChange = false;
                    continue;
                }
                if (!fileMetaData.waitingForChange && !changed) {
                    fileMetaData.waitingForChange = true;
                    // handleUpdate runs on this watcher thread, not the server thread.
                    fileMetaData.structure.handleUpdate();
                }
            }
            try {
                sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps going until stopWatcher clears
                // shouldRun.
                logger.warning(MplManagerHelper.getStackTrace(e));
            }
        }
    }

    /**
     * Stops the watcher thread
     */
    public void stopWatcher() {
        // The flag is volatile but only read between sleeps, so the loop can finish one more pass
        // after this call.
        this.shouldRun = false;
    }

    /**
     * Removes a file from the list of watched files
     *
     * @param file the file to unwatch
     */
    public void unwatchFile(File file) {
        synchronized (filesToWatch) {
            this.filesToWatch.remove(file);
        }
    }

    /**
     * Adds a file to the list of watched files
     *
     * @param file the file to watch
     * @param structure the structure to update when the file is changed
     */
    public void watchFile(File file, Structure structure) {
        synchronized (filesToWatch) {
            this.filesToWatch.put(file, new FileMetaData(file, structure));
        }
    }

}
