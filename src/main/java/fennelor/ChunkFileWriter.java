/*
 * Lays out a set of entries in one random-access file and fills or rewrites them after layout.
 * Entries are registered with addEntry, then writeAll sorts them by offset and length and writes
 * each serialized entry back to back, recording its start position in its slot. It may also
 * reserve a zero-filled payload area after an entry. writeChunk, writeFromSource and appendChunk
 * then use those recorded positions, so writeAll must run before them. Every write goes through
 * the one shared file pointer, which is why the later methods seek before writing.
 */
package fennelor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChunkFileWriter<T extends Marker & BoxElement & BinaryWritable & Enableable, U extends T> {

    /**
     * Slots in insertion order until writeAll sorts them in place; lookups scan this list by
     * object identity.
     */
    private final LinkedList<ChunkSlot<T>> entries;

    private final File file;

    private final RandomAccessFile raf;

    public ChunkFileWriter(Class<U> registeredType, Class<T> entryType, File file) throws FileNotFoundException {
        this.file = file;
        this.raf = new RandomAccessFile(file, "rw");
        this.entries = new LinkedList<>();
    }

    public boolean addEntry(T entryInstance) {
        // Only non-null instances whose class carries TagLabel are accepted; anything else returns
        // false and is not stored.
        if (entryInstance != null && entryInstance.getClass().getAnnotation(TagLabel.class) != null) {
            ChunkSlot<T> slot = new ChunkSlot<>(entryInstance);
            ByteLimit byteLimit = entryInstance.getClass().getAnnotation(ByteLimit.class);
            if (byteLimit != null) {
                // The annotation's maxBytes becomes the slot offset, which is the primary sort key
                // in writeAll.
                slot.setOffset(byteLimit.maxBytes());
            }
            if (entryInstance instanceof Sized2) {
                slot.setLength(entryInstance.getSize());
            }
            this.entries.add(slot);
            return true;
        }
        return false;
    }

    public ChunkSlot<T> getEntry(T entry) {
        return findEntry(entry);
    }

    public boolean writeAll() throws InstantiationException, IllegalAccessException, IOException {
        // Sorts ascending by offset and breaks ties by length. For example, slots (offset 8,
        // length 4), (0, 9) and (8, 2) are written in the order (0, 9), (8, 2), (8, 4).
        Collections.sort(this.entries, new Comparator<ChunkSlot<T>>() {
            @Override
            public int compare(ChunkSlot<T> entry1, ChunkSlot<T> entry2) {
                if (entry1.getOffset() == entry2.getOffset()) {
                    return Long.compare(entry1.getLength(), entry2.getLength());
                }
                return Long.compare(entry1.getOffset(), entry2.getOffset());
            }
        });
        for (ChunkSlot<T> slot : this.entries) {
            Marker entry = slot.getValue();
            ProcessingFlags annotation = entry.getClass().getAnnotation(ProcessingFlags.class);
            // Entries marked cached are skipped entirely, so their slot gets no position from this
            // pass.
            if (annotation == null || !annotation.cached()) {
                // Writing at the current file pointer packs entries one after another. A disabled
                // entry serializes to an empty buffer, so it takes up no bytes but still records a
                // position.
                long offset = this.writeBuffer(this.toByteBuffer((T) entry));
                // Reserves space only for enabled entries that are streamed and not the last slot,
                // or seekable and the last slot. The last slot is matched by identity.
                if (annotation != null && annotation.enabled() && (this.entries.getLast() != slot && annotation.streamed() || this.entries.getLast() == slot && annotation.seekable())) {
                    // Reserve the payload area with zeros, at most 1 MiB per write
                    long written = 0;
                    while (written < ((BoxElement) entry).getSize()) {
                        long remaining = ((BoxElement) entry).getSize() - written;
                        // A 3,000,000,000-byte payload is written as 2,861 blocks of 1,048,576 zeros,
                        // then 24,064.
                        long size = remaining > 1 << 20 ? 1 << 20 : remaining;
                        this.writeBuffer(ByteBuffer.allocate((int) size));
                        written += size;
                    }
                }
                // This is the entry's start position; writeChunk places payload bytes after the
                // entry's getTotalBytes at this point.
                slot.setPosition(offset);
            }
        }
        return true;
    }

    public boolean writeChunk(T id, ByteBuffer buffer) throws IOException {
        ChunkSlot<T> slot = this.findEntry(id);
        long position = slot.getPosition();
        long allocated = slot.getValue().getTotalBytes();
        long current = slot.getCounter();
        // Clamps to both the room left in the payload and the bytes in the buffer. With size 100,
        // counter 90 and 50 bytes buffered, 10 bytes are written and the buffer keeps 40. Returns
        // false once the payload is full or the buffer is empty.
        int remaining = (int) Math.min(slot.getValue().getSize() - current, buffer.remaining());
        if (remaining > 0) {
            byte[] bytes = new byte[remaining];
            buffer.get(bytes, 0, remaining);
            // The seek is needed because other writes move the shared pointer; the counter makes
            // successive chunks continue where the last one ended.
            this.raf.seek(position + allocated + current);
            this.raf.write(bytes);
            slot.setCounter(current + remaining);
            return true;
        }
        return false;
    }

    public boolean appendChunk(T id) throws InstantiationException, IllegalAccessException, IOException {
        ChunkSlot<T> entry = this.findEntry(id);
        if (entry != null) {
            // Appends at the end of the file; the recorded position is the length before the
            // write.
            this.raf.seek(this.raf.length());
            entry.setPosition(this.writeBuffer(this.toByteBuffer(entry.getValue())));
            return true;
        }
        return false;
    }

    public boolean writeFromSource(T id, Transformer<T> transformer) throws InstantiationException, IOException, IllegalAccessException {
        ChunkSlot<T> indexedEntry = this.findEntry(id);
        if (indexedEntry != null) {
            Marker marker = transformer.transform(indexedEntry.getValue());
            if (marker != null) {
                // The slot now holds the transformed object, so later lookups must pass that
                // object and not the original id.
                indexedEntry.setValue((T) marker);
                long position = indexedEntry.getPosition();
                ByteBuffer buffer = this.toByteBuffer(indexedEntry.getValue());
                // Reuses the recorded position, so the new serialization overwrites the old one in
                // place.
                this.raf.seek(position);
                this.writeBuffer(buffer);
                return true;
            }
        }
        return false;
    }

    public long fileLength() throws IOException {
        return this.raf.length();
    }


    public void close() {
        try {
            this.raf.close();
        } catch (IOException ex) {
            // A failure while closing is logged and not thrown.
            Logger.getLogger(ChunkFileWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private ChunkSlot<T> findEntry(T entry) {
        for (ChunkSlot<T> slot : this.entries) {
            // Compares with == rather than equals; the first matching slot wins, and null is
            // returned when none matches.
            if (slot.getValue() == entry) {
                return slot;
            }
        }
        return null;
    }

    private long writeBuffer(ByteBuffer buffer) throws IOException {
        long position = this.raf.getFilePointer();
        // Writes the buffer's whole backing array from index 0, whatever its position or limit,
        // and returns where that write began.
        this.raf.write(buffer.array());
        return position;
    }

    private ByteBuffer toByteBuffer(T entryInstance) throws InstantiationException, IllegalAccessException {
        if (!entryInstance.isEnabled()) {
            return ByteBuffer.allocate(0);
        }
        return entryInstance.serialize();
    }
}
