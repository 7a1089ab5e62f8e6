/*
 * Converts one audio file into the chosen output format, then copies the source's tags and artwork
 * into the written file. compute waits for the row from the future, builds a FilterChain running
 * from a file source through optional bit-depth, gain and quantizer stages to a writer picked by
 * format. It then pulls blocks until an EmptyAudioBuffer arrives, moving the row's status and
 * progress along. A FLAC target is first written as a temporary WAV, encoded with FlacEncoder and
 * copied to its destination before tagging. perform is the notifier callback that advances the
 * row's secondary progress.
 */
package fennelor;

import com.ixtavik.flac.encoder.FlacEncoder;
import com.ixtavik.src.SampleRateConverter;
import com.ixtavik.src.gui.main.FileConversionRow;
import com.ixtavik.src.gui.main.TaskState;
import com.ixtavik.src.gui.main.Track;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentFieldKey;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTagField;

public class ConversionTask extends LatchedTask implements Task {

    /**
     * Supplies the row this task converts; compute blocks on it before anything else runs.
     */
    private final Future<FileConversionRow> resultFuture;
    /**
     * Receives its input, stages and output only inside compute; stages run in the order they are
     * added.
     */
    private final FilterChain taskQueue;
    private ConversionProperties fileNamer;
    /**
     * For FLAC targets this is a temporary WAV writer whose file is encoded afterwards; for other
     * formats it writes the final file.
     */
    private AudioFileWriter outputFile;
    /**
     * Held as a field so the finally block in compute can close it whatever path was taken.
     */
    private FileAudioSource source;

    /**
     * Only stores the future and creates an empty chain; no file is touched until compute runs.
     */
    public ConversionTask(Future<FileConversionRow> resultFuture, Track gui, ThreadSync sync) {
        super(null, gui, sync);

        this.resultFuture = resultFuture;
        this.taskQueue = new FilterChain();
    }

