/*
 * Builds, parses and writes a "fmt " chunk. create() fills every body field with fixed defaults.
 * read() resets the fields to sentinels and then parses the 40-byte body after the base header.
 * serialize() writes the base chunk bytes followed by that body in little-endian order. Two nested
 * enums turn integer codes into formats and layouts and fall back to UNKNOWN.
 */
package fennelor;

import java.nio.ByteBuffer;

/**
 * The 40-byte body is only valid once create() or read() has set every field. A bare constructor
 * leaves version and the rest null, so toByteBuffer() would throw.
 */
@BoxInfo
@TagLabel(text = "fmt ")
@ByteLimit(maxBytes = 100L)
public class WaveFormatChunk
extends Chunk {
    /**
     * create() hands this same array to every chunk it builds rather than a copy.
     */
    private static final byte[] formatVersion = new byte[]{1, 0, 0, 0};
    private static final AudioFormat defaultFormat = AudioFormat.DSD;
    private byte[] version;
    private AudioFormat format;
    private ChannelLayout channelLayout;
    private int channelCount;
    private int sampleRate;
    private int bitsPerSample;
    private long frameCount;
    private int blockSize;
    private byte[] extension;

    public WaveFormatChunk() {
        // fixed total size of the fmt chunk
        this.setSize(52L);
    }

    /**
     * Sets every field that serialize() reads, so the result can be written at once; layout and
     * channelCount are stored separately and both are written out.
     */
    public static WaveFormatChunk create(int sampleRate, long frameCount, int channelCount, ChannelLayout layout) {
        WaveFormatChunk chunk = new WaveFormatChunk();
        chunk.setChunkId("fmt ");
        chunk.setSampleRate(sampleRate);
        chunk.setFrameCount(frameCount);
        chunk.setChannelCount(channelCount);
        chunk.setChannelLayout(layout);
        chunk.setTotalBytes(12L);
        chunk.setBitsPerSample(1);
        // 0x1000 is 4096.
        chunk.setBlockSize(0x1000);
        chunk.setFormat(defaultFormat);
        chunk.setVersion(formatVersion);
        // Must be exactly 4 bytes, like version, or the 40-byte body buffer overflows.
        chunk.setExtension(new byte[4]);
        return chunk;
    }

    public int getChannelCount() {
        return this.channelCount;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public int getBitsPerSample() {
        return this.bitsPerSample;
    }

    public int getBlockSize() {
        return this.blockSize;
    }

    public void setVersion(byte[] version) {
        this.version = version;
    }

    public void setFormat(AudioFormat format) {
        this.format = format;
    }

    public void setChannelLayout(ChannelLayout channelLayout) {
        this.channelLayout = channelLayout;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public void setFrameCount(long frameCount) {
        this.frameCount = frameCount;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public void setExtension(byte[] extension) {
        this.extension = extension;
    }

    @Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {
        // Sentinels are set first, so if a readBuffer call throws OutOfChunkRangeException
        // part-way, unread fields hold -1, UNKNOWN or zeroed arrays rather than values from an
        // earlier read.
        this.version = new byte[4];
        this.format = AudioFormat.UNKNOWN;
        this.channelLayout = ChannelLayout.UNKNOWN;
        this.channelCount = -1;
        this.sampleRate = -1;
        this.bitsPerSample = -1;
        this.frameCount = -1L;
        this.blockSize = -1;
        this.extension = new byte[4];
        // The base class consumes the header; the body fields then follow in this fixed order,
        // 4+4+4+4+4+4+8+4+4 = 40 bytes.
        super.read(reader);
        this.version = reader.readBuffer(4).array();
        // Unlisted codes map to UNKNOWN rather than failing; code 5 gives UNKNOWN, since only
        // DSD(0) is named.
        this.format = AudioFormat.fromCode(reader.readBuffer(4).getInt());
        // The layout comes from a count value: 2 gives STEREO, 7 gives MULTICHANNEL_5_1, and 9
        // gives UNKNOWN.
        this.channelLayout = ChannelLayout.fromChannelCount(reader.readBuffer(4).getInt());
        this.channelCount = reader.readBuffer(4).getInt();
        this.sampleRate = reader.readBuffer(4).getInt();
        this.bitsPerSample = reader.readBuffer(4).getInt();
        this.frameCount = reader.readBuffer(8).getLong();
        this.blockSize = reader.readBuffer(4).getInt();
        this.extension = reader.readBuffer(4).array();
    }

    @Override
    public ByteBuffer serialize() {
        // body fields are written little-endian
        ByteBuffer byteBuffer = ByteBuffer.allocate(40);
        // version must hold exactly 4 bytes: a longer array throws BufferOverflowException, and a
        // shorter one shifts every later field.
        byteBuffer.put(this.version);
        // reverseBytes on the big-endian ByteBuffer puts the least significant byte first.
        byteBuffer.putInt(Integer.reverseBytes(this.format.getCode()));
        // The layout's count is written, so UNKNOWN becomes -1, that is FF FF FF FF.
        byteBuffer.putInt(Integer.reverseBytes(this.channelLayout.getChannelCount()));
        byteBuffer.putInt(Integer.reverseBytes(this.channelCount));
        // Sample rate 2822400 (0x002B1100) is written as 00 11 2B 00.
        byteBuffer.putInt(Integer.reverseBytes(this.sampleRate));
        byteBuffer.putInt(Integer.reverseBytes(this.bitsPerSample));
        byteBuffer.putLong(Long.reverseBytes(this.frameCount));
        byteBuffer.putInt(Integer.reverseBytes(this.blockSize));
        byteBuffer.put(this.extension);
        ByteBuffer rootBuffer = super.serialize();
        int size = rootBuffer.capacity() + byteBuffer.capacity();
        // An odd total gets one zero pad byte: 12 + 40 = 52 stays 52, while 13 + 40 = 53 becomes
        // 54.
        ByteBuffer result = ByteBuffer.allocate(size + size % 2);
        // array() copies each backing array whole, so both full capacities are written whatever
        // their positions are.
        result.put(rootBuffer.array());
        result.put(byteBuffer.array());
        return result;
    }

    @Override
    public boolean isValid() {
        // No field is checked, so a chunk holding sentinel values still reports valid.
        return true;
    }

    /**
     * Maps channel counts 1 to 7 onto named layouts; only the count is written out.
     */
    public static enum ChannelLayout {
        MONO(1),
        STEREO(2),
        MULTICHANNEL_3(3),
        QUAD(4),
        MULTICHANNEL_4(5),
        MULTICHANNEL_5(6),
        MULTICHANNEL_5_1(7),
        UNKNOWN(-1);

        private final int channelCount;

        private ChannelLayout(int channelCount) {
            this.channelCount = channelCount;
        }

        public int getChannelCount() {
            return this.channelCount;
        }

        /**
         * A linear scan returns the first match; -1 matches UNKNOWN directly, and any unlisted
         * count also falls back to it.
         */
        public static ChannelLayout fromChannelCount(int channelCount) {
            for (ChannelLayout channelLayout : ChannelLayout.values()) {
                if (channelLayout.getChannelCount() != channelCount) continue;
                return channelLayout;
            }
            return UNKNOWN;
        }
    }

    /**
     * Only DSD (code 0) is named; every other code reads as UNKNOWN, whose code -1 is what
     * serialize writes.
     */
    public static enum AudioFormat {
        DSD(0),
        UNKNOWN(-1);

        private final int code;

        private AudioFormat(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        public static AudioFormat fromCode(int code) {
            for (AudioFormat audioFormat : AudioFormat.values()) {
                if (audioFormat.getCode() != code) continue;
                return audioFormat;
            }
            return UNKNOWN;
        }
    }
}
