/*
 * Converts a stereo stream, read block by block, to a fixed output rate and tracks the largest
 * output magnitude. beforeWrite must run first: it reads the source rate and sets the ratio, the
 * two rate-family flags and the direction that nextBlock and getHeader rely on. Each nextBlock
 * call reads a block sized so the cross-family conversion ends on a whole number of samples. When
 * the families differ it runs computeFactor, then up to three doubling or halving stages chosen by
 * the leftover factor. runStage sends each filtered stage to one of six filter banks, while
 * decimate drops samples itself using a per-stage phase, and the large scratch arrays are reused
 * in turn between stages.
 */
package fennelor;

/**
 * Resamples stereo blocks in two steps: a conversion between rates that are whole multiples of
 * 11025 and rates that are not, then up to three halving or doubling stages for the remaining
 * power-of-two factor.
 */
public class Resampler2 extends AbstractPacket {
    private double inputRate;
    private final double outputRate;
    private final int[] counts = new int[10];
    /**
     * Decimation phase per stage number passed to decimate. It persists between blocks, so kept
     * samples stay evenly spaced across block boundaries.
     */
    private final int[] phases = new int[10];
    private final int blockSize = 1024;
    private int inputFractional;
    private int outputFractional;
    private int count;
    private double peak;
    /**
     * outputRate / inputRate, set only by updateState, so it stays 0.0 until beforeWrite has run.
     */
    private double ratio;
    /**
     * 0 when both rates share a family, 1 when crossing families upward, -1 when crossing
     * downward.
     */
    private int direction = 0;
    private double[] inputFirst = new double[blockSize];
    private double[] inputSecond = new double[blockSize];
    /**
     * 204800 samples each; the largest intermediate, 1280 × 147 = 188160 in the downward path from
     * the non-11025 family, fits.
     */
    private final double[] stage1First = new double[blockSize * 200];
    private final double[] stage1Second = new double[blockSize * 200];
    private final double[] stage2First = new double[blockSize * 200];
    private final double[] stage2Second = new double[blockSize * 200];
    private final double[] outputFirst = new double[blockSize * 200];
    private final double[] outputSecond = new double[blockSize * 200];
    AudioInfo audioInfo;
    /**
     * Banks 0–2 serve the 11025-multiple family (factors 2, 4, 5) and banks 3–5 the other family
     * (2, 3, 7); each bank handles both up and down steps.
     */
    private final PolyphaseFilterBank bank0 = new PolyphaseFilterBank(0);
    private final PolyphaseFilterBank bank1 = new PolyphaseFilterBank(1);
    private final PolyphaseFilterBank bank2 = new PolyphaseFilterBank(2);
    private final PolyphaseFilterBank bank3 = new PolyphaseFilterBank(3);
    private final PolyphaseFilterBank bank4 = new PolyphaseFilterBank(4);
    private final PolyphaseFilterBank bank5 = new PolyphaseFilterBank(5);

    public Resampler2(double outputRate) {
        this.outputRate = outputRate;
    }

    /**
     * Gain that would bring the peak so far back to 1.0, e.g. peak 1.25 gives 0.8; at or below 1.0
     * no scaling is asked for.
     */
    public double getScale() {
        double scale;
        if (peak > 1.0) {
            scale = 1.0 / peak;
        } else {
            scale = 1.0;
        }
        return scale;
    }

    private void updateState() {
        audioInfo = getAudioInfo();
        inputRate = audioInfo.getSampleRate();
        // Family flag is 0 when the rate is a whole multiple of 11025, the 44.1 kHz family (22050
        // gives 2.0), and 1 otherwise (48000 gives 4.353...).
        if (inputRate / 11025.0 % 1.0 == 0.0) {
            inputFractional = 0;
        } else {
            inputFractional = 1;
        }
        if (outputRate / 11025.0 % 1.0 == 0.0) {
            outputFractional = 0;
        } else {
            outputFractional = 1;
        }
        ratio = outputRate / inputRate;
        if (inputFractional == outputFractional) {
            direction = 0;
        } else if (outputRate > inputRate) {
            direction = 1;
        } else {
            direction = -1;
        }

    }