    @Override
    public FileConversionRow compute() throws Exception {
        // If the wait is interrupted or the producing task failed, the semaphore is released and
        // null is returned without processing.
        try {
            //wait for the result row
            setResult(resultFuture.get());
        } catch (InterruptedException | ExecutionException ex) {
            releaseSemaphore();
            return null;
        }

        //skip the task if the thread has been interrupted or the row is already finished
        if (Thread.interrupted() || getResult().getStatus() == TaskState.FINISHED) {
            releaseSemaphore();
            return getResult();
        }

        //set self as the notifier
        setNotifier(this);
        try {
            source = new FileAudioSource(getResult().getAudioInfo(), getResult().getOutputFile());
            taskQueue.setInput(source);

            //add the processing stages the output format needs
            if (getGui().getFormat() != AudioCodec.DFF && getGui().getFormat()
                    != AudioCodec.DSF && getGui().hasTargetDepth() && getGui().getBitDepth()
                    != getResult().getAudioInfo().getBitDepth()) {
                taskQueue.addStage(new SampleConverter(getGui().getBitDepth()));
            } else if (!getGui().hasTargetDepth() && getGui().getFormat() == AudioCodec.FLAC
                    && getResult().getBitDepth().getBits() >= BitDepth.BIT_32.getBits()) {
                // Without a target depth, a FLAC target with 32 bits or more is reduced to 24 bits.
                taskQueue.addStage(new SampleConverter(BitDepth.BIT_24));
            }

            // Gain is added only when inter-sample-peak reduction is on and the stored gain would
            // attenuate, e.g. 0.9; a gain of 1 or more adds no stage.
            if (getGui().getIspReduction() && getResult().getIspGain() < 1) {
                taskQueue.addStage(new GainEffect(getResult().getIspGain()));
            }

            // Each non-DSD target gets the quantizer at the target bit count, so only DFF or DSF
            // targets can leave the chain empty below.
            if (getGui().getFormat() != AudioCodec.DFF && getGui().getFormat()
                    != AudioCodec.DSF) {
                taskQueue.addStage(new ShapedQuantizer(getGui().getDithering(),
                        getGui().getBitDepth().getBits()));
            }

            // A DFF or DSF target without a gain stage has no stage at all, so BufferFactory is
            // added to give the chain one.
            if (taskQueue.getStageCount() <= 0) {
                taskQueue.addStage(new BufferFactory());
            }

            // Strips the extension and its dot from the source name, e.g. "song.wav" with
            // extension "wav" gives substring(0, 8 - 4) = "song".
            String inputName = AudioFileTypes.extensionOf(getResult().getSourceFile().getName());//original input file extension
            inputName = getResult().getSourceFile().getName().substring(0, getResult().getSourceFile().getName().length() - (inputName.length() + 1));

            // By default the output goes next to the source file.
            String outputPath = getResult().getSourceFile().getParent();

            // With an output directory, the row's output dir parent is appended as a subfolder; if
            // reading it throws, subfolder stays empty and files land directly in the chosen
            // folder.
            if (getGui().getUseOutputDir()) {
                File folder = new File(getGui().getOutputPath());
                String subfolder = "";

                try {
                    subfolder = getResult().getOutputDir().getParent().toString();
                } catch (Exception ex) {
                    //ignored
                }

                folder = new File(folder, subfolder);
                outputPath = folder.getAbsolutePath();

                // The folder is created before any writer opens a file inside it.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }

            fileNamer = new ConversionProperties(getGui(), getResult().getAudioInfo(), inputName);
            // The base name from here on comes from the naming grammar, not the raw source name.
            inputName = fileNamer.resolveName(getGui().getNameGrammar());

            switch (getGui().getFormat()) {
                case DFF:
                case DSF:
                    AudioInfo info = getResult().getAudioInfo();
                    // Ratio of target DSD rate to source rate, e.g. 2,822,400 / 44,100 = 64.
                    double scale = getGui().getDsdRate().getSampleRate() / info.getSampleRate();
                    // Sample frames per channel: total bytes over channels times bytes per sample,
                    // e.g. 1,764,000 / (2 * 2) = 441,000.
                    long samples = info.getTotalBytes() / (info.getChannelCount() * info.getBitDepth().getBytes());
                    // DSD stores one bit per sample, so frames are scaled, divided by 8 and
                    // multiplied by channels, e.g. 441,000 * 64 / 8 * 2 = 7,056,000.
                    long length = (long) ((samples * scale) / BitDepth.BIT_8.getBits() * info.getChannelCount());

                    switch (getGui().getFormat()) {
                        case DFF:
                            outputFile = new DsdToPcmStream(outputPath + File.separatorChar + inputName + "." + getGui().getFormat().getExtension(),
                                    getGui().getDsdRate(), length, getGui().getOverwrite());
                            break;
                        case DSF:
                            // DSF is given the scaled sample count per channel rather than the
                            // byte length DFF receives.
                            outputFile = new AudioBufferStream(outputPath + File.separatorChar + inputName + "." + getGui().getFormat().getExtension(), getGui().getDsdRate(),
                                    (long) (samples * scale), getGui().getOverwrite());
                            break;
                    }
                    break;
                case FLAC:
                    // FLAC output is staged in a temp WAV from the current job; encodeFlac later
                    // produces the final file name.
                    File wavPath = SampleRateConverter.getCurrentJob().createTempFile();
                    outputFile = new AudioFileWriter(wavPath, AudioCodec.WAV);
                    break;
                default:
                    outputFile = new AudioFileWriter(outputPath + File.separatorChar + inputName + "." + getGui().getFormat().getExtension(),
                            getGui().getFormat(), getGui().getOverwrite());
                    break;
            }

            taskQueue.setOutput(outputFile);

            // When the chain is not ready nothing is processed and the row is marked ERROR.
            if (taskQueue.isReady()) {
                AbstractSampleBox r = taskQueue.run();
                final int bytesPerSample;

                // PCM targets take bytes per sample from the chain's output format; DSD targets
                // use the source depth.
                if (getGui().getFormat() != AudioCodec.DFF && getGui().getFormat()
                        != AudioCodec.DSF) {
                    bytesPerSample = r.getAudioInfo().getBitDepth().getBytes();
                } else {
                    bytesPerSample = getResult().getBitDepth().getBytes();
                }

                // interval = totalBytes / bytes per sample / channels / 100. For example, 1,200,000 / 2 /
                // 2 / 100 = 3000.
                setInterval(r.getAudioInfo().getTotalBytes());
                setInterval(getInterval() / bytesPerSample);
                setInterval(getInterval() / r.getAudioInfo().getChannelCount());
                setInterval(getInterval() / 100L);
                // The first progress mark sits at one percent of the samples per channel computed
                // above.
                setProgressMark(getInterval());
                getResult().setStatus(TaskState.POSTPROCESSING);
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 3);

                // The loop body ends in a break, so only the branch that continues can repeat;
                // reaching the end block finishes the file once.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        DoublePair b = r.nextBlock();

                        //keep pulling blocks until the pipeline signals its end
                        if (!(b instanceof EmptyAudioBuffer) || Thread.currentThread().isInterrupted() || !isRunning()) {
                            // Processed counts grow by each block's length before tick runs.
                            setProcessed(getProcessed() + b.length());
                            tick();
                            continue;
                        }

                        if (getGui().getFormat() == AudioCodec.FLAC) {
                            getResult().setStatus(TaskState.ENCODING);
                            // The WAV writer and the source are closed before the encoder reads the
                            // WAV file.
                            outputFile.close();
                            source.close();
                            // inputName now holds the final FLAC path, which the tagging step
                            // below reads.
                            inputName = encodeFlac(outputFile.getFile().getAbsolutePath(), outputPath + File.separatorChar + inputName
                                    + "." + getGui().getFormat().getExtension(), getGui().getCompressionLevel());
                        }

                        getResult().setStatus(TaskState.TAGGING);

                        if (getGui().getFormat() == AudioCodec.FLAC) {
                            // FLAC tags go on the encoded file; other formats are tagged in the
                            // writer's own file.
                            copyTags(new File(inputName), getResult().getTag());
                        } else {
                            copyTags(outputFile.getFile(), getResult().getTag());
                        }

                        // Set to 100 here because perform stops at 80 for FLAC targets.
                        getResult().setSecondaryProgress(100);
                        getResult().setStatus(TaskState.FINISHED);
                        r.close();
                    } catch (Exception ex) {
                        // Interrupting the thread stops further work; the partial output is
                        // discarded and the status tells an existing file apart from other errors.
                        Thread.currentThread().interrupt();
                        Logger.getLogger(DsdToPcmStream.class.getName()).log(Level.SEVERE, null, ex);

                        if (ex instanceof FileAlreadyExistsException) {
                            getResult().setStatus(TaskState.FILE_ALREADY_EXISTS);
                        } else {
                            getResult().setStatus(TaskState.ERROR);
                        }

                        outputFile.discard();
                    }

                    break;
                }

                // If the task stopped running, whatever was written is discarded.
                if (!isRunning()) {
                    outputFile.discard();
                }
            } else {
                getResult().setStatus(TaskState.ERROR);
            }

