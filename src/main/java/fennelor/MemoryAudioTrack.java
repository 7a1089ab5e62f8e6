/*
 * Holds track properties that package code fills in through setters and that callers read back
 * through the AudioInfo interface. Unlike the other AudioInfo types, the byte rate is not computed
 * but stored directly. The duration is derived from the total bytes and that stored rate. The raw
 * data is the ByteBuffer given through setBuffer.
 */
package fennelor;

import java.nio.ByteBuffer;

public class MemoryAudioTrack implements AudioInfo {

    private String trackName;
    private BitDepth sampleFormat;
    private AudioCodec codec;
    private EmphasisType emphasis;
    /**
     * Starts as an empty buffer, so getBuffer and getRawData return a buffer even when setBuffer
     * is never called.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(0);
    private long totalBytes;
    private int blockBytes;
    private int sampleRate;
    private int channels;
    private long dataOffset;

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
        // Returns whatever setBlockBytes stored, so getDuration depends on that setter having been
        // called with a non-zero value.
        return blockBytes;
    }

    @Override
    public int getChannelCount() {
        return channels;
    }

    @Override
    public EmphasisType getSampleType() {
        return emphasis;
    }

    @Override
    public int getDuration() {
        // Whole seconds by integer division, for example 1764000 bytes at 176400 bytes per second
        // gives 10. A byte rate of 0 makes the division throw ArithmeticException.
        return (int) (getTotalBytes() / getByteRate());
    }

    @Override
    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public String getTrackName() {
        return trackName;
    }

    @Override
    public int getTrackIndex() {
        // The data offset is stored as a long and narrowed to int here.
        return (int) dataOffset;
    }

    @Override
    public AudioCodec getCodecType() {
        return codec;
    }

    void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    void setSampleFormat(BitDepth sampleFormat) {
        this.sampleFormat = sampleFormat;
    }

    void setBlockBytes(int blockSize) {
        this.blockBytes = blockSize;
    }

    void setChannels(int channels) {
        this.channels = channels;
    }

    void setEmphasis(EmphasisType emphasis) {
        this.emphasis = emphasis;
    }

    void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    void setDataOffset(long dataOffset) {
        this.dataOffset = dataOffset;
    }

    void setCodec(AudioCodec codecType) {
        this.codec = codecType;
    }

    /**
     * Replaces the stored reference, which getRawData then returns.
     */
    void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public Object getRawData() {
        return getBuffer();
    }

}
