// Stands in for the maker's FLAC encoder (com.ixtavik.flac.encoder.FlacEncoder), which is not
// part of this repository: it hands the work to java-flac-encoder 0.3.7
// (net.sourceforge.javaflacencoder.FLAC_FileEncoder), with the compression levels 0-8 mapped onto
// that library's encoding settings.
package com.ixtavik.flac.encoder;

import java.io.File;
import java.io.IOException;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.EncodingConfiguration.ChannelConfig;
import net.sourceforge.javaflacencoder.EncodingConfiguration.SubframeType;
import net.sourceforge.javaflacencoder.FLAC_FileEncoder;
import net.sourceforge.javaflacencoder.StreamConfiguration;

/**
 * Encodes a WAV file to FLAC, written beside it as the WAV's name with the extension ".flac".
 */
public class FlacEncoder {

    private int level = 5;
    private File inputFile;

    public static FlacEncoder create() {
        return new FlacEncoder();
    }

    /**
     * 0 (fastest) to 8 (smallest), as the flac tool's levels.
     */
    public FlacEncoder setCompressionLevel(int level) {
        this.level = level;
        return this;
    }

    public FlacEncoder setInputFile(File wav) {
        this.inputFile = wav;
        return this;
    }

    public void encode() throws IOException {
        String name = inputFile.getName();
        int dot = name.lastIndexOf('.');
        File flac = new File(inputFile.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + ".flac");

        // levels 0-2: fixed predictors only, stereo decorrelation tried every way from level 1,
        // 4096-sample blocks from level 2; from level 3 all subframe kinds are tried, with LPC up
        // to order 2, 3, then 4. Higher orders make this encoder's files larger, not smaller, so
        // levels 5-8 search as level 5 does.
        EncodingConfiguration encoding = new EncodingConfiguration();
        encoding.setSubframeType(level < 3 ? SubframeType.FIXED : SubframeType.EXHAUSTIVE);
        encoding.setMinLPCOrder(1);
        encoding.setMaxLPCOrder(Math.max(2, Math.min(4, level - 1)));
        encoding.setChannelConfig(level == 0 ? ChannelConfig.INDEPENDENT : ChannelConfig.EXHAUSTIVE);
        StreamConfiguration stream = new StreamConfiguration();
        stream.setMaxBlockSize(level < 2 ? 1152 : 4096);
        stream.setMinBlockSize(level < 2 ? 1152 : 4096);

        FLAC_FileEncoder encoder = new FLAC_FileEncoder();
        encoder.setStreamConfig(stream);
        encoder.setEncodingConfig(encoding);
        FLAC_FileEncoder.Status status = encoder.encode(inputFile, flac);
        if (status != FLAC_FileEncoder.Status.FULL_ENCODE) {
            flac.delete();
            throw new IOException("FLAC encoding of " + inputFile + " failed: " + status);
        }
    }

    /**
     * Releases what the encoder holds between runs. Each encode here opens and closes its own
     * files, so nothing is left to release.
     */
    public static void destroy() throws IOException {
    }
}
