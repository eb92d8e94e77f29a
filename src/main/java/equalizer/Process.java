package equalizer;

import repairbase.Alert;
import repairbase.Barrier;
import repairbase.DisplayBase;
import repairbase.IOStreamBase;
import repairbase.ProcessBase;
import repairbase.SoundBarBase;
import repairbase.Strings;

/**
 * This class controls the actual repair process. The
 * channels are processed in separate threads.
 */
public final class Process extends ProcessBase
{
    /** The controller */
    private EQController mEqualizer;
    /** The channel processor for the left channel */
    private Channel mLeftChannel;
    /** The channel processor for the right channel */
    private Channel mRightChannel;
    /** The length of the data arrays */
    private int mBufferLength;
    /** The mask for looping over the data arrays */
    private int mBufferMask;
    /** Left channel repaired samples */
    private int[] mLsamples;
    /** Right channel repaired samples */
    private int[] mRsamples;
    /** Left channel original samples */
    private int[] mLoriginal;
    /** Right channel original samples */
    private int[] mRoriginal;
    /** Left channel repaired odd samples for decimated processing */
    private int[] mLoddSamples;
    /** Right channel repaired odd samples for decimated processing */
    private int[] mRoddSamples;
    /** Left channel original odd samples for decimated processing */
    private int[] mLoddOriginal;
    /** Right channel original odd samples for decimated processing */
    private int[] mRoddOriginal;
    /** <CODE>true</CODE> for mono output for a stereo input */
    private boolean mMerge;
    /** <CODE>true</CODE> for inverted right channel */
    private boolean mInvertRight;
    /** Left channel gain for mono output */
    private double mGainLeft;
    /** Right channel gain for mono output */
    private double mGainRight;
    /** <CODE>true</CODE> to play the difference rather than the sum of the channels for mono output */
    private boolean mVertSoundOut;

    /**
     * Constructor for the class used in the main application.
     * @param equalizer   the controller
     * @param ioStream    the audio stream
     * @param display     the display
     * @param soundBar    the sound bar
     * @param lSamples    left channel repaired samples
     * @param rSamples    right channel repaired samples
     * @param lOriginal   left channel original samples
     * @param rOriginal   right channel original samples
     * @param lOddSamples left channel repaired odd samples
     * @param rOddSamples right channel repaired odd samples
     * @param lOddOriginal left channel original odd samples
     * @param rOddOriginal right channel original odd samples
     */
    public Process(EQController equalizer, IOStreamBase ioStream, DisplayBase display,
    			   SoundBarBase soundBar, int[] lSamples, int[] rSamples, int[] lOriginal,
    			   int[] rOriginal, int[] lOddSamples, int[] rOddSamples, int[] lOddOriginal, int[] rOddOriginal)
    {
        // The caller must pass all eight arrays at the same length, which must be a power of two.
        // Only lSamples is measured, and every index is masked with its length.
        super(equalizer, ioStream, display, soundBar);

        // Save controller
        mEqualizer = equalizer;

        // Save size of samples buffer
        mBufferLength = lSamples.length;
        // Masking replaces a modulo only for a power-of-two length. With 4096 the mask is 4095, so
        // frame 4097 maps to slot 1.
        mBufferMask = mBufferLength - 1; // buffer length is 2^n

        // Save parameters
        mLsamples = lSamples;
        mRsamples = rSamples;
        mLoriginal = lOriginal;
        mRoriginal = rOriginal;
        mLoddSamples = lOddSamples;
        mRoddSamples = rOddSamples;
        mLoddOriginal = lOddOriginal;
        mRoddOriginal = rOddOriginal;
    }

    /**
     * This assumes initProcess has created the left channel. The right channel is null for mono
     * input, so only that one is checked.
     */
    public final void dispose()
    {
        mLeftChannel.dispose();
        mLeftChannel = null;
        if (mRightChannel != null)
            mRightChannel.dispose();
        mRightChannel = null;

        mLoddSamples = null;
        mRoddSamples = null;
        mLoddOriginal = null;
        mRoddOriginal = null;

        super.dispose();
    }

    /**
     * Get kind of processor.
     * @return <CODE>false</CODE>
     */
    public final boolean getPitchOrThump()
    {
        return false;
    }

