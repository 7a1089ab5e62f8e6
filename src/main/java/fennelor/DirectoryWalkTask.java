package fennelor;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Walks through a directory, and fires the {@link ProgressListener#onProgress(java.lang.Object)}
 * for each regular file encountered.
 * 
 * Both directories and singular files can be passed in to the constructor, if a file is passed
 * for the parameter 'file', the {@code run} method will see only that file, resulting in a file
 * count equal to 1 if it exists.
 * 
 */
public class DirectoryWalkTask<T> extends WalkTask<T> {
    
    /**
     * Passes null for two of the WalkTask arguments; this task reports only through
     * progressListener.
     */
    public DirectoryWalkTask(File file, int mode, ProgressListener<Integer> pc) {
        super(file, mode, null, null, pc);
    }
    
    @Override
    public void run() {
        walk(this.file);
    }
    
    private void walk(File file) {
        // A null or missing path reports nothing, so the count stays 0.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                try {
                    // Every callback checks running, so clearing it ends the walk at the next
                    // visited entry. Default options do not follow symbolic links.
                    Files.walkFileTree(file.toPath(), new FileVisitor<Path>() {                                         
                        @Override
                        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes atts) throws IOException {
                            
                            // Continue only while the task is still running.
                            if (running) {
                                return FileVisitResult.CONTINUE;
                            } else {
                                return FileVisitResult.TERMINATE;
                            }
                        }
                        @Override
                        public FileVisitResult visitFile(Path file, BasicFileAttributes atts) throws IOException {
                            // Only regular files count. Directories, symbolic links and other
                            // entries are walked past without a report.
                            if (atts.isRegularFile()) {
                                if (progressListener != null) {
                                    // Report one more file.
                                    progressListener.onProgress(1);
                                }
                            }
	    		    if (running) {
	    		        return FileVisitResult.CONTINUE;
	    		    } else {
	    			return FileVisitResult.TERMINATE;
	    		    }
                        }
                        @Override
                        public FileVisitResult visitFileFailed(Path file, IOException ioe) throws IOException {
                            if (running) {
	    			return FileVisitResult.CONTINUE;
	    		    } else {
	    			return FileVisitResult.TERMINATE;
	    		    }
                        }
                        @Override
                        public FileVisitResult postVisitDirectory(Path dir, IOException ioe) throws IOException {
                            if (running) {
	    			return FileVisitResult.CONTINUE;
	    		    } else {
	    			return FileVisitResult.TERMINATE;
	    		    }
                        }
                    });
                } catch (IOException ex) {
                    // A walk failure is logged and not rethrown, so run returns normally after a
                    // partial count.
                    Logger.getLogger(DirectoryWalkTask.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // If the parameter 'file' is not a directory, then fire the event once.
                if (progressListener != null) {
                    // This is not checked with isRegularFile, so any existing non-directory path
                    // counts as one.
                    progressListener.onProgress(1);
                }
            }
        }
    }
}
