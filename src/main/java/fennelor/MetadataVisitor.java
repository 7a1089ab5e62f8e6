/*
 * Declares overloaded accept callbacks for jFLAC metadata blocks, decoded frames and plain
 * strings.
 */
package fennelor;

import org.jflac.frame.Frame;
import org.jflac.metadata.Metadata;

public interface MetadataVisitor {

	void accept(Metadata seektable);

	void accept(Frame frame);

	void accept(String s);
}
