/*
 * Builds and runs the converter's main window: a left panel of output options, a track table fed
 * by file dialogs and drag and drop, and a progress bar. The option combos are linked through
 * their action handlers, which force consistent PCM or DSD combinations, refresh the file-name
 * preview and reset track progress. Pressing start turns the current widget values into a Track
 * settings object and hands it, with the thread mode, to the shared TableTaskRunner. The runner
 * calls back through accept, handle and finish to move the progress bar, relabel the start button
 * and lock or unlock the controls. The constructor must call initComponents first, because every
 * later step uses the widgets it creates.
 */
package com.ixtavik.src.gui.main;

import fennelor.ThreadMode;
import fennelor.BitDepth;
import fennelor.AudioCodec;
import fennelor.FileDialogMode;
import fennelor.FileDialogRegistry;
import fennelor.FileSelectionListener;
import fennelor.LicenseManager;
import fennelor.RunState;
import fennelor.ConversionProperties;
import fennelor.FileChooserOptions;
import fennelor.NoiseShapingMode;
import fennelor.RangeCallback;
import fennelor.FileFilterMode;
import fennelor.LicenseState;
import fennelor.DropHandler;
import fennelor.FlacCompressionLevel;
import fennelor.TableTaskRunner;
import fennelor.HeaderListener;
import fennelor.OperatingSystem;
import fennelor.Finishable2;
import fennelor.Visitor;

import com.ixtavik.flac.encoder.FlacEncoder;
import com.ixtavik.src.SampleRateConverter;
import com.ixtavik.src.gui.sinus.ChoiceListener;
import com.ixtavik.src.gui.sinus.SinusSettingsDialog;
import com.ixtavik.src.icons.Icons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Implements four callback interfaces so that the conversion controller and the track table model
 * can call into the frame; the widget fields after the designer marker are all created in
 * initComponents, not where they are declared.
 */
