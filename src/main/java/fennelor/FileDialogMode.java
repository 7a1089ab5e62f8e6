/*
 * Maps open and save modes to the matching JFileChooser dialog-type constants.
 */
package fennelor;

import javax.swing.JFileChooser;

public enum FileDialogMode {
    
    OPEN(JFileChooser.OPEN_DIALOG), SAVE(JFileChooser.SAVE_DIALOG);
    
    private final int code;
    
    FileDialogMode(int c) {
        code = c;
    }
    
    public int getCode() {
	return this.code;
    }
}
