package fennelor;

/**
 * The DSD decoder as the reader of .dsf files, decoding to 352.8 kHz.
 */
@FormatTag("dsf")
public class DsfReader extends DsdAudioDecoder {

    public DsfReader() {
        super(352800);
    }
}
