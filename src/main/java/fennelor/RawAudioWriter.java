/*
 * Records decoded audio to a temporary file that the current job creates when the writer is built.
 * Each nextBlock call reads up to 1024 frames from the superclass and writes each frame as two
 * doubles in ByteBuffer's default big-endian order. An EmptyAudioBuffer marks the end of the
 * stream and closes the file. deleteFile closes the stream and then hands the file to the job's
 * track method.
 */
package fennelor;

import com.ixtavik.src.SampleRateConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

public class RawAudioWriter extends AbstractSampleBox{
    private final File file;
    private final FileOutputStream stream;
    
    private ByteBuffer buffer;
    
    public RawAudioWriter() throws IOException{
        super();
        file = SampleRateConverter.getCurrentJob().createTempFile();
        stream = new FileOutputStream(file);
    }
    
    @Override
    public DoublePair nextBlock() {
        DoublePair temp = readBlock(1024);
        if(temp instanceof EmptyAudioBuffer){
            //reached end of audio stream
            close();
            return temp;
        }
        // Each frame needs 16 bytes for two 8-byte doubles, so 1024 frames take 16384 bytes.
        buffer = ByteBuffer.allocate(temp.length() * 16);
        for(int i=0; i<temp.length(); i++){
            // The second value is written before the first, and anything reading the file has to
            // expect that order.
            buffer.putDouble(temp.getSecondAt(i)).putDouble(temp.getFirstAt(i));
        }
        
        try {
            stream.write(buffer.array());
        } catch (IOException ex) {
            // A failed write is passed on, so the decoding fails instead of losing the block.
            throw new UncheckedIOException(ex);
        }
        
        return temp;
    }

    
    
    public File getFile(){
        return file;
    }
    
    @Override
    public void close(){
        // An IOException from flush or close is dropped, so close never throws.
        try {
            stream.flush();
            stream.close();
        } catch (IOException ex) {
            
        } 
    }
    
    public void deleteFile(){
        if(file.exists()){
            // The stream is closed before the file is handed to the job.
            close();
            SampleRateConverter.getCurrentJob().track(file);
        }
        
    }
    
}
