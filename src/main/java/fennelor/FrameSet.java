package fennelor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of an ID3v2 tag body: text frames as EncodedStringBox, the others as their header.
 */
public class FrameSet {

    private final List<TagHeader> frames = new ArrayList<>();

    /**
     * Reads frames from the start of the buffer until the padding or the end.
     */
    public static FrameSet parse(ByteBuffer buffer) {
        FrameSet set = new FrameSet();
        String textId = EncodedStringBox.class.getAnnotation(TagLabel.class).text();
        ByteBuffer data = buffer.duplicate();
        data.rewind();
        try {
            while (data.remaining() >= 10 && data.get(data.position()) != 0) {
                int start = data.position();
                TagHeader frame = new TagHeader();
                frame.read(data);
                if (frame.getSize() > data.remaining())
                    break;
                if (frame.getTagId().startsWith(textId)) {
                    data.position(start);
                    frame = new EncodedStringBox();
                    frame.read(data);
                }
                set.frames.add(frame);
                data.position(start + (int) frame.getTotalLength());
            }
        } catch (RuntimeException ex) {
            // A damaged frame ends the list.
        }
        return set;
    }
}
