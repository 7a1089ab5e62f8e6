/*
 * Demuxes and decodes the ALAC audio of an MP4 file through static methods, keeping all state in a
 * DecoderSettings. open must be called first: it loads the moov box into memory, locates the
 * track, builds the packet size, offset and timing tables, and opens a buffered stream at the
 * file's start. Each read call fetches packets in table order by skipping that stream forward,
 * runs the bit reader, Rice decoder and adaptive predictor into the ring buffers, and copies out
 * at most one chunk. close releases the stream.
 */
package fennelor;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the ALAC track of an MP4 (.m4a) file. open walks the boxes into DecoderState (the stts,
 * stsz and stsc tables, the magic cookie and the mdhd timescale) and the cookie into
 * DecimatorState; read decodes one packet at a time into ints as
 * AlacInputStream packs them: one per sample for 16 bit, one per little-endian byte for 24 bit.
 * A file without an ALAC track (AAC, say) fails to open.
 */
public class AlacFileReader {
	/** PcmChunk holds 65536 bytes. */
	private static final int MAX_CHUNK_BYTES = 65536;
	/**
	 * Three-bit element tags at the start of each element of a packet; ID_END finishes the packet.
	 */
	private static final int ID_SCE = 0, ID_CPE = 1, ID_LFE = 3, ID_DSE = 4, ID_FIL = 6, ID_END = 7;
	/** Rice coding: history scale, escape prefix length, history clamp. */
	private static final int QBSHIFT = 9, MAX_PREFIX = 9, MEAN_CLAMP = 0xffff;

	public static DecoderSettings open(String path) throws IOException {
		DecoderSettings settings = new DecoderSettings();
		DecoderState demux = settings.getOptions();
		DecimatorState frame = settings.getInfo();
		byte[] moov;
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			// Only the moov body stays in memory; every box offset below indexes into this array,
			// not into the file.
			moov = readMoov(file);
		}
		int stbl = -1, mdia = -1, entry = -1;
		// Stops at the first trak whose first sample description is "alac", leaving mdia and stbl
		// pointing into that track. Because findChild throws when a box is missing, a trak without
		// mdia, minf, stbl or stsd makes open fail instead of being skipped.
		for (int trak = findBox(moov, 0, moov.length, "trak"); trak >= 0 && entry < 0;
				trak = findBox(moov, endOf(moov, trak), moov.length, "trak")) {
			mdia = findChild(moov, trak, "mdia");
			stbl = findChild(moov, findChild(moov, mdia, "minf"), "stbl");
			int stsd = findChild(moov, stbl, "stsd");
			// The stsd body holds 4 bytes of version and flags, then the entry count at +4, and
			// then the first entry, whose type is at +12.
			if (stsd >= 0 && u32(moov, bodyOf(moov, stsd) + 4) > 0
					&& "alac".equals(fourcc(moov, bodyOf(moov, stsd) + 12))) {
				entry = bodyOf(moov, stsd) + 8;
			}
		}
		if (entry < 0) {
			throw new IOException("no ALAC track in " + path);
		}
		// Sound sample entry: version 0, 1 or 2 decide where the child boxes start.
		int version = u16(moov, entry + 16);
		// The 8-byte box header, 6 reserved bytes and the data reference index put the version at
		// +16. Child boxes then follow after 36 bytes for version 0, 52 for version 1 and 72 for
		// version 2.
		int children = entry + (version == 2 ? 72 : version == 1 ? 52 : 36);
		int entryEnd = endOf(moov, entry);
		// The cookie is either a direct "alac" child of the sample entry or sits inside a "wave"
		// box.
		int cookie = findBox(moov, children, entryEnd, "alac");
		if (cookie < 0) {
			int wave = findBox(moov, children, entryEnd, "wave");
			cookie = wave < 0 ? -1 : findBox(moov, bodyOf(moov, wave), endOf(moov, wave), "alac");
		}
		if (cookie < 0) {
			throw new IOException("no ALAC magic cookie");
		}
		// The 24-byte ALACSpecificConfig, after the full-box version and flags when present.
		int config = bodyOf(moov, cookie) + (endOf(moov, cookie) - bodyOf(moov, cookie) >= 28 ? 4 : 0);
		demux.cookieLength = 24;
		for (int i = 0; i < 24; i++) {
			demux.magicCookie[i] = moov[config + i] & 0xff;
		}
		frame.setFrameLength(u32(moov, config));
		frame.setPhase(moov[config + 4] & 0xff);
		frame.setBitDepth(moov[config + 5] & 0xff);
		frame.setHistoryMult(moov[config + 6] & 0xff);
		frame.setInitialHistory(moov[config + 7] & 0xff);
		frame.setRiceLimit(moov[config + 8] & 0xff);
		frame.setFlags(moov[config + 9] & 0xff);
		frame.setMode(u16(moov, config + 10));
		frame.setPrevIndex(u32(moov, config + 12));
		frame.setPrevCount(u32(moov, config + 16));
		frame.setTailIndex(u32(moov, config + 20));
		// Byte 9 of the config gives the channel count, the same byte stored as flags above.
		demux.channels = moov[config + 9] & 0xff;
		settings.setBitDepth(frame.getBitDepth());
		settings.setSampleRate(u32(moov, config + 20));
		settings.setBigEndian(false);
		// Only mono or stereo at 16 or 24 bits is decoded, and a packet may not hold more frames
		// than ring0 can take, since every decoded channel is written into ring buffers of that
		// size.
		if (demux.channels < 1 || demux.channels > 2 || (frame.getBitDepth() != 16 && frame.getBitDepth() != 24)
				|| frame.getFrameLength() < 1 || frame.getFrameLength() > frame.getRing0().length) {
			throw new IOException("unsupported ALAC layout: " + demux.channels + " channels, "
					+ frame.getBitDepth() + " bit, " + frame.getFrameLength() + " samples per packet");
		}

