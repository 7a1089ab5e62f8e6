/*
 * Writes a 44-byte WAV header from an AudioInfo and encodes each sample as little-endian bytes of
 * the file's sample width.
 */
package fennelor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * RIFF/WAVE with integer PCM: little-endian, signed, 8 bit unsigned.
 */
public class WavEncoder implements AudioEncoder {

    @Override
    public ByteBuffer encode(AudioInfo info) {
        int channels = info.getChannelCount();
        int bytes = info.getBitDepth().getBytes();
        long dataSize = info.getTotalBytes();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts the 36 header bytes after it plus the data, padded to even: 1001
        // data bytes give 36 + 1001 + 1 = 1038.
        header.put("RIFF".getBytes()).putInt((int) (36 + dataSize + (dataSize & 1))).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt(info.getSampleRate()).putInt(info.getSampleRate() * channels * bytes);
        header.putShort((short) (channels * bytes)).putShort((short) (bytes * 8));
        header.put("data".getBytes()).putInt((int) dataSize);
        return header;
    }

    @Override
    public void encode(AudioInfo info, ByteBuffer out, double sample) {
        int bytes = info.getBitDepth().getBytes();
        // 8-bit WAV is unsigned, so adding 128 moves -128..127 to 0..255; the loop below writes
        // the lowest byte first.
        long value = (long) sample + (bytes == 1 ? 128 : 0);
        for (int i = 0; i < bytes; i++) {
            out.put((byte) (value >> (8 * i)));
        }
    }
}
