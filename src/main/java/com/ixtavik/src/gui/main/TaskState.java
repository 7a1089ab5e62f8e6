/*
 * Defines job states, each with a display label and an optional parent. Labels are read from the
 * StateBundle resource bundle when the enum class initializes. PREPROCESSING through TAGGING name
 * PENDING as their parent, while PENDING, FINISHED, ERROR and FILE_ALREADY_EXISTS have none.
 */
package com.ixtavik.src.gui.main;

import java.util.ResourceBundle;

public enum TaskState {

	/**
	 * A missing bundle or key makes class initialization fail, so every state name needs an entry
	 * in StateBundle.
	 */
	PENDING(null, ResourceBundle.getBundle("com/ixtavik/src/gui/main/StateBundle").getString("PENDING")),
	PREPROCESSING(PENDING, ResourceBundle.getBundle("com/ixtavik/src/gui/main/StateBundle").getString("PREPROCESSING")),
	WAITING(PENDING, ResourceBundle.getBundle("com/ixtavik/src/gui/main/StateBundle").getString("WAITING")),
	POSTPROCESSING(PENDING, ResourceBundle.getBundle("com/ixtavik/src/gui/main/StateBundle").getString("POSTPROCESSING")),
	ENCODING(PENDING, ResourceBundle.getBundle("com/ixtavik/src/gui/main/StateBundle").getString("ENCODING")),
	TAGGING(PENDING, ResourceBundle.getBundle("com/ixtavik/src/gui/main/StateBundle").getString("TAGGING")),
	FINISHED(null, ResourceBundle.getBundle("com/ixtavik/src/gui/main/StateBundle").getString("FINISHED")),
	ERROR(null, ResourceBundle.getBundle("com/ixtavik/src/gui/main/StateBundle").getString("ERROR")),
	FILE_ALREADY_EXISTS(null, ResourceBundle.getBundle("com/ixtavik/src/gui/main/StateBundle").getString("FILE_ALREADY_EXISTS"));

	private final TaskState parent;
	private final String label;

	TaskState(TaskState parent, String label) {
		this.parent = parent;
		this.label = label;
	}

	public TaskState getParent() {
		return parent;
	}

	public String getLabel() {
		return label;
	}

}
