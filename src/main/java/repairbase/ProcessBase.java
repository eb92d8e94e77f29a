package repairbase;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * The thread that runs a job: it reads the input frame by frame into ring buffers through the
 * program's processOneSample, hands each block to the channel threads through the two barriers,
 * updates the window, stops at pauses and markers, and plays the audio.
 */
public abstract class ProcessBase extends Thread
{
    /** Frames between two looks at the clock for a window update */
    private static final int UPDATE_FRAMES = 1024;
    /** Milliseconds between two window updates */
    private static final int UPDATE_TIME = 100;
    /** Bytes written to the audio line at once */
    private static final int AUDIO_CHUNK = 4096;

    /** The controller */
    protected Controller mController;
    /** The stream, display and sound bar */
    protected IOStreamBase mIOStream;
    protected DisplayBase mDisplayBase;
    protected SoundBarBase mSoundBarBase;
    /** <CODE>true</CODE> for two channels */
    protected boolean mStereoProcess;
    /** <CODE>true</CODE> above 48 kHz, where a frame holds two samples of a channel */
    protected boolean mDecimated;
    /** Frames to process, and the odd sample left over when decimated */
    protected int mNumberOfFrames, mExtraSamples;
    /** Frames a second */
    protected int mFrameRate;
    /** Barriers that dispatch a block to the channels and wait for its end */
    protected Barrier mBarrier1, mBarrier2;
    /** The channel threads */
    protected Thread[] mProcessingThreads;
    /** Frames read, the frames of the whole loop, and the read and play positions */
    protected int mFrameCount, mLoopTotal, mReadCount, mSoundCount;
    /** Progress shown, and the channels' counts */
    protected int mProgressCount, mProcessCountTotal, mProcessCountLeft, mProcessCountRight;
    /** <CODE>true</CODE> while the audio is played as it is processed */
    protected boolean mIsSound = false;
    /** The sound choice: 3 sound out, 2 sound in, 1 no sound */
    protected int mSoundSetting;
    /** <CODE>true</CODE> while locked at a pause or marker */
    protected boolean mProcessLocked = false;
    /** <CODE>true</CODE> while processing */
    protected boolean mProcessing = false;

    /** The audio line, or null */
    private SourceDataLine mLine;
    /** Bytes waiting for the line */
    private byte[] mAudioBuffer = new byte[AUDIO_CHUNK];
    private int mAudioCount = 0;
    /** <CODE>true</CODE> to stop a playback; cleared before one starts */
    volatile boolean mStopPlay = false;
    /** Name of the marker the run stopped at last */
    private String mMarkerName = "";

    /**
     * Constructor.
     * @param controller the controller
     * @param ioStream the stream
     * @param display the display
     * @param soundBar the sound bar
     */
    public ProcessBase(Controller controller, IOStreamBase ioStream, DisplayBase display,
        SoundBarBase soundBar)
    {
        mController = controller;
        mIOStream = ioStream;
        mDisplayBase = display;
        mSoundBarBase = soundBar;
        mStereoProcess = ioStream.getStereoFile();
        int frames = ioStream.getNumberOfFrames();
        mDecimated = (ioStream.getSampleRate() > 48000);
        mNumberOfFrames = mDecimated ? frames / 2 : frames;
        mExtraSamples = mDecimated ? frames % 2 : 0;
        mFrameRate = mDecimated ? ioStream.getSampleRate() / 2 : ioStream.getSampleRate();
    }

    public abstract void initProcess();
    public abstract void processOneSample();
    public abstract void updateUI();
    public abstract void stopAtPause(int total);
    public abstract void stopAtMarker(int total);
    public abstract int getMarkerOffset();
    public abstract void writeExtraSamples();
    public abstract void finishProcess();
    public abstract void unLock();
    public abstract int playOneSample(int frameIndex, int soundType);

    /**
     * Run the job.
     */
    public void run()
    {
        if (!mIOStream.openStreams())
        {
            mController.mAbortProcess = true;
            finishProcess();
            return;
        }
        initProcess();
        // The read count starts one block before zero, so its negative is the block length
        int advance = -mReadCount;
        int marker = 0;
        int markerStep = mDecimated ? 2 : 1;
        boolean channelsDone = false;
        long lastUpdate = 0;

        mProcessing = true;
        for (int i = 0; i < mProcessingThreads.length; i++)
            mProcessingThreads[i].start();

        while (mFrameCount < mLoopTotal)
        {
            processOneSample();

            // Each block of the channels starts when its input is read, and ends before the next
            if (mReadCount >= 0 && mReadCount % advance == 0 && !channelsDone)
            {
                mBarrier1.threadWaiting(false);
                channelsDone = mBarrier2.threadWaiting(false);
                if (channelsDone)
                    mBarrier1.threadWaiting(true);
            }

            // A marker stops the run once the frames after it are processed
            if (marker < mIOStream.getMarkerCount() && mFrameCount
                >= mIOStream.getMarkerFrame(marker) / markerStep + getMarkerOffset())
            {
                mMarkerName = mIOStream.getMarkerName(marker);
                prepareStop();
                stopAtMarker(mIOStream.getMarkerFrame(marker++) / markerStep);
            }

            if ((mFrameCount % UPDATE_FRAMES) == 0
                && System.currentTimeMillis() - lastUpdate >= UPDATE_TIME)
            {
                lastUpdate = System.currentTimeMillis();
                readSoundSetting();
                mProgressCount = Math.min(mProcessCountLeft, mProcessCountRight);
                updateUI();
                if (mController.getAbort())
                    unLock();
                else if (mController.mPauseProcess)
                {
                    prepareStop();
                    stopAtPause(Math.max(0, getFrameCount() - mDisplayBase.getDisplayLength() / 2));
                }
            }
        }

        boolean aborted = mController.getAbort();
        if (!aborted)
            writeExtraSamples();
        mIOStream.closeStreams();
        for (int i = 0; i < mProcessingThreads.length; i++)
        {
            try
            {
                mProcessingThreads[i].join(10000);
            }
            catch (InterruptedException e)
            {
            }
        }
        if (mLine != null)
        {
            flushAudio();
            mLine.drain();
        }
        mProcessing = false;
        finishProcess();
        dispose();
    }