    /**
     * Get the additional frame count for the marker offset.
     * @return the filter length
     */
    public final int getMarkerOffset()
    {
        return Channel.getFilterLength();
    }

    /**
     * Get the latency for the audio output.
     * @return the delay of audio data from audio input
     */
    public final int getSoundLatency()
    {
        // Playback trails input by the channel look-ahead plus its internal delay. mSoundCount
        // starts at minus this value.
        return Channel.getFrameAdvance() + Channel.getFrameDelay();
    }

    /**
     * Initialize the repair process.
     */
    public final void initProcess()
    {
        // Initialize sound
        initSoundOutput();

        try
        {
            // Initialize the channel processors
            if (mStereoProcess)
            {
                // Each barrier has one party per channel thread plus one more. That is three for
                // stereo and two for mono, so the counts must change if the channel threads
                // change.
                mBarrier1 = new Barrier(3);
                mBarrier2 = new Barrier(3);
            }
            else
            {
                mBarrier1 = new Barrier(2);
                mBarrier2 = new Barrier(2);
            }
        
            mLeftChannel = new Channel(this, 0, mBarrier1, mBarrier2,
                                       mNumberOfFrames, mLoriginal, mLoddOriginal, 
                                       mIOStream.getSampleRate());

            // The channels must run past the last frame by the filter length to drain their
            // filters.
            mProcessCountTotal = mNumberOfFrames + Channel.getFilterLength();
            
            mProcessCountLeft = 0;

            if (mStereoProcess)
            {
                mRightChannel = new Channel(this, 1, mBarrier1, mBarrier2,
                                            mNumberOfFrames, mRoriginal, mRoddOriginal, 
                                            mIOStream.getSampleRate());

                mProcessCountRight = 0;
            }
            else
            {
                mRightChannel = null;
                // With no right channel, its count starts at the total, so it already reads as
                // finished.
                mProcessCountRight = mProcessCountTotal;
            }
        }
        catch (Error e)
        {
            // After an Error the alert is shown and setup continues. The channel fields may then
            // still be null.
            new Alert(mEqualizer, Strings.getString(196) + Strings.getString(197), false);
        }

        setParameters();

        mInvertRight = mEqualizer.getInvertRight();

        // Set process data for the display
        mDisplayBase.setProcessData(this, mFrameRate);

        // Set process data for the sound bar
        mSoundBarBase.setProcessData(this, mDisplayBase, mLsamples, mRsamples, null);

        // Form the array of threads
        if (mStereoProcess)
        {
            mProcessingThreads = new Thread[2];
            mProcessingThreads[0] = mLeftChannel;
            mProcessingThreads[1] = mRightChannel;
        }
        else
        {
            mProcessingThreads = new Thread[1];
            mProcessingThreads[0] = mLeftChannel;
        }

        // Reset the frame counts
        mFrameCount = 0;
        
        // Loop over all frames + buffer window
        mLoopTotal = mNumberOfFrames + mBufferLength;
        
        // Both counters start negative, so reading and playback begin only after the look-ahead
        // and latency have passed. Playback is gated on mSoundCount >= 0.
        mReadCount = -Channel.getFrameAdvance();
        mSoundCount = -getSoundLatency();

        // Clear the buffers
        for (int i = 0; i < mBufferLength; i++)
        {
            // Old data from an earlier run would otherwise be played or written during the first
            // buffer window.
            mLoriginal[i] = 0;
            mRoriginal[i] = 0;
            mLsamples[i] = 0;
            mRsamples[i] = 0;
        }
    }

