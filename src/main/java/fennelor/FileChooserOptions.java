/*
 * Holds settings for a file dialog: the dialog mode, the file filter mode, multi-selection, a
 * parent component and a selected path, each read and written through plain accessors. By default
 * a new instance opens a single-selection OPEN dialog limited to files, with no parent component
 * and no selected path.
 */
package fennelor;

import java.awt.Component;
import java.nio.file.Path;

public class FileChooserOptions {

    private boolean multiSelect = false;

    private FileDialogMode dialogType = FileDialogMode.OPEN;

    private FileFilterMode selectionMode = FileFilterMode.FILES_ONLY;

    /**
     * Stays null until set, and no setter here checks its value.
     */
    private Component parent;

    /**
     * Stays null until set, and setSelectedPath accepts any value, including null.
     */
    private Path selectedPath;

    public FileDialogMode getDialogType() {
        return dialogType;
    }

    public void setDialogType(FileDialogMode dialogType) {
        this.dialogType = dialogType;
    }

    public FileFilterMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(FileFilterMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public Path getSelectedPath() {
        return selectedPath;
    }

    public void setSelectedPath(Path selectedPath) {
        this.selectedPath = selectedPath;
    }

    public Component getParent() {
        return parent;
    }

    public void setParent(Component parent) {
        this.parent = parent;
    }
}