    /**
     * Factors above 1 go to the bank's analyze call and factors below 1 to analyzeStreaming with
     * an integer divisor. The bank is picked by inFrac and the factor; a value outside the listed
     * ones matches no branch, so nothing is written to the output arrays.
     */
    public void runStage(int stage, int inFrac, double factor, int count, double[] inLeft, double[] inRight, double[] outLeft, double[] outRight) {
        int coefficientsCount = 0;
        int coefficientsFinalCount = 0;
        int coefficientsMidCount = 0;

        if (factor > 1.0) {


            if (inFrac == 0) {
                if (factor == 2.0) {
                    bank0.analyze(stage, count, inLeft, inRight, outLeft, outRight);
                }
                if (factor == 4.0) {
                    bank1.analyze(stage, count, inLeft, inRight, outLeft, outRight);
                }
                if (factor == 5.0) {
                    bank2.analyze(stage, count, inLeft, inRight, outLeft, outRight);
                }
            } else {
                if (factor == 2.0) {
                    bank3.analyze(stage, count, inLeft, inRight, outLeft, outRight);
                }
                if (factor == 3.0) {
                    bank4.analyze(stage, count, inLeft, inRight, outLeft, outRight);
                }
                if (factor == 7.0) {
                    bank5.analyze(stage, count, inLeft, inRight, outLeft, outRight);
                }
            }

        } else {
            // The cast truncates, so 0.5 gives 2. A factor of exactly 1.0 lands here with divisor
            // 1, which selects no bank.
            int ratio = (int) (1.0 / factor);
            if (inFrac == 0) {
                if (ratio == 2) {
                    bank0.analyzeStreaming(stage, ratio, count, inLeft, inRight, outLeft, outRight);
                }
                if (ratio == 4) {
                    bank1.analyzeStreaming(stage, ratio, count, inLeft, inRight, outLeft, outRight);
                }
                if (ratio == 5) {
                    bank2.analyzeStreaming(stage, ratio, count, inLeft, inRight, outLeft, outRight);
                }
            } else {
                if (ratio == 2) {
                    bank3.analyzeStreaming(stage, ratio, count, inLeft, inRight, outLeft, outRight);
                }
                if (ratio == 3) {
                    bank4.analyzeStreaming(stage, ratio, count, inLeft, inRight, outLeft, outRight);
                }

                if (ratio == 7) {
                    bank5.analyzeStreaming(stage, ratio, count, inLeft, inRight, outLeft, outRight);
                }
            }
        }
    }


    /**
     * Keeps every ratio-th sample with no filtering. The number written is not returned; callers
     * use count / ratio, which matches it when count is a multiple of ratio and the phase starts
     * at 0.
     */
    private void decimate(int stage, int ratio, int count,  double[] inLeft, double[] inRight, double[] outLeft, double[] outRight) {

        int p = 0;

        for (int i = 0; i < count; i++) {
            if (phases[stage] == 0) {
                outLeft[p] = inLeft[i];
                outRight[p] = inRight[i];

        /* Advance to the next output slot */
                p += 1;
            }


            phases[stage] = phases[stage] + 1;
            if (phases[stage] == ratio) {
                phases[stage] = 0;
            }

        }
    }

