/*
 * Exposes a WAV file's format as AudioInfo: rate, channels, bits and format tag come from the
 * parsed format chunk, and size and sample offset from the data chunk. Byte rate and duration are
 * computed from these rather than read from the file.
 */
package fennelor;

/**
 * The AudioInfo of a WAV file, read from its "fmt " and "data" chunks.
 */
public class WavHeaderInfo implements AudioInfo {

    private final HeaderParser format;
    private final DataBox data;

    public WavHeaderInfo(MagicReader record) {
        this.format = record.getHeaderParser();
        this.data = record.getDataChunk();
    }

    @Override
    public int getSampleRate() {
        return format.getSampleRate();
    }

    @Override
    public BitDepth getBitDepth() {
        return BitDepth.of(format.getBitsPerSample());
    }

    @Override
    public int getByteRate() {
        // Computed from the fields rather than read: 2 channels × 2 bytes × 44100 Hz give 176400.
        return getChannelCount() * getBitDepth().getBytes() * getSampleRate();
    }

    @Override
    public int getChannelCount() {
        return format.getChannelCount();
    }

    /**
     * Format tag 1 is integer PCM, 3 is IEEE float.
     */
    @Override
    public EmphasisType getSampleType() {
        switch (format.getFormatTag()) {
            case 1:
                return EmphasisType.INT;
            case 3:
                return EmphasisType.FLOAT;
            default:
                return EmphasisType.NONE;
        }
    }

    @Override
    public int getDuration() {
        // Whole seconds, truncated: 1,000,000 bytes at 176400 bytes per second give 5.
        return (int) (getTotalBytes() / getByteRate());
    }

    @Override
    public long getTotalBytes() {
        return data.getSize();
    }

    @Override
    public String getTrackName() {
        return "No Name";
    }

    /**
     * File offset of the first sample.
     */
    @Override
    public int getTrackIndex() {
        // This is the data chunk's body offset, set when the file was read.
        return (int) data.getBodyOffset();
    }

    @Override
    public AudioCodec getCodecType() {
        return AudioCodec.WAV;
    }

    @Override
    public Object getRawData() {
        return null;
    }
}
