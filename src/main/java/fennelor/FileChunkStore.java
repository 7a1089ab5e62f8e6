package fennelor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Entries are registered in the order size box, format header, segment, then the optional tag. The
 * first three always exist.
 */
public class FileChunkStore extends ChunkFileWriter<Chunk, Segment> {

    private final SizedBox timedChunk = SizedBox.create(0l);
    private final Segment segment;
    private final WaveFormatChunk header;
    private Id3v2Tag payload;

    public FileChunkStore(File file, long dataCunkLength, int sampleRate, int sampleSize, WaveFormatChunk.ChannelLayout layout, ByteBuffer sectionTwo) throws FileNotFoundException {
        super(Segment.class, Chunk.class, file);

        header = WaveFormatChunk.create(sampleRate, dataCunkLength, sampleSize, layout);
        // The same data length goes into both the format header and the segment, so both start out
        // describing it.
        segment = Segment.create(dataCunkLength, 0l);


        addEntry(timedChunk);
        addEntry(header);
        addEntry(segment);


        // A null or empty tag buffer leaves payload null, so flushPayload later returns false.
        if (sectionTwo != null && sectionTwo.limit() > 0) {
            payload = Id3v2Tag.parse(sectionTwo);
            addEntry(payload);
        }
    }

    public boolean writeBuffer(ByteBuffer buffer) throws IOException {
        return writeChunk(timedChunk, buffer);
    }

    public boolean flushPayload() throws InstantiationException, IllegalAccessException, IOException {

        if (payload != null && payload.getBuffer().limit() > 0) {
            appendChunk(payload);
            // The tag is appended first, then the segment's metadata pointer is set to it.
            writeHeader(getEntry(payload).getPosition());
            return true;
        }

        return false;
    }

    /**
     * Stores the pointer as the length of the leading size box.
     */
    public boolean writeTimestamp(final long pointer) throws InstantiationException, IOException, IllegalAccessException {

        return writeFromSource(timedChunk, new Transformer<Chunk>() {
            @Override
            public Chunk transform(Chunk old) {
                final SizedBox box = (SizedBox) old;
                box.setLength(pointer);
                return box;
            }
        });
    }

    public boolean writeSegment(final long size) throws InstantiationException, IOException, IllegalAccessException {

        return writeFromSource(segment, new Transformer<Chunk>() {
            @Override
            public Chunk transform(Chunk old) {
                final Segment box = (Segment) old;
                box.setFileSize(size);
                return box;
            }
        });
    }

    // The metadata pointer is stored in the segment chunk.
    public boolean writeHeader(final long metadataPointer) throws InstantiationException, IOException, IllegalAccessException {

        return writeFromSource(segment, new Transformer<Chunk>() {
            @Override
            public Chunk transform(Chunk old) {
                final Segment box = (Segment) old;
                box.setMetadataPointer(metadataPointer);
                return box;
            }
        });
    }
}