    // Converts between the 44.1 kHz and 48 kHz rate families; returns the remaining rate factor
    private double computeFactor(int count, double[] inLeft, double[] inRight) {

        int p = 0;
        double factor = 0.0;

        if (ratio > 1.0) {
            if (inputFractional == 0) {
                runStage(0, inputFractional, 2.0, count, inLeft, inRight, stage1First, stage1Second);
                p = count * 2;
                runStage(1, inputFractional, 4.0, p, stage1First, stage1Second, stage2First, stage2Second);
                p = p * 4;
                runStage(2, inputFractional, 4.0, p, stage2First, stage2Second, stage1First, stage1Second);
                p = p * 4;
                runStage(3, inputFractional, 5.0, p, stage1First, stage1Second, stage2First, stage2Second);
                p = p * 5;
                // 147 × 160 = 23520 samples; keeping one in 147 leaves 160, an overall change of
                // 160/147.
                decimate(0, 147, p, stage2First, stage2Second, outputFirst, outputSecond);
                p = p / 147;
                // The part of ratio that the 160/147 step did not cover, e.g. 44100 to 96000: 147
                // × 2.1769 / 160 ≈ 2.0.
                factor = 147.0 * ratio / 160.0;
                this.count = p;
            } else {
                // 3 × 7 × 7 = 147, so 160 samples grow to 23520, and keeping one in 80 leaves 294.
                runStage(0, inputFractional, 3.0, count, inLeft, inRight, stage1First, stage1Second);
                p = count * 3;
                runStage(1, inputFractional, 7.0, p, stage1First, stage1Second, stage2First, stage2Second);
                p = p * 7;
                runStage(2, inputFractional, 7.0, p, stage2First, stage2Second, stage1First, stage1Second);
                p = p * 7;
                decimate(0, 80, p, stage1First, stage1Second, outputFirst, outputSecond);
                p = p / 80;
                // E.g. 48000 to 176400: 80 × 3.675 / 147 = 2.0.
                factor = 80.0 * ratio / 147.0;
                this.count = p;
            }
        } else {
            if (inputFractional == 0) {
                // Up by 2 × 2 × 4 × 5 = 80, then down by 7, 7 and 3 (147 in all): 147 samples
                // become 11760, 1680, 240 and finally 80.
                runStage(0, inputFractional, 2.0, count, inLeft, inRight, stage1First, stage1Second);
                p = count * 2;
                runStage(1, inputFractional, 2.0, p, stage1First, stage1Second, stage2First, stage2Second);
                p = p * 2;
                runStage(2, inputFractional, 4.0, p, stage2First, stage2Second, stage1First, stage1Second);
                p = p * 4;
                runStage(3, inputFractional, 5.0, p, stage1First, stage1Second, stage2First, stage2Second);
                p = p * 5;
                decimate(4, 7, p, stage2First, stage2Second, stage1First, stage1Second);
                p = p / 7;
                decimate(5, 7, p, stage1First, stage1Second, stage2First, stage2Second);
                p = p / 7;
                // The last division goes through the output family's bank, so it is filtered,
                // unlike the plain decimations before it.
                runStage(6, outputFractional, 1.0 / 3.0, p, stage2First, stage2Second, outputFirst, outputSecond);
                p = p / 3;
                // E.g. 176400 to 48000: 147 × 0.27211 / 80 ≈ 0.5.
                factor = 147.0 * ratio / 80.0;
                this.count = p;
            } else {
                // 1280 × 147 = 188160, then ÷5, ÷4, ÷4 and a filtered ÷2 give 37632, 9408, 2352
                // and 1176, a change of 147/160.
                runStage(0, inputFractional, 3.0, count, inLeft, inRight, stage1First, stage1Second);
                p = count * 3;
                runStage(1, inputFractional, 7.0, p, stage1First, stage1Second, stage2First, stage2Second);
                p = p * 7;
                runStage(2, inputFractional, 7.0, p, stage2First, stage2Second, stage1First, stage1Second);
                p = p * 7;
                decimate(3, 5, p, stage1First, stage1Second, stage2First, stage2Second);
                p = p / 5;
                decimate(4, 4, p, stage2First, stage2Second, stage1First, stage1Second);
                p = p / 4;
                decimate(5, 4, p, stage1First, stage1Second, stage2First, stage2Second);
                p = p / 4;
                runStage(6, outputFractional, 1.0 / 2.0, p, stage2First, stage2Second, outputFirst, outputSecond);
                p = p / 2;
                // E.g. 96000 to 44100: 160 × 0.459375 / 147 = 0.5.
                factor = 160.0 * ratio / 147.0;
                this.count = p;
            }
        }
        // Rounding to three decimals lets nextBlock compare exactly against values such as 2.0 or
        // 0.125 despite floating-point error in the division.
        return (double) Math.round(factor * 1000) / 1000;
    }


