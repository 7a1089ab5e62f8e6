/*
 * Maps three file-selection modes to the matching JFileChooser integer constants, which getValue
 * returns for passing to a chooser.
 */
package fennelor;

import javax.swing.JFileChooser;

public enum FileFilterMode {
	FILES_ONLY(JFileChooser.FILES_ONLY),
	DIRECTORIES_ONLY(JFileChooser.DIRECTORIES_ONLY),
	FILES_AND_DIRECTORIES(JFileChooser.FILES_AND_DIRECTORIES);

	private final int value;

	FileFilterMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
