/*
 * Mutable holder for bitrate, channel count and sample rate; each setter stores its value
 * unchecked, and unset fields read as 0.
 */
package fennelor;

public class AudioParams {

    private int bitrate;
    private int channels;
    private int sampleRate;

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getChannels() {
        return channels;
    }
}
