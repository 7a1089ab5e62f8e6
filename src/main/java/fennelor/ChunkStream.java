package fennelor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A bounded window on a chunk file. Positions are absolute file offsets, shared by a stream and the
 * slices cut from it. Bodies are read little-endian (DSF), or big-endian when the file starts with
 * "FRM8" (DSDIFF).
 */
public class ChunkStream implements ChunkReader {

    private final RandomAccessFile file;
    private final ByteOrder order;
    private final boolean owner;
    private final long offset;
    private final long limit;
    private long position;

    public ChunkStream(File path) throws FileNotFoundException {
        this.file = new RandomAccessFile(path, "r");
        this.owner = true;
        this.offset = 0;
        this.limit = path.length();
        byte[] magic = new byte[4];
        ByteOrder fileOrder = ByteOrder.LITTLE_ENDIAN;
        try {
            if (this.limit >= 4) {
                this.file.readFully(magic);
                if ("FRM8".equals(new String(magic, "ISO-8859-1")))
                    fileOrder = ByteOrder.BIG_ENDIAN;
            }
        } catch (IOException ex) {
            Logger.getLogger(ChunkStream.class.getName()).log(Level.FINE, null, ex);
        }
        this.order = fileOrder;
    }

    /**
     * A slice of size bytes from the parent's position, cut at the parent's end. The parent moves
     * past the slice.
     */
    public ChunkStream(ChunkStream parent, long size) throws OutOfChunkRangeException {
        if (size < 0 || parent.position < parent.offset || parent.position > parent.limit)
            throw new OutOfChunkRangeException(parent.offset, parent.limit - parent.offset, parent.position + size, parent.position);
        this.file = parent.file;
        this.order = parent.order;
        this.owner = false;
        this.offset = parent.position;
        this.limit = Math.min(parent.limit, parent.position + size);
        this.position = this.offset;
        parent.position = this.limit;
    }

    @Override
    public ByteBuffer readBuffer(int count) throws OutOfChunkRangeException {
        if (count < 0 || this.position < this.offset || this.position + count > this.limit) {
            long readPointer = this.position;
            // A failed read ends the stream, so a loop over it cannot stall.
            this.position = this.limit;
            throw new OutOfChunkRangeException(this.offset, this.limit - this.offset, readPointer + count, readPointer);
        }
        byte[] bytes = new byte[count];
        try {
            this.file.seek(this.position);
            this.file.readFully(bytes);
        } catch (IOException ex) {
            long readPointer = this.position;
            this.position = this.limit;
            throw new OutOfChunkRangeException(this.offset, this.limit - this.offset, readPointer + count, readPointer);
        }
        this.position += count;
        return ByteBuffer.wrap(bytes).order(this.order);
    }

    @Override
    public long remaining() {
        return Math.max(0, this.limit - this.position);
    }

    @Override
    public long position() {
        return this.position;
    }

    public void seek(long position) {
        this.position = position;
    }

    public boolean hasMore() {
        return this.position >= this.offset && this.position < this.limit;
    }

    /**
     * Closes the file; slices leave it to the stream that opened it.
     */
    public void close() {
        if (!this.owner)
            return;
        try {
            this.file.close();
        } catch (IOException ex) {
            Logger.getLogger(ChunkStream.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
