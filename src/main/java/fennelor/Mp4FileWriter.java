/*
 * Builds the list of entries a file writer lays out: a header, then the media boxes (property
 * chunk, version box, media data), then the metadata boxes (channel layout, sample rate, audio
 * type). The constructor registers them in that order through addEntry. writeBuffer sends audio
 * bytes to the media data entry.
 */
package fennelor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Mp4FileWriter extends ChunkFileWriter<Box2, DsdFormChunk> {

	// Instance fields -------------------------------------------------------
	private final ArrayList<BoxElement>
		boxes = new ArrayList<>(0),
		mediaBoxes = new ArrayList<>(0),
		metadataBoxes = new ArrayList<>(0);
	private final MediaDataBox mediaData;

	// Constructors ----------------------------------------------------------
	public Mp4FileWriter(File file, long mediaDataSize, int sampleRate, AudioType.TrackType trackType,
			ChannelLayout.Brand... brands) throws FileNotFoundException {
		super(DsdFormChunk.class, Box2.class, file);
		metadataBoxes.add(ChannelLayout.of(brands));
		metadataBoxes.add(SampleRateBlock.create(sampleRate));
		metadataBoxes.add(AudioType.of(trackType));
		long metadataSize = 0;
		// Each metadata size is padded to an even count, so a 13-byte box counts as 14.
		for (BoxElement box : metadataBoxes)
			metadataSize += box.getSize() + box.getSize() % 2;
		mediaBoxes.add(PropertyChunk.create(metadataSize));
		mediaBoxes.add(FileVersionBox.create(1, 5));
		mediaData = MediaDataBox.create(mediaDataSize);
		mediaBoxes.add(mediaData);
		long mediaBoxSize = 0;
		for (BoxElement box : mediaBoxes) {
			mediaBoxSize += box.getSize();
		}
		// The header size covers only the media boxes, not the header itself or the metadata.
		final DsdFormChunk header = DsdFormChunk.create(mediaBoxSize);
		boxes.add(header);
		boxes.addAll(mediaBoxes);
		boxes.addAll(metadataBoxes);
		for (BoxElement box : boxes)
			addEntry((Box2) box);
	}

	public boolean writeBuffer(ByteBuffer buffer) throws IOException {
		return writeChunk(mediaData, buffer);
	}
}