            outputFile.close();
        } finally {
            // Runs on every path past the wait, also when setup throws, so the source is closed and
            // the semaphore released.
            if (source != null) {
                source.close();
            }
            releaseSemaphore();
        }

        return getResult();
    }

    /**
     * Runs the encoder on the WAV, which writes a .flac beside it, e.g. /tmp/x.wav gives
     * /tmp/x.flac. Without overwrite the result is copied to a numbered free path; with overwrite
     * it replaces the requested file. The WAV is handed to the job's tracking, the temp FLAC
     * deleted, and the absolute final path returned.
     */
    private String encodeFlac(String wavFile, String flacFile, int index) throws Exception {
        String targetPath = uniqueFilePath(flacFile);
        FlacEncoder.create().setCompressionLevel(index).setInputFile(new File(wavFile)).encode();

        final File result = new File(wavFile.substring(0, wavFile.lastIndexOf('.')) + ".flac");

        if (!getGui().getOverwrite()) {
            Files.copy(result.toPath(), new File(targetPath).toPath());
        } else {
            Files.copy(result.toPath(), new File(flacFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
            targetPath = flacFile;
        }

        SampleRateConverter.getCurrentJob().track(new File(wavFile));
        Files.delete(result.toPath());

        return new File(targetPath).getAbsolutePath();
    }

    /**
     * Appends a counter before the extension until no file exists, e.g. "b.flac" taken gives "b
     * 1.flac", then "b 2.flac". The path must contain a dot, or lastIndexOf returns -1 and
     * substring throws.
     */
    private String uniqueFilePath(String path) {
        File file = new File(path);
        String outputPath = path.substring(0, path.lastIndexOf('.'));
        String ext = path.substring(path.lastIndexOf('.'), path.length());
        int counter = 1;

        while (file.exists()) {
            file = new File(outputPath + " " + counter + ext);
            counter++;
        }

        return file.getAbsolutePath();
    }

    @SuppressWarnings("unchecked")
    private void copyTags(File outputFile, Tag originalTag) {
        if (outputFile != null && outputFile.exists() && originalTag != null && !originalTag.isEmpty()) {
            try {
                AudioFile audioFile = AudioFileIO.read(outputFile);

                if (audioFile != null) {
                    Tag tag = audioFile.getTagOrCreateDefault();

                    // Every value of each generic field is copied trimmed; a field the target tag
                    // rejects throws and only that field is skipped.
                    for (FieldKey w : FieldKey.values()) {
                        try {
                            if (originalTag.hasField(w)) {
                                List tagList = originalTag.getAll(w);

                                for (Object v : tagList) {
                                    tag.addField(w, v.toString().trim());
                                }
                            }
                        } catch (Exception e) {
                            //field not supported/error
                        }
                    }

                    // Vorbis comment values are added only when no field of that name already
                    // holds an equal string, so values copied by the first loop are not doubled.
                    for (VorbisCommentFieldKey w : VorbisCommentFieldKey.values()) {
                        try {
                            if (originalTag.hasField(w.getFieldName())) {
                                List tagList = originalTag.getFields(w.getFieldName());

                                for (Object v : tagList) {
                                    boolean containsField = false;
                                    String input = v.toString().trim();
                                    VorbisCommentTagField tagField = new VorbisCommentTagField(w.getFieldName(), input);

                                    for (Object fieldValue : tag.getFields(w.getFieldName())) {
                                        if (fieldValue.toString().equals(input)) {
                                            containsField = true;
                                        }
                                    }

                                    if (!containsField) {
                                        tag.addField(tagField);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            //field not supported/error
                        }
                    }

                    // Existing artwork is cleared first so the source's pictures are not added on
                    // top of it.
                    tag.deleteArtworkField();

                    // FLAC source tags keep pictures as metadata blocks, which are turned into
                    // Artwork before being added.
                    if (originalTag instanceof FlacTag) {
                        List<Artwork> artworkList = new ArrayList<>();

                        for (MetadataBlockDataPicture mp : ((FlacTag) originalTag).getImages()) {
                            artworkList.add(ArtworkFactory.createArtworkFromMetadataBlockDataPicture(mp));
                        }

                        for (Artwork a : artworkList) {
                            tag.addField(a);
                        }
                    } else {
                        for (Artwork a : (List<Artwork>) originalTag.getArtworkList()) {
                            tag.addField(a);
                        }
                    }

                    audioFile.setTag(tag);
                    // Writes the tag into the file; failures are logged and not rethrown, so the
                    // row can still be marked FINISHED.
                    audioFile.commit();
                }
            } catch (CannotReadException | IOException | TagException |
                    ReadOnlyFileException | InvalidAudioFrameException | CannotWriteException | RuntimeException ex) {
                Logger.getLogger(ConversionTask.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void perform() {
        // For FLAC targets progress stops at 80, leaving room for the encoding and tagging steps;
        // other formats advance on each call.
        if (getResult().getSecondaryProgress() < 80 || getGui().getFormat() != AudioCodec.FLAC) {
            getResult().incrementSecondaryProgress();
        }
    }

}
