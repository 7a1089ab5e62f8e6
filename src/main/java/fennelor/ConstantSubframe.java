package fennelor;

import java.io.IOException;

public class ConstantSubframe extends SizedBlock {

    private int constantValue;

    public ConstantSubframe(BinaryReader inputStream, FrameHeader header, SampleBuffers buffers, int ch, int wastedBits) throws IOException {
        super(header, wastedBits);

        // One sample is read for channel ch and copied into every slot of the frame's left buffer.
        constantValue = inputStream.readSample(ch);

        for (int idx = 0; idx < header.sampleCount; idx++)
            buffers.getLeftSamples()[idx] = constantValue;
    }

    @Override
    public String toString() {
        return "ChannelConstant: Value=" + constantValue + " WastedBits=" + size;
    }
}
