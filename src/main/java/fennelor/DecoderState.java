/*
 * Mutable decoder fields shared as plain public state. The sample-size table, the sixteen
 * time-to-sample tallies and the cookie are allocated up front, while the other arrays stay null
 * until assigned.
 */
package fennelor;

class DecoderState {


    public int headerBits;
    public int bitPosition;

    public int timeScale;

    public int channels;

    public int blockType;


    public int[] sampleSizes = new int[81920];

    public Tally[] timeToSample = new Tally[16];

    public int stride;


    public int[] scratch;
    public int cookieLength;


    public int[] magicCookie = new int[1024];

    public int[] previousWindow;


    public AudioParams[] sampleToChunk;

    public int outputRate;

    /**
     * File offset of each packet, and where the packet stream stands.
     */
    public long[] sampleOffsets;
    public long filePosition;


    public DecoderState() {


        // Fills every slot so that any timeToSample entry can be read without a null check.
        for (int i = 0; i < 16; i++) {
            timeToSample[i] = new Tally();
        }


    }


}
