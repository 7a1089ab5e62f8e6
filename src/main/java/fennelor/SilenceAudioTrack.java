/*
 * Describes a silent track from fixed constructor values, with nothing to read. The byte rate is
 * computed from channels, sample size and rate, and the total bytes from the fractional duration.
 * Name, index, codec and emphasis are constants.
 */
package fennelor;

import java.nio.ByteBuffer;

class SilenceAudioTrack implements AudioInfo {

    private final BitDepth sampleFormat;
    private final int channels;
    private final int sampleRate;
    private final double duration;

    public SilenceAudioTrack(int bitDepth, int channels, int sampleRate, double duration) {
        // Converts the raw bit count to a BitDepth once, at construction.
        this.sampleFormat = BitDepth.of(bitDepth);
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.duration = duration;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public BitDepth getBitDepth() {
        return sampleFormat;
    }

    @Override
    public int getByteRate() {
        // For example, 2 channels, getBytes() of 2 and 44100 Hz give 176400.
        return getChannelCount() * getBitDepth().getBytes() * getSampleRate();
    }

    @Override
    public int getChannelCount() {
        return channels;
    }

    @Override
    public EmphasisType getSampleType() {
        return EmphasisType.NONE;
    }

    @Override
    public int getDuration() {
        // Truncates toward zero, so a duration of 1.5 reports 1.
        return (int) duration;
    }

    @Override
    public long getTotalBytes() {
        // A duration of 1.5 with a byte rate of 176400 gives 264600 bytes.
        return (long) (duration * getByteRate());
    }

    @Override
    public String getTrackName() {
        return "No Name";
    }

    @Override
    public int getTrackIndex() {
        return 0;
    }

    @Override
    public AudioCodec getCodecType() {
        return AudioCodec.AAC;
    }

    public ByteBuffer getBuffer() {
        // Allocates a new empty buffer on each call.
        return ByteBuffer.allocate(0);
    }

    @Override
    public Object getRawData() {
        return getBuffer();
    }
}
