package fennelor;

import com.ixtavik.src.gui.main.DsdJob;
import com.ixtavik.src.gui.main.FileConversionRow;
import com.ixtavik.src.gui.main.SampleRate;
import com.ixtavik.src.gui.main.TaskState;
import com.ixtavik.src.gui.main.Track;

import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

/**
 * This is, actually, a decoder. Or generator, when sine wave source is used.
 *
 */
public class AudioLoadTask extends LatchedTask implements Task {

    /**
     * Sample rate passed to the DSD decoder.
     */
    private static final SampleRate sampleRateSetting = SampleRate.HZ_352800;
    private final FilterChain outputQueue = new FilterChain();

    /**
     * Decoders for the supported source formats.
     */
    private final Pipeline pipeline = new Pipeline(
            new WavReader(),
            new AiffReader(),
            new DffReader(),
            new DsfReader(),
            new FlacReader(),
            new M4aDecoder2(),
            new DsdAudioDecoder(sampleRateSetting.getHz()));
    private RawAudioWriter tempFile;
    private Resampler2 resampler;

    public AudioLoadTask(FileConversionRow result, Track gui, ThreadSync sync) {
        super(result, gui, sync);
    }

    @Override
    public FileConversionRow compute() throws Exception {
        synchronized (getSemaphore()) {
            // Waits on the semaphore's monitor until a permit is taken or the task stops running.
            // If the task stops first, the loop exits without a permit.
            while (!getSemaphore().tryAcquire() && isRunning()) {
                try {
                    getSemaphore().wait();
                } catch (InterruptedException ex) {
                    return getResult();
                }
            }
        }

        // Thread.interrupted() also clears the flag, so the decoding loop below starts
        // uninterrupted.
        if (Thread.interrupted()) {
            return getResult();
        }
        // WAITING is set only after a completed decode, so a finished job is returned as is.
        if (getResult().getStatus() == TaskState.WAITING) {
            return getResult();
        }
        try {
            tempFile = new RawAudioWriter();
        } catch (IOException ex) {
            // Without a temp file there is nothing to decode into, so the task fails.
            throw ex;
        }

        setNotifier(this);

        if (getResult() instanceof DsdJob) {
            DsdJob dsdJob = (DsdJob) getResult();
            SineSource sine = null;
            switch (dsdJob.getMode()) {
                // lets create one of the waveforms.
                case SINUS:
                    sine = new SineSource(dsdJob.getSampleRate().getHz(),
                            dsdJob.getEndFrequency(), dsdJob.getGain(), dsdJob.getMode());
                    break;
                case SWEEP:
                    sine = new SineSource(dsdJob.getSampleRate().getHz(),
                            dsdJob.getStartFrequency(), dsdJob.getEndFrequency(),
                            dsdJob.getGain(),
                            dsdJob.getMode());
                    break;
                default:
                    // otherwise skip selected generator;
                    break;
            }
            // Any mode other than SINUS or SWEEP leaves no generator, so the job is marked ERROR.
            if (sine == null) {
                getResult().setStatus(TaskState.ERROR);
                tempFile.deleteFile();
                return getResult();
            }
            // generate pure tones
            outputQueue.setInput(sine);
            getGui().setResult(sine.getInfo());
        } else {
            if (!pipeline.open(getResult().getSourceFile().getAbsolutePath())) {
                getResult().setStatus(TaskState.ERROR);
                tempFile.deleteFile();
                return getResult();
            }
            try {
                AudioFile af = AudioFileIO.read(getResult().getSourceFile());
                getResult().setTag(af.getTag());
            } catch (CannotReadException | IOException | ReadOnlyFileException | InvalidAudioFrameException | TagException ex) {
                // A tag that cannot be read is not fatal; the tag is cleared and decoding
                // continues.
                getResult().setTag(null);
            }
            outputQueue.setInput(new TagReader(pipeline));
            getGui().setResult(pipeline.getOutput());
        }
        if (LicenseManager.getInstance().getStatus() == LicenseState.FREE) {
            outputQueue.addStage(new LimitedFrameSource());
        }
        // add resampling stage
        // if result sample rate is equal to requested, stage should not be created.
        if (getGui().getSampleRate().getHz() != getGui().getResult().getSampleRate()) {
            if (getGui().getSampleRate() != SampleRate.NO_CHANGE) {
                resampler = new Resampler2(getGui().getSampleRate()
                                .getHz());
                outputQueue.addStage(resampler);
            }
        }

        if (outputQueue.getStageCount() <= 0) {
            //we have no processing to do... just copy everything
            outputQueue.addStage(new LatchedTask.BufferFactory());
        }
        outputQueue.setOutput(tempFile);

        AbstractSampleBox waveform = outputQueue.run();
        // Progress step is bytes / bytes per sample / channels / 100, truncated at each integer step.
        // For example, 1,200,000 bytes, 3 bytes and 2 channels give 400000, 200000, then 2000.
        setInterval(waveform.getAudioInfo().getTotalBytes()); // full chunk
        setInterval(getInterval() / waveform.getAudioInfo().getBitDepth().getBytes()); // samples
        setInterval(getInterval() / waveform.getAudioInfo().getChannelCount()); // mono samples
        setInterval(getInterval() / 100L); // percentage
        setProgressMark(getInterval()); // percentage

        // update status to preprocessing
        getResult().setStatus(TaskState.PREPROCESSING);

        Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 3); // raise the decoding thread priority
        while (!Thread.currentThread().isInterrupted()) {
            try {
                DoublePair samples = waveform.nextBlock();
                boolean endOfTrackReached = samples instanceof EmptyAudioBuffer;
                // Each non-final block adds its length to the processed count and ticks. Only an empty
                // buffer while running reaches the completion steps.
                if (!endOfTrackReached || Thread.currentThread().isInterrupted() || !isRunning()) {
                    setProcessed(getProcessed() + samples.length()); //processed = available in memory samples
                    tick();
                    continue;
                }
                getResult().setPrimaryProgress(100);
                getResult().setStatus(TaskState.WAITING);
                getResult().setIspGain(resampler == null ? 1.0D : resampler.getScale());
                getResult().setOutputFile(tempFile.getFile());
                getResult().setAudioInfo(tempFile.getAudioInfo());
            } catch (Exception ee) {
                // Setting the interrupt flag keeps the loop from resuming after an error, and the
                // partial output is deleted.
                Thread.currentThread().interrupt();
                getResult().setStatus(TaskState.ERROR);
                tempFile.deleteFile();
            }
            break;
        }
        // A stopped task keeps no output file.
        if (!isRunning()) {
            tempFile.deleteFile();
        }
        // Early returns above skip this cleanup, so the pipeline stays open on those paths.
        waveform.close();
        tempFile.close();
        pipeline.close();
        return getResult();
    }

    @Override
    public void perform() {
        getResult().incrementPrimaryProgress();
    }
}
