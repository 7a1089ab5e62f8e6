package fennelor;

import com.ixtavik.src.gui.main.FileConversionRow;
import com.ixtavik.src.gui.main.SampleRate;
import com.ixtavik.src.gui.main.TrackTableModel;

import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds tracks to the table: files and folders are queued with addFile (or dropped on the window),
 * and processFiles walks them off the event thread. Every file a decoder can open becomes a row,
 * added on the event thread; other files are skipped.
 */
public class DropHandler extends DropTargetAdapter {

    private final TrackTableModel model;
    private final List<File> files = new ArrayList<>();
    private final ExecutorService walker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "track-loader");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean enabled = true;

    public DropHandler(TrackTableModel model) {
        this.model = model;
    }

    /**
     * While disabled (a conversion runs) drops are refused.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void addFile(File file) {
        files.add(file);
    }

    /**
     * Walks the queued files and folders in the background and empties the queue.
     */
    public synchronized Future<?> processFiles() {
        final List<File> roots = new ArrayList<>(files);
        files.clear();
        return walker.submit(() -> {
            for (File root : roots) {
                new WalkTask<FileConversionRow>(root, 0, this::load,
                        row -> EventQueue.invokeLater(() -> model.addTrack(row)), null).run();
            }
        });
    }

    /**
     * The row for a file, or null where no decoder reads it. Rate and depth are those of the PCM
     * the decoder delivers.
     */
    private FileConversionRow load(File file, Path path) throws Exception {
        Pipeline pipeline = new Pipeline(
                new WavReader(),
                new AiffReader(),
                new DffReader(),
                new DsfReader(),
                new FlacReader(),
                new M4aDecoder2(),
                new DsdAudioDecoder(SampleRate.HZ_352800.getHz()));
        try {
            if (!pipeline.open(file.getAbsolutePath())) {
                return null;
            }
            AudioInfo info = pipeline.getOutput();
            return new FileConversionRow(file, path, SampleRate.fromHz(info.getSampleRate()), info.getBitDepth());
        } finally {
            pipeline.close();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void drop(DropTargetDropEvent event) {
        if (!enabled || !event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
            return;
        }
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            for (File file : (List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
                addFile(file);
            }
            processFiles();
            event.dropComplete(true);
        } catch (Exception ex) {
            Logger.getLogger(DropHandler.class.getName()).log(Level.WARNING, null, ex);
            event.dropComplete(false);
        }
    }
}
