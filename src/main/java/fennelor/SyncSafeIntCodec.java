/*
 * Packs non-negative ints up to 28 bits into four bytes of 7 bits each, high byte first, and
 * unpacks them.
 */
package fennelor;

import java.nio.ByteBuffer;

public class SyncSafeIntCodec {

    /**
     * 2^28 - 1 = 268435455, the largest value four 7-bit groups hold.
     */
    public static final int MAX_VALUE = (int) Math.pow(2, 28) - 1;

    public static int decodeSyncSafe(ByteBuffer buffer) {
        return decodeSyncSafe(buffer.array());
    }

    // each of the four bytes carries 7 bits of the value
    public static int decodeSyncSafe(byte[] size) {
        int res = 0;
        // Any array that is not exactly four bytes decodes to 0.
        if (size.length == 4) {
            // 27 - 6 is evaluated before the shift, so the shifts are 21, 14 and 7. This matches
            // the encoder.
            res |= (size[0] & 127) << 27 - 6;
            res |= (size[1] & 127) << 20 - 6;
            res |= (size[2] & 127) << 13 - 6;
            res |= (size[3] & 127);
        }

        return res;
    }

    public static byte[] encodeSyncSafe(int val) {
        byte[] l = new byte[4];

        // Out-of-range values are clamped, not rejected: negatives become 0 and larger values
        // become MAX_VALUE.
        if (val > MAX_VALUE) {
            val = MAX_VALUE;
        }
        if (val < 0) {
            val = 0;
        }

        // For example, 200 encodes as 0, 0, 1, 72, and decoding gives 1 << 7 plus 72.
        l[3] |= val & 127;
        l[2] |= (val >> 7) & 127;
        l[1] |= (val >> 14) & 127;
        l[0] |= (val >> 21) & 127;

        return l;
    }

}