    @Override
    public DoublePair nextBlock() {
        // Used as it stands only when both rates share a family, e.g. 44100 to 11025 gives 0.25.
        double factor = (double) Math.round(ratio * 1000) / 1000;
        int p = blockSize;


        // Block sizes make the conversion chain end on whole numbers: 147 to 160, 160 to 294, 147
        // to 80 and 1280 to 1176.
        if (direction == 1) {
            if (inputFractional == 0) {
                p = 147;
            }
            if (inputFractional == 1) {
                p = 160;
            }
        } else if (direction == -1) {
            if (inputFractional == 0) {
                p = 147;
            }
            if (inputFractional == 1) {
                p = 1280;
            }
        } else {
            p = blockSize;
        }

        DoublePair audioBuffer = readBlock(p);
        // The end-of-input marker is passed straight back without processing.
        if (audioBuffer instanceof EmptyAudioBuffer) {
            return audioBuffer;
        } else {

            inputFirst=audioBuffer.getFirst();
            inputSecond=audioBuffer.getSecond();

            // The length actually returned, not the requested p, drives the stages; computeFactor
            // later replaces count with the converted length.
            p = audioBuffer.length();
            count = p;

            if (direction != 0) {
                factor = computeFactor(count, inputFirst, inputSecond);
                // Moves the converted samples out of outputFirst, because the final stages write
                // into outputFirst and need a separate input array.
                for (int i = 0; i < count; i++) {
                    stage1First[i] = outputFirst[i];
                    stage1Second[i] = outputSecond[i];
                }

            } else {
                for (int i = 0; i < count; i++) {
                    stage1First[i] = outputFirst[i] = inputFirst[i];
                    stage1Second[i] = outputSecond[i] = inputSecond[i];
                }
            }

            // Stage indices 7–9 keep their state apart from the conversion stages 0–6. A factor of
            // 1.0 runs none of these stages and returns the block as it is in outputFirst.
            if (factor == 2.0) {
                // Each doubling stage takes twice the previous length: count, count × 2, count ×
                // 4.
                runStage(7, outputFractional, 2.0, count, stage1First, stage1Second, outputFirst, outputSecond);
            } else if (factor == 4.0) {
                runStage(7, outputFractional, 2.0, count, stage1First, stage1Second, stage2First, stage2Second);
                runStage(8, outputFractional, 2.0, count * 2, stage2First, stage2Second, outputFirst, outputSecond);
            } else if (factor == 8.0) {
                runStage(7, outputFractional, 2.0, count, stage1First, stage1Second, stage2First, stage2Second);
                runStage(8, outputFractional, 2.0, count * 2, stage2First, stage2Second, stage1First, stage1Second);
                runStage(9, outputFractional, 2.0, count * 4, stage1First, stage1Second, outputFirst, outputSecond);
            }
            if (factor == 0.5) {
                // Halving mirrors doubling, with lengths count, count / 2, count / 4.
                runStage(7, outputFractional, 0.5, count, stage1First, stage1Second, outputFirst, outputSecond);
            } else if (factor == 0.25) {
                runStage(7, outputFractional, 0.5, count, stage1First, stage1Second, stage2First, stage2Second);
                runStage(8, outputFractional, 0.5, count / 2, stage2First, stage2Second, outputFirst, outputSecond);
            } else if (factor == 0.125) {
                runStage(7, outputFractional, 0.5, count, stage1First, stage1Second, stage2First, stage2Second);
                runStage(8, outputFractional, 0.5, count / 2, stage2First, stage2Second, stage1First, stage1Second);
                runStage(9, outputFractional, 0.5, count / 4, stage1First, stage1Second, outputFirst, outputSecond);
            }

            // Output length is factor*count, truncated, e.g. 0.25*1176 = 294. peak is the largest
            // sample magnitude over every block so far and is never reset.
            for (int i = 0; i < (int) (factor * count); i++) {
                double leftInput = Math.abs(outputFirst[i]);
                double rightInput = Math.abs(outputSecond[i]);
                if (peak < leftInput) {
                    peak = leftInput;
                }
                if (peak < rightInput) {
                    peak = rightInput;
                }

            }
            return new DoublePair(outputSecond, outputFirst, (int) (factor * count));

        }
    }

    @Override
    public void beforeWrite() {
        // Must run before nextBlock and getHeader, since it sets ratio, direction and both family
        // flags.
        updateState();
    }

    @Override
    public AudioInfo getHeader() {
        AudioInfo audioInfo = getAudioInfo();
        Frame2 outputFrame = new Frame2<>(audioInfo);
        // Scales each header field by ratio with truncation, so the sample rate comes out at
        // outputRate up to rounding; before beforeWrite has run, ratio is 0.0 and all three fields
        // become 0.
        outputFrame.setSampleRate((int) (audioInfo.getSampleRate() * ratio));
        outputFrame.setByteRate((int) (audioInfo.getByteRate() * ratio));
        outputFrame.setTotalBytes((int) (audioInfo.getTotalBytes() * ratio));
        return outputFrame;
    }
}
