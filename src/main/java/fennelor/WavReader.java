package fennelor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reader for WAV data that keeps its own read position, so several readers can share one file.
 * Construction tries to parse the header at once.
 */
@FormatTag(value = "wav")
public final class WavReader implements AudioSource3 {

    private final RandomAccessFile file;

    /**
     * Absolute file offset of the next byte this reader will read. It starts at the header's track
     * index and is saved after every read.
     */
    private long position;

    private WavHeaderInfo header;

    private RecordFile<BaseDataBox, MagicReader> records;
    private int bytesRead;
    private MagicReader headerRecord;

    public WavReader() {
        this(null);
    }

    /**
     * Creates a new reader around a random access file.
     *
     * @param file A random access file containing WAV data.
     * @see #open(java.lang.String) for a more
     * completely implemented variant
     */
    public WavReader(RandomAccessFile file) {
        this.file = file;
        header = null;
        bytesRead = 0;

        // The header is parsed only when a file is given. If parsing fails, position stays 0 and
        // no header is cached.
        if (file != null && this.getHeader() != null) {
            this.position = this.getHeader().getTrackIndex();
        }
    }

    /**
     * This is really a factory method for constructing a valid WavReader
     * instance - it opens the indicated file and checks its header to decide
     * whether or not it is a usable WAV file.
     *
     * @param path A file path for the resource
     * @return The new reader, or null if the file is not a usable WAV file
     * @throws java.io.FileNotFoundException if the resource is not present on
     * the filesystem
     */
    public WavReader open(String path) throws FileNotFoundException {
        // The reader is built around a new file and does not use the instance this method is
        // called on.
        WavReader reader = new WavReader(new RandomAccessFile(path, "r"));

        //Assume the indicated resource is valid until a check fails
        boolean isValid = true;

        //Check to make sure we have a header reader (essentially, look if there is a file header)
        AudioInfo wavHeader = reader.getHeader();

        if (wavHeader != null) {
            //Channel count must be either mono or stereo
            isValid &= wavHeader.getChannelCount() == 2 || wavHeader.getChannelCount() == 1;

            //Make sure that the size isn't only a header
            isValid &= wavHeader.getTotalBytes() > 0;

            isValid &= wavHeader.getSampleRate() > 0;

            isValid &= wavHeader.getByteRate() > 0;

            // One-bit and eight-bit depths are rejected even when every size check above passes.
            isValid &= (wavHeader.getBitDepth() != BitDepth.BIT_1);
            isValid &= (wavHeader.getBitDepth() != BitDepth.BIT_8);

        } else {
            isValid = false;
        }

        //If what we have so far is a valid WAV file return the already constructed reader
        if (!isValid) {
            reader.close();
        }
        return (isValid) ? reader : null;
    }

    /**
     * Reads the indicated number of bytes from the WAV file after the indicated
     * offset. If the number of bytes remaining is less than the requested
     * length the amount read will be lower than desired.
     *
     * @param buffer Must not be null. Output data array that the read data will
     * be put into.
     * @param offset The offset of the buffer at which output will start
     * @param length The number of bytes of data that will be read
     * @return The number of bytes read, or -1 if nothing could be read
     */
    @Override
    public int read(byte[] buffer, int offset, int length) {
        int lengthToRead = length;
        int output = -1;

        // Reading stops once bytesRead reaches the header's total byte count. After that, read
        // returns -1 without touching the file.
        if (file != null && this.getHeader() != null && this.getHeader().getTotalBytes() > bytesRead) {

            //Make sure that we don't read overlapping data if more than one wave reader is created for a file
            synchronized (file) {
                try {
                    // Another reader on the same file may have moved the shared file pointer, so
                    // it is moved back to this reader's own position first.
                    if (file.getFilePointer() != position) {
                        file.seek(position);
                    }

                    // The length is cut to what is left of the audio data, so a read never runs
                    // past it into trailing bytes.
                    if (this.remaining() < length) {
                        lengthToRead = (int) this.remaining();
                    }
                    output = file.read(buffer, offset, lengthToRead);
                    bytesRead += output;
                    position = file.getFilePointer();
                } catch (IOException ioe) {
                    Logger.getLogger(WavReader.class.getName()).log(Level.SEVERE, null, ioe);
                }
            }
        }

        return output;
    }

    /**
     * Retrieves the AudioFormat for the current WAV file.
     *
     * @return The header information, or null if it could not be read.
     */
    public AudioInfo getHeader() {
        if (header == null && file != null) {
            synchronized (file) {
                headerRecord = new MagicReader();
                try {
                    records = new RecordFile<>(BaseDataBox.class, MagicReader.class);
                    records.read(headerRecord, file);

                    //Might be bad - or just a stream and not a file
                } catch (IOException ioe) {
                    // On failure nothing is cached, so the next call parses the header again.
                    return null;
                }

                header = new WavHeaderInfo(headerRecord);
            }
        }

        return header;
    }

    /**
     * Same as {@link #getHeader()}.
     */
    @Override
    public AudioInfo getFormat() {
        return this.getHeader();
    }

    /**
     * Bytes left in the data region. For example, with 1000 total bytes, a track index of 44 and
     * position 944, this gives 1000 - 944 + 44 = 100.
     */
    private long remaining() {
        return this.getHeader().getTotalBytes() - position + this.getHeader().getTrackIndex();
    }

    /**
     * There isn't much to do for a WAV file - but the object still needs to
     * close the reference to its underlying data file.
     */
    @Override
    public void close() {
        try {
            file.close();
        } catch (IOException ex) {
            Logger.getLogger(WavReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as open(path). A null result means the file is not a usable WAV file.
     */
    public AudioSource3 openPath(String path) throws Exception {
        return open(path);
    }
}
