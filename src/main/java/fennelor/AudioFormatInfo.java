/*
 * Wraps an AudioSource and answers AudioInfo queries from its common chunk, sound data chunk and
 * ID3 chunk. The sample type is fixed once in the constructor from the source id, and every other
 * value is read from the source when it is asked for. Byte rate, total bytes and duration are
 * built from the channel count, bit depth and sample rate getters. When the source is null,
 * getters return -1, UNKNOWN or NONE instead of reading chunks. toByteBuffer re-encodes only the
 * ID3 chunk.
 */
package fennelor;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioFormatInfo implements AudioInfo{
    private final AudioSource source;
    private final EmphasisType sampleType;
    
    
    public AudioFormatInfo(AudioSource sections){
        this.source = sections;
        
        if(sections != null){
            // The fourth character of the source id picks the sample type: 'C' gives FLOAT, 'F'
            // gives INT and anything else gives NONE.
            switch(sections.getId()[3]){
                case 'C':
                    sampleType = EmphasisType.FLOAT;
                    break;
                case 'F':
                    sampleType = EmphasisType.INT;
                    break;
                default:
                    sampleType = EmphasisType.NONE;
            }
        } else{
            sampleType = EmphasisType.NONE;
        }
    }

    
    @Override
    public int getSampleRate() {
        if(source == null) return -1;
        
        // The extended sample rate is cast to int, so any fractional part is dropped.
        return (int) source.getCommonChunk().getExtendedSampleRate();
    }

    @Override
    public BitDepth getBitDepth() {
        if(source == null) return BitDepth.UNKNOWN;
        
        return BitDepth.of(source.getCommonChunk().getBitsPerSample());
    }

    @Override
    public int getByteRate() {
        // For example, 2 channels at 2 bytes per sample and 44100 Hz give 2 * 2 * 44100 = 176400
        // bytes per second.
        return getChannelCount() * getBitDepth().getBytes() * getSampleRate();
    }

    /**
     * Integer division, so a trailing partial second is dropped; a byte rate of 0 throws
     * ArithmeticException.
     */
    @Override
    public int getDuration() {
        return (int)(getTotalBytes() / getByteRate());
    }
    
    @Override
    public long getTotalBytes() {
        if(source == null) return -1;
        
        // The frame count is cast to long before multiplying, so the product is computed in long
        // and large files don't overflow int; 1,000,000 frames at 2 bytes and 2 channels give
        // 4,000,000 bytes.
        return (long) source.getCommonChunk().getSampleFrameCount() * getBitDepth().getBytes() * getChannelCount();
    }

    @Override
    public String getTrackName() {
        return "No Name";
    }

    @Override
    public int getTrackIndex() {
        if(source == null) return -1;
        
        return source.getSoundDataChunk().getSampleOffset();
    }

    @Override
    public AudioCodec getCodecType() {
        return AudioCodec.AIFF;
    }
    
    
    /*
     * the 'sowt' compression type,
     * used for little endian pcm
     */
    private static final char[] sowtTag = new char[]{'s', 'o', 'w', 't'};
    public boolean isLittleEndianPcm(){
        if(source == null) return false;
        
        // Comparing the Arrays.toString forms matches the arrays element by element, and a null
        // compression type becomes "null" and so gives false.
        return Arrays.toString(source.getCommonChunk().getCompressionType()).equals(Arrays.toString(sowtTag));
    }
    
    
    
    
    public ByteBuffer toByteBuffer(){
        ByteBuffer temp = null;
        int size = 0;
        
        // The chunk data is duplicated so the encoder gets its own position and limit and the
        // chunk's buffer position is left untouched.
        if(source != null && source.getId3Chunk() != null && source.getId3Chunk().getLength() > 0){
            temp = AiffEncoder.encode(source.getId3Chunk(), source.getId3Chunk().getData().duplicate());
            size += temp.capacity();
        }
        
        
        // The result is sized exactly to the encoded ID3 chunk, so without one it has capacity 0.
        ByteBuffer out = ByteBuffer.allocate(size);
        
        if(temp != null) out.put(temp.array());
        
        return out;
    }
    
    @Override
    public Object getRawData() {
        return toByteBuffer();
    }

    
    @Override
    public EmphasisType getSampleType() {
        if(source == null) return EmphasisType.NONE;
        
        return sampleType;
    }

    @Override
    public int getChannelCount() {
        if(source == null) return -1;
        
        return source.getCommonChunk().getChannelCount();
    }
    
    
}
