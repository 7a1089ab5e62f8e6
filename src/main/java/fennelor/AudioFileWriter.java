package fennelor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the tracks from getAudioInfo() to a file as WAV or AIFF: the header goes first, then raw
 * sample blocks, and the stream closes once an empty block arrives.
 */
public class AudioFileWriter extends AbstractSampleBox {

    protected final FileOutputStream output;
    protected final AudioCodec format;
    protected File file;
    private AudioEncoder encoder;
    private AudioInfo track;
    private long written;

    public AudioFileWriter(File file, AudioCodec format) throws FileNotFoundException {
        this.file = file;
        this.output = new FileOutputStream(file);
        this.format = format;
    }

    /**
     * When overwrite is false, an existing file is never overwritten. A numbered sibling is chosen
     * instead, so "take.wav" becomes "take 1.wav", then "take 2.wav".
     */
    public AudioFileWriter(String path, AudioCodec format, boolean overwrite) throws IOException {
        int index = 1;
        file = new File(path);
        if (!overwrite) {
            File requested = new File(path);
            // append a counter to the base name until no file with that name exists
            while (file.exists() ) {
                String name = requested.getName();
                // Cuts the extension and its dot from the base name, which assumes the name ends
                // with "." plus the format's extension.
                String baseName = name.substring(0, name.length() - (format.getExtension().length() + 1));
                file = new File(requested.getParentFile(), baseName + " " + index + "." + format.getExtension());
                index++;
            }
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        output = new FileOutputStream(file);
        this.format = format;
    }

    /**
     * Closes the stream and then deletes the file, so nothing written so far is kept.
     */
    public void discard() throws IOException {
        output.flush();
        output.close();
        file.delete();
    }

    @Override
    public void beforeWrite() {
        track = getAudioInfo();
        switch (format) {
            case WAV:
                encoder = new WavEncoder();
                break;
            case AIFF:
                encoder = new AiffEncoder();
                break;
        }
        // The header is written only when a buffer comes back; a write failure is thrown.
        ByteBuffer buf = ByteBufferUtil.toByteBuffer(track, encoder);
        if (buf != null) {
            try {
                output.write(buf.array());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }

    }

    @Override
    public DoublePair nextBlock() {
        // Asks for up to 4096 frames per call.
        DoublePair input = readBlock(4096);
        // An empty buffer marks the end, so the stream is closed and the buffer is passed on
        // unchanged.
        if (input instanceof EmptyAudioBuffer) {
            close();
            return input;
        }
        // Sized as frames times channels times bytes per sample, so 4096 frames of 2-channel
        // 2-byte audio take 16384 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(input.length() * track.getChannelCount() * track.getBitDepth().getBytes());

        for (int i = 0; i < input.length(); i++) {
            // The second value of each pair is encoded before the first; swapping these swaps the
            // channels in the file.
            encoder.encode(track, buffer, input.getSecondAt(i));
            encoder.encode(track, buffer, input.getFirstAt(i));

        }
        try {
            output.write(buffer.array());
            written += buffer.capacity();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        buffer.clear();
        return input;
    }

    /**
     * Flushes and closes the stream, logging failures. A later write after this fails and is
     * thrown.
     */
    @Override
    public void close() {
        try {
            // The header was sized from an estimate; once all data is written it gets the real size.
            if (encoder != null && output.getChannel().isOpen() && written != track.getTotalBytes()) {
                Frame2 actual = new Frame2<>(track);
                actual.setTotalBytes(written);
                output.getChannel().write(ByteBuffer.wrap(encoder.encode(actual).array()), 0);
            }
            output.flush();
            output.close();
        } catch (IOException ex) {
            Logger.getLogger(AudioFileWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public File getFile() {
        return file;
    }

}
