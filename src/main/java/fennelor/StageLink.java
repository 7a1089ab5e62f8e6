package fennelor;

import java.util.Arrays;

/**
 * Joins a stage to the one after it in a FilterChain: hands out as many frames as asked for,
 * gathered from the stage's blocks (fewer only at the end); the rest of a block is kept for the
 * next call.
 */
public class StageLink implements StreamSource {

    private final AbstractPacket stage;
    private DoublePair pending;
    private int offset;
    private boolean ended;

    public StageLink(AbstractPacket stage) {
        this.stage = stage;
    }

    @Override
    public DoublePair getEntry(int frames) {
        double[] left = new double[frames];
        double[] right = new double[frames];
        int filled = 0;
        while (filled < frames && !ended) {
            if (pending == null || offset >= pending.length()) {
                pending = stage.nextBlock();
                offset = 0;
                if (pending instanceof EmptyAudioBuffer) {
                    ended = true;
                    break;
                }
                if (filled == 0 && pending.length() == frames) {
                    DoublePair block = pending;
                    pending = null;
                    return block;
                }
            }
            int n = Math.min(frames - filled, pending.length() - offset);
            // the left channel is DoublePair's second array
            System.arraycopy(pending.getSecond(), offset, left, filled, n);
            System.arraycopy(pending.getFirst(), offset, right, filled, n);
            offset += n;
            filled += n;
        }
        if (filled == 0) {
            return new EmptyAudioBuffer();
        }
        return new DoublePair(Arrays.copyOf(left, filled), Arrays.copyOf(right, filled));
    }

    @Override
    public AudioInfo getHeader() {
        return stage.getHeader();
    }
}
