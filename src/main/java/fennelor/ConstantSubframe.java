package fennelor;

import java.io.IOException;

import org.jflac.frame.Header;
import org.jflac.io.BitInputStream;

public class ConstantSubframe extends SizedBlock {

    private int constantValue;

    public ConstantSubframe(BitInputStream inputStream, Header header, SampleBuffers buffers, int bitsPerSample, int wastedBits) throws IOException {
        super(header, wastedBits);

        // One bitsPerSample-bit sample is read and copied into every slot of the frame's left buffer.
        constantValue = inputStream.readRawInt(bitsPerSample);

        for (int idx = 0; idx < header.blockSize; idx++)
            buffers.getLeftSamples()[idx] = constantValue;
    }

    @Override
    public String toString() {
        return "ChannelConstant: Value=" + constantValue + " WastedBits=" + size;
    }
}
