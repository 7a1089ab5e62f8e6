package fennelor;

/**
 * The DSD decoder as the reader of .dff files, decoding to 352.8 kHz.
 */
@FormatTag("dff")
public class DffReader extends DsdAudioDecoder {

    public DffReader() {
        super(352800);
    }
}
