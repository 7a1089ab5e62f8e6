package fennelor;

import java.io.File;
import java.util.List;

/**
 * Receives the files chosen in a file dialog; called only when the user approves.
 */
public interface FileSelectionListener {
    void onFilesSelected(FileDialogMode mode, List<File> files);
}