public class MainFrame extends JFrame implements RangeCallback, HeaderListener, Finishable2, TableModelListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Identity keys for FileDialogRegistry: setupFileDialogs registers the dialog options under
	 * them, and addTracks and browseOutputPath show the dialogs by the same objects, so each key
	 * must stay the same instance for the life of the class.
	 */
	private static final Object LOAD_DIALOG_KEY = new Object();
	private static final Object OUTPUT_DIALOG_KEY = new Object();

    /**
     * Shared controller instance, fetched in the constructor and bound to trackTableModel;
     * toggleConversion starts and stops it.
     */
    private final TableTaskRunner conversionController;
    /**
     * Takes files from both drag and drop and the load dialog: addFile queues them and
     * processFiles turns the queue into table rows. setControlsEnabled switches it off while a
     * conversion runs.
     */
    private final DropHandler dropHandler;		
    /**
     * Characters that filterInvalidChars swallows when they are typed into the name grammar field;
     * they are path separators or characters reserved in file names on common file systems.
     */
    private final char[] invalidFileNameChars = new char[]{'/', '\\', ':', '*', '?', '<', '>', '|'};
    /**
     * Created with the frame as owner; showSinusSettings opens it and adds the job it returns to
     * the table.
     */
    private final SinusSettingsDialog sinusSettingsDialog = new SinusSettingsDialog(this, false);
    
    /**
     * Last grammar text that passed ConversionProperties.hasProperty. FilenameFieldListener writes
     * it back when an edit leaves the field with no valid property. registerListeners seeds it
     * from the field's initial text.
     */
    private String  lastValidName   = null;
    /**
     * Mirror of the controller's state, changed only in handle; toggleConversion reads it to
     * decide whether the shared button starts or stops.
     */
    private RunState converterState		= RunState.STOPPED;
    
    // Model combo box settings	
	private DefaultComboBoxModel<Object>     sampleRateModel = new DefaultComboBoxModel<>();
	/**
	 * bitDepthModel is edited in place later: onFormatChanged removes BIT_32 for FLAC and adds it
	 * back for the other PCM formats.
	 */
	private DefaultComboBoxModel<BitDepth>   bitDepthModel   = new DefaultComboBoxModel<>();
	private DefaultComboBoxModel<ThreadMode> threadModeModel = new DefaultComboBoxModel<>();
	
	// additional GUI settings
	private String outputPath;
	/**
	 * Row under the last right-click on the table, as JTable.rowAtPoint reports it, so -1 when the
	 * click hit no row; deleteTrack removes this row.
	 */
	private int    selectedRow     = -1;
	/**
	 * True from a successful start until handle receives STOPPED or finish is called; while it is
	 * set, showTableMenu disables every entry of the popup.
	 */
	private boolean     converting;
	/**
	 * Set as the last constructor step. Adding the first format to the empty combo selects it and
	 * fires onFormatChanged, and this flag makes that handler do nothing until construction is
	 * complete.
	 */
	private boolean initialized = false;	
	
	// Variables declaration - do not modify
	private javax.swing.ButtonGroup buttonGroup;
    private TrackTableModel trackTableModel;
    private ProgressCellRenderer progressRenderer;
    private javax.swing.JMenu tableMenu;
    private javax.swing.JMenuItem deleteMenuItem;
    private javax.swing.JMenuItem deleteFinishedMenuItem;
    private javax.swing.JPopupMenu.Separator tableMenuSeparatorFirst;
    private javax.swing.JMenuItem sinusMenuItem;
    private javax.swing.JPopupMenu.Separator tableMenuSeparatorSecond;
    private javax.swing.JMenuItem deleteAllMenuItem;
    private javax.swing.JFileChooser fileChooser;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel topPanel;
    private javax.swing.JPanel rightButtonsPanel;
    private javax.swing.JButton clearButton;
    private javax.swing.JButton aboutButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton loadButton;
    private javax.swing.JPanel startPanel;
    private javax.swing.JButton startButton;
    private javax.swing.JComboBox threadModeCombo;
    private javax.swing.JSeparator topSeparator;
    private javax.swing.JSplitPane splitPane;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JScrollPane optionsScrollPane;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JSeparator targetSeparator;
    private javax.swing.JPanel targetSampleRatePanel;
    private javax.swing.JLabel targetSampleRateLabel;
    private javax.swing.JComboBox sampleRateCombo;
    private javax.swing.JSeparator sampleRateSeparator;
    private javax.swing.JPanel bitDepthPanel;
    private javax.swing.JLabel bitDepthLabel;
    private javax.swing.JComboBox bitDepthCombo;
    private javax.swing.JSeparator bitDepthSeparator;
    private javax.swing.JPanel ditheringPanel;
    private javax.swing.JLabel ditheringLabel;
    private javax.swing.JComboBox ditheringCombo;
    private javax.swing.JSeparator formatSeparator;
    private javax.swing.JPanel formatPanel;
    private javax.swing.JLabel formatLabel;
    private javax.swing.JComboBox formatCombo;
    private javax.swing.JLabel compressionLabel;
    private javax.swing.JComboBox compressionCombo;
    private javax.swing.JSeparator compressionSeparator;
    private javax.swing.JPanel fileNameOptionsPanel;
    private javax.swing.JPanel fileNamePanel;
    private javax.swing.JPanel fileNameCheckPanel;
    private javax.swing.JLabel filenameCheckLabel;
    private javax.swing.Box.Filler filler;
    private javax.swing.JTextField outputNameField;
    private javax.swing.JTextField nameGrammarField;
    private javax.swing.JLabel placeholderLabel;
    private javax.swing.JPanel tokenPanel;
    private javax.swing.JPanel nameTokenPanel;
    private javax.swing.JLabel nameTokenNameLabel;
    private javax.swing.JLabel nameTokenSeparatorLabel;
    private javax.swing.JLabel nameTokenDescriptionLabel;
    private javax.swing.JPanel datePanel;
    private javax.swing.JLabel dateNameLabel;
    private javax.swing.JLabel dateSeparatorLabel;
    private javax.swing.JLabel dateDescriptionLabel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JLabel filterNameLabel;
    private javax.swing.JLabel filterSeparatorLabel;
    private javax.swing.JLabel filterDescriptionLabel;
    private javax.swing.JPanel sampleRatePanel;
    private javax.swing.JLabel sampleRateNameLabel;
    private javax.swing.JLabel sampleRateSeparatorLabel;
    private javax.swing.JLabel sampleRateDescriptionLabel;
    private javax.swing.JPanel ispcPanel;
    private javax.swing.JLabel ispcNameLabel;
    private javax.swing.JLabel ispcSeparatorLabel;
    private javax.swing.JLabel ispcDescriptionLabel;
    private javax.swing.JCheckBox replaceFileBox;
    private javax.swing.JSeparator outputSeparator;
    private javax.swing.JPanel outputPathPanel;
    private javax.swing.JCheckBox outputPathCheckBox;
    private javax.swing.JTextField outputPathField;
    private javax.swing.JButton openPathButton;
    private javax.swing.JCheckBox ispReductionBox;
    private javax.swing.JPanel rightPanel;
    private javax.swing.JPanel tableOverlayPanel;
    private javax.swing.JPanel dropHintPanel;
    private javax.swing.JLabel dragAndDropLabel;
    private javax.swing.JLabel dragAndDropSubLabel;
    private javax.swing.JPanel trackScrollPanel;
    private javax.swing.JScrollPane trackScrollPane;
    private javax.swing.JTable trackTable;
    private javax.swing.JPanel progressPanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JSeparator progressSeparator;
    //GEN-END:variables
    
    /**
     * Creates new form MainFrame.
     * Sets up the program main window including drop handling.
     */
    public MainFrame() 
    {
        // Builds every widget and layout; all later steps rely on the fields it assigns.
        initComponents();
        
		// OS-specific settings
		if (OperatingSystem.isMac()) 
		{
			// On macOS the hint panel gets a white background, and the frame gets a fixed 860 x
			// 900 size in place of the packed size.
			dropHintPanel.setBackground(Color.white);
			this.setSize(new Dimension(860, 900));
		}
		
		// High DPI screen setting
		if (OperatingSystem.isWindows() && SampleRateConverter.isHighDpi()) 
		{
			// On Windows with a high-DPI screen, the packed height grows by 50 pixels (for
			// example, 700 becomes 750) and the width stays the same.
			Dimension frameSize = this.getSize();
			frameSize.height += 50;
			this.setSize(frameSize);
		}
		
		// Initialize panels
		splitPane.setDividerLocation(380);
		// The divider position of 380 set just above replaces the 360 that initComponents set.
		leftPanel.requestFocus();
		
		// Initialize JFileChooser
		fileChooser = new JFileChooser();
        
        // set Droptarget
        dropHandler = new DropHandler(trackTableModel);
        // The whole frame, not only the table, is the drop target, and dropped files flow through
        // DropHandler into trackTableModel.
        installDropTarget(dropHandler);

        // set controller events
        conversionController = TableTaskRunner.getInstance();
        // The controller and this frame share one table model: the controller works on its rows,
        // and tableChanged keeps the progress bar and the drop hint in step with it.
        conversionController.setModel(trackTableModel);
        trackTableModel.addTableModelListener(this);
        
        // Initialize JComboBoxes
        threadModeModel.addElement(ThreadMode.MULTITHREAD);
        // MULTITHREAD is added first, so it is the mode selected by default and passed to start.
        threadModeModel.addElement(ThreadMode.SINGLETHREAD);
        threadModeCombo.setModel(threadModeModel);
		
		// set PCM model
		sampleRateModel.removeAllElements();
		 
		// The sample rate model is typed Object because PCM SampleRate values and DsdRate values
		// share one list; the handlers tell them apart with instanceof. PCM rates come first, then
		// DSD rates.
		for (SampleRate rate : SampleRate.values()) 
		{
			sampleRateModel.addElement(rate);
		}
		
		// set DSD model
		for (DsdRate rate : DsdRate.values()) 
		{
			// DsdRate.NO_CHANGE is left out, so the list has a single NO_CHANGE entry, the PCM one
			// that is selected below.
			if (rate != DsdRate.NO_CHANGE) 
			{
				sampleRateModel.addElement(rate);
			}
		}
		
		// set model and values
		sampleRateCombo.setModel(sampleRateModel);
		// JComboBox.setSelectedItem notifies the combo's action listeners, so onSampleRateChanged
		// already runs here, before the bit depth, dithering and format combos have been filled.
		sampleRateCombo.setSelectedItem(SampleRate.NO_CHANGE);
		
		// set bit depth model
		bitDepthModel.addElement(BitDepth.UNKNOWN);
		// BIT_1 is the DSD depth, and selecting it makes onBitDepthChanged switch every option to
		// DSD. UNKNOWN is the only depth for which getSettings reports no target depth.
		bitDepthModel.addElement(BitDepth.BIT_1);
		bitDepthModel.addElement(BitDepth.BIT_16);
		bitDepthModel.addElement(BitDepth.BIT_24);
		bitDepthModel.addElement(BitDepth.BIT_32);
		
		// set model and values
		bitDepthCombo.setModel(bitDepthModel);
		bitDepthCombo.setSelectedItem(BitDepth.UNKNOWN);
		
		// dithering
		for (NoiseShapingMode mode : NoiseShapingMode.values()) 
		{
			ditheringCombo.addItem(mode);
		}
		
		// INTERNAL is also the value that updateDitheringState falls back to whenever the depth is
		// not 16-bit.
		ditheringCombo.setSelectedItem(NoiseShapingMode.INTERNAL);
		
        // compression level
        for(FlacCompressionLevel l: FlacCompressionLevel.values())
        {
            compressionCombo.addItem(l);
        }
        // FLAC_5 matches the level 5 that getSettings uses when no level is selected. The combo
        // stays disabled because WAV, the first format added below, does not use compression.
        compressionCombo.setSelectedItem(FlacCompressionLevel.FLAC_5);
        compressionCombo.setEnabled(false);
		
        // format
		formatCombo.addItem(AudioCodec.WAV);
		// Adding WAV to the empty combo selected it and fired onFormatChanged, which returned at
		// once because initialized is still false, so WAV stays the default format.
		formatCombo.addItem(AudioCodec.AIFF);
		formatCombo.addItem(AudioCodec.FLAC);
		formatCombo.addItem(AudioCodec.DFF);
		formatCombo.addItem(AudioCodec.DSF);
		

		List<Image> icons = new ArrayList<>(0);
		Class iconClass = Icons.class;
		// Six window icons are loaded, at 16, 32, 64, 128, 256 and 512 pixels: size doubles from
		// 16 until it passes 512, and each file is looked up as icon<size>.png next to the Icons
		// class.
		int size = 16;
		
		// load icons
		while (size <= 512) 
		{
			ImageIcon icon = new ImageIcon(iconClass.getResource("icon" + size + ".png"));
			icons.add(icon.getImage());
			size *= 2;
		}
		
        // License status changes reach this visitor. A free license unchecks and locks the
        // replace-file option, an active one unlocks it, and any other status changes nothing
        // here.
        LicenseManager.getInstance().setListener(new Visitor()
        {
            @Override
            public void visit(LicenseManager event)
            {
                switch(event.getStatus())
                {
                    case FREE:
                        // Unchecking comes before locking, so a free license cannot carry a
                        // checked box into getSettings.
                        replaceFileBox.setSelected(false);
                        replaceFileBox.setEnabled(false);
                        break;
                        
                    case ACTIVE:
                        replaceFileBox.setEnabled(true);
                        break;
                }
            }
        });
		
		// set icons
		setIconImages(icons);
		
		// center frame on screen
		setLocationRelativeTo(null);
		
		// Listeners are attached only once all combos are filled. updateOutputName then draws the
		// first file-name preview, and initialized is set last so that onFormatChanged stays inert
		// for the whole constructor.
		registerListeners();
		setupFileDialogs();
		updateOutputName();
		
		initialized = true;
    }
    
    /**
     * Registers the frame with the controller in three roles; the callbacks it receives land in
     * accept, handle and finish. It also puts the name grammar field under FilenameFieldListener.
     */
    private void registerListeners()
    {
        // add listeners to the controller
        conversionController.setProgressListener(this);
        conversionController.addListener(this);
        conversionController.addObserver(this);
        nameGrammarField.getDocument().addDocumentListener(new FilenameFieldListener(nameGrammarField));
        // Seeds the fallback used by FilenameFieldListener with the grammar text that
        // initComponents set.
        lastValidName = nameGrammarField.getText();
    }
	
	/**
	 * Moves the options back to a PCM combination. Each change is guarded, so when setSelectedItem
	 * fires the combos' handlers and they call back into this method, the nested call finds the
	 * values already in place and stops. For example, DSD_128, BIT_1 and DSF become NO_CHANGE,
	 * UNKNOWN and WAV.
	 */
	private void resetPcmOptions() {
		// this resets some DSD-specific options for PCM option
		Set<DsdRate> dsdRates = EnumSet.of(DsdRate.DSD_64, DsdRate.DSD_128, DsdRate.DSD_256, DsdRate.DSD_512);
		Set<AudioCodec>   dsdCodec = EnumSet.of(AudioCodec.DFF, AudioCodec.DSF);
		
		// set PCM sample rate
		if (sampleRateCombo.getSelectedItem() instanceof DsdRate) {
			// Only the four DSD rates listed above are replaced; any other DsdRate selection is
			// left as it is.
			if (dsdRates.contains(sampleRateCombo.getSelectedItem())) {
				sampleRateCombo.setSelectedItem(SampleRate.NO_CHANGE);
			}
		}
		
		// reset bit depth
		if (bitDepthCombo.getSelectedItem() == BitDepth.BIT_1) {
			bitDepthCombo.setSelectedItem(BitDepth.UNKNOWN);
		}
		
		// reset format if it was on a DSD format before
		if (dsdCodec.contains(formatCombo.getSelectedItem())) {
			formatCombo.setSelectedItem(AudioCodec.WAV);
		}
		
		// The depth may have just changed, so whether dithering is available is worked out again
		// at the end.
		updateDitheringState ();
	}
	
	/**
	 * Forces a DSD combination: DSD_64 unless one of the four DSD rates is already chosen, 1-bit
	 * depth, INTERNAL noise shaping, and DFF unless DSF is already chosen; then it locks dithering
	 * and compression. For example, a PCM rate with BIT_24 and FLAC becomes DSD_64, BIT_1 and DFF.
	 * As in resetPcmOptions, the guarded sets keep the nested handler calls from looping.
	 */
	private void applyDsdOptions() {
		// this sets the options required for DSD output
		Set<DsdRate> dsdRates = EnumSet.of(DsdRate.DSD_64, DsdRate.DSD_128, DsdRate.DSD_256, DsdRate.DSD_512);
		Set<AudioCodec>   dsdCodec = EnumSet.of(AudioCodec.DFF, AudioCodec.DSF);
		
		if (sampleRateCombo.getSelectedItem() instanceof DsdRate) {
			if (!dsdRates.contains(sampleRateCombo.getSelectedItem())) {
				sampleRateCombo.setSelectedItem(DsdRate.DSD_64);
			}
		} else {
			sampleRateCombo.setSelectedItem(DsdRate.DSD_64);
		}
		
		// reset bit depth
		if (bitDepthCombo.getSelectedItem() != BitDepth.BIT_1) {
			bitDepthCombo.setSelectedItem(BitDepth.BIT_1);
		}
		
		// This set is not guarded, so it always fires onDitheringChanged; that handler only
		// refreshes the preview and the tracks and calls nothing that comes back here.
		ditheringCombo.setSelectedItem(NoiseShapingMode.INTERNAL);
		
		if (!dsdCodec.contains(formatCombo.getSelectedItem())) {
			formatCombo.setSelectedItem(AudioCodec.DFF);
		}
		
		ditheringCombo.setEnabled(false);
		compressionCombo.setEnabled(false);
	}
	
	/**
	 * Registers both dialog configurations once: a multi-select open dialog that accepts files and
	 * folders for loading tracks, and a single-choice save dialog limited to directories for the
	 * output folder, both parented to this frame.
	 */
	private void setupFileDialogs()
	{
		FileChooserOptions loadDialog = new FileChooserOptions();
		loadDialog.setDialogType(FileDialogMode.OPEN);
		loadDialog.setSelectionMode(FileFilterMode.FILES_AND_DIRECTORIES);
		loadDialog.setMultiSelect(true);
		loadDialog.setParent(this);
		FileDialogRegistry.getInstance().register(LOAD_DIALOG_KEY, loadDialog);
		
		FileChooserOptions outputDialog = new FileChooserOptions();
		outputDialog.setDialogType(FileDialogMode.SAVE);
		outputDialog.setSelectionMode(FileFilterMode.DIRECTORIES_ONLY);
		outputDialog.setMultiSelect(false);
		outputDialog.setParent(this);
		FileDialogRegistry.getInstance().register(OUTPUT_DIALOG_KEY, outputDialog);
	}
	
	private void setSelectedRow(int row) {
		selectedRow = row;
	}
	
    /**
     * Retrieve Conversion settings as a <code>Track</code> entity from view components.
     * @return the current conversion settings
     */
	public Track getSettings() {
		// get filename grammar
		String grammar = nameGrammarField.getText();
		// Every value is read straight from the widgets, so the Track reflects what is on screen
		// when it is called, both on start and for each preview built by updateOutputName.
		boolean useOutputDir = outputPathCheckBox.isSelected();
		boolean replaceFile = replaceFileBox.isSelected();
        boolean ispReductionEnabled = ispReductionBox.isSelected();
		BitDepth depth = (BitDepth) bitDepthCombo.getSelectedItem();
		// hasTargetDepth is false only for UNKNOWN; BIT_24 gives true, and so does BIT_1 for DSD.
		boolean hasTargetDepth = (depth != BitDepth.UNKNOWN);
		NoiseShapingMode dithering = (NoiseShapingMode) ditheringCombo.getSelectedItem();
		// HZ_352800 is the rate sent whenever the combo holds a DsdRate; a SampleRate selection
		// replaces it below.
		SampleRate targetSampleRate = SampleRate.HZ_352800;
		
		if (sampleRateCombo.getSelectedItem() instanceof SampleRate) {
			targetSampleRate = (SampleRate) sampleRateCombo.getSelectedItem();
		}
		
		// The compression level is read even while its combo is disabled, so non-FLAC formats
		// still carry the last chosen level, or 5 when nothing is selected.
		AudioCodec format = (AudioCodec) formatCombo.getSelectedItem();
		
		// get compression
		int compressionLevel = (compressionCombo.getSelectedItem() != null) ? ((FlacCompressionLevel) compressionCombo.getSelectedItem()).getLevel(): 5;
		
		
		// store settings
		Track trackSettings = new Track(dithering, depth, targetSampleRate, hasTargetDepth, useOutputDir, replaceFile, this.outputPath, grammar, format, compressionLevel, ispReductionEnabled);
		
		// set sample rate - only DSD sample rates are set
		if (sampleRateCombo.getSelectedItem() instanceof DsdRate) {
			// Only a DsdRate selection reaches setDsdRate; for a PCM rate the Track keeps whatever
			// DSD rate its constructor gave it.
			trackSettings.setDsdRate((DsdRate) sampleRateCombo.getSelectedItem());
		}
		
		return trackSettings;
	}
	
    /**
     * The DropTarget is built on the frame itself, so a drop anywhere in the window reaches the
     * listener.
     */
    private void installDropTarget(DropTargetListener listener)
    {
        this.setDropTarget(new DropTarget(this, listener));
    }

 
    /**
     * Creates all widgets, wires their events to the handler methods below and lays them out with
     * GroupLayout. It ends with pack(), and the constructor then adjusts that size.
     */
    private void initComponents() 
    {

        buttonGroup = new javax.swing.ButtonGroup();
        // The table model and progress renderer are created here with the widgets, because
        // trackTable, the drop handler and the controller must all share this one instance.
        trackTableModel = new TrackTableModel();
        progressRenderer = new ProgressCellRenderer();
        tableMenu = new javax.swing.JMenu();
        deleteMenuItem = new javax.swing.JMenuItem();
        deleteFinishedMenuItem = new javax.swing.JMenuItem();
        tableMenuSeparatorFirst = new javax.swing.JPopupMenu.Separator();
        sinusMenuItem = new javax.swing.JMenuItem();
        tableMenuSeparatorSecond = new javax.swing.JPopupMenu.Separator();
        deleteAllMenuItem = new javax.swing.JMenuItem();
        fileChooser = new javax.swing.JFileChooser();
        contentPanel = new javax.swing.JPanel();
        topPanel = new javax.swing.JPanel();
        rightButtonsPanel = new javax.swing.JPanel();
        clearButton = new javax.swing.JButton();
        aboutButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        loadButton = new javax.swing.JButton();
        startPanel = new javax.swing.JPanel();
        startButton = new javax.swing.JButton();
        threadModeCombo = new javax.swing.JComboBox();
        topSeparator = new javax.swing.JSeparator();
        splitPane = new javax.swing.JSplitPane();
        leftPanel = new javax.swing.JPanel();
        optionsScrollPane = new javax.swing.JScrollPane();
        optionsPanel = new javax.swing.JPanel();
        targetSeparator = new javax.swing.JSeparator();
        targetSampleRatePanel = new javax.swing.JPanel();
        targetSampleRateLabel = new javax.swing.JLabel();
        sampleRateCombo = new javax.swing.JComboBox();
        sampleRateSeparator = new javax.swing.JSeparator();
        bitDepthPanel = new javax.swing.JPanel();
        bitDepthLabel = new javax.swing.JLabel();
        bitDepthCombo = new javax.swing.JComboBox();
        bitDepthSeparator = new javax.swing.JSeparator();
        ditheringPanel = new javax.swing.JPanel();
        ditheringLabel = new javax.swing.JLabel();
        ditheringCombo = new javax.swing.JComboBox();
        formatSeparator = new javax.swing.JSeparator();
        formatPanel = new javax.swing.JPanel();
        formatLabel = new javax.swing.JLabel();
        formatCombo = new javax.swing.JComboBox();
        compressionLabel = new javax.swing.JLabel();
        compressionCombo = new javax.swing.JComboBox();
        compressionSeparator = new javax.swing.JSeparator();
        fileNameOptionsPanel = new javax.swing.JPanel();
        fileNamePanel = new javax.swing.JPanel();
        fileNameCheckPanel = new javax.swing.JPanel();
        filenameCheckLabel = new javax.swing.JLabel();
        filler = new javax.swing.Box.Filler(new java.awt.Dimension(5, 0), new java.awt.Dimension(5, 0), new java.awt.Dimension(5, 32767));
        outputNameField = new javax.swing.JTextField();
        nameGrammarField = new javax.swing.JTextField();
        placeholderLabel = new javax.swing.JLabel();
        tokenPanel = new javax.swing.JPanel();
        nameTokenPanel = new javax.swing.JPanel();
        nameTokenNameLabel = new javax.swing.JLabel();
        nameTokenSeparatorLabel = new javax.swing.JLabel();
        nameTokenDescriptionLabel = new javax.swing.JLabel();
        datePanel = new javax.swing.JPanel();
        dateNameLabel = new javax.swing.JLabel();
        dateSeparatorLabel = new javax.swing.JLabel();
        dateDescriptionLabel = new javax.swing.JLabel();
        filterPanel = new javax.swing.JPanel();
        filterNameLabel = new javax.swing.JLabel();
        filterSeparatorLabel = new javax.swing.JLabel();
        filterDescriptionLabel = new javax.swing.JLabel();
        sampleRatePanel = new javax.swing.JPanel();
        sampleRateNameLabel = new javax.swing.JLabel();
        sampleRateSeparatorLabel = new javax.swing.JLabel();
        sampleRateDescriptionLabel = new javax.swing.JLabel();
        ispcPanel = new javax.swing.JPanel();
        ispcNameLabel = new javax.swing.JLabel();
        ispcSeparatorLabel = new javax.swing.JLabel();
        ispcDescriptionLabel = new javax.swing.JLabel();
        replaceFileBox = new javax.swing.JCheckBox();
        outputSeparator = new javax.swing.JSeparator();
        outputPathPanel = new javax.swing.JPanel();
        outputPathCheckBox = new javax.swing.JCheckBox();
        outputPathField = new javax.swing.JTextField();
        openPathButton = new javax.swing.JButton();
        ispReductionBox = new javax.swing.JCheckBox();
        rightPanel = new javax.swing.JPanel();
        tableOverlayPanel = new javax.swing.JPanel();
        dropHintPanel = new javax.swing.JPanel();
        dragAndDropLabel = new javax.swing.JLabel();
        dragAndDropSubLabel = new javax.swing.JLabel();
        trackScrollPanel = new javax.swing.JPanel();
        trackScrollPane = new javax.swing.JScrollPane();
        trackTable = new javax.swing.JTable();
        progressPanel = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        progressSeparator = new javax.swing.JSeparator();

        // Every visible text is read from the Bundle resource bundle by key, so a missing key
        // throws MissingResourceException while the frame is being built.
        progressRenderer.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.tableProgressRenderer.text")); // NOI18N

        tableMenu.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.tableMenu.text")); // NOI18N
        tableMenu.setPreferredSize(new java.awt.Dimension(100, 22));

        // The popup items carry accelerators: Delete for the clicked row, Ctrl+F for finished
        // rows, and Ctrl+Delete to clear the table.
        deleteMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0));
        deleteMenuItem.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.deleteMenuItem.text")); // NOI18N
        deleteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteTrack(evt);
            }
        });
        tableMenu.add(deleteMenuItem);

        deleteFinishedMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, java.awt.event.InputEvent.CTRL_MASK));
        deleteFinishedMenuItem.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.deleteFinishedMenuItem.text")); // NOI18N
        deleteFinishedMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteFinishedTracks(evt);
            }
        });
        tableMenu.add(deleteFinishedMenuItem);
        tableMenu.add(tableMenuSeparatorFirst);

        sinusMenuItem.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.sinusMenuItem.text")); // NOI18N
        sinusMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showSinusSettings(evt);
            }
        });
        tableMenu.add(sinusMenuItem);
        tableMenu.add(tableMenuSeparatorSecond);

        deleteAllMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, java.awt.event.InputEvent.CTRL_MASK));
        deleteAllMenuItem.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.deleteAllMenuItem.text")); // NOI18N
        deleteAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearAllTracks(evt);
            }
        });
        tableMenu.add(deleteAllMenuItem);

        fileChooser.setDialogType(javax.swing.JFileChooser.CUSTOM_DIALOG);
        fileChooser.setApproveButtonText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.fileChooser.approveButtonText")); // NOI18N
        fileChooser.setControlButtonsAreShown(false);
        fileChooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

        // EXIT_ON_CLOSE ends the program only after the window listeners have run, so
        // onWindowClosing gets to clear the temp folder first.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.title")); // NOI18N
        // The 880 x 400 minimum leaves room for the 360-pixel minimum of the options side and the
        // 450-pixel minimum of the table side set below.
        setMinimumSize(new java.awt.Dimension(880, 400));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        topPanel.setPreferredSize(new java.awt.Dimension(860, 37));

        rightButtonsPanel.setLayout(new java.awt.GridLayout(1, 2, 100, 0));

        clearButton.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.clearButton.text")); // NOI18N
        clearButton.setFocusable(false);
        clearButton.setMaximumSize(new java.awt.Dimension(120, 23));
        clearButton.setMinimumSize(new java.awt.Dimension(120, 23));
        clearButton.setPreferredSize(new java.awt.Dimension(120, 23));
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetApplication(evt);
            }
        });
        rightButtonsPanel.add(clearButton);

        aboutButton.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.aboutButton.text")); // NOI18N
        aboutButton.setFocusable(false);
        aboutButton.setMaximumSize(new java.awt.Dimension(120, 23));
        aboutButton.setMinimumSize(new java.awt.Dimension(120, 23));
        aboutButton.setPreferredSize(new java.awt.Dimension(120, 23));
        aboutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showAbout(evt);
            }
        });
        rightButtonsPanel.add(aboutButton);

        loadButton.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.loadButton.text")); // NOI18N
        loadButton.setFocusable(false);
        loadButton.setMaximumSize(new java.awt.Dimension(100, 23));
        loadButton.setPreferredSize(new java.awt.Dimension(100, 23));
        loadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addTracks(evt);
            }
        });

        startPanel.setMaximumSize(new java.awt.Dimension(120, 23));
        startPanel.setPreferredSize(new java.awt.Dimension(180, 24));

        startButton.setBackground(contentPanel.getBackground());
        startButton.setForeground(contentPanel.getForeground());
        startButton.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.startButton.text")); // NOI18N
        startButton.setFocusable(false);
        startButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        startButton.setMaximumSize(new java.awt.Dimension(120, 23));
        startButton.setMinimumSize(new java.awt.Dimension(120, 23));
        startButton.setPreferredSize(new java.awt.Dimension(120, 23));
        startButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleConversion(evt);
            }
        });

        threadModeCombo.setFocusable(false);

        javax.swing.GroupLayout startPanelLayout = new javax.swing.GroupLayout(startPanel);
        startPanel.setLayout(startPanelLayout);
        startPanelLayout.setHorizontalGroup(
            startPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(startPanelLayout.createSequentialGroup()
                .addComponent(threadModeCombo, 0, 175, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(startButton, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        startPanelLayout.setVerticalGroup(
            startPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, startPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(startPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(startButton, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(threadModeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addComponent(loadButton, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(startPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 251, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(loadButton, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(startPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        topSeparator.setForeground(new java.awt.Color(102, 102, 102));

        javax.swing.GroupLayout topPanelLayout = new javax.swing.GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(topSeparator)
                    .addGroup(topPanelLayout.createSequentialGroup()
                        .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(rightButtonsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, 0))
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(rightButtonsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(5, 5, 5)
                .addComponent(topSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        splitPane.setBackground(new java.awt.Color(230, 230, 230));
        splitPane.setBorder(null);
        splitPane.setDividerLocation(360);
        splitPane.setAutoscrolls(true);
        splitPane.setDoubleBuffered(true);
        splitPane.setFocusable(false);

        leftPanel.setBackground(contentPanel.getBackground());
        leftPanel.setForeground(contentPanel.getForeground());
        leftPanel.setMinimumSize(new java.awt.Dimension(360, 0));
        leftPanel.setPreferredSize(new java.awt.Dimension(350, 476));

        optionsScrollPane.setBorder(null);

        targetSeparator.setBackground(contentPanel.getBackground());
        targetSeparator.setForeground(new java.awt.Color(102, 102, 102));

        targetSampleRatePanel.setBackground(contentPanel.getBackground());
        targetSampleRatePanel.setForeground(contentPanel.getForeground());
        targetSampleRatePanel.setMinimumSize(new java.awt.Dimension(0, 0));
        targetSampleRatePanel.setPreferredSize(new java.awt.Dimension(10, 50));
        targetSampleRatePanel.setLayout(new java.awt.GridLayout(2, 1, 0, 5));

        targetSampleRateLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.targetSampleRateLabel.text")); // NOI18N
        targetSampleRatePanel.add(targetSampleRateLabel);

        sampleRateCombo.setMaximumRowCount(20);
        sampleRateCombo.setFocusable(false);
        sampleRateCombo.setMinimumSize(new java.awt.Dimension(28, 21));
        sampleRateCombo.setPreferredSize(new java.awt.Dimension(28, 21));
        // Each option combo routes its action events to a handler that rebalances the other
        // options and resets track progress.
        sampleRateCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSampleRateChanged(evt);
            }
        });
        targetSampleRatePanel.add(sampleRateCombo);

        sampleRateSeparator.setBackground(contentPanel.getBackground());
        sampleRateSeparator.setForeground(new java.awt.Color(102, 102, 102));

        bitDepthPanel.setBackground(contentPanel.getBackground());
        bitDepthPanel.setForeground(contentPanel.getForeground());
        bitDepthPanel.setMinimumSize(new java.awt.Dimension(0, 0));
        bitDepthPanel.setPreferredSize(new java.awt.Dimension(10, 50));
        bitDepthPanel.setLayout(new java.awt.GridLayout(2, 1, 0, 5));

        bitDepthLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.bitDepthLabel.text")); // NOI18N
        bitDepthLabel.setMaximumSize(new java.awt.Dimension(95, 14));
        bitDepthLabel.setMinimumSize(new java.awt.Dimension(95, 14));
        bitDepthLabel.setPreferredSize(new java.awt.Dimension(95, 14));
        bitDepthPanel.add(bitDepthLabel);

        bitDepthCombo.setFocusable(false);
        bitDepthCombo.setMinimumSize(new java.awt.Dimension(28, 21));
        bitDepthCombo.setPreferredSize(new java.awt.Dimension(28, 21));
        bitDepthCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBitDepthChanged(evt);
            }
        });
        bitDepthPanel.add(bitDepthCombo);

        bitDepthSeparator.setForeground(new java.awt.Color(102, 102, 102));

        ditheringPanel.setMinimumSize(new java.awt.Dimension(0, 0));
        ditheringPanel.setPreferredSize(new java.awt.Dimension(10, 50));
        ditheringPanel.setLayout(new java.awt.GridLayout(2, 1, 0, 5));

        ditheringLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.ditheringLabel.text")); // NOI18N
        ditheringLabel.setMaximumSize(new java.awt.Dimension(95, 14));
        ditheringLabel.setMinimumSize(new java.awt.Dimension(95, 14));
        ditheringLabel.setPreferredSize(new java.awt.Dimension(95, 14));
        ditheringPanel.add(ditheringLabel);

        ditheringCombo.setFocusable(false);
        ditheringCombo.setMinimumSize(new java.awt.Dimension(28, 25));
        ditheringCombo.setPreferredSize(new java.awt.Dimension(28, 21));
        ditheringCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDitheringChanged(evt);
            }
        });
        ditheringPanel.add(ditheringCombo);

        formatSeparator.setBackground(contentPanel.getBackground());
        formatSeparator.setForeground(new java.awt.Color(102, 102, 102));

        formatPanel.setBackground(contentPanel.getBackground());
        formatPanel.setForeground(contentPanel.getForeground());
        formatPanel.setMinimumSize(new java.awt.Dimension(0, 0));
        formatPanel.setLayout(new java.awt.GridLayout(4, 1, 0, 5));

        formatLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.formatLabel.text")); // NOI18N
        formatPanel.add(formatLabel);

        formatCombo.setFocusable(false);
        formatCombo.setMinimumSize(new java.awt.Dimension(28, 25));
        formatCombo.setPreferredSize(new java.awt.Dimension(28, 21));
        formatCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFormatChanged(evt);
            }
        });
        formatPanel.add(formatCombo);

        compressionLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.compressionLabel.text")); // NOI18N
        formatPanel.add(compressionLabel);

        compressionCombo.setMaximumRowCount(10);
        compressionCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCompressionChanged(evt);
            }
        });
        formatPanel.add(compressionCombo);

        compressionSeparator.setBackground(contentPanel.getBackground());
        compressionSeparator.setForeground(new java.awt.Color(102, 102, 102));

        fileNamePanel.setBackground(contentPanel.getBackground());

        fileNameCheckPanel.setBackground(contentPanel.getBackground());
        fileNameCheckPanel.setLayout(new javax.swing.BoxLayout(fileNameCheckPanel, javax.swing.BoxLayout.LINE_AXIS));

        filenameCheckLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.filenameCheckLabel.text")); // NOI18N
        fileNameCheckPanel.add(filenameCheckLabel);
        fileNameCheckPanel.add(filler);

        // Read-only preview of the resolved output name, filled by updateOutputName; it has no
        // border and uses the panel background.
        outputNameField.setEditable(false);
        outputNameField.setBackground(contentPanel.getBackground());
        outputNameField.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        outputNameField.setBorder(null);
        fileNameCheckPanel.add(outputNameField);

        nameGrammarField.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.nameGrammarField.text")); // NOI18N
        // keyTyped runs before the character is inserted, so it can consume the event to block the
        // character; keyReleased runs after the edit, so the preview and the start button see the
        // new text.
        nameGrammarField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                refreshNameFields(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                filterInvalidChars(evt);
            }
        });

        placeholderLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.placeholderLabel.text")); // NOI18N

        tokenPanel.setBackground(contentPanel.getBackground());
        // Five rows, one legend each for the name, date, filter, sample rate and ispc tokens.
        tokenPanel.setLayout(new java.awt.GridLayout(5, 0, 5, 6));

        nameTokenPanel.setBackground(contentPanel.getBackground());
        nameTokenPanel.setLayout(new javax.swing.BoxLayout(nameTokenPanel, javax.swing.BoxLayout.LINE_AXIS));

        nameTokenNameLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.nameTokenNameLabel.text")); // NOI18N
        nameTokenNameLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        nameTokenPanel.add(nameTokenNameLabel);

        nameTokenSeparatorLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        nameTokenSeparatorLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.nameTokenSeparatorLabel.text")); // NOI18N
        nameTokenSeparatorLabel.setMaximumSize(new java.awt.Dimension(25, 14));
        nameTokenPanel.add(nameTokenSeparatorLabel);

        nameTokenDescriptionLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.nameTokenDescriptionLabel.text")); // NOI18N
        nameTokenPanel.add(nameTokenDescriptionLabel);

        tokenPanel.add(nameTokenPanel);

        datePanel.setBackground(contentPanel.getBackground());
        datePanel.setLayout(new javax.swing.BoxLayout(datePanel, javax.swing.BoxLayout.LINE_AXIS));

        dateNameLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.dateTokenNameLabel.text")); // NOI18N
        dateNameLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        datePanel.add(dateNameLabel);

        dateSeparatorLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.dateTokenSeparatorLabel.text")); // NOI18N
        dateSeparatorLabel.setMaximumSize(new java.awt.Dimension(25, 14));
        datePanel.add(dateSeparatorLabel);

        dateDescriptionLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.dateTokenDescriptionLabel.text")); // NOI18N
        datePanel.add(dateDescriptionLabel);

        tokenPanel.add(datePanel);

        filterPanel.setBackground(contentPanel.getBackground());
        filterPanel.setLayout(new javax.swing.BoxLayout(filterPanel, javax.swing.BoxLayout.LINE_AXIS));

        filterNameLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.filterTokenNameLabel.text")); // NOI18N
        filterNameLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        filterPanel.add(filterNameLabel);

        filterSeparatorLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.filterTokenSeparatorLabel.text")); // NOI18N
        filterSeparatorLabel.setMaximumSize(new java.awt.Dimension(25, 14));
        filterPanel.add(filterSeparatorLabel);

        filterDescriptionLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.filterTokenDescriptionLabel.text")); // NOI18N
        filterPanel.add(filterDescriptionLabel);

        tokenPanel.add(filterPanel);

        sampleRatePanel.setBackground(contentPanel.getBackground());
        sampleRatePanel.setLayout(new javax.swing.BoxLayout(sampleRatePanel, javax.swing.BoxLayout.LINE_AXIS));

        sampleRateNameLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.sampleRateTokenNameLabel.text")); // NOI18N
        sampleRateNameLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        sampleRatePanel.add(sampleRateNameLabel);

        sampleRateSeparatorLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.sampleRateTokenSeparatorLabel.text")); // NOI18N
        sampleRateSeparatorLabel.setMaximumSize(new java.awt.Dimension(25, 14));
        sampleRatePanel.add(sampleRateSeparatorLabel);

        sampleRateDescriptionLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.sampleRateTokenDescriptionLabel.text")); // NOI18N
        sampleRatePanel.add(sampleRateDescriptionLabel);

        tokenPanel.add(sampleRatePanel);

        ispcPanel.setBackground(contentPanel.getBackground());
        ispcPanel.setLayout(new javax.swing.BoxLayout(ispcPanel, javax.swing.BoxLayout.LINE_AXIS));

        ispcNameLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.ispcTokenNameLabel.text")); // NOI18N
        ispcNameLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        ispcPanel.add(ispcNameLabel);

        ispcSeparatorLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.ispcTokenSeparatorLabel.text")); // NOI18N
        ispcSeparatorLabel.setMaximumSize(new java.awt.Dimension(25, 14));
        ispcPanel.add(ispcSeparatorLabel);

        ispcDescriptionLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.ispcTokenDescriptionLabel.text")); // NOI18N
        ispcPanel.add(ispcDescriptionLabel);

        tokenPanel.add(ispcPanel);

        javax.swing.GroupLayout fileNamePanelLayout = new javax.swing.GroupLayout(fileNamePanel);
        fileNamePanel.setLayout(fileNamePanelLayout);
        fileNamePanelLayout.setHorizontalGroup(
            fileNamePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(nameGrammarField, javax.swing.GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE)
            .addComponent(fileNameCheckPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tokenPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(placeholderLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        fileNamePanelLayout.setVerticalGroup(
            fileNamePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, fileNamePanelLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(fileNameCheckPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nameGrammarField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(placeholderLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tokenPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        replaceFileBox.setBackground(contentPanel.getBackground());
        replaceFileBox.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.replaceFileBox.text")); // NOI18N
        replaceFileBox.setFocusable(false);
        replaceFileBox.setMargin(new java.awt.Insets(2, -2, 2, 2));

        javax.swing.GroupLayout fileNameOptionsPanelLayout = new javax.swing.GroupLayout(fileNameOptionsPanel);
        fileNameOptionsPanel.setLayout(fileNameOptionsPanelLayout);
        fileNameOptionsPanelLayout.setHorizontalGroup(
            fileNameOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(fileNameOptionsPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(fileNameOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(replaceFileBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(fileNamePanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );
        fileNameOptionsPanelLayout.setVerticalGroup(
            fileNameOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(fileNameOptionsPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(fileNamePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(replaceFileBox)
                .addGap(0, 0, 0))
        );

        outputSeparator.setBackground(contentPanel.getBackground());
        outputSeparator.setForeground(new java.awt.Color(102, 102, 102));

        outputPathCheckBox.setBackground(contentPanel.getBackground());
        outputPathCheckBox.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.outputPathActive.text")); // NOI18N
        outputPathCheckBox.setFocusable(false);
        outputPathCheckBox.setMargin(new java.awt.Insets(2, -2, 2, 2));
        outputPathCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOutputPathToggled(evt);
            }
        });

        // The path field and the browse button start disabled; onOutputPathToggled enables both
        // together with the checkbox.
        outputPathField.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.outputPathField.text")); // NOI18N
        outputPathField.setEnabled(false);
        // On each key release the typed path is copied into outputPath, the same field that
        // browseOutputPath fills from the dialog.
        outputPathField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                onOutputPathTyped(evt);
            }
        });

        openPathButton.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.openPathBoxButton.text")); // NOI18N
        openPathButton.setEnabled(false);
        openPathButton.setFocusable(false);
        openPathButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseOutputPath(evt);
            }
        });

        javax.swing.GroupLayout outputPathPanelLayout = new javax.swing.GroupLayout(outputPathPanel);
        outputPathPanel.setLayout(outputPathPanelLayout);
        outputPathPanelLayout.setHorizontalGroup(
            outputPathPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(outputPathPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(outputPathPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, outputPathPanelLayout.createSequentialGroup()
                        .addComponent(outputPathField)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(openPathButton, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(outputPathCheckBox, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );
        outputPathPanelLayout.setVerticalGroup(
            outputPathPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(outputPathPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(outputPathCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(outputPathPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(outputPathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(openPathButton, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        // The ISP reduction option starts checked, so getSettings reports it enabled unless the
        // user clears it.
        ispReductionBox.setSelected(true);
        ispReductionBox.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.ispReductionCheckBox.text")); // NOI18N
        ispReductionBox.setFocusable(false);
        ispReductionBox.setMargin(new java.awt.Insets(2, -2, 2, 2));

        javax.swing.GroupLayout optionsPanelLayout = new javax.swing.GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, optionsPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(ispReductionBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(outputSeparator, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(ditheringPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(sampleRateSeparator, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(compressionSeparator, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(formatPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(formatSeparator, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(bitDepthSeparator, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(targetSampleRatePanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(bitDepthPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(outputPathPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addComponent(fileNameOptionsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 3, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(targetSeparator, javax.swing.GroupLayout.Alignment.LEADING))
                .addGap(5, 5, 5))
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(optionsPanelLayout.createSequentialGroup()
                .addComponent(ispReductionBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(targetSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(targetSampleRatePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sampleRateSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bitDepthPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bitDepthSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ditheringPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(formatSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(formatPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(compressionSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileNameOptionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(7, 7, 7)
                .addComponent(outputSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(outputPathPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(44, Short.MAX_VALUE))
        );

        optionsScrollPane.setViewportView(optionsPanel);

        javax.swing.GroupLayout leftPanelLayout = new javax.swing.GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
            leftPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(optionsScrollPane, javax.swing.GroupLayout.Alignment.TRAILING)
        );
        leftPanelLayout.setVerticalGroup(
            leftPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(optionsScrollPane)
        );

        splitPane.setLeftComponent(leftPanel);

        rightPanel.setBackground(contentPanel.getBackground());
        rightPanel.setMinimumSize(new java.awt.Dimension(450, 0));

        // OverlayLayout stacks the drop hint over the table's scroll panel; tableChanged shows the
        // hint only while the table has no rows.
        tableOverlayPanel.setLayout(new javax.swing.OverlayLayout(tableOverlayPanel));

        dropHintPanel.setMaximumSize(new java.awt.Dimension(400, 100));
        dropHintPanel.setLayout(new java.awt.GridLayout(3, 0));

        dragAndDropLabel.setBackground(contentPanel.getBackground());
        dragAndDropLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 24)); // NOI18N
        dragAndDropLabel.setForeground(new java.awt.Color(102, 102, 102));
        dragAndDropLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dragAndDropLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.dragAndDropLabel.text")); // NOI18N
        dropHintPanel.add(dragAndDropLabel);

        dragAndDropSubLabel.setBackground(contentPanel.getBackground());
        dragAndDropSubLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N
        dragAndDropSubLabel.setForeground(new java.awt.Color(102, 102, 102));
        dragAndDropSubLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dragAndDropSubLabel.setText(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.dragAndDropSubLabelB.text")); // NOI18N
        dropHintPanel.add(dragAndDropSubLabel);

        tableOverlayPanel.add(dropHintPanel);

        trackScrollPane.setBackground(contentPanel.getBackground());
        trackScrollPane.setBorder(null);
        trackScrollPane.setForeground(contentPanel.getForeground());
        // Clicks in the scroll area outside the table's rows arrive here rather than at the table,
        // so both components have their own listener feeding showTableMenu.
        trackScrollPane.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onEmptyAreaRightClick(evt);
            }
        });

        trackTable.setBackground(contentPanel.getBackground());
        trackTable.setForeground(contentPanel.getForeground());
        trackTable.setModel(trackTableModel);
        trackTable.setColumnSelectionAllowed(true);
        trackTable.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        trackTable.setGridColor(contentPanel.getBackground());
        trackTable.setIntercellSpacing(new java.awt.Dimension(4, 2));
        trackTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onTableRightClick(evt);
            }
        });
        trackScrollPane.setViewportView(trackTable);
        // Only one column can be selected; the delete actions do not use the table selection at
        // all and take the row saved from the right-click instead.
        trackTable.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // The column setup runs only if the model already reports columns; column 4 is drawn by
        // progressRenderer to show each track's progress.
        if (trackTable.getColumnModel().getColumnCount() > 0) {
            trackTable.getColumnModel().getColumn(0).setMinWidth(80);
            trackTable.getColumnModel().getColumn(0).setPreferredWidth(80);
            trackTable.getColumnModel().getColumn(0).setHeaderValue(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.trackTable.columnModel.title0")); // NOI18N
            trackTable.getColumnModel().getColumn(1).setMinWidth(80);
            trackTable.getColumnModel().getColumn(1).setPreferredWidth(80);
            trackTable.getColumnModel().getColumn(1).setMaxWidth(200);
            trackTable.getColumnModel().getColumn(1).setHeaderValue(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.trackTable.columnModel.title1")); // NOI18N
            trackTable.getColumnModel().getColumn(2).setMinWidth(40);
            trackTable.getColumnModel().getColumn(2).setPreferredWidth(40);
            trackTable.getColumnModel().getColumn(2).setMaxWidth(60);
            trackTable.getColumnModel().getColumn(2).setHeaderValue(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.trackTable.columnModel.title2")); // NOI18N
            trackTable.getColumnModel().getColumn(3).setMinWidth(80);
            trackTable.getColumnModel().getColumn(3).setPreferredWidth(100);
            trackTable.getColumnModel().getColumn(3).setMaxWidth(200);
            trackTable.getColumnModel().getColumn(3).setHeaderValue(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.trackTable.columnModel.title3")); // NOI18N
            trackTable.getColumnModel().getColumn(4).setHeaderValue(java.util.ResourceBundle.getBundle("com/ixtavik/src/gui/main/Bundle").getString("MainFrame.trackTable.columnModel.title4")); // NOI18N
            trackTable.getColumnModel().getColumn(4).setCellRenderer(progressRenderer);
        }

        javax.swing.GroupLayout trackScrollPanelLayout = new javax.swing.GroupLayout(trackScrollPanel);
        trackScrollPanel.setLayout(trackScrollPanelLayout);
        trackScrollPanelLayout.setHorizontalGroup(
            trackScrollPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(trackScrollPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(trackScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 483, Short.MAX_VALUE)
                .addContainerGap())
        );
        trackScrollPanelLayout.setVerticalGroup(
            trackScrollPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(trackScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 648, Short.MAX_VALUE)
        );

        tableOverlayPanel.add(trackScrollPanel);

        javax.swing.GroupLayout rightPanelLayout = new javax.swing.GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
            rightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(rightPanelLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addComponent(tableOverlayPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        rightPanelLayout.setVerticalGroup(
            rightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tableOverlayPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        splitPane.setRightComponent(rightPanel);

        progressBar.setBackground(contentPanel.getBackground());
        progressBar.setAutoscrolls(true);
        progressBar.setFocusable(false);
        progressBar.setRequestFocusEnabled(false);
        progressBar.setStringPainted(true);

        progressSeparator.setBackground(contentPanel.getBackground());
        progressSeparator.setForeground(new java.awt.Color(102, 102, 102));

        javax.swing.GroupLayout progressPanelLayout = new javax.swing.GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(
            progressPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(progressPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(progressPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(progressSeparator))
                .addGap(0, 0, 0))
        );
        progressPanelLayout.setVerticalGroup(
            progressPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(progressPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(progressSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(splitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 870, Short.MAX_VALUE))
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(progressPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(topPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 868, Short.MAX_VALUE))
                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(topPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 31, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(splitPane)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the frame from preferred sizes; the constructor then changes this size for
        // macOS and for high-DPI Windows.
        pack();
    }//GEN-END:initComponents

    /**
     * Start and stop share one button, chosen by converterState. Stopping disables the button
     * until the controller reports STOPPED through handle or calls finish, and both paths
     * re-enable it through setControlsEnabled(true).
     */
    private void toggleConversion(ActionEvent evt)
    {//GEN-FIRST:event_startButtonActionPerformed
        
        switch (converterState) {
            case RUNNING:
                // Stop running tasks	
                startButton.setEnabled(false);		
                conversionController.stop();	
                break;

            case STOPPED:
                // Start conversion	
                converting = conversionController.start(getSettings(), (ThreadMode) this.threadModeCombo.getSelectedItem());
                
                // When start reports false, the controls stay open and converting stays false. On
                // success, the lock is posted to the event queue and applied after this handler
                // returns.
                if(converting)
                {	
                	SwingUtilities.invokeLater(new Runnable() 
                    {	
                		@Override	
                		public void run() {		
                			setControlsEnabled(false);		
                			}	
                    });	
                }
                break;
        }
    }//GEN-LAST:event_startButtonActionPerformed

    private void browseOutputPath(ActionEvent evt) {//GEN-FIRST:event_openPathButtonActionPerformed

        FileDialogRegistry.getInstance().showDialog(
                OUTPUT_DIALOG_KEY,
                new FileSelectionListener()
                {
                    @Override
                    public void onFilesSelected(FileDialogMode event, List<File> value)
                    {
                        // The output dialog allows one directory only, so the first entry is the
                        // choice. It becomes outputPath and is copied into the field that
                        // updateStartButton checks.
                        outputPath = value.get(0).getAbsolutePath();
                        outputPathField.setText(outputPath);
                        updateStartButton();
                    }
                });

        updateStartButton();

    }//GEN-LAST:event_openPathButtonActionPerformed

    private void onOutputPathToggled(ActionEvent evt) {//GEN-FIRST:event_outputPathCheckBoxActionPerformed
        // One checkbox governs both the path field and the browse button, and getSettings reads
        // the same checkbox as its use-output-directory flag.
        openPathButton.setEnabled(outputPathCheckBox.isSelected());
        outputPathField.setEnabled(outputPathCheckBox.isSelected());
        updateStartButton();
    }//GEN-LAST:event_outputPathCheckBoxActionPerformed

    private void refreshNameFields(KeyEvent evt) {//GEN-FIRST:event_nameGrammarFieldKeyReleased
        updateOutputName();
        updateStartButton();
    }//GEN-LAST:event_nameGrammarFieldKeyReleased

    private void onTableRightClick(MouseEvent evt) {//GEN-FIRST:event_trackTableMouseClicked
       
        // Only the secondary mouse button opens the popup; converting is passed on as the flag
        // that disables it.
        if (evt.getButton() == java.awt.event.MouseEvent.BUTTON3) {
            showTableMenu(converting, false, evt);
        }

    }//GEN-LAST:event_trackTableMouseClicked

    private void deleteTrack(ActionEvent evt) {//GEN-FIRST:event_deleteMenuItemActionPerformed
        // selectedRow comes from the last right-click, and this entry is enabled only when that
        // click was on the table itself.
        trackTableModel.removeTrack(selectedRow);

    }//GEN-LAST:event_deleteMenuItemActionPerformed

    private void deleteFinishedTracks(ActionEvent evt) {//GEN-FIRST:event_deleteFinishedMenuItemActionPerformed
        // Delete all finished tracks
        for (int i = 0; i < trackTableModel.getRowCount();) {
            // The index advances only when nothing was removed, because a removal shifts the next
            // row into the same index. For example, with rows FINISHED, FINISHED and one that is
            // not finished, index 0 is removed twice, then the remaining row moves i to 1 and the
            // loop ends.
            if (trackTableModel.getTrack(i).getStatus() == TaskState.FINISHED) {
                trackTableModel.removeTrack(i);
            } else {
                i++;
            }
        }

    }//GEN-LAST:event_deleteFinishedMenuItemActionPerformed

    private void clearAllTracks(ActionEvent evt) {//GEN-FIRST:event_deleteAllMenuItemActionPerformed
        trackTableModel.clearTracks();

    }//GEN-LAST:event_deleteAllMenuItemActionPerformed

    private void showAbout(ActionEvent evt) {//GEN-FIRST:event_aboutButtonActionPerformed
        SampleRateConverter.showAboutDialog();

    }//GEN-LAST:event_aboutButtonActionPerformed

    private void resetApplication(ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed
        // Clears in three steps: evictExpired runs on the current job, the FLAC encoder is
        // destroyed (an IOException is only logged), and then every track is removed from the
        // table.
        SampleRateConverter.getCurrentJob().evictExpired();

		try
		{
			FlacEncoder.destroy();
		}
		catch (IOException ex)
		{
			Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
		}
		
        trackTableModel.clearTracks();

    }//GEN-LAST:event_clearButtonActionPerformed

    private void addTracks(ActionEvent evt) {//GEN-FIRST:event_loadButtonActionPerformed
        // load tracks file by file
        FileDialogRegistry.getInstance().showDialog(
                LOAD_DIALOG_KEY,
                new FileSelectionListener()
                {
                    @Override
                    public void onFilesSelected(FileDialogMode event, List<File> value)
                    {
                        // A null list adds nothing. Otherwise every chosen file or folder is
                        // queued first, and processFiles turns the whole batch into table rows in
                        // one call.
                        if (value != null)
                        {
                            // add track to table model
                            // parse track and read metadata into table model
                            for (File f : value)
                            {
                                dropHandler.addFile(f);
                            }

                            dropHandler.processFiles();
                        }
                    }
                });
    }//GEN-LAST:event_loadButtonActionPerformed

    private void onSampleRateChanged(ActionEvent evt) {//GEN-FIRST:event_sampleRateComboActionPerformed

        // A SampleRate selection restores the PCM options and a DsdRate forces the DSD ones; in
        // either case the preview and track progress are refreshed.
        if (sampleRateCombo.getSelectedItem() instanceof SampleRate) {
            resetPcmOptions();
        } else if (sampleRateCombo.getSelectedItem() instanceof DsdRate) {
            applyDsdOptions();
        }

        updateOutputName();
        refreshTracks();
    }//GEN-LAST:event_sampleRateComboActionPerformed

    private void filterInvalidChars(KeyEvent evt) {//GEN-FIRST:event_nameGrammarFieldKeyTyped

        // Consuming the KEY_TYPED event keeps the character out of the field; one match is enough,
        // so the loop returns at once.
        for (char ch: invalidFileNameChars) {
            if (ch == evt.getKeyChar()) {
                evt.consume();
                return;
            }
        }

    }//GEN-LAST:event_nameGrammarFieldKeyTyped

    private void onBitDepthChanged(ActionEvent evt) {//GEN-FIRST:event_bitDepthComboActionPerformed

        // Every depth except BIT_1 counts as PCM; BIT_1 switches the rate, format and dithering to
        // their DSD values through applyDsdOptions.
        if (bitDepthCombo.getSelectedItem() != BitDepth.BIT_1) {
            resetPcmOptions();
        } else {
            applyDsdOptions();
        }

        refreshTracks();
        updateOutputName();
        updateDitheringState();
    }//GEN-LAST:event_bitDepthComboActionPerformed

	/**
	 * The combo is enabled only for BIT_16. For any other depth, including a null selection, it is
	 * disabled and set to INTERNAL at that moment.
	 */
	private void updateDitheringState ()
	{				
		// dithering is only available for 16 bit output
		if((bitDepthCombo.getSelectedItem() instanceof BitDepth) && (bitDepthCombo.getSelectedItem() == BitDepth.BIT_16)){			
			ditheringCombo.setEnabled(true);
		}else {			
			ditheringCombo.setEnabled(false);
			
			// The guard skips setting a value that is already selected, because setSelectedItem
			// would still fire onDitheringChanged and reset every track's progress.
			if (ditheringCombo.getSelectedItem() != NoiseShapingMode.INTERNAL)
			{				
				ditheringCombo.setSelectedItem(NoiseShapingMode.INTERNAL);			
			}		
		}	
	}
    
    /**
     * Runs before EXIT_ON_CLOSE ends the program and removes the temp directory that
     * SampleRateConverter reports, together with its contents; the result of the delete is
     * ignored.
     */
    private void onWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // delete files in temp folder
        deleteRecursively(SampleRateConverter.getTempDir().toFile());
        
        
    }//GEN-LAST:event_formWindowClosing
    /**
     * Delete the given folder including all files in it
     * @param temp tempdir
     * @return boolean success
     */
	
	private boolean deleteRecursively (File temp) {

		// Depth-first: children are deleted before their parent, because File.delete fails on a
		// non-empty directory. The return value reports only the final delete of temp itself, so
		// it is false when temp did not exist or something inside it was left.
		if (temp.exists()) {

			File[] files = temp.listFiles();

			// listFiles returns null for a plain file or on an I/O error; then only temp itself is
			// deleted below.
			if (null != files) {
				for (File f : files) {
					if (f.isDirectory()) {
						deleteRecursively(f);
					} else {
						f.delete();
					}
				}
			}
		}

		return temp.delete();
	}

	/**
	 * A new noise shaping mode is handled like the other option changes: the preview is rebuilt
	 * and track progress is reset.
	 */
	private void onDitheringChanged (ActionEvent evt) {
		updateOutputName();
		refreshTracks();
	}

	private void onEmptyAreaRightClick (MouseEvent evt) {
		if (evt.getButton() == java.awt.event.MouseEvent.BUTTON3) {
			// The empty flag is true only when the table has no rows, which disables the delete
			// entries. The single-row delete is off here in any case, because the event source is
			// the scroll pane and not the table.
			showTableMenu(converting, (trackTableModel.getRowCount() > 0) ? false: true, evt);
		}
	}

	private void showSinusSettings (ActionEvent evt) {
		// Only an OK choice adds the returned DsdJob as a table row; any other choice discards it.
		sinusSettingsDialog.open(new ChoiceListener()
		{
			@Override
			public void resolve (DsdJob value, Choice selected) {
				switch (selected) {
					case OK:
						{
							trackTableModel.addTrack(value);
						}
						break;
				}
			}
		});
	}

	private void onFormatChanged (ActionEvent evt)
	{
		// The depth is read before anything changes. It is null only when the combo has no
		// BitDepth selected, and the default branch turns that case into UNKNOWN.
		AudioCodec codec = (AudioCodec) formatCombo.getSelectedItem();
		BitDepth   depth = null;

		if (bitDepthCombo.getSelectedItem() instanceof BitDepth)
		{
			depth = (BitDepth) bitDepthCombo.getSelectedItem();
		}

		if (initialized)
		{
			switch (codec)
			{
				// FLAC restores the PCM options, takes BIT_32 out of the depth list and opens the
				// compression combo. BIT_32 stays out until the default branch adds it back; the
				// DSF and DFF branch does not touch the list.
				case FLAC:
					{
						resetPcmOptions();
						bitDepthCombo.removeItem(BitDepth.BIT_32);
						compressionCombo.setEnabled(true);
					}
					break;

				// DSF and DFF share one path: applyDsdOptions selects a DSD rate and 1-bit depth
				// and locks dithering and compression.
				case DSF:
				case DFF:
					{
						applyDsdOptions();
					}
					break;

				default:
					{
						// reset options	
						Set<BitDepth> elements = EnumSet.of(
							BitDepth.UNKNOWN,
							BitDepth.BIT_1,
							BitDepth.BIT_16,
							BitDepth.BIT_24,
							BitDepth.BIT_32);

						// Any depth missing from the model is appended; in the shown code that can
						// only be BIT_32 after FLAC, which returns to its usual last place.
						// EnumSet iterates in enum order.
						for (BitDepth bd : elements)
						{
							if (bitDepthModel.getIndexOf(bd) == -1)
							{
								bitDepthModel.addElement(bd);
							}
						}

						resetPcmOptions();

						if (depth == null)
						{
							depth = BitDepth.UNKNOWN;
							bitDepthCombo.setSelectedItem(depth);
						}

						// Compression only applies to FLAC, so it is locked for WAV and AIFF.
						compressionCombo.setEnabled(false);
					}
					break;
			}
			
			// Dithering is worked out again for the final depth, and every track's progress is
			// reset, as in the other option handlers.
			this.updateDitheringState();

			// update table	
			this.refreshTracks();
		}
	}

	private void onCompressionChanged (ActionEvent evt) {
		// Only track progress is reset here; unlike the other option handlers, this one leaves the
		// name preview as it is.
		refreshTracks();
	}

	private void onOutputPathTyped (KeyEvent evt) {
		// Keeps outputPath equal to the typed text so that getSettings passes it on; the start
		// button then checks again that it names an existing directory.
		outputPath = outputPathField.getText();
		updateStartButton();
	}

	/**
	 * Resolves the grammar against the current settings, with "AudioFile" as the name argument,
	 * and shows the result in the read-only preview; it calls getSettings each time, which is why
	 * the option handlers call it after every change.
	 */
	private void updateOutputName() {
		outputNameField.setText(new ConversionProperties(getSettings(), "AudioFile").resolveName(nameGrammarField.getText()));
	}

	/**
	 * Progress from earlier settings no longer applies, so every track is reset and the bar is set
	 * to 0 of 100, the same value updateProgress uses for an empty table.
	 */
	private void refreshTracks() {
		// reset progress	
		for (int i = 0; i < trackTableModel.getRowCount(); i++)	{
			trackTableModel.getTrack(i).reset();	
		}	

		accept(0, 100);
	}

	private void showTableMenu (boolean disable, boolean emptyTable, MouseEvent evt) {
		// While a conversion runs the whole menu is off. The delete entries also need rows, and
		// the single-row delete also needs the click to come from the table.
		tableMenu.setEnabled(!disable);
		sinusMenuItem.setEnabled(!disable);	
		deleteAllMenuItem.setEnabled(!disable && !emptyTable);
		deleteFinishedMenuItem.setEnabled(!disable && !emptyTable);
		deleteMenuItem.setEnabled(!disable && !emptyTable && (evt.getSource() instanceof JTable));
		
		// get JPopUpMenu	
		JPopupMenu menu = tableMenu.getPopupMenu();
		
		// remember the row under the cursor	
		if (evt.getSource() instanceof JTable)	    {
			JTable tab = (JTable) evt.getSource();	
			// rowAtPoint returns -1 for a point that lies outside every row.
			this.setSelectedRow(tab.rowAtPoint(evt.getPoint()));	
		}	

		// The popup opens at the click position, relative to the component that was clicked.
		menu.show(evt.getComponent(), evt.getX(), evt.getY());
	}

	/**
	 * true enables the controls and false locks them for a conversion. updateDitheringState runs
	 * first so the dithering selection is put back on INTERNAL where the depth requires it. The
	 * enabled state of that combo is then set by the lines below.
	 */
	private void setControlsEnabled(boolean enabled)
    {
        updateDitheringState();
        
    	ispReductionBox.setEnabled(enabled);
        trackTable.setEnabled(enabled);
        ditheringCombo.setEnabled(enabled);
        sampleRateCombo.setEnabled(enabled);
        bitDepthCombo.setEnabled(enabled);
        formatCombo.setEnabled(enabled);
        nameGrammarField.setEnabled(enabled);
        outputPathCheckBox.setEnabled(enabled);
        outputPathField.setEnabled(enabled);
        dropHandler.setEnabled(enabled);
        clearButton.setEnabled(enabled);
        loadButton.setEnabled(enabled);
        threadModeCombo.setEnabled(enabled);
        
        // The replace-file box is unlocked only under an active license, so under a free license
        // it stays disabled after a run, as the license visitor left it.
        if(LicenseManager.getInstance().getStatus() == LicenseState.ACTIVE)
        {
        	replaceFileBox.setEnabled(enabled);
        }
        
        // Compression follows the lock only when FLAC is the format; for any other format it stays
        // disabled.
        if (formatCombo.getSelectedItem() == AudioCodec.FLAC) {
			compressionCombo.setEnabled(enabled);
		}

        // Locking never disables the start button, so it can still stop the run. Unlocking enables
        // it again, which also undoes the disable that toggleConversion applied when a stop was
        // requested.
        if (enabled) {
			startButton.setEnabled(enabled);
		}
    }

	private void updateStartButton()
    {
        // The checks are combined with &=, so the button opens only when the grammar contains a
        // known property and is not empty, and, if the output folder option is checked, the path
        // is not empty and names an existing directory. For example, a valid grammar with a path
        // that names no directory keeps the button disabled.
        boolean ready = true;

        // check file name grammar
        ready &= new ConversionProperties().hasProperty(nameGrammarField.getText());
        ready &= !(nameGrammarField.getText().isEmpty());
                
        // if output path	
        if (outputPathCheckBox.isSelected())
        {
            ready &= !(outputPathField.getText().isEmpty()) & new File(outputPathField.getText()).isDirectory();
        }

        startButton.setEnabled(ready);
    }
	
	/**
	 * Uses the Nimbus look and feel when it is installed and otherwise keeps the default; failures
	 * are only logged. The frame is then built and shown on the event dispatch thread, as Swing
	 * requires.
	 */
	public static void main(String[] args) 
    {
        /* Set the Nimbus look and feel */
        try
        {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(info.getName()))
                {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | UnsupportedLookAndFeelException ex)
        {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run() 
            {
                new MainFrame().setVisible(true);
            }
        });
    }
	

	/**
	 * Values arrive as longs and are cast to int for the bar, with the range used as the maximum;
	 * for example, 300 of 600 fills half the bar. refreshTracks and updateProgress also call this
	 * method directly.
	 */
	@Override
	public void accept(long aValue, long aRange) 
	{
		progressBar.setMaximum((int)aRange);
		progressBar.setValue((int)aValue);
	}
	
	@Override
	public void handle(RunState status) 
	{
		// RUNNING needs no widget change here, because toggleConversion already locked the
		// controls; STOPPED unlocks them and clears converting.
		switch(status)
		{
			case RUNNING:
				break;
			
			case STOPPED:
				setControlsEnabled(true);
				converting = false;
				break;
		}
		
		// Storing the status lets the next button press choose between start and stop, and the
		// button text follows the status label.
		converterState = status;	
		startButton.setText(status.getLabel());
		updateProgress();
	}

	@Override
	public void finish() 
	{
		// Completion path: after a final progress update it unlocks the controls the same way
		// handle does for STOPPED; converterState is left unchanged here.
		updateProgress();	
		setControlsEnabled(true);	
		converting = false;
	}
	
	/**
	 * Adds up each track's total progress against 200 per track. For example, three tracks at 200,
	 * 100 and 0 give 300 of 600, which is half the bar. With no rows, the bar is reset to 0 of
	 * 100.
	 */
	public void updateProgress () 
	{
		int total;
		int max;	
		if (trackTableModel.getRowCount() > 0) 
		{	
			total = 0;	
			max = 0;	
			
			for (int row = 0; row < trackTableModel.getRowCount(); row++) 
			{		
				total += trackTableModel.getTrack(row).getTotalProgress();		
				// 200 is the full share this sum allows for one track.
				max += 200;	
			}	
			
			accept(total, max);	
		} 
		
		else 
		{	
			accept(0, 100);	
		}
	}
	
	@Override
	public void tableChanged(TableModelEvent e) 
	{	
		// Every table change (rows added, removed or updated) recomputes the bar, and the drop
		// hint overlay shows only while the table is empty.
		updateProgress();	
		dropHintPanel.setVisible((trackTableModel.getRowCount() == 0));}
	
	/**
	 * Document listener that keeps the name grammar valid: an edit that leaves no property
	 * ConversionProperties recognizes is undone by restoring lastValidName, and a valid edit
	 * replaces lastValidName.
	 */
	private class FilenameFieldListener implements DocumentListener{
        
        /**
         * The field whose document this listener watches; validateName restores text into it.
         */
        private JTextField target;
        
        private FilenameFieldListener(JTextField callerField) {
            this.target = callerField;
        }

        @Override
        public void insertUpdate(DocumentEvent e) 
        {
            validateName(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) 
        {
            validateName(e);
        }

        @Override
        public void changedUpdate(DocumentEvent e) 
        {
            validateName(e);
        }
        
        private void validateName(DocumentEvent evt)
        {
            ConversionProperties parser = new ConversionProperties();
            // The listener captures itself so the queued task can detach and re-attach this exact
            // instance.
            final FilenameFieldListener listener = this;
            
            // A Swing document cannot be changed from inside its own change notification, so the
            // restore is queued with invokeLater, and the invalid text stays visible until that
            // task runs.
            if(!parser.hasProperty(nameGrammarField.getText()))
            {
                // restore the last valid name without triggering this listener again
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        // Removing the listener first keeps the setText below from running
                        // validateName again on the restored text.
                        target.getDocument().removeDocumentListener(listener);
                        int cursorLoc = target.getCaretPosition();
                        target.setText(lastValidName);
                        // setText moves the caret, so this puts it back at the offset it had
                        // before the restore, or at the end of a shorter restored text.
                        target.setCaretPosition(Math.min(cursorLoc, target.getDocument().getLength()));
                        // Re-attaching ends the silent window, so later edits are checked again.
                        target.getDocument().addDocumentListener(listener);
                    }
                });
                
            }
            else
            {
                // Valid text becomes the new fallback, so a later invalid edit rolls back only as
                // far as this point.
                lastValidName = nameGrammarField.getText();
            }
        }
    }

}
