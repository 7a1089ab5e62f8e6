package fennelor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * [int16: numChannels]
 * [uint32: numSampleFrames]
 * [int16:  bitsPerSample)]
 * [extended80 sampleRate]
 *  AIFF-C:
 * [4x char avcType]
 *
 * Chunk ID: Common
 * Required: Yes.
 * Per File Limit: One.
 * <p>
 * The Common Chunk describes fundamental parameters of the digitized sound having one of these formats,
 * including sample rate, bit resolution, and the number of sound channels. It also indicates the
 * length of the sound data in sample frames, where a sample frame is a set of one sample for each channel.
 */
@TagLabel(text = "COMM")
public class CommChunk extends AbstractChunkHeader {

    private short channelCount;
    private int sampleFrameCount;
    private short bitsPerSample;
    private double extendedSampleRate;
    @FieldIndex(value = 4)
    private char[] compressionType = new char[4];

    public short getChannelCount() {
        return channelCount;
    }

    public int getSampleFrameCount() {
        return sampleFrameCount;
    }

    public short getBitsPerSample() {
        return bitsPerSample;
    }

    public double getExtendedSampleRate() {
        return extendedSampleRate;
    }

    public char[] getCompressionType() {
        // Returns a copy, so callers cannot change this chunk's array.
        return compressionType.clone();
    }

    @Override
    public void parse(ByteBuffer buffer) {
        // order() changes this buffer's byte order, which stays big-endian after this method
        // returns.
        channelCount = buffer.order(ByteOrder.BIG_ENDIAN).getShort();
        sampleFrameCount = buffer.order(ByteOrder.BIG_ENDIAN).getInt();
        bitsPerSample = buffer.order(ByteOrder.BIG_ENDIAN).getShort();
        byte[] extSmpRate = new byte[10];
        for(int i=0; i<10; i++)
            extSmpRate[i] = buffer.get();
        extendedSampleRate = decodeExtendedFloat(extSmpRate);


        // The 4-char AIFF-C type is optional
        if (buffer.position() + 4 <= buffer.limit()) {
            for(int i=0; i<4; i++) {
                compressionType[i] = (char) buffer.get();
            }
        }
    }

    /**
     * Decodes an 80-bit IEEE extended float: sign bit, 15-bit biased exponent, then a 64-bit
     * mantissa with an explicit integer bit. Example: 44100 Hz is 40 0E AC 44 00 00 00 00 00 00.
     * Exponent 0x400E minus 16383 gives 15, and 0xAC440000 * 2^(15-31) = 44100.
     */
    private double decodeExtendedFloat(byte[] bytes) {
        long sign = 0;
        long exponent = 0;
        long integerPart = 0;
        long fractionPart = 0;

        // Decode exponent, integer and fraction parts
        exponent = ((long) (bytes[0] & 0x7F) << 8) | (long) (bytes[1] & 0xFF);
        integerPart = ((long) (bytes[2] & 0xFF) << 24) |
                ((long) (bytes[3] & 0xFF) << 16) |
                ((long) (bytes[4] & 0xFF) << 8) |
                (long) (bytes[5] & 0xFF);
        fractionPart = ((long) (bytes[6] & 0xFF) << 24) |
                ((long) (bytes[7] & 0xFF) << 16) |
                ((long) (bytes[8] & 0xFF) << 8) |
                (long) (bytes[9] & 0xFF);

        // Calculate the floating-point value
        double value = 0.0;
        if (exponent == 0 && integerPart == 0 && fractionPart == 0) {
            value = 0.0;
        } else if (exponent == 0x7FFF) {
            value = Double.MAX_VALUE;
        } else {
            exponent -= 16383;
            value = integerPart * Math.pow(2, exponent - 31) + fractionPart * Math.pow(2, exponent - 63);
        }

        // Apply sign if necessary
        if ((bytes[0] & 0x80) == 0x80) {
            value = -value;
        }

        return value;
    }
}
