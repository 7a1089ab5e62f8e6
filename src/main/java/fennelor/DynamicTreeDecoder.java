package fennelor;

import java.io.IOException;

import org.jflac.frame.Header;
import org.jflac.io.BitInputStream;

/**
 * A decoder for the dynamic tree.
 */
public class DynamicTreeDecoder extends BaseTreeDecoder {

    @Override
    /**
     * Decode the length dictionary.
     *
     * @param reader the bitstream from where the dictionary will be read.
     * @param start the number of entries reserved at the beginning of the dictionary.
     * @param end the base-2 logarithm of the number of groups to read.
     * @param context a context to store stream properties.
     * @param huffmanArray the array that will contain the result (does not need
     * to be zeroed).
     * @throws IOException if the underlying stream has an error.
     */
    void decodeLengths(BitInputStream reader,
                       int start, int end,
                       Header context, final int[] huffmanArray)
            throws IOException {

        int maxCodes = context.blockSize;
        int dictIndex = 0;
        int nBits;
        // The dictionary is read as 2^end groups, for example 4 groups when end is 2.
        int iLimit = 1 << end;

        // Entries per group. For example, maxBits 64 with end 2 gives 16 per group. With end 0
        // there is one group of maxBits minus start.
        int targetL = (end > 0) ? maxCodes >> end : maxCodes - start;
        if ((start == 0 && maxCodes < start)
                || (start != 0 && targetL < start)) {
            return; // sanity check: there must be room for at least start entries
        }

        // the 5-bit selectors determine how to encode the dictionary.
        table.setLevel(Math.max(6, end));

        for (int i = 0; i < iLimit; ++i) { // for each group read a 5-bit selector
            int token = (table.selectors[i] = reader.readRawUInt(5));

            if (token < 31) { // straight-forward encoding w/ a common level
                // When there are several groups, the first one is shortened by start entries.
                int count = (end != 0) ? ((i <= 0) ? targetL - start : targetL) : targetL;
                reader.readRiceSignedBlock(huffmanArray, dictIndex, count, token);
                dictIndex += count;
            } else { // token is 31: the following 5 bits specify which level to use
                token = (table.values[i] = reader.readRawUInt(5));
                // An explicit level reads each value individually up to targetL, and the first
                // group begins at start.
                int count = (end != 0) ? ((i <= 0) ? start : 0) : 0;
                for (int n = count; n < targetL; ++n, ++dictIndex) {
                    huffmanArray[dictIndex] = reader.readRawInt(token);
                }
            }
        }
    }
}
