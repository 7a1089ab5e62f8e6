/*
 * Box tagged "FS  " that holds one sample rate as a 4-byte big-endian int placed after the base
 * box fields.
 */
package fennelor;

import java.nio.ByteBuffer;

@BoxInfo
@TagLabel(text = "FS  ")
@ByteLimit(maxBytes = 201L)
public class SampleRateBlock extends Box2 {

    private int sampleRate;

    public SampleRateBlock() {
        setChunkSize(4L);
    }

    public static SampleRateBlock create(int sampleRate) {
        SampleRateBlock box = new SampleRateBlock();
        box.setChunkId("FS  ");
        box.setTotalBytes(12L);
        box.setChunkSize(4L);
        box.setSampleRate(sampleRate);
        return box;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public void read(ChunkReader input) throws OutOfChunkRangeException {
        // Set to -1 first, so if super.read throws, the rate stays invalid and isValid rejects it.
        sampleRate = -1;
        super.read(input);
        sampleRate = input.readBuffer(4).getInt();
    }

    @Override
    public ByteBuffer serialize() {
        final ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(sampleRate);
        final ByteBuffer s = super.serialize();
        final int len = s.capacity() + bb.capacity();
        // padded to an even length
        final ByteBuffer buff = ByteBuffer.allocate(len + (len % 2));
        buff.put(s.array());
        buff.put(bb.array());
        return buff;
    }

    @Override
    public boolean isValid() {
        // The non-short-circuit & runs every check. The rate must be a positive multiple of 44100,
        // so 88200 passes and 48000 fails.
        return super.isValid() & sampleRate > 0 & (sampleRate % 44100) == 0;
    }
}
