package fennelor;

/**
 * Callback with one overload per kind of metadata item handed over.
 */
public interface MetadataVisitor {

	void accept(SeekTableBase seektable);

	void accept(BinaryFrame frame);

	void accept(String s);
}
