package fennelor;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a RIFF or FORM file into a record: the record reads the file header, and each field of the
 * record whose type is a section (B) with a {@link TagLabel} reads the chunk of that tag; its
 * body offset is set to the file offset of the chunk body. Header lengths are the sums of the
 * {@link FieldIndex} lengths of the classes.
 */
public class RecordFile<B extends AbstractTimedItem, R extends B> {

    private final Class<B> sectionType;
    private final Class<R> recordType;

    public RecordFile(Class<B> sectionType, Class<R> recordType) {
        this.sectionType = sectionType;
        this.recordType = recordType;
    }

    public void read(R record, RandomAccessFile file) throws IOException {
        ByteBuffer head = load(file, 0, length(recordType));
        record.readFrom(head);
        record.parse(head);

        Map<String, B> sections = new HashMap<>();
        R probe;
        try {
            for (Field field : recordType.getDeclaredFields()) {
                TagLabel label = field.getType().getAnnotation(TagLabel.class);
                if (label != null && sectionType.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    sections.put(label.text(), sectionType.cast(field.get(record)));
                }
            }
            // reads the chunk headers in the record's byte order
            probe = recordType.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IOException(ex);
        }

        int headerLength = length(sectionType);
        long position = head.capacity();
        while (position + headerLength <= file.length()) {
            ByteBuffer header = load(file, position, headerLength);
            probe.readFrom(header);
            long body = position + headerLength;
            B section = sections.get(new String(probe.getTag()));
            if (section != null) {
                header.rewind();
                section.readFrom(header);
                section.setBodyOffset(body);
                long length = Math.min(probe.getSize(), Math.min(file.length() - body, Integer.MAX_VALUE));
                section.parse(file.getChannel().map(FileChannel.MapMode.READ_ONLY, body, length));
            }
            // chunks are padded to an even length
            position = body + probe.getSize() + (probe.getSize() & 1);
        }
    }

    private static ByteBuffer load(RandomAccessFile file, long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(position);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes);
    }

    private static int length(Class<?> type) {
        int length = 0;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                FieldIndex size = field.getAnnotation(FieldIndex.class);
                if (size != null) {
                    length += size.value();
                }
            }
        }
        return length;
    }
}
