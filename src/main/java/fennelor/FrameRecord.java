package fennelor;

@BoxType(value = "DST ")
@TagLabel(text = "FRTE")
public class FrameRecord extends Box2 {

    private long size;

    private int version;

    public FrameRecord() {

        setLength(6L);

    }

    public long getSize() {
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
    public void readFrom(ChunkReader reader) throws OutOfChunkRangeException {

        // Reset first, so a read that throws leaves -1 in every field it didn't reach instead of a
        // stale value.
        size = -1;
        version = -1;

        super.readFrom(reader);

        size = reader.read(4).getInt();
        version = reader.read(2).getShort();

        setSize(reader.remaining());

    }


}
