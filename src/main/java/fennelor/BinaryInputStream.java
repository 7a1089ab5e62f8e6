/*
 * Wraps an InputStream as a DataInputStream, adding no behavior of its own.
 */
package fennelor;

import java.io.DataInputStream;
import java.io.InputStream;

public class BinaryInputStream extends DataInputStream {
    
    public BinaryInputStream(InputStream is) {
        super(is);
    }    
}
