package fennelor;

@FormatTag(value = "m4a")
public class M4aDecoder2
implements AudioSource3 {
    private final AlacInputStream decoder;

    /**
     * With no path, decoder stays null: read() gives -1, getInfo() gives null, and close() does
     * nothing. Use open() for a working instance.
     */
    public M4aDecoder2() {
        this.decoder = null;
    }

    public M4aDecoder2(String path) {
        this.decoder = new AlacInputStream(path);
    }

    @Override
    public AudioSource3 open(String path) throws Exception {
        return new M4aDecoder2(path);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (this.decoder != null) {
            return this.decoder.read(buffer, offset, length);
        }
        return -1;
    }

    public AudioInfo getInfo() {
        if (this.decoder != null) {
            return this.decoder.getFormat();
        }
        return null;
    }

    @Override
    public AudioInfo getFormat() {
        // Always the same object as getInfo().
        return this.getInfo();
    }

    @Override
    public void close() {
        if (this.decoder != null) {
            this.decoder.close();
        }
    }
}
