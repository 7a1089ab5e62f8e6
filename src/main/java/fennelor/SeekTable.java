/*
 * Parses a FLAC seek table metadata block of the given byte size into the whole seek points read
 * from the bit stream. Any trailing partial bytes are skipped, so the stream is left at the end of
 * the block. toString lists every point.
 */
package fennelor;

import java.io.IOException;

import org.jflac.io.BitInputStream;
import org.jflac.metadata.Metadata;
import org.jflac.metadata.SeekPoint;

public class SeekTable extends Metadata {
    protected SeekPoint[] points;

    public SeekTable(BitInputStream br, int size, boolean isLastBlock) throws IOException {
        super(isLastBlock);

        int lastBytes;
        // Each point takes 18 bytes; a size of 40 gives 2 points and 4 leftover bytes.
        int numberOfPoints = size / 18;
        points = new SeekPoint[numberOfPoints];

        for (int i = 0; i < points.length; i++) {
            points[i] = new SeekPoint(br);
        }

        // Skip bytes left over after the last whole 18-byte point
        lastBytes = size - (numberOfPoints * 18);
        if (lastBytes > 0) {
            br.readByteBlockAlignedNoCRC(null, lastBytes);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("SeekTable: points=" + points.length + "\n");
        for (int i = 0; i < points.length; i++) {
            sb.append("\tPoint " + points[i].toString() + "\n");
        }
        return sb.toString();
    }
}