    /**
     * Process one sample and all related data.
     */
    public final void processOneSample()
    {
        // Each call handles one buffer slot. It first writes out the repaired value from one
        // buffer length ago, then reads new input into the same slot. Reversing the order would
        // overwrite the slot before it is written. mLoopTotal adds one buffer length so the last
        // slots are flushed.
        int lo = 0;
        int ro = 0;
        int l2 = 0;
        int r2 = 0;
        
        // Write to the sound device
        if (mIsSound && mSoundCount >= 0 && mSoundCount < mNumberOfFrames)
            playOneSample(mSoundCount, -1);
        
        // Buffer index must be independent of the read index,
        // because of the potential stopping by "lock"
        int i = mFrameCount & mBufferMask; // circular buffer

        // Write one sample
        if (mFrameCount >= mBufferLength)
        {
            // In decimated mode each slot holds two consecutive input pairs: the even one in the
            // main arrays and the odd one in the odd arrays. Both are written in that order.
            if (!mDecimated)
            {
                lo = mLsamples[i];
                if (mStereoProcess)
                {
                    ro = mRsamples[i];
                    if (mMerge)
                    {
                        // Mono mixdown rounds half away from zero. With gains 0.5 and 0.5 and
                        // samples 3 and -8, -2.5 becomes -3.
                        double dval = mGainLeft*lo + mGainRight*ro;
                        if (dval >= 0)
                            lo = (int)(dval + 0.5);
                        else
                            lo = (int)(dval - 0.5);
                        ro = lo;
                    }
                }
                else
                {
                    ro = lo;
                }
                mIOStream.writeSamplePair(lo, ro);
            }
            else
            {
                lo = mLsamples[i];
                l2 = mLoddSamples[i];
                if (mStereoProcess)
                {
                    ro = mRsamples[i];
                    r2 = mRoddSamples[i];
                    if (mMerge)
                    {
                        double dval = mGainLeft*lo + mGainRight*ro;
                        if (dval >= 0)
                            lo = (int)(dval + 0.5);
                        else
                            lo = (int)(dval - 0.5);
                        ro = lo;

                        dval = mGainLeft*l2 + mGainRight*r2;
                        if (dval >= 0)
                            l2 = (int)(dval + 0.5);
                        else
                            l2 = (int)(dval - 0.5);
                        r2 = l2;
                    }
                }
                else
                {
                    ro = lo;
                    r2 = l2;
                }
                mIOStream.writeSamplePair(lo, ro);
                mIOStream.writeSamplePair(l2, r2);
            }
        }

        // Read one sample
        int l1 = 0;
        int r1 = 0;
        if (mFrameCount < mNumberOfFrames)
        {
            // Reading order is left, then right, then the odd pair. The order must match the
            // interleaving of the stream.
            lo = mIOStream.readLeftSample();
            if (mStereoProcess)
            {
                ro = mIOStream.readRightSample();
                if (mInvertRight)
                    ro = -ro;
            }
            else
            {
                ro = 0;
            }
            // In mono decimated mode r1 stays 0, so the right odd arrays receive zeros.
            if (mDecimated)
            {
                l1 = mIOStream.readLeftSample();
                if (mStereoProcess)
                {
                    r1 = mIOStream.readRightSample();
                    if (mInvertRight)
                        r1 = -r1;
                }
            }
        }
        else if (!mDecimated)
        {
            // After the last input frame, zeros are fed in while the remaining repaired samples
            // are flushed.
            lo = 0;
            ro = 0;
        }
        else if (mFrameCount == mNumberOfFrames && mExtraSamples > 0)
        {
            // Length was odd
            lo = mIOStream.readLeftSample();
            if (mStereoProcess)
                ro = mIOStream.readRightSample();
        }
        else
        {
            lo = 0;
            ro = 0;
        }
        // The repaired and original arrays start from the same input. The channels later overwrite
        // the repaired copy through exportSample.
        mLsamples[i] = lo;
        mLoriginal[i] = lo;
        mRsamples[i] = ro;
        mRoriginal[i] = ro;
        if (mDecimated)
        {
            mLoddSamples[i] = l1;
            mLoddOriginal[i] = l1;
            mRoddSamples[i] = r1;
            mRoddOriginal[i] = r1;
        }

        // Update indices
        mFrameCount++;
        mReadCount++;
        mSoundCount++;
    }

