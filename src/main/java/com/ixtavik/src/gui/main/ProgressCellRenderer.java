/*
 * Renders a table cell as the progress bar owned by that row's FileConversionRow, fetched from
 * TrackTableModel, instead of the default label.
 */
package com.ixtavik.src.gui.main;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ProgressCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Maps the view row to the model row so that sorting or filtering still finds the right
		// track.
		int modelRow = table.convertRowIndexToModel(row);
		FileConversionRow songRow = ((TrackTableModel) table.getModel()).getTrack(modelRow);
		JProgressBar pb = songRow.getProgressBar();
		pb.setBorderPainted(false);
		pb.setBackground(table.getBackground());

		return pb;
	}
}
