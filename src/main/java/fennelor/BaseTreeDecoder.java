package fennelor;

import java.io.IOException;

import org.jflac.frame.Header;
import org.jflac.io.BitInputStream;

/**
 * Base of the partitioned residual readers: a table of per-partition parameters.
 */
public abstract class BaseTreeDecoder {

    protected final Table table = new Table();

    abstract void decodeLengths(BitInputStream reader, int start, int end, Header context, int[] huffmanArray)
            throws IOException;

    /**
     * Per-partition selectors and explicit values, for 2^level partitions.
     */
    protected static class Table {
        int[] selectors = new int[0];
        int[] values = new int[0];

        void setLevel(int level) {
            if (selectors.length < (1 << level)) {
                selectors = new int[1 << level];
                values = new int[1 << level];
            }
        }
    }
}
