package fennelor;

import java.util.Arrays;

/**
 * Picks the decoder for a file: the first reader whose {@link FormatTag} lists the file's extension
 * and which opens it.
 */
public class Pipeline {

    private final AudioSource3[] readers;

    /**
     * The opened decoder, or null.
     */
    private AudioSource3 current;

    public Pipeline(AudioSource3... readers) {
        this.readers = readers;
    }

    /**
     * @return false if no reader can decode the file
     */
    public boolean open(String path) {
        close();
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        for (AudioSource3 reader : readers) {
            String[] extensions = FormatExtensions.getFileExtensions(reader);
            if (extensions == null || !Arrays.asList(extensions).contains(extension)) {
                continue;
            }
            try {
                AudioSource3 source = reader.open(path);
                if (source != null && source.getOutputFormat() != null) {
                    current = source;
                    return true;
                }
                if (source != null) {
                    source.close();
                }
            } catch (Exception ex) {
                // this reader can't decode the file; try the next
            }
        }
        return false;
    }

    /**
     * The PCM format read() delivers.
     */
    public AudioInfo getOutput() {
        return (current != null) ? current.getOutputFormat() : null;
    }

    /**
     * @return the number of bytes read; 0 or less at the end
     */
    public int read(byte[] buffer, int offset, int length) {
        return (current != null) ? current.read(buffer, offset, length) : -1;
    }

    public void close() {
        if (current != null) {
            current.close();
            current = null;
        }
    }
}
