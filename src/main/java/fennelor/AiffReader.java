package fennelor;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reader for AIFF and AIFF-C data, the twin of {@link WavReader}: read() hands out the raw sound
 * data of the SSND chunk.
 */
@FormatTag(value = {"aif", "aiff"})
public final class AiffReader implements AudioSource3 {

    private final RandomAccessFile file;
    private final AudioFormatInfo header;

    /**
     * Bytes of sound data left to read.
     */
    private long remaining;

    public AiffReader() {
        this(null, null);
    }

    private AiffReader(RandomAccessFile file, AudioFormatInfo header) {
        this.file = file;
        this.header = header;
        this.remaining = (header != null) ? header.getTotalBytes() : 0;
    }

    /**
     * Opens the file and checks its header.
     *
     * @return The new reader, or null if the file is not a usable AIFF file
     */
    @Override
    public AiffReader open(String path) throws IOException {
        RandomAccessFile input = new RandomAccessFile(path, "r");
        AudioSource record = new AudioSource();
        try {
            new RecordFile<>(AbstractChunkHeader.class, AudioSource.class).read(record, input);
        } catch (IOException ex) {
            input.close();
            return null;
        }
        AudioFormatInfo info = new AudioFormatInfo(record);
        String type = new String(record.getCommonChunk().getCompressionType());

        boolean isValid = new String(record.getTag()).equals("FORM");
        isValid &= info.getChannelCount() == 2 || info.getChannelCount() == 1;
        isValid &= info.getTotalBytes() > 0 && info.getSampleRate() > 0 && info.getByteRate() > 0;
        isValid &= record.getSoundDataChunk().getSize() > 0;
        isValid &= (info.getBitDepth() != BitDepth.BIT_1) && (info.getBitDepth() != BitDepth.BIT_8);
        // AIFF-C (its sample type reads FLOAT): integer PCM below 32 bits, and 32-bit float
        if (info.getSampleType() == EmphasisType.FLOAT) {
            isValid &= (info.getBitDepth() == BitDepth.BIT_32) ? type.equalsIgnoreCase("fl32")
                    : type.equals("NONE") || info.isLittleEndianPcm();
        }
        if (!isValid) {
            input.close();
            return null;
        }
        input.seek(info.getTrackIndex());
        return new AiffReader(input, info);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (file == null || remaining <= 0) {
            return -1;
        }
        try {
            int read = file.read(buffer, offset, (int) Math.min(length, remaining));
            remaining -= Math.max(read, 0);
            return read;
        } catch (IOException ioe) {
            Logger.getLogger(AiffReader.class.getName()).log(Level.SEVERE, null, ioe);
            return -1;
        }
    }

    @Override
    public AudioInfo getFormat() {
        return header;
    }

    @Override
    public void close() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(AiffReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
