/*
 * Recognises DSF input through one shared DsfParser. canRead loads the file into that parser and
 * reports whether parsing completed. getAudioFormat and openReader repeat that check before using
 * the parser. Since the parser is shared, each call reloads it, and the parser that openReader
 * returns holds the last file loaded.
 */
package fennelor;

import java.io.File;
import java.io.IOException;

public class DsdDecoderProvider implements DecoderProvider {
    private final DsfParser parser;

    public DsdDecoderProvider() {
        parser = new DsfParser();
    }

    @Override
    public ChunkLoader<?, ?> openReader(File input) {
        if(canRead(input)) return parser;
        return null;
    }

    @Override
    public boolean canRead(File path) {
        try {
            parser.load(path);
        } catch (IOException | ChunkLoadException e) {
            return false;
        }
        return parser.isComplete();
    }

    @Override
    public AudioInfo getAudioFormat(File file) {
        if (canRead(file)) {
            MemoryAudioTrack track = new MemoryAudioTrack();
            WaveFormatChunk format = parser.findChunkOfType(WaveFormatChunk.class);
            track.setChannels(format.getChannelCount());
            track.setSampleRate(format.getSampleRate());

            SizedBox sizedBox = parser.findChunkOfType(SizedBox.class);
            track.setDataOffset(sizedBox.getTotalBytes());
            track.setTotalBytes(sizedBox.getSize() - 12);

            Id3v2Tag id3Tag = parser.findChunkOfType(Id3v2Tag.class);
            // The ID3 tag is optional, so the buffer is set only when one was parsed.
            if(id3Tag != null) track.setBuffer(id3Tag.getBuffer());
            track.setCodec(AudioCodec.DSF);
            track.setEmphasis(EmphasisType.NONE);
            track.setSampleFormat(BitDepth.BIT_1);
            // One bit per sample per channel; for example, 2822400 * 2 / 8 = 705600 bytes.
            track.setBlockBytes(format.getSampleRate() * format.getChannelCount()/8);

            return track;
        }
        return null;
    }
}
