package fennelor;

import java.nio.ByteBuffer;

/**
 * Holds a 4-char id and three sections; parse fills only the id.
 */
public class AudioSource extends AbstractChunkHeader {
    
    @FieldIndex(value = 4)
    private final char[] id;
    
    
    /** Common chunk */
    private final CommChunk commonChunk;
    
    private final ChannelData soundDataChunk;
    
    /**
     * Container for a property table chunk.
     */
    private final PropertyTable id3Chunk;
    
    /**
     * The sections start empty and are never replaced, since the fields are final.
     */
    public AudioSource() {
        this.id = new char[4];
        this.commonChunk = new CommChunk();
        this.soundDataChunk = new ChannelData();
        this.id3Chunk = new PropertyTable();
    }

    public char[] getId() {
        return id;
    }

    public CommChunk getCommonChunk() {
        return commonChunk;
    }

    public ChannelData getSoundDataChunk() {
        return soundDataChunk;
    }

    public PropertyTable getId3Chunk() {
        return id3Chunk;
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
