/*
 * Reports the format of a FLAC stream by querying its StreamInfo on each call, so values follow
 * that object rather than being cached. The byte total comes from the sample count, the channel
 * count and the bytes per sample. The duration divides that total by the byte rate. The raw data
 * handed out is the separate FormatInfo, not the StreamInfo.
 */
package fennelor;

import org.jflac.metadata.StreamInfo;

/**
 * Track info derived live from a StreamInfo, with a fixed name, an index of -1 and FLAC as the
 * codec.
 */
public class StreamAudioTrack implements AudioInfo {

    private final StreamInfo source;
    private final FormatInfo formatInfo;
    
    public StreamAudioTrack(StreamInfo source, FormatInfo formatInfo) {
        this.source = source;
        this.formatInfo = formatInfo;
    }

    @Override
    public int getSampleRate() {
        return source.getSampleRate();
    }

    @Override
    public BitDepth getBitDepth() {
        return BitDepth.of(source.getBitsPerSample());
    }

    /**
     * Bytes per sample times channels times getSampleRate().
     */
    @Override
    public int getByteRate() { 
        return getBitDepth().getBytes() * getChannelCount() * getSampleRate();
    }

    @Override
    public int getChannelCount() {
        return source.getChannels();
    }

    @Override
    public EmphasisType getSampleType() {
        return EmphasisType.NONE;
    }

    @Override
    public int getDuration() {
        // The sample size and channel count cancel, so this equals total samples over sample rate,
        // truncated. For example, 441000 samples at 44100 Hz give 10 seconds. A sample rate of 0
        // throws ArithmeticException.
        return (int) (getTotalBytes() / getByteRate());
    }

    @Override
    public long getTotalBytes() {
        // For example, 441000 samples, 2 channels and 2 bytes per sample give 1764000 bytes.
        return source.getTotalSamples() *  getChannelCount() * getBitDepth().getBytes();
    }

    @Override
    public String getTrackName() {
        return "NoTrackName";
    }

    @Override
    public int getTrackIndex() {
        return -1;
    }

    @Override
    public AudioCodec getCodecType() {
        return AudioCodec.FLAC;
    }
    
    public FormatInfo getFormatInfo() {
        return formatInfo;
    }

    @Override
    public Object getRawData() {
        return getFormatInfo();
    }
  
}
