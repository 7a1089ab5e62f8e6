/*
 * Stereo pair with both channels null, returned when a source has no more samples.
 */
package fennelor;

public class EmptyAudioBuffer extends DoublePair {

    public EmptyAudioBuffer() {
        super(null, null);
    }
}
