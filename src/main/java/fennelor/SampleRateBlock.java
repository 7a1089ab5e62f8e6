package fennelor;

import java.nio.ByteBuffer;

@BoxInfo
@ChunkId(value = "FS  ")
@ChunkOrder(value = 201L)
public class SampleRateBlock extends Box2 {

    private int sampleRate;

    public SampleRateBlock() {
        setHeaderSize(4L);
    }

    public static SampleRateBlock create(int sampleRate) {
        SampleRateBlock box = new SampleRateBlock();
        box.setType("FS  ");
        box.setLength(12L);
        box.setHeaderSize(4L);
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
    public void parse(ChunkReader input) throws OutOfChunkRangeException {
        // Reset first so the block stays invalid if super.parse throws.
        sampleRate = -1;
        super.parse(input);
        sampleRate = input.readBytes(4).getInt();
    }

    @Override
    public ByteBuffer toBytes() {
        final ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(sampleRate);
        final ByteBuffer s = super.toBytes();
        final int len = s.capacity() + bb.capacity();
        // padded to an even length
        final ByteBuffer buff = ByteBuffer.allocate(len + (len % 2));
        buff.put(s.array());
        buff.put(bb.array());
        return buff;
    }

    @Override
    public boolean isValid() {
        // The rate must be a positive multiple of 44100: 88200 passes, 48000 fails.
        return super.isValid() & sampleRate > 0 & (sampleRate % 44100) == 0;
    }
}
