package fennelor;

class DecoderState {


    public int headerBits;
    public int bitPosition;

    public int granule;

    public int channels;

    public int blockType;


    public int[] samples = new int[81920];

    public Tally[] slots = new Tally[16];

    public int stride;


    /**
     * scratch and previousWindow start null, while the other arrays are preallocated.
     */
    public int[] scratch;
    public int offset;


    public int[] window = new int[1024];

    public int[] previousWindow;


    public AudioParams[] streams;

    public int outputRate;

    /**
     * File offset of each packet, and where the packet stream stands.
     */
    public long[] sampleOffsets;
    public long filePosition;


    /**
     * Fills all 16 slots, so no entry is null.
     */
    public DecoderState() {


        for (int i = 0; i < 16; i++) {
            slots[i] = new Tally();
        }


    }


}
