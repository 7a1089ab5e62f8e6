package fennelor;

/**
 * Makes only a limited number of source blocks available; used for the
 * free version.
 *
 */
@Revision(version = 2)
public class LimitedFrameSource extends AbstractPacket {

    /**
     * The cap is 60 plus a preference value, read once when the stage is built.
     */
    private final int maxBlocks = 60 + Prefs.getInstance()
            .getInt(2);
    private int blocksEmitted = 0;

    @Override
    public DoublePair nextBlock() {
        if (blocksEmitted < maxBlocks) {
            int f = getAudioInfo().getByteRate();
            blocksEmitted++;
            return readBlock(f
                    / getAudioInfo().getBitDepth().getBytes()
                    / getAudioInfo().getChannelCount());
        } else {
            // Once the cap is reached every call returns an empty buffer, which downstream treats
            // as end of track.
            return new EmptyAudioBuffer();
        }
    }

    @Override
    public AudioInfo getHeader() {
        Frame2 w = new Frame2<>(getAudioInfo());
        // The reported length is clamped to the cap so the header matches what is emitted. For
        // example, 60 × a byte rate of 4096 gives 245760.
        if (w.getTotalBytes() > (long) maxBlocks * w.getByteRate()) {
            w.setDuration(maxBlocks);
            w.setTotalBytes(maxBlocks * w.getByteRate());
        }
        return w;
    }
}
