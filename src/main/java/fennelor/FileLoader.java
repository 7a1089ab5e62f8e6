/*
 * Contract for building a T from a file and a path; implementations may throw any exception.
 */
package fennelor;

import java.io.File;
import java.nio.file.Path;

public interface FileLoader<T> {
    T load(File file, Path path) throws Exception;
}
