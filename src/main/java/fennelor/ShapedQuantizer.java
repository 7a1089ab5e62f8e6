package fennelor;

import java.util.Random;

/**
 * Turns 1024-frame blocks into signed integers at the target bit depth. It adds dither or error
 * feedback, rounds, and clamps.
 */
public class ShapedQuantizer extends AbstractPacket {

    private final int BLOCK_SIZE = 1024;

    private final double offset = 0.0;

    //Dither values
    private final double ditherLow = Math.pow(10, -7.3);

    private final double ditherMid = Math.pow(10, -4.85);

    /**
     * In SHAPED mode this is multiplied by scale, so its dither is in output units. The other
     * dither levels are added before scaling.
     */
    private final double shapeScale = Math.pow(10, -5);
    private final double shapeScaleHigh = Math.pow(10, -4.9);

    private double[] inputLeft = new double[BLOCK_SIZE];
    private double[] inputRight = new double[BLOCK_SIZE];

    /**
     * Allocated once and refilled on every nextBlock call.
     */
    private final double[] outputLeft = new double[BLOCK_SIZE];
    private final double[] outputRight = new double[BLOCK_SIZE];

    private final Random random = new Random();

    private final NoiseShapingMode mode;

    private BiquadCoefficients shaperState;

    private int bitDepth;
    private final int outputBits;

    //Accumulated quantisation error
    private double errorLeft;
    /**
     * Kept between calls, so SHAPED error feedback carries over from one block to the next.
     */
    private double errorRight;

    public ShapedQuantizer(NoiseShapingMode mode, int outputBits) {
        super();

        this.mode = mode;
        this.outputBits = outputBits;
    }

    @Override
    public DoublePair nextBlock() {
        // bitDepth is only set by beforeWrite, which must run first. For 16 bits, scale is 32768
        // and output is kept in -32768..32767.
        double scale = Math.pow(2, bitDepth - 1);

        DoublePair block = readBlock(BLOCK_SIZE);

        // An EmptyAudioBuffer is passed through unscaled.
        if (block instanceof EmptyAudioBuffer) 
            return block;

        inputLeft = block.getSecond();
        inputRight = block.getFirst();

        //Number of samples that we have loaded
        int length = block.length();

        //Scale each sample to the target bit depth, applying dither or error feedback depending on the mode
        for (int i = 0; i < length; i++) {

            //If INTERNAL and bitDepth == 32, bypass (n values need to stay the same as input value)
            if (mode == NoiseShapingMode.INTERNAL && bitDepth == 32) {
                //Do nothing except scale + offset
                double ditherL = (2 * random.nextDouble() - 1) * offset;
                // offset is 0.0, so this dither is always zero and samples are only scaled and
                // rounded.
                double ditherR = (2 * random.nextDouble() - 1) * offset;
                
                //Convert and round
                outputLeft[i] = Math.round((inputLeft[i] + ditherL) * scale);
                outputRight[i] = Math.round((inputRight[i] + ditherR) * scale);
            } //If INTERNAL & 24-bit, apply light dither
            else if (mode == NoiseShapingMode.INTERNAL && bitDepth == 24) {
                double ditherL = (2 * random.nextDouble() - 1) * ditherLow;
                double ditherR = (2 * random.nextDouble() - 1) * ditherLow;

                //Convert and round
                outputLeft[i] = Math.round((inputLeft[i] + ditherL) * scale);
                outputRight[i] = Math.round((inputRight[i] + ditherR) * scale);
            } //If INTERNAL & if 16, do soft dither
            else if (mode == NoiseShapingMode.INTERNAL && this.outputBits == 16 && bitDepth == 16) {

                double ditherL = (2 * random.nextDouble() - 1) * shapeScaleHigh;
                double ditherR = (2 * random.nextDouble() - 1) * shapeScaleHigh;

                //Convert and round
                outputLeft[i] = Math.round((inputLeft[i] + ditherL) * scale);
                outputRight[i] = Math.round((inputRight[i] + ditherR) * scale);
            } //If 16 in, convert / round only
            else if (mode == NoiseShapingMode.INTERNAL && this.outputBits != 16 && bitDepth == 16) {
                //No noise shaping, just a straight copy with accurate rounding

                //Convert and round
                outputLeft[i] = Math.round(inputLeft[i] * scale);
                outputRight[i] = Math.round(inputRight[i] * scale);

                //If SHAPED
            } else if (mode == NoiseShapingMode.SHAPED) {
                // Any mode other than INTERNAL or SHAPED, and INTERNAL at depths other than 32, 24
                // or 16, falls through to the medium-dither branch below.
                double ditherL = (2 * random.nextDouble() - 1) * shapeScale * scale;
                double ditherR = (2 * random.nextDouble() - 1) * shapeScale * scale;

                // The previous rounding error is subtracted first. Without dither: 10.3 rounds to
                // 10 with error -0.3, then 5.6 becomes 5.9 and rounds to 6 with error 0.1.
                double scaledLeft = inputLeft[i] * scale - errorLeft;
                double scaledRight = inputRight[i] * scale - errorRight;

                double quantisedLeft = Math.round(scaledLeft + ditherL);
                double quantisedRight = Math.round(scaledRight + ditherR);

                // The error is measured against the undithered value, so the dither itself is
                // never fed back.
                errorLeft = quantisedLeft - scaledLeft;
                errorRight = quantisedRight - scaledRight;

                outputLeft[i] = quantisedLeft;
                outputRight[i] = quantisedRight;
            } //Otherwise apply medium dither
            else {

                double ditherL = (2 * random.nextDouble() - 1) * ditherMid;
                double ditherR = (2 * random.nextDouble() - 1) * ditherMid;

                //Convert and round
                outputLeft[i] = Math.round((inputLeft[i] + ditherL) * scale);
                outputRight[i] = Math.round((inputRight[i] + ditherR) * scale);
            }

            //Clamp to the range of the target bit depth
            if (outputLeft[i] > scale - 1) {
                outputLeft[i] = scale - 1;
            }

            if (outputLeft[i] < -scale) {
                outputLeft[i] = -scale;
            }

            if (outputRight[i] > scale - 1) {
                outputRight[i] = scale - 1;
            }

            if (outputRight[i] < -scale) {
                outputRight[i] = -scale;
            }
        }

        return new DoublePair(outputLeft, outputRight, length);
    }

    @Override
    public void beforeWrite() {
        AudioInfo format = this.getAudioInfo();

        int sampleRate = format.getSampleRate();

        // The target depth comes from getBitDepth, while sampleRate is the source sample rate.
        bitDepth = format.getBitDepth().getBits();

        shaperState = new BiquadCoefficients(sampleRate);
    }
}
