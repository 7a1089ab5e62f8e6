package fennelor;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

/**
 * Keeps file dialog settings under a key and shows a JFileChooser built from them.
 */
public class FileDialogRegistry {

    private static final FileDialogRegistry instance = new FileDialogRegistry();

    private final Map<Object, FileChooserOptions> options = new HashMap<>();

    private FileDialogRegistry() {
    }

    public static FileDialogRegistry getInstance() {
        return instance;
    }

    public void register(Object key, FileChooserOptions settings) {
        options.put(key, settings);
    }

    /**
     * Shows the dialog registered under key; the listener hears only an approved choice. The
     * folder the user ended in is kept as the start folder of the next call.
     */
    public void showDialog(Object key, FileSelectionListener listener) {
        FileChooserOptions settings = options.get(key);
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(settings.getDialogType().getCode());
        chooser.setFileSelectionMode(settings.getSelectionMode().getValue());
        chooser.setMultiSelectionEnabled(settings.isMultiSelect());
        if (settings.getSelectedPath() != null) {
            chooser.setCurrentDirectory(settings.getSelectedPath().toFile());
        }
        int result = settings.getDialogType() == FileDialogMode.SAVE
                ? chooser.showSaveDialog(settings.getParent())
                : chooser.showOpenDialog(settings.getParent());
        if (chooser.getCurrentDirectory() != null) {
            settings.setSelectedPath(chooser.getCurrentDirectory().toPath());
        }
        if (result == JFileChooser.APPROVE_OPTION) {
            File[] files = chooser.getSelectedFiles();
            List<File> selected = settings.isMultiSelect() && files.length > 0
                    ? Arrays.asList(files) : Arrays.asList(chooser.getSelectedFile());
            listener.onFilesSelected(settings.getDialogType(), selected);
        }
    }
}
