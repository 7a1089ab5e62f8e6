/*
 * Holds the state of one file in a conversion batch: source and output locations, target rate and
 * depth, gain, tag, audio info and two progress counters. Status and progress changes are pushed
 * to the table through notifyTableChanged once setTableModel has been called. getProgressBar turns
 * the sum of the counters into the value of a single bar. Only the progress methods are
 * synchronized; the other fields are read and written without locking.
 */
package com.ixtavik.src.gui.main;

import fennelor.AudioInfo;
import fennelor.BitDepth;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JProgressBar;

import org.jaudiotagger.tag.Tag;

public class FileConversionRow {

    private File sourceFile;

    /**
     * Starts as PENDING and returns there through reset.
     */
    private TaskState status;

    private SampleRate sampleRate;

    /**
     * Two counters whose sum is the row's total progress.
     */
    private int primaryProgress, secondaryProgress;

    private double ispGain;

    private BitDepth bitDepth;

    private File outputFile;

    private AudioInfo audioInfo;

    private final JProgressBar progressBar;

    /**
     * Null until setTableModel is called; until then, changes are stored without notifying any
     * table.
     */
    private TrackTableModel tableModel;

    private Path outputDir;

    private Tag tag;

    public FileConversionRow(File from, Path outputDir, SampleRate sampleRate, BitDepth bitDepth) {
        this.sourceFile = from;
        this.status = TaskState.PENDING;
        this.sampleRate = sampleRate;
        this.primaryProgress = 0;
        this.secondaryProgress = 0;
        // The default gain of 1.0 leaves the level unchanged; this field is not synchronized.
        this.ispGain = 1.0D;
        this.bitDepth = bitDepth;
        this.outputDir = outputDir;
        // The bar's range is 0 to 200, and its value is set from getTotalProgress each time the
        // bar is fetched.
        this.progressBar = new JProgressBar(0, 200);
    }

    public void refreshStatus() {
        // A state whose getParent() is non-null causes a full reset to PENDING with both counters
        // at zero; otherwise nothing changes.
        if (status.getParent() != null) {
            reset();
        }
    }

    public void reset() {
        // Each of the three setters queues its own table refresh, so one reset posts three.
        setStatus(TaskState.PENDING);
        setPrimaryProgress(0);
        setSecondaryProgress(0);
    }

    // <editor-fold defaultstate="collapsed" desc="getSourceFile()">
    public File getSourceFile() {
        return sourceFile;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getStatus()">
    public TaskState getStatus() {
        return status;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setStatus()">
    public void setStatus(TaskState batchStatus) {
        // Setting a status notifies the table; reading it does not.
        this.status = batchStatus;
        notifyTableChanged();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getSampleRate()">
    public SampleRate getSampleRate() {
        return sampleRate;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getBitDepth()">
    public BitDepth getBitDepth() {
        return bitDepth;
    }
    // </editor-fold>

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public synchronized void setPrimaryProgress(int newPrimary) {
        this.primaryProgress = newPrimary;
        notifyTableChanged();
    }

    /**
     * Synchronized so increments from several threads are not lost between the read and the write.
     */
    public synchronized void incrementPrimaryProgress() {
        primaryProgress += 1;
        notifyTableChanged();
    }

    // <editor-fold defaultstate="collapsed" desc="getSecondaryProgress()">
    public synchronized int getSecondaryProgress() {
        return secondaryProgress;
    }
    // </editor-fold>

    public synchronized void setSecondaryProgress(int newSecondary) {
        this.secondaryProgress = newSecondary;
        notifyTableChanged();
    }

    public synchronized void incrementSecondaryProgress() {
        secondaryProgress += 1;
        notifyTableChanged();
    }

    /**
     * Synchronized so both counters are read together; for example, 100 and 40 give 140.
     */
    public synchronized int getTotalProgress() {
        return primaryProgress + secondaryProgress;
    }

    public double getIspGain() {
        return ispGain;
    }

    public void setIspGain(double ispGain) {
        this.ispGain = ispGain;
    }

    public void setTableModel(TrackTableModel tableModel) {
        this.tableModel = tableModel;
    }

    public JProgressBar getProgressBar() {
        // The value is refreshed on every call, so whoever draws the bar sees the current sum,
        // kept within 0 to 200 by the bar's model.
        progressBar.setValue(getTotalProgress());
        return progressBar;
    }

    // <editor-fold defaultstate="collapsed" desc="notifyTableChanged()">
    private void notifyTableChanged() {
        if (tableModel != null) {
            // The refresh is posted to the event dispatch thread because Swing table events belong
            // there and callers may be on other threads; it redraws the whole table, not just this
            // row.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    tableModel.fireTableDataChanged();
                }
            });
        }
    }
    // </editor-fold>

    public Path getOutputDir() {
        return outputDir;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
