package fennelor;

import java.io.File;
import java.io.IOException;

/**
 * The DSDIFF twin of DsdDecoderProvider. One loader is shared, and each canRead call reloads it, so
 * openReader and getAudioFormat return state from the most recent check. DST-compressed files are
 * refused: nothing here decodes DST.
 */
public class DffProvider implements DecoderProvider {
    private final ChunkLoader<Box2, DsdFormChunk> parser;

    public DffProvider() {
        parser = new ChunkLoader<>(Box2.class, DsdFormChunk.class);
        parser.register(FileVersionBox.class);
        parser.register(PropertyChunk.class);
        parser.register(SampleRateBlock.class);
        parser.register(ChannelLayout.class);
        parser.register(AudioType.class);
        parser.register(MediaDataBox.class);
        parser.register(DstDecoder.class);
        parser.register(FrameRecord.class);
    }

    @Override
    public ChunkLoader<?, ?> openReader(File input) {
        if (canRead(input)) return parser;
        return null;
    }

    @Override
    public boolean canRead(File path) {
        try {
            parser.load(path);
        } catch (IOException | ChunkLoadException e) {
            return false;
        }
        AudioType compression = parser.findChunkOfType(AudioType.class);
        // Plain DSD needs its rate, channels and "DSD " sound data; DST files have a "DST " chunk.
        return parser.isComplete()
                && parser.findChunkOfType(SampleRateBlock.class) != null
                && parser.findChunkOfType(ChannelLayout.class) != null
                && parser.findChunkOfType(MediaDataBox.class) != null
                && parser.findChunkOfType(DstDecoder.class) == null
                && (compression == null || !"DST ".equals(compression.getCompressionType()));
    }

    @Override
    public AudioInfo getAudioFormat(File file) {
        if (canRead(file)) {
            MemoryAudioTrack track = new MemoryAudioTrack();
            int rate = parser.findChunkOfType(SampleRateBlock.class).getSampleRate();
            int channels = parser.findChunkOfType(ChannelLayout.class).getChannelCount();
            MediaDataBox data = parser.findChunkOfType(MediaDataBox.class);
            track.setChannels(channels);
            track.setSampleRate(rate);
            track.setDataOffset(data.getTotalBytes());
            track.setTotalBytes(data.getChunkSize());
            track.setCodec(AudioCodec.DFF);
            track.setEmphasis(EmphasisType.NONE);
            track.setSampleFormat(BitDepth.BIT_1);
            track.setBlockBytes(rate * channels / 8);
            return track;
        }
        return null;
    }
}
