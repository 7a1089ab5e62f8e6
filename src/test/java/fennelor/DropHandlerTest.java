/*
 * Writes small silent stereo WAVs, a text file and a file that only starts like RIFF into a temp
 * tree. One file and one folder are given to DropHandler, and the test waits for processing and
 * then for the event queue. Exactly the three readable WAVs must reach the TrackTableModel as
 * pending rows with zero progress and their rate and depth, and the nested file keeps its path
 * under the dropped folder.
 */
package fennelor;

import static org.junit.Assert.assertEquals;

import com.ixtavik.src.gui.main.FileConversionRow;
import com.ixtavik.src.gui.main.SampleRate;
import com.ixtavik.src.gui.main.TaskState;
import com.ixtavik.src.gui.main.TrackTableModel;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Adding tracks: files and folders are walked, every readable audio file becomes a pending row,
 * other files and unreadable ones are skipped.
 */
public class DropHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A stereo PCM WAV of 0.1 s of silence. */
    static File writeWav(File file, int rate, int bits) throws IOException {
        // Bytes of 0.1 s of stereo, evaluated left to right. For 44100 Hz at 16 bits: 4410 * 2 *
        // 16 / 8 = 17640 bytes; for 48000 Hz at 24 bits, 28800.
        int data = rate / 10 * 2 * bits / 8;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes());
        // fmt fields: PCM format 1, 2 channels, rate, bytes per second, block align (bytes per
        // frame) and bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(rate)
                .putInt(rate * 2 * bits / 8).putShort((short) (2 * bits / 8)).putShort((short) bits);
        b.put("data".getBytes()).putInt(data);
        // Creates sub-folders such as cd2 before the write.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    @Test
    public void filesAndFoldersBecomeRows() throws Exception {
        File single = writeWav(new File(tmp.getRoot(), "a.wav"), 44100, 16);
        File album = tmp.newFolder("album");
        writeWav(new File(album, "b.wav"), 48000, 24);
        writeWav(new File(album, "cd2/c.wav"), 96000, 16);
        Files.write(new File(album, "notes.txt").toPath(), "not audio".getBytes());
        // A file no decoder reads adds no row and stops nothing.
        Files.write(new File(album, "broken.wav").toPath(), "RIFF junk".getBytes());

        TrackTableModel model = new TrackTableModel();
        DropHandler handler = new DropHandler(model);
        handler.addFile(single);
        handler.addFile(album);
        // get() waits for the background scan. The empty invokeAndWait then drains the event
        // queue, so rows added there are visible.
        handler.processFiles().get();
        EventQueue.invokeAndWait(() -> { });

        // notes.txt and broken.wav add no rows.
        assertEquals(3, model.getRowCount());
        Object[][] expected = {{"a.wav", SampleRate.HZ_44100, BitDepth.BIT_16},
                {"b.wav", SampleRate.HZ_48000, BitDepth.BIT_24}, {"c.wav", SampleRate.HZ_96000, BitDepth.BIT_16}};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                assertEquals(expected[row][col], model.getValueAt(row, col));
            }
            // Column 3 shows the status label.
            assertEquals(TaskState.PENDING.getLabel(), model.getValueAt(row, 3));
            assertEquals(0, model.getTrack(row).getTotalProgress());
        }
        // The path under the dropped folder keeps the sub-folder for the output folder.
        FileConversionRow nested = model.getTrack(2);
        // The relative path is taken from the dropped folder "album", so the output can recreate
        // cd2.
        assertEquals(Paths.get("cd2", "c.wav"), nested.getOutputDir());
    }
}
