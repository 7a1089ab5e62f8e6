/*
 * Writes a chunked audio file made of a data size box, a wave format header, a segment record that
 * holds the file size and a metadata pointer, and an optional ID3v2 tag. The constructor registers
 * these entries in that order. writeBuffer sends sample bytes to the size box's entry. Each write*
 * method rewrites one stored entry through a transformer that edits a single field. flushPayload
 * appends the tag and records where it landed in the segment.
 */
package fennelor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileChunkStore extends ChunkFileWriter<Chunk, Segment> {

    /**
     * Starts at length 0 until writeDataLength stores the real length.
     */
    private final SizedBox dataChunk = SizedBox.create(0l);
    private final Segment segment;
    private final WaveFormatChunk header;
    private Id3v2Tag payload;

    /**
     * dataCunkLength feeds both the format header and the segment record.
     */
    public FileChunkStore(File file, long dataCunkLength, int sampleRate, int channelCount, WaveFormatChunk.ChannelLayout layout, ByteBuffer tagBuffer) throws FileNotFoundException {
        super(Segment.class, Chunk.class, file);

        header = WaveFormatChunk.create(sampleRate, dataCunkLength, channelCount, layout);
        segment = Segment.create(dataCunkLength, 0l);


        addEntry(dataChunk);
        addEntry(header);
        addEntry(segment);


        // A null or empty tag buffer leaves payload null, so flushPayload later writes nothing and
        // returns false.
        if (tagBuffer != null && tagBuffer.limit() > 0) {
            payload = Id3v2Tag.parse(tagBuffer);
            addEntry(payload);
        }
    }

    public boolean writeBuffer(ByteBuffer buffer) throws IOException {
        return writeChunk(dataChunk, buffer);
    }

    /**
     * Returns false with no write when there is no tag or its buffer is empty.
     */
    public boolean flushPayload() throws InstantiationException, IllegalAccessException, IOException {

        if (payload != null && payload.getBuffer().limit() > 0) {
            appendChunk(payload);
            // The tag is appended first, then the segment's metadata pointer is set to it.
            writeMetadataPointer(getEntry(payload).getPosition());
            return true;
        }

        return false;
    }

    /**
     * Stores the length in the data size box.
     */
    public boolean writeDataLength(final long length) throws InstantiationException, IOException, IllegalAccessException {

        return writeFromSource(dataChunk, new Transformer<Chunk>() {
            @Override
            public Chunk transform(Chunk old) {
                // The cast expects the entry stored for dataChunk to be a SizedBox; that same
                // instance is changed and returned.
                final SizedBox box = (SizedBox) old;
                box.setLength(length);
                return box;
            }
        });
    }

    public boolean writeFileSize(final long fileSize) throws InstantiationException, IOException, IllegalAccessException {

        // Same pattern as writeDataLength, but sets the file size on the segment entry.
        return writeFromSource(segment, new Transformer<Chunk>() {
            @Override
            public Chunk transform(Chunk old) {
                final Segment box = (Segment) old;
                box.setFileSize(fileSize);
                return box;
            }
        });
    }

    // The metadata pointer is stored in the segment chunk.
    public boolean writeMetadataPointer(final long metadataPointer) throws InstantiationException, IOException, IllegalAccessException {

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
