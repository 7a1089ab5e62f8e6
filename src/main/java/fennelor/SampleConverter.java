package fennelor;

@Order(value = 1)
public class SampleConverter extends AbstractPacket {

    private final BitDepth bitDepth;

    public SampleConverter(BitDepth bitDepth) {
        this.bitDepth = bitDepth;
    }

    @Override
    public DoublePair nextBlock() {

        return readBlock(1024);

    }

    @Override
    public AudioInfo getHeader() {

        AudioInfo info = getAudioInfo();

        Frame2 frame = new Frame2<>(info);

        double ratio;

        // BIT_1 skips the bit ratio and scales by exactly 1.
        if (bitDepth == BitDepth.BIT_1) {
            ratio = 1.0;
        } else {
            // The ratio is target bits over source bits. For example, 16/24 ≈ 0.667 shrinks the
            // total bytes and byte rate to two thirds, and the casts below truncate.
            ratio = (1d * bitDepth.getBits()) / frame.getBitDepth().getBits();
        }

        frame.setBitDepth(bitDepth);

        frame.setTotalBytes((long) (frame.getTotalBytes() * ratio));

        frame.setByteRate((int) (frame.getByteRate() * ratio));


        return frame;

    }

}
