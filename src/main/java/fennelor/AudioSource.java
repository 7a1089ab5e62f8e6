package fennelor;

import java.nio.ByteBuffer;

/**
 * Holds a 4-char id and three sections; parse fills only the id.
 */
public class AudioSource extends AbstractChunkHeader {
    
    @FieldIndex(value = 4)
    private final char[] id;
    
    
    /** Common chunk */
    private final CommChunk sectionOne;
    
    private final ChannelData sectionTwo;
    
    /**
     * Container for a property table chunk.
     */
    private final PropertyTable sectionThree;
    
    /**
     * The sections start empty and are never replaced, since the fields are final.
     */
    public AudioSource() {
        this.id = new char[4];
        this.sectionOne = new CommChunk();
        this.sectionTwo = new ChannelData();
        this.sectionThree = new PropertyTable();
    }

    public char[] getId() {
        return id;
    }

    public CommChunk getSectionOne() {
        return sectionOne;
    }

    public ChannelData getSectionTwo() {
        return sectionTwo;
    }

    public PropertyTable getSectionThree() {
        return sectionThree;
    }

    @Override
    public void parse(ByteBuffer reader) {
        // Read in the 4 char's from the id/type field.        
        for(int i = 0; i < 4; i++) {
            // This consumes exactly four bytes. A byte above 0x7F sign-extends to a char from
            // 0xFF80.
            id[i] = (char) reader.get();
        }
    }
}
