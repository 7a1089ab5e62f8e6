/*
 * Creates temporary files in one directory and tracks files handed to it, deleting each one once
 * it is older than a minute or no longer exists. The constructor starts a Timer whose thread calls
 * run, and so evictExpired, every 60 seconds. The public methods are synchronized, so a purge and
 * a track call never interleave. track empties an existing file first and then records it with the
 * current time, unless an entry for the same absolute path is already held.
 */
package fennelor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class designed for intermittent purging of abandoned temporary files.
 * 
 */
public class TempFileTracker extends TimerTask {
    
    private final Path directory;
    private String prefix;
    private String suffix;
    
    // How long a tracked file is kept, also the purge interval (60s).
    private final long retentionMillis = 60 * 1000;
    private ConcurrentLinkedQueue<Entry> entries;
    
    public TempFileTracker(Path directory) {
        this.directory = directory;
        this.entries = new ConcurrentLinkedQueue<>();
        // The first purge runs 60 s after construction and then every 60 s, so a file tracked at
        // time T may survive until nearly T + 120 s.
        new Timer().schedule(this, this.retentionMillis, this.retentionMillis);
    }
    
    public synchronized File createTempFile() throws IOException {
        return Files.createTempFile(this.directory, this.prefix, this.suffix).toFile();
    }
    
    /**
     * Returns true only for a new path; a path already tracked is still emptied but keeps its
     * older timestamp.
     */
    public synchronized boolean track(File file) {
        Entry entry = new Entry(file);
        recreateEmpty(entry);
        if (!this.entries.contains(entry)) {
            return this.entries.add(entry);
        }
        return false;
    }
    
    /**
     * Deletes and forgets all entries that are outdated or whose file no longer exists.
     */
    public synchronized void evictExpired() {
        long current = System.currentTimeMillis();
        for (Entry entry : this.entries) {
            // With T as the tracking time, an entry is purged on the first pass after T + 60000
            // ms, or on any pass where its file is gone.
            if (entry.getTimestamp() + this.retentionMillis < current ||
                !entry.getFile().exists()) {
                // The entry is dropped whether or not the delete succeeds.
                entry.getFile().delete();
                // Removing while iterating is allowed because ConcurrentLinkedQueue iterators are
                // weakly consistent and throw no ConcurrentModificationException.
                this.entries.remove(entry);
            }
        }
    }
    
    @Override
    public void run() {
        evictExpired();
    }
    
    /**
     * Replaces an existing file by an empty one.
     */
    private boolean recreateEmpty(Entry entry) {
        // A file that does not exist is not created, and one that cannot be deleted is left as it
        // is; either case returns false.
        if (entry.getFile().exists() && entry.getFile().delete()) {
            try {
                Files.createFile(entry.getFile().toPath());
                return Files.size(entry.getFile().toPath()) == 0;
            } catch (IOException ex) {
                Logger.getLogger(TempFileTracker.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return false;
    }
    
    private class Entry {
        
        private final File file;
        private final long timestamp;
        
        Entry(File file) {
            this.file = file;
            this.timestamp = System.currentTimeMillis();
        }
        
        public File getFile() {
            return this.file;
         }
        
        public long getTimestamp() {
            return this.timestamp;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Entry) {
                // Two entries are equal when their hash codes match, which are derived from the
                // absolute path, so the contains check in track ignores timestamps.
                return ((Entry) obj).hashCode() == this.hashCode();
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            return 7 * 47 + 
                Objects.hashCode(this.file.getAbsolutePath());
        }   
    }
}
