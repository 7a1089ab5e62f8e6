/*
 * Scales each stereo block by a fixed gain, pulling up to 1024 frames per call from the upstream
 * packet and writing the scaled samples back into the arrays it was given.
 */
package fennelor;

public class GainEffect
extends AbstractPacket {
    private final double gain;
    private final int bufferSize = 1024;

    public GainEffect(double gain) {
        this.gain = gain;
    }

    @Override
    public DoublePair nextBlock() {
        DoublePair input = this.readBlock(bufferSize);
        // Empty buffers skip scaling and are returned as the same object.
        if (input instanceof EmptyAudioBuffer) {
            return input;
        }
        int count = input.length();
        double[] l = input.getSecond();
        double[] r = input.getFirst();
        int x = 0;
        // Each sample is multiplied in place; gain 0.5 turns 0.8 into 0.4.
        while (x < count) {
            l[x] = this.gain * l[x];
            r[x] = this.gain * r[x];
            ++x;
        }
        return new DoublePair(l, r);
    }
}
