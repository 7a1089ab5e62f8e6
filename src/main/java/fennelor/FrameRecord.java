/*
 * Box that, after the inherited header, reads a 4-byte frame count and a 2-byte frame rate, then
 * records the bytes left in the reader as its size.
 */
package fennelor;

@BoxInfo(label = "DST ")
@TagLabel(text = "FRTE")
public class FrameRecord extends Box2 {

    private long frameCount;

    private int frameRate;

    public FrameRecord() {

        // Six bytes, which matches the 4-byte count plus the 2-byte rate read in read().
        setChunkSize(6L);

    }

    public long getFrameCount() {
        return frameCount;
    }

    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public boolean isValid() {

        return super.isValid();

    }

    @Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {

        // Both fields read -1 if super.read throws before the payload is reached.
        frameCount = -1;
        frameRate = -1;

        super.read(reader);

        frameCount = reader.readBuffer(4).getInt();
        // getShort sign-extends, so a stored rate above 32767 comes out negative.
        frameRate = reader.readBuffer(2).getShort();

        setSize(reader.remaining());

    }


}
