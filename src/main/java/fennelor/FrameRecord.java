package fennelor;

@BoxInfo(label = "DST ")
@TagLabel(text = "FRTE")
public class FrameRecord extends Box2 {

    private long size;

    private int version;

    public FrameRecord() {

        setChunkSize(6L);

    }

    public long getFrameCount() {
        return size;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean isValid() {

        return super.isValid();

    }

    @Override
    public void read(ChunkReader reader) throws OutOfChunkRangeException {

        // Reset first, so a read that throws leaves -1 in every field it didn't reach instead of a
        // stale value.
        size = -1;
        version = -1;

        super.read(reader);

        size = reader.readBuffer(4).getInt();
        version = reader.readBuffer(2).getShort();

        setSize(reader.remaining());

    }


}