		int mdhd = findChild(moov, mdia, "mdhd");
		if (mdhd >= 0) {
			// In mdhd the timescale sits after the version, flags and creation and modification
			// times, which are 8 bytes each in version 1 and 4 bytes otherwise, giving offset 20
			// or 12.
			demux.timeScale = u32(moov, bodyOf(moov, mdhd) + (moov[bodyOf(moov, mdhd)] == 1 ? 20 : 12));
		}
		readTables(moov, stbl, demux);
		// One packet per stsz entry; position counts packets already decoded.
		frame.setLimit(demux.sampleSizes.length);
		frame.setPosition(0);
		settings.setInput(new BinaryInputStream(new BufferedInputStream(new FileInputStream(path), MAX_CHUNK_BYTES)));
		// The new stream starts at byte 0 of the file, and fetch measures its skips from this
		// position.
		demux.filePosition = 0;
		return settings;
	}

	public static void close(DecoderSettings settings) {
		try {
			if (settings.getInput() != null) {
				settings.getInput().close();
			}
		} catch (IOException ex) {
			// nothing left to read anyway
		}
	}

	/**
	 * Decodes the next packet (or hands on the rest of the current one) into buf.
	 *
	 * @return the PCM byte count, 0 at the end, -1 on a read or stream error
	 */
	public static int read(DecoderSettings settings, int[] buf) {
		DecimatorState frame = settings.getInfo();
		DecoderState demux = settings.getOptions();
		try {
			// Decodes packets until one has frames left to hand on. A packet that decodes to zero
			// frames is passed over, and running out of packets returns 0.
			while (frame.getWritten() >= frame.getCount()) {
				if (frame.getPosition() >= frame.getLimit()) {
					return 0;
				}
				int packet = frame.getPosition();
				frame.setPosition(packet + 1);
				decodePacket(frame, fetch(settings, packet), demux.sampleSizes[packet], demux.channels);
				frame.setWritten(0);
			}
			return deliver(frame, settings.getBitDepth() / 8, demux.channels, buf);
		} catch (IOException | RuntimeException ex) {
			return -1;
		}
	}

	public static int getBitDepth(DecoderSettings settings) {
		return settings.getBitDepth();
	}

	/**
	 * The length in sample frames: the stts durations, in the sample rate.
	 */
	public static int getFrameCount(DecoderSettings settings) {
		DecoderState demux = settings.getOptions();
		long total = 0;
		for (Tally t : demux.timeToSample) {
			// Each stts entry adds count times duration. One entry of 100 packets lasting 4096
			// gives 409600 time units.
			total += (long) t.getCount() * t.getTotal();
		}
		if (demux.timeScale > 0 && demux.timeScale != settings.getSampleRate()) {
			// Rescales from the media timescale to frames: 600 units at a timescale of 600 and a
			// rate of 44100 give 44100 frames.
			total = total * settings.getSampleRate() / demux.timeScale;
		}
		return (int) total;
	}

	public static int getSampleRate(DecoderSettings settings) {
		return settings.getSampleRate();
	}

	public static int getChannelCount(DecoderSettings settings) {
		return settings.getOptions().channels;
	}

	/*
	 * MP4 boxes
	 */

	private static byte[] readMoov(RandomAccessFile file) throws IOException {
		long at = 0, length = file.length();
		while (at + 8 <= length) {
			file.seek(at);
			// The top-level walk uses the 32-bit size; 1 means a 64-bit size follows the type, and
			// 0 means the box runs to the end of the file.
			long size = file.readInt() & 0xffffffffL;
			byte[] type = new byte[4];
			file.readFully(type);
			int header = 8;
			if (size == 1) {
				size = file.readLong();
				header = 16;
			} else if (size == 0) {
				size = length - at;
			}
			// A size smaller than its own header would never advance the walk, so the search ends
			// there and reports that no moov was found.
			if (size < header) {
				break;
			}
			if ("moov".equals(new String(type, StandardCharsets.ISO_8859_1))) {
				byte[] moov = new byte[(int) (size - header)];
				file.readFully(moov);
				return moov;
			}
			at += size;
		}
		throw new IOException("no moov box");
	}

	private static void readTables(byte[] b, int stbl, DecoderState demux) throws IOException {
		// stts body: version and flags, an entry count at +4, then pairs of count and duration, 8
		// bytes each.
		int stts = bodyOf(b, findChild(b, stbl, "stts"));
		demux.timeToSample = new Tally[u32(b, stts + 4)];
		for (int i = 0; i < demux.timeToSample.length; i++) {
			demux.timeToSample[i] = new Tally();
			demux.timeToSample[i].setCount(u32(b, stts + 8 + 8 * i));
			demux.timeToSample[i].setTotal(u32(b, stts + 12 + 8 * i));
		}
		int stsz = bodyOf(b, findChild(b, stbl, "stsz"));
		// When the stsz fixed size is non-zero, every packet has that size and the per-packet
		// table is absent.
		int fixed = u32(b, stsz + 4);
		demux.sampleSizes = new int[u32(b, stsz + 8)];
		for (int i = 0; i < demux.sampleSizes.length; i++) {
			demux.sampleSizes[i] = fixed != 0 ? fixed : u32(b, stsz + 12 + 4 * i);
		}
		// Sample-to-chunk: first chunk (as bitrate), samples per chunk (as channels), entry index.
		int stsc = bodyOf(b, findChild(b, stbl, "stsc"));
		demux.sampleToChunk = new AudioParams[u32(b, stsc + 4)];
		for (int i = 0; i < demux.sampleToChunk.length; i++) {
			demux.sampleToChunk[i] = new AudioParams();
			demux.sampleToChunk[i].setBitrate(u32(b, stsc + 8 + 12 * i));
			demux.sampleToChunk[i].setChannels(u32(b, stsc + 12 + 12 * i));
			demux.sampleToChunk[i].setSampleRate(u32(b, stsc + 16 + 12 * i));
		}
		int stco = findChild(b, stbl, "stco");
		// 32-bit chunk offsets come from stco; without stco the 64-bit co64 table is used.
		boolean wide = stco < 0;
		stco = bodyOf(b, wide ? findChild(b, stbl, "co64") : stco);
		int chunks = u32(b, stco + 4);
		demux.sampleOffsets = new long[demux.sampleSizes.length];
		int sample = 0, entry = 0;
		long previousEnd = 0;
		for (int c = 0; c < chunks && sample < demux.sampleSizes.length; c++) {
			// stsc first-chunk numbers start at 1. With entries (1, 20) and (5, 10), chunks 1 to 4
			// hold 20 packets each, and from chunk 5 on (c = 4) each holds 10.
			while (entry + 1 < demux.sampleToChunk.length && demux.sampleToChunk[entry + 1].getBitrate() <= c + 1) {
				entry++;
			}
			long at = wide ? ((long) u32(b, stco + 8 + 8 * c) << 32) | (u32(b, stco + 12 + 8 * c) & 0xffffffffL)
					: u32(b, stco + 8 + 4 * c) & 0xffffffffL;
			for (int k = 0; k < demux.sampleToChunk[entry].getChannels() && sample < demux.sampleSizes.length; k++) {
				// Packets are laid end to end within a chunk. Since fetch can only skip forward,
				// any packet that starts before the previous one ends is refused here.
				if (at < previousEnd) {
					throw new IOException("ALAC packets out of file order");
				}
				demux.sampleOffsets[sample] = at;
				at += demux.sampleSizes[sample++];
				previousEnd = at;
			}
		}
		// Every packet must get an offset; otherwise fetch would seek to offset 0.
		if (sample < demux.sampleSizes.length) {
			throw new IOException("chunk table covers " + sample + " of " + demux.sampleSizes.length + " packets");
		}
	}

	/** Start of the first box of that type in b[from, to), or -1. */
	private static int findBox(byte[] b, int from, int to, String type) {
		int at = from;
		while (at >= 0 && at + 8 <= to) {
			int end = endOf(b, at);
			// A size that is zero, too small or runs past the range ends the search rather than
			// looping or overrunning.
			if (end <= at || end > to) {
				return -1;
			}
			if (type.equals(fourcc(b, at + 4))) {
				return at;
			}
			at = end;
		}
		return -1;
	}

	private static int findChild(byte[] b, int parent, String type) throws IOException {
		int child = parent < 0 ? -1 : findBox(b, bodyOf(b, parent), endOf(b, parent), type);
		// mdhd alone is optional, because open can carry on without its timescale; any other
		// missing box aborts the parse.
		if (child < 0 && !"mdhd".equals(type)) {
			throw new IOException("no " + type + " box");
		}
		return child;
	}

	private static int bodyOf(byte[] b, int box) {
		// A box whose 32-bit size is 1 has a 64-bit size after its type, so its body starts at 16
		// rather than 8.
		return box + (u32(b, box) == 1 ? 16 : 8);
	}

	private static int endOf(byte[] b, int box) {
		long size = u32(b, box) & 0xffffffffL;
		if (size == 1) {
			size = ((long) u32(b, box + 8) << 32) | (u32(b, box + 12) & 0xffffffffL);
		} else if (size == 0) {
			size = b.length - box;
		}
		// -1 marks a size below 8 or one that runs past the array; findBox treats this as the end
		// of the search.
		return size < 8 || box + size > b.length ? -1 : (int) (box + size);
	}

	private static int u32(byte[] b, int at) {
		return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
	}

	private static int u16(byte[] b, int at) {
		return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
	}

	private static String fourcc(byte[] b, int at) {
		return new String(b, at, 4, StandardCharsets.ISO_8859_1);
	}

	/** Reads packet i from the file; packets come in file order, so the stream only skips forward. */
	private static byte[] fetch(DecoderSettings settings, int packet) throws IOException {
		DecoderState demux = settings.getOptions();
		int size = demux.sampleSizes[packet];
		// The settings' buffer is reused when the packet fits; a larger packet gets a fresh array
		// just for that call.
		byte[] data = size <= settings.getBuffer().length ? settings.getBuffer() : new byte[size];
		BinaryInputStream in = settings.getInput();
		long gap = demux.sampleOffsets[packet] - demux.filePosition;
		// skip may return less than asked, so it is repeated; a return of zero or less means the
		// file ended before the packet.
		while (gap > 0) {
			long skipped = in.skip(gap);
			if (skipped <= 0) {
				throw new EOFException();
			}
			gap -= skipped;
		}
		in.readFully(data, 0, size);
		// Recorded as the end of this packet, so the next gap is measured from there.
		demux.filePosition = demux.sampleOffsets[packet] + size;
		return data;
	}

	/*
	 * ALAC packets
	 */

	/**
	 * Decodes the elements of one packet into ring2 (channel 0) and ring3 (channel 1); count is
	 * set to the packet's sample frames.
	 */
	private static void decodePacket(DecimatorState frame, byte[] data, int size, int channels) throws IOException {
		frame.setData(data);
		Position bits = frame.getReadPosition();
		bits.setValue(0);
		// The offset field holds the packet's length in bits; the value field is the read cursor.
		bits.setOffset(size * 8);
		int channel = 0, frames = 0, tag;
		while ((tag = readBits(frame, 3)) != ID_END) {
			if (tag == ID_SCE || tag == ID_LFE || tag == ID_CPE) {
				int n = tag == ID_CPE ? 2 : 1;
				if (channel + n > channels) {
					throw new IOException("more channels than the cookie says");
				}
				frames = decodeElement(frame, n, channel);
				channel += n;
			} else if (tag == ID_FIL) {
				int count = readBits(frame, 4);
				if (count == 15) {
					// An escape count of 15 adds the next byte minus one: 15 followed by 10 skips
					// 24 bytes.
					count += readBits(frame, 8) - 1;
				}
				skipBits(frame, count * 8);
			} else if (tag == ID_DSE) {
				readBits(frame, 4);
				boolean align = readBits(frame, 1) != 0;
				int count = readBits(frame, 8);
				if (count == 255) {
					// A count of 255 adds a second byte, so 255 followed by 4 skips 259 bytes.
					count += readBits(frame, 8);
				}
				if (align) {
					skipBits(frame, (8 - (bits.getValue() & 7)) & 7);
				}
				skipBits(frame, count * 8);
			} else {
				throw new IOException("unsupported ALAC element " + tag);
			}
			// Reads past the end see zero bits, so an overrun is only noticed here, after the
			// element.
			if (bits.getValue() > bits.getOffset()) {
				throw new IOException("truncated ALAC packet");
			}
		}
		// The frame count of the last channel element becomes the packet's count.
		frame.setCount(frames);
	}

	/** One mono (n = 1) or stereo (n = 2) element; returns its sample frames. */
	private static int decodeElement(DecimatorState frame, int n, int channel) throws IOException {
		readBits(frame, 4 + 12); // element instance tag, unused header bits
		boolean partial = readBits(frame, 1) != 0;
		// Two bits give how many low bytes are stored separately, so shift is 0, 8, 16 or 24 bits.
		int shift = readBits(frame, 2) * 8;
		boolean escape = readBits(frame, 1) != 0;
		int frames = partial ? readBits(frame, 32) : frame.getFrameLength();
		if (frames < 0 || frames > frame.getFrameLength()) {
			throw new IOException("bad ALAC frame length " + frames);
		}
		int bitDepth = frame.getBitDepth();
		int[] u = channel == 0 ? frame.getRing2() : frame.getRing3();
		int[] v = frame.getRing3();
		if (escape) {
			// Uncompressed: whole samples, channels interleaved.
			for (int i = 0; i < frames; i++) {
				u[i] = readSigned(frame, bitDepth);
				if (n == 2) {
					v[i] = readSigned(frame, bitDepth);
				}
			}
			return frames;
		}
		// Bits per predicted sample. For 24-bit stereo with shift 8 this is 24 - 8 + 1 = 17; the
		// extra bit for stereo holds the difference channel.
		int chanBits = bitDepth - shift + n - 1;
		int mixBits = readBits(frame, 8);
		int mixRes = readSigned(frame, 8);
		int[] mode = new int[n], denShift = new int[n], pbFactor = new int[n], order = new int[n];
		for (int ch = 0; ch < n; ch++) {
			mode[ch] = readBits(frame, 4);
			denShift[ch] = readBits(frame, 4);
			pbFactor[ch] = readBits(frame, 3);
			order[ch] = readBits(frame, 5);
			int[] coefs = ch == 0 ? frame.getBufferA() : frame.getBufferB();
			for (int k = 0; k < order[ch]; k++) {
				// Coefficients are stored into the array in reverse, so coefs[0] goes with the
				// oldest of the previous outputs in predict.
				coefs[order[ch] - 1 - k] = readSigned(frame, 16);
			}
		}
		// The low bytes cut off by the shift come first; they are read after the prediction.
		Position bits = frame.getReadPosition();
		int lowBits = bits.getValue();
		// The shifted-out bits, shift times channels times frames, are skipped now and read later
		// from lowBits. For 24-bit stereo, 4096 frames with shift 8 take 65536 bits.
		skipBits(frame, shift * n * frames);
		for (int ch = 0; ch < n; ch++) {
			int[] residual = ch == 0 ? frame.getRing0() : frame.getRing1();
			// The Rice adaptation rate is historyMult times the channel's pbFactor over 4: 40 and
			// 4 give 40.
			riceDecode(frame, residual, frames, chanBits, frame.getHistoryMult() * pbFactor[ch] / 4);
			if (mode[ch] != 0) {
				// Any non-zero mode first runs the residuals through the order-31 pass in place,
				// before the channel's own predictor.
				predict(residual, residual, frames, null, 31, chanBits, 0);
			}
			predict(residual, ch == 0 ? u : v, frames, ch == 0 ? frame.getBufferA() : frame.getBufferB(),
					order[ch], chanBits, denShift[ch]);
		}
		if (n == 2 && mixRes != 0) {
			// Stereo decorrelation: u holds mid-ish, v the difference.
			for (int i = 0; i < frames; i++) {
				// With mixRes 0 this block is skipped, and u and v are already the first and
				// second channel.
				int left = u[i] + v[i] - ((mixRes * v[i]) >> mixBits);
				v[i] = left - v[i];
				u[i] = left;
			}
		}
		if (shift > 0) {
			int end = bits.getValue();
			bits.setValue(lowBits);
			for (int i = 0; i < frames; i++) {
				// Each sample gets its stored low bits back; for stereo the two channels' low bits
				// alternate per frame.
				u[i] = (u[i] << shift) | readBits(frame, shift);
				if (n == 2) {
					v[i] = (v[i] << shift) | readBits(frame, shift);
				}
			}
			// Restores the cursor to the end of the residuals, past the low bits, so the next
			// element starts right.
			bits.setValue(end);
		}
		return frames;
	}

	/** Adaptive Golomb-Rice residuals, with runs of zeros where the history is low. */
	private static void riceDecode(DecimatorState frame, int[] out, int frames, int chanBits, int pb) throws IOException {
		int mb = frame.getInitialHistory();
		int kb = frame.getRiceLimit();
		int wb = (1 << kb) - 1;
		int zmode = 0;
		int c = 0;
		while (c < frames) {
			// The Rice parameter grows with the history mb and is capped by the riceLimit. With mb
			// 10: (10 >> 9) + 3 = 3, whose top bit is bit 1, so k = min(1, kb).
			int k = Math.min(31 - Integer.numberOfLeadingZeros((mb >> QBSHIFT) + 3), kb);
			int n = readRice(frame, (1 << k) - 1, k, chanBits);
			int value = n + zmode;
			// Zig-zag mapping from unsigned to signed: 8 becomes 4 and 7 becomes -4.
			out[c++] = (value & 1) != 0 ? -((value + 1) >>> 1) : value >>> 1;
			mb = pb * value + mb - ((pb * mb) >> QBSHIFT);
			if (n > MEAN_CLAMP) {
				mb = MEAN_CLAMP;
			}
			zmode = 0;
			// When mb falls below 128, a run length of zeros follows, coded with the smaller
			// parameter kz and at most 16 raw bits; the value after the run is then read with 1
			// added.
			if ((mb << 2) < (1 << QBSHIFT) && c < frames) {
				zmode = 1;
				int kz = Integer.numberOfLeadingZeros(mb) - 24 + ((mb + 16) >> 6);
				int run = readRice(frame, ((1 << kz) - 1) & wb, kz, 16);
				if (run > frames - c) {
					throw new IOException("zero run past the frame");
				}
				for (int j = 0; j < run; j++) {
					out[c++] = 0;
				}
				// A run of 65535 or more is not followed by the add-one step.
				if (run >= 65535) {
					zmode = 0;
				}
				mb = 0;
			}
		}
	}

	/** A unary prefix (9 ones escape to a raw value of escapeBits) and a k-bit remainder. */
	private static int readRice(DecimatorState frame, int m, int k, int escapeBits) {
		// Counts the leading one bits of the prefix, by counting the leading zeros of the inverted
		// window.
		int prefix = Integer.numberOfLeadingZeros(~peek32(frame));
		if (prefix >= MAX_PREFIX) {
			skipBits(frame, MAX_PREFIX);
			return readBits(frame, escapeBits);
		}
		skipBits(frame, prefix + 1);
		int result = prefix * m;
		// Example with k = 2 and m = 3: bits 110 then 11 give prefix 2, result 6, rest 3, so 6 + 3
		// - 1 = 8 and both remainder bits are used. A rest of 0 or 1 keeps only k - 1 of them.
		int rest = k == 0 ? 0 : peek32(frame) >>> (32 - k);
		if (rest < 2) {
			skipBits(frame, Math.max(k - 1, 0));
		} else {
			result += rest - 1;
			skipBits(frame, k);
		}
		return result;
	}

	/**
	 * The adaptive FIR predictor: out = residual + prediction from the last order outputs, the
	 * coefficients nudged by the sign of the residual. Order 31 is a plain running sum.
	 */
	private static void predict(int[] in, int[] out, int num, int[] coefs, int order, int chanBits, int denShift) {
		// Shifting left and then arithmetically right by up wraps every output to a signed
		// chanBits-bit value.
		int up = 32 - chanBits;
		if (num <= 0) {
			return;
		}
		out[0] = in[0];
		if (order == 0) {
			System.arraycopy(in, 0, out, 0, num);
			return;
		}
		int warmUp = order == 31 ? num - 1 : Math.min(order, num - 1);
		// The first outputs have too little history for the filter and are a running sum of the
		// inputs.
		for (int j = 1; j <= warmUp; j++) {
			out[j] = ((in[j] + out[j - 1]) << up) >> up;
		}
		// Rounding half for the shift by denShift.
		int half = 1 << (denShift - 1);
		for (int j = order + 1; j < num; j++) {
			int base = j - order;
			int top = out[base - 1];
			int sum = half;
			for (int k = 0; k < order; k++) {
				sum += coefs[k] * (out[base + k] - top);
			}
			int err = in[j];
			out[j] = ((err + top + (sum >> denShift)) << up) >> up;
			int sign = Integer.signum(err);
			// While the remaining error keeps its original sign, each coefficient is stepped by
			// one against the sign of its history difference, and the error is reduced by that
			// tap's weighted share.
			for (int k = 0; k < order && err * sign > 0; k++) {
				int diff = top - out[base + k];
				int s = Integer.signum(diff) * sign;
				coefs[k] -= s;
				err -= (k + 1) * ((s * diff) >> denShift);
			}
		}
	}

	/** Hands on up to one PcmChunk of the decoded packet, in AlacInputStream's packing. */
	private static int deliver(DecimatorState frame, int bytes, int channels, int[] buf) {
		int frameBytes = bytes * channels;
		int intsPerFrame = bytes == 2 ? channels : frameBytes;
		int from = frame.getWritten();
		// Limited by the frames left, by one 65536-byte chunk and by buf. For 24-bit stereo a
		// chunk fits 65536 / 6 = 10922 frames, returning 65532 bytes; for 16-bit stereo it fits
		// 16384 frames.
		int frames = Math.min(frame.getCount() - from, Math.min(MAX_CHUNK_BYTES / frameBytes, buf.length / intsPerFrame));
		int[] left = frame.getRing2(), right = frame.getRing3();
		int o = 0;
		for (int i = from; i < from + frames; i++) {
			for (int ch = 0; ch < channels; ch++) {
				int s = ch == 0 ? left[i] : right[i];
				if (bytes == 2) {
					buf[o++] = s;
				} else {
					// 24-bit samples are split into three ints holding their bytes, least
					// significant first.
					buf[o++] = s & 0xff;
					buf[o++] = (s >> 8) & 0xff;
					buf[o++] = (s >> 16) & 0xff;
				}
			}
		}
		// written marks how far the packet has been handed on; read decodes a new packet only once
		// it reaches count.
		frame.setWritten(from + frames);
		return frames * frameBytes;
	}

	/*
	 * Bit reading, most significant bit first; the cursor is readPosition's value.
	 */

	private static int peek32(DecimatorState frame) {
		byte[] data = frame.getData();
		int bit = frame.getReadPosition().getValue();
		int at = bit >> 3;
		long word = 0;
		// Five bytes always cover 32 bits from any bit position. Bytes past the data read as zero,
		// so the end of a packet is never read out of bounds.
		for (int i = 0; i < 5; i++) {
			word = (word << 8) | (at + i < data.length ? data[at + i] & 0xff : 0);
		}
		// At bit 13, the read starts at byte 1; shifting the 40-bit word right by 3 and keeping
		// the low 32 bits drops the first 5 bits of that byte.
		return (int) (word >>> (8 - (bit & 7)));
	}

	private static void skipBits(DecimatorState frame, int n) {
		Position bits = frame.getReadPosition();
		bits.setValue(bits.getValue() + n);
	}

	private static int readBits(DecimatorState frame, int n) {
		if (n == 0) {
			return 0;
		}
		int value = peek32(frame) >>> (32 - n);
		skipBits(frame, n);
		return value;
	}

	private static int readSigned(DecimatorState frame, int n) {
		// Sign-extends the n-bit value: for n = 8, 0xF0 gives -16.
		return (readBits(frame, n) << (32 - n)) >> (32 - n);
	}
}
