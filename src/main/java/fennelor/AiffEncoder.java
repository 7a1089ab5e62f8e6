package fennelor;

import java.nio.ByteBuffer;

/**
 * AIFF: FORM, COMM, then SSND with big-endian signed samples. Tags are added afterwards by the
 * conversion task.
 */
public class AiffEncoder implements AudioEncoder {

    /**
     * The source's "ID3 " chunk, header included and padded to an even length.
     */
    public static ByteBuffer encode(PropertyTable table, ByteBuffer data) {
        int length = data.remaining();
        ByteBuffer chunk = ByteBuffer.allocate(8 + length + (length & 1));
        chunk.put("ID3 ".getBytes()).putInt(length).put(data);
        return chunk;
    }

    @Override
    public ByteBuffer encode(AudioInfo info) {
        int channels = info.getChannelCount();
        int bytes = info.getBitDepth().getBytes();
        long dataSize = info.getTotalBytes();
        ByteBuffer header = ByteBuffer.allocate(54);
        header.put("FORM".getBytes()).putInt((int) (46 + dataSize)).put("AIFF".getBytes());
        header.put("COMM".getBytes()).putInt(18).putShort((short) channels);
        header.putInt((int) (dataSize / (channels * bytes))).putShort((short) (bytes * 8));
        // the rate as an 80-bit extended float: exponent, then the mantissa with its leading one
        int exponent = 31 - Integer.numberOfLeadingZeros(info.getSampleRate());
        header.putShort((short) (16383 + exponent)).putLong((long) info.getSampleRate() << (63 - exponent));
        header.put("SSND".getBytes()).putInt((int) (8 + dataSize)).putInt(0).putInt(0);
        return header;
    }

    @Override
    public void encode(AudioInfo info, ByteBuffer out, double sample) {
        int bytes = info.getBitDepth().getBytes();
        long value = (long) sample;
        for (int i = bytes - 1; i >= 0; i--) {
            out.put((byte) (value >> (8 * i)));
        }
    }
}
