/*
 * Backs the track JTable with a list of FileConversionRow objects and maps five columns to each
 * row's file name, sample rate, bit depth, state label and progress bar. addTrack, removeTrack,
 * getTrack and clearTracks are synchronized on the model. After each change they fire a full
 * data-changed event so that the view redraws.
 */
package com.ixtavik.src.gui.main;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class TrackTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private static final String[] columnNames = new String[]{"Track", "Sample Rate", "Bit", "State", "Progress"};
	private static final boolean[] cellEditable = new boolean[]{false, false, false, false, false};
	private final ArrayList<FileConversionRow> tracks = new ArrayList<FileConversionRow>(0);


	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return cellEditable[column];
	}

	@Override
	public int getRowCount() {
		return tracks.size();
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public Object getValueAt(int row, int column) {
		final FileConversionRow fileRow = tracks.get(row);
		switch (column) {
			case 0:
				return fileRow.getSourceFile().getName();
			case 1:
				return fileRow.getSampleRate();
			case 2:
				return fileRow.getBitDepth();
			case 3:
				return fileRow.getStatus().getLabel();
			case 4:
				return fileRow.getProgressBar();
		}
		// Column indexes past 4 give null.
		return null;
	}

	public synchronized void addTrack(FileConversionRow fileRow) {
		if (fileRow != null) {
			// Each row gets a reference to this model before it is listed.
			fileRow.setTableModel(this);
			tracks.add(fileRow);
			fireTableDataChanged();
		}
	}

	public synchronized void removeTrack(int index) {
		// Out-of-range indexes, including -1, are ignored without an error.
		if (index >= 0 && index < tracks.size()) {
			tracks.remove(index);
			fireTableDataChanged();
			System.gc();
		}
	}

	public synchronized FileConversionRow getTrack(int index) {
		// Returns null for an out-of-range index instead of throwing.
		if (index >= 0 && index < getRowCount())
			return tracks.get(index);
		else
			return null;
	}

	public synchronized void clearTracks() {
		tracks.clear();
		System.gc();
		fireTableDataChanged();
	}
}
