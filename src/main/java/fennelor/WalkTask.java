package fennelor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Walks a file or a folder. run() hands every regular file, with its path under the walked folder,
 * to the loader and each non-null result to the sink, and reports one step per file. Clearing
 * running ends the walk at the next file.
 */
public class WalkTask<T> implements Runnable {

    protected final File file;
    protected final int mode;
    protected final FileLoader<T> loader;
    protected final ResultSink<T> sink;
    protected final ProgressListener<Integer> progressListener;
    protected volatile boolean running = true;

    public WalkTask(File file, int mode, FileLoader<T> loader, ResultSink<T> sink, ProgressListener<Integer> progressListener) {
        this.file = file;
        this.mode = mode;
        this.loader = loader;
        this.sink = sink;
        this.progressListener = progressListener;
    }

    @Override
    public void run() {
        Path root = file.getAbsoluteFile().toPath();
        // A single file lies directly under its folder: its path is just its name.
        Path base = file.isDirectory() ? root : root.getParent();
        try (Stream<Path> paths = Files.walk(root)) {
            paths.filter(Files::isRegularFile).sorted().forEach(path -> {
                if (running) {
                    load(path.toFile(), base.relativize(path));
                }
            });
        } catch (IOException | RuntimeException ex) {
            Logger.getLogger(WalkTask.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load(File f, Path path) {
        try {
            T result = loader.load(f, path);
            if (result != null && sink != null) {
                sink.accept(result);
            }
        } catch (Exception ex) {
            // A file that can't be loaded is skipped; the walk goes on.
            Logger.getLogger(WalkTask.class.getName()).log(Level.WARNING, f.getPath(), ex);
        }
        if (progressListener != null) {
            progressListener.onProgress(1);
        }
    }
}
