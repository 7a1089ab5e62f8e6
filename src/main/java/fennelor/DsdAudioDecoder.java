/*
 * Opens DSD files by trying each registered DecoderProvider in turn and wrapping the first one
 * that accepts the file in a new decoder backed by a DsdStreamDecoder. An instance built with only
 * a buffer size acts as a factory: its decoder and format stay null until open returns a
 * file-bound instance. Reads go straight to the stream decoder. getOutputFormat describes the
 * 24-bit integer output that the stream decoder was configured for.
 */
package fennelor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

@FormatTag({"dff", "dsf"})
public class DsdAudioDecoder implements AudioSource3 {
    // Set only by the file constructor, so on a factory instance this and format are null.
    private DsdStreamDecoder decoder;
    private AudioInfo format;
    private File inputFile;
    private int bufferSize;
    private final ArrayList<DecoderProvider> providers;

    public DsdAudioDecoder(int bufferSize) {
        this.bufferSize = bufferSize;
        // Order matters because open returns on the first provider that accepts the file, so
        // DffProvider is tried before DsdDecoderProvider.
        providers = new ArrayList<>(0);
        providers.add(new DffProvider());
        providers.add(new DsdDecoderProvider());
        inputFile = null;
    }

    // The provider is asked for the format first, because its sample rate decides what size the
    // stream decoder is built with.
    public DsdAudioDecoder(String input, int buffer, DecoderProvider provider) throws FileNotFoundException {
        this(buffer);
        inputFile = new File(input);
        bufferSize = buffer;

        // When getSampleRate reports 2822400, the stream decoder gets 352800 instead of the
        // caller's buffer size.
        if(provider.getAudioFormat(inputFile).getSampleRate() == 2822400) {
            this.decoder = new DsdStreamDecoder(inputFile, 352800, provider);
        } else this.decoder = new DsdStreamDecoder(inputFile, buffer, provider);
        format = this.decoder.getFormat();

    }

    @Override
    public AudioSource3 open(String input) throws Exception {
        File file = new File(input);

        for (DecoderProvider decoderProvider : providers) {
            if (decoderProvider.canRead(file))
                return new DsdAudioDecoder(input, bufferSize, decoderProvider);
        }
        // Null means no registered provider accepted the file.
        return null;
    }

    @Override
    public int read(byte[] buffer, int position, int length) {
        // A factory instance has no decoder and reports end of stream at once.
        if(decoder != null)return decoder.read(buffer, position, length);
        return -1;
    }

    @Override
    public AudioInfo getFormat() {
        return format;
    }

    @Override
    public AudioInfo getOutputFormat() {
        Frame2 outputInfo = new Frame2<>(format);
        // This repeats the constructor's 2822400 rule so the output sample rate matches what the stream
        // decoder was built with.
        if(format.getSampleRate() == 2822400) outputInfo.setSampleRate(352800);
        else outputInfo.setSampleRate(bufferSize);
        outputInfo.setBitDepth(BitDepth.BIT_24);
        outputInfo.setSampleType(EmphasisType.INT);
        // Three bytes per sample times the sample rate, doubled; for example, 352800 gives 3 *
        // 352800 * 2 = 2116800.
        outputInfo.setByteRate((BitDepth.BIT_24.getBytes() * outputInfo.getSampleRate()) * 2);
        // Scales the input duration to output bytes; for example, 10000000 input bytes at 705600
        // per second is about 14.17 s, which at 2116800 per second gives 30000000 bytes.
        outputInfo.setTotalBytes((long) (outputInfo.getByteRate() * ((double) format.getTotalBytes() / format.getByteRate())));

        return outputInfo;
    }

    @Override
    public void close() {
        decoder.close();
    }
}
