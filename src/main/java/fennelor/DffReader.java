package fennelor;

import java.io.File;

/**
 * Opens .dff files through DffProvider; listed before DsdAudioDecoder.
 */
@FormatTag("dff")
public class DffReader implements AudioSource3 {

    @Override
    public AudioSource3 open(String path) throws Exception {
        DffProvider provider = new DffProvider();
        // Decoded to 352.8 kHz, as AudioLoadTask's DsdAudioDecoder.
        if (provider.canRead(new File(path))) return new DsdAudioDecoder(path, 352800, provider);
        return null;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        return -1;
    }

    @Override
    public AudioInfo getFormat() {
        return null;
    }

    @Override
    public void close() {
    }
}
