package fennelor;

import java.util.Arrays;

/**
 * Joins a stage to the one after it in a FilterChain: hands out the stage's blocks, never more
 * frames than asked for; the rest of a longer block is kept for the next call.
 */
public class StageLink implements StreamSource {

    private final AbstractPacket stage;
    private DoublePair pending;
    private int offset;

    public StageLink(AbstractPacket stage) {
        this.stage = stage;
    }

    @Override
    public DoublePair getEntry(int frames) {
        if (pending == null || offset >= pending.length()) {
            pending = stage.nextBlock();
            offset = 0;
            if (pending instanceof EmptyAudioBuffer || pending.length() <= frames) {
                DoublePair block = pending;
                pending = null;
                return block;
            }
        }
        int end = Math.min(offset + frames, pending.length());
        // the first constructor argument is the left channel, which DoublePair keeps as second
        DoublePair part = new DoublePair(Arrays.copyOfRange(pending.getSecond(), offset, end),
                Arrays.copyOfRange(pending.getFirst(), offset, end));
        offset = end;
        return part;
    }

    @Override
    public AudioInfo getHeader() {
        return stage.getHeader();
    }
}
