package fennelor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The WAV "fmt " chunk: format tag, channels, sample rate, byte rate, block align, bits per sample;
 * for WAVE_FORMAT_EXTENSIBLE the format tag is taken from the sub-format.
 */
@TagLabel(text = "fmt ")
public class HeaderParser extends BaseDataBox {

    private int formatTag;
    private int channelCount;
    private int sampleRate;
    private int bitsPerSample;

    public int getFormatTag() {
        return formatTag;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    @Override
    public void parse(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        formatTag = buffer.getShort() & 0xFFFF;
        channelCount = buffer.getShort() & 0xFFFF;
        sampleRate = buffer.getInt();
        // byte rate and block align
        buffer.position(buffer.position() + 6);
        bitsPerSample = buffer.getShort() & 0xFFFF;
        // extensible: cbSize, valid bits, channel mask, then the sub-format GUID starting with the tag
        if (formatTag == 0xFFFE && buffer.remaining() >= 10) {
            buffer.position(buffer.position() + 8);
            formatTag = buffer.getShort() & 0xFFFF;
        }
    }
}