    /**
     * Load the play buffer for one sample.
     * @param frameIndex the frame index
     * @param soundType the sound type
     * @return the size of the buffer
     */
    public final int playOneSample(int frameIndex, int soundType)
    {
        // frameIndex is an absolute frame count. It is wrapped here the same way as in
        // processOneSample.
        int avgIndex = frameIndex & mBufferMask;
        int avgZIndex = (frameIndex + 1) & mBufferMask;
        int l0 = 0;
        int r0 = 0;
        int l1 = 0;
        int r1 = 0;
        // Any setting other than 2 or 3 leaves all four values at zero, which plays silence.
        switch (mSoundSetting)
        {
        case 2:
            // Original audio
            if (mDecimated)
            {
                l0 = mLoriginal[avgIndex];
                r0 = mRoriginal[avgIndex];
                l1 = mLoddOriginal[avgIndex];
                r1 = mRoddOriginal[avgIndex];
            }
            else
            {
                l0 = mLoriginal[avgIndex];
                r0 = mRoriginal[avgIndex];
            }
            break;
        case 3:
            // Repaired audio
            if (mDecimated)
            {
                l0 = mLsamples[avgIndex];
                r0 = mRsamples[avgIndex];
                l1 = mLoddSamples[avgIndex];
                r1 = mRoddSamples[avgIndex];
            }
            else
            {
                l0 = mLsamples[avgIndex];
                r0 = mRsamples[avgIndex];
            }
            break;
        }
        if (mMerge)
        {
            // With mVertSoundOut set, the difference of the channels is played instead of the sum.
            // It uses the same rounding.
            if (mVertSoundOut)
            {
                double dval0 = mGainLeft*l0 - mGainRight*r0;
                if (dval0 >= 0)
                    l0 = (int)(dval0 + 0.5);
                else
                    l0 = (int)(dval0 - 0.5);
            }
            else
            {
                double dval0 = mGainLeft*l0 + mGainRight*r0;
                if (dval0 >= 0)
                    l0 = (int)(dval0 + 0.5);
                else
                    l0 = (int)(dval0 - 0.5);
            }
            r0 = l0;

            if (mDecimated)
            {
                if (mVertSoundOut)
                {
                    double dval1 = mGainLeft*l1 - mGainRight*r1;
                    if (dval1 >= 0)
                        l1 = (int)(dval1 + 0.5);
                    else
                        l1 = (int)(dval1 - 0.5);
                }
                else
                {
                    double dval1 = mGainLeft*l1 + mGainRight*r1;
                    if (dval1 >= 0)
                        l1 = (int)(dval1 + 0.5);
                    else
                        l1 = (int)(dval1 - 0.5);
                }
                r1 = l1;
            }
        }

        // In non-decimated mode l1 and r1 stay zero.
        return loadAudioBuffer(soundType, l0, r0, l1, r1);
    }

    /**
     * Stop at a pause by setting a lock.
     * @param total the value sent to the controller
     */
    public final void stopAtPause(int total)
    {
        lock(9, total);
    }

    /**
     * Stop at a marker by setting a lock.
     * @param total the value sent to the controller
     */
    public final void stopAtMarker(int total)
    {
        lock(10, total);
    }

    /**
     * Update the UI.
     */
    public final void updateUI()
    {
        // Show the percentage progress in the display
        mDisplayBase.showProgress(mProgressCount, mNumberOfFrames, mLoopTotal, 0, 0);
        
        // This is refreshed on every UI update so a change takes effect during processing.
        mVertSoundOut = mEqualizer.getVertSoundOut();

        // Send latest state to the state display
        mEqualizer.setProcessState(5, (mFrameCount - 2*Channel.getFrameAdvance()));

        // Check for parameter changes
        setParameters();
    }

    /**
     * Play samples.
     * @param position position in the buffer operation
     * @param soundType the sound type
     */
    public final void playSamples(int position, int soundType)
    {
        // Playback may run while processing is locked. These settings are read here directly so
        // they apply without waiting for updateUI.
        mVertSoundOut = mEqualizer.getVertSoundOut();
        mMerge = (mEqualizer.getMode() == EQController.MERGE);
        mInvertRight = mEqualizer.getInvertRight();
        if (mMerge)
            setBalance();

        super.playSamples(position, soundType);
    }

    /**
     * Lock the process.
     * @param lockType the process that sets the lock
     * @param param a parameter to be sent to the controller
     */
    public synchronized final void lock(int lockType, int param)
    {
        // Set lock parameters in controller
        mEqualizer.setProcessState(lockType, param);

        // Set lock status
        try
        {
            // Thread waits until it gets woken up from controller
            mProcessLocked = true;
            // wait releases this monitor, so unLock, which is synchronized on the same object, can
            // run meanwhile.
            while (mProcessLocked)
                wait();
        }
        catch (InterruptedException ie)
        {
        }
    }

