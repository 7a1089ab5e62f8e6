package fennelor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The head of the chain for a decoded file: turns the pipeline's PCM bytes into samples in -1..1.
 * 8-bit samples are unsigned, wider ones signed (or float); AIFF is big-endian unless it is 'sowt'.
 * Mono is copied to both channels and reported as two.
 */
public class TagReader extends AudioSource2 {

    private final Pipeline pipeline;
    private byte[] bytes = new byte[0];

    public TagReader(Pipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public DoublePair read(int frames) {
        AudioInfo format = pipeline.getOutput();
        int channels = format.getChannelCount();
        int width = format.getBitDepth().getBytes();
        boolean isFloat = format.getSampleType() == EmphasisType.FLOAT && width == 4;
        boolean bigEndian = format instanceof AudioFormatInfo && !((AudioFormatInfo) format).isLittleEndianPcm();

        int wanted = frames * channels * width;
        if (bytes.length < wanted) {
            bytes = new byte[wanted];
        }
        // decoders may hand out less than asked, so read until the block is full or the data ends
        int filled = 0;
        while (filled < wanted) {
            int read = pipeline.read(bytes, filled, wanted - filled);
            if (read <= 0) {
                break;
            }
            filled += read;
        }
        int count = filled / (channels * width);
        if (count <= 0) {
            return new EmptyAudioBuffer();
        }

        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, count * channels * width);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        double[] left = new double[count];
        double[] right = new double[count];
        for (int i = 0; i < count; i++) {
            left[i] = sample(buffer, width, isFloat);
            right[i] = (channels > 1) ? sample(buffer, width, isFloat) : left[i];
            // channels beyond the second are skipped
            buffer.position(buffer.position() + Math.max(channels - 2, 0) * width);
        }
        return new DoublePair(left, right, count);
    }

    private static double sample(ByteBuffer buffer, int width, boolean isFloat) {
        switch (width) {
            case 1:
                return ((buffer.get() & 0xFF) - 128) / 128.0;
            case 2:
                return buffer.getShort() / 32768.0;
            case 3:
                int b0 = buffer.get(), b1 = buffer.get() & 0xFF, b2 = buffer.get();
                int value = (buffer.order() == ByteOrder.BIG_ENDIAN)
                        ? (b0 << 16) | (b1 << 8) | (b2 & 0xFF)
                        : (b2 << 16) | (b1 << 8) | (b0 & 0xFF);
                return value / 8388608.0;
            default:
                return isFloat ? buffer.getFloat() : buffer.getInt() / 2147483648.0;
        }
    }

    /**
     * The pipeline's format, with mono reported as two channels.
     */
    @Override
    public AudioInfo getInfo() {
        AudioInfo format = pipeline.getOutput();
        Frame2 info = new Frame2<>(format);
        int channels = format.getChannelCount();
        if (channels != 2 && channels > 0) {
            info.setByteRate(format.getByteRate() / channels * 2);
            info.setTotalBytes(format.getTotalBytes() / channels * 2);
            info.setChannelCount(2);
        }
        return info;
    }
}
