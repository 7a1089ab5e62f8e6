package fennelor;

/**
 * The DSDIFF "DSD " chunk: its header, followed by the interleaved one-bit sample data.
 */
@TagLabel(text = "DSD ")
@ByteLimit(maxBytes = 300L)
public class MediaDataBox extends Box2 {

    public static MediaDataBox create(long dataSize) {
        MediaDataBox box = new MediaDataBox();
        box.setChunkId("DSD ");
        box.setTotalBytes(12L);
        box.setChunkSize(dataSize);
        return box;
    }
}