    /**
     * Unlock a locked process. This is called from the controller.
     */
    public synchronized final void unLock()
    {
        // Set lock status
        mProcessLocked = false;

        // Check whether the process has been aborted
        if (mEqualizer.getAbort())
        {
            // On abort the frame count is pushed to the loop end and both channel counts to the
            // frame total, so all loops see completion. The barriers are then freed so channel
            // threads blocked in them can exit.
            mProcessing = false;
            mFrameCount = mLoopTotal;
            mProcessCountLeft = mNumberOfFrames;
            mProcessCountRight = mNumberOfFrames;
            mLeftChannel.terminate();
            if (mStereoProcess)
                mRightChannel.terminate();
            mBarrier1.freeAll();
            mBarrier2.freeAll();
        }
        else
        {
            setParameters();
        }

        // Wake up this thread
        notify();
    }

    /**
     * Write one sample out to handle odd length recordings.
     */
    public final void writeExtraSamples()
    {
        // Only called after the main loop. It writes the unpaired last sample read for an odd
        // input length.
        if (mExtraSamples > 0)
        {
            int i = mFrameCount & mBufferMask; // circular buffer
            mIOStream.writeSamplePair(mLsamples[i], mRsamples[i]);
        }
    }

    /**
     * Finish up after end of processing by sending last status to controller.
     */
    public final void finishProcess()
    {
        if (!mDecimated)
        {
            mEqualizer.finishProcessing(mNumberOfFrames, 0, 0);
        }
        else
        {
            // In decimated mode each frame is two input samples. For example, 500 frames plus 1
            // extra reports 1001.
            int finishCount = (2*mNumberOfFrames) + mExtraSamples;
            mEqualizer.finishProcessing(finishCount, 0, 0);
        }
        mEqualizer = null;
    }

    /**
     * Get the left channel gain.
     * @return the gain
     */
    public final double getGainLeft()
    {
        return mGainLeft;
    }

    /**
     * Get the right channel gain.
     * @return the gain
     */
    public final double getGainRight()
    {
        return mGainRight;
    }

    /**
     * Export a sample as odd or even value.
     * @param channel the channel
     * @param position the position
     * @param sample the value to be exported
     */
    public final void exportSample(int channel, int position, int sample)
    {
        if (!mDecimated)
        {
            int i = position & mBufferMask; // circular buffer
            if (channel == 0)
                mLsamples[i] = sample;
            else
                mRsamples[i] = sample;
        }
        else
        {
            // Positions count input samples. Halving gives the slot, and the low bit picks the
            // even or odd array. Position 7 goes to slot 3 in the odd array.
            int i = (position >> 1) & mBufferMask; // circular buffer
            if ((position & 1) == 0)
            {
                if (channel == 0)
                    mLsamples[i] = sample;
                else
                    mRsamples[i] = sample;
            }
            else
            {
                if (channel == 0)
                    mLoddSamples[i] = sample;
                else
                    mRoddSamples[i] = sample;
            }
        }
    }

    /**
     * Set all parameters.
     */
    private void setParameters()
    {
        // MERGE selects mono output mixed from both channels.
        mMerge = (mEqualizer.getMode() == EQController.MERGE);
        setBalance();
    }

    /**
     * Set the balance.
     */
    private void setBalance()
    {
        double ratio = mEqualizer.getBalanceRatio();
        // The gains always sum to 1. The ratio is right to left, so ratio 3 gives left 0.25 and
        // right 0.75. Ratios beyond 1e5 or below 1e-5 are snapped to a single channel.
        if (ratio > 1.0E5)
        {
            mGainLeft = 0.0;
            mGainRight = 1.0;
        }
        else if (ratio < 1.0E-5)
        {
            mGainLeft = 1.0;
            mGainRight = 0.0;
        }
        else
        {
            mGainLeft = 1.0/(1.0 + ratio);
            mGainRight = 1.0 - mGainLeft;
        }
    }
}