    /**
     * Note the count a channel has reached.
     * @param channel 0 left, 1 right
     * @param count the count
     */
    public final void noteProgress(int channel, int count)
    {
        if (channel == 0)
            mProcessCountLeft = count;
        else
            mProcessCountRight = count;
    }

    /**
     * Get the number of frames whose processed samples are ready.
     * @return the frame count
     */
    public final int getFrameCount()
    {
        return Math.max(0, Math.min(mSoundCount, mNumberOfFrames));
    }

    /**
     * Get the name of the marker the run stopped at last.
     * @return the name
     */
    public final String getMarkerName()
    {
        return mMarkerName;
    }

    /**
     * Open the audio line and tell the controller whether it is open.
     */
    protected final void initSoundOutput()
    {
        try
        {
            AudioFormat format = new AudioFormat(mIOStream.getSampleRate(), 16, 2, true, false);
            mLine = AudioSystem.getSourceDataLine(format);
            mLine.open(format);
            mLine.start();
        }
        catch (Exception e)
        {
            mLine = null;
        }
        readSoundSetting();
        mController.setAudioOpen(mLine != null);
    }

    /**
     * Take the sound choice in force now.
     */
    private void readSoundSetting()
    {
        mSoundSetting = mController.getSoundSetting();
        mIsSound = (mLine != null && mSoundSetting != 1);
    }

    /**
     * Play the bytes that processing left waiting, so a playback at the stop starts with its own
     * first frame, and enable the play button.
     */
    private void prepareStop()
    {
        if (mLine != null)
            flushAudio();
        mController.enablePlay();
    }

    /**
     * Add the samples of one frame, or of two when decimated, to the audio buffer.
     * @param type -1 while processing, 0 for the play button, 1 for the sound bar
     * @param l0 left sample
     * @param r0 right sample
     * @param l1 left odd sample
     * @param r1 right odd sample
     * @return the bytes waiting for the line
     */
    protected final int loadAudioBuffer(int type, int l0, int r0, int l1, int r1)
    {
        if (mLine == null)
            return 0;
        addAudioSample(l0);
        addAudioSample(mStereoProcess ? r0 : l0);
        if (mDecimated)
        {
            addAudioSample(l1);
            addAudioSample(mStereoProcess ? r1 : l1);
        }
        if (mAudioCount >= AUDIO_CHUNK)
            flushAudio();
        return mAudioCount;
    }

    /**
     * Add one sample to the audio buffer.
     * @param sample the sample as a 24-bit value
     */
    private void addAudioSample(int sample)
    {
        int value = IOStreamBase.to16Bit(sample);
        mAudioBuffer[mAudioCount++] = (byte)value;
        mAudioBuffer[mAudioCount++] = (byte)(value >> 8);
    }

    /**
     * Write the waiting bytes to the line.
     */
    private void flushAudio()
    {
        mLine.write(mAudioBuffer, 0, mAudioCount);
        mAudioCount = 0;
    }

    /**
     * Play the buffered audio from a frame to the last processed one, again and again while the
     * loop option is on, until stopPlaying.
     * @param position the first frame
     * @param soundType 0 for the play button, 1 for the sound bar
     */
    public void playSamples(int position, int soundType)
    {
        int end = getFrameCount();
        int start = Math.max(position, Math.max(0, mFrameCount - mController.mBufferLength + 1));
        if (mLine == null || start >= end)
            return;
        readSoundSetting();
        do
        {
            for (int i = start; i < end && !mStopPlay; i++)
                playOneSample(i, soundType);
        }
        while (mController.mLoop && !mStopPlay);
        flushAudio();
    }

    /**
     * Stop a playback.
     */
    public final void stopPlaying()
    {
        mStopPlay = true;
    }

    /**
     * Close the audio line.
     */
    public void dispose()
    {
        if (mLine != null)
            mLine.close();
        mLine = null;
    }
}
