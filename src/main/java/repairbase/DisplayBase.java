package repairbase;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;

/**
 * The waveform display. The base keeps the geometry and the state of the display; the program's
 * display paints it in paintPanel. The view is centred on mDisplayFrame and is mDisplayLength
 * frames long, mHorizontalScale frames a pixel. The left channel is drawn in the upper lane, the
 * right channel in the lower lane, and the text strip lies between them.
 */
public abstract class DisplayBase extends Canvas
{
    /** Colour of the original waveform */
    public static final Color lightRed = new Color(255, 160, 160);
    /** Colour of the progress bar */
    public static final Color progressColor = new Color(160, 200, 255);

    /** Height of the text strip between the lanes */
    private static final int STRIP = 20;

    /** The controller */
    protected Controller mController;
    /** Size of the display */
    protected int mWidth, mHeight;
    /** Bottom of the left lane and top of the right lane */
    protected int mLeftBottom, mRightTop;
    /** Axes of the left and right lanes; mLeftAxis is also the half height of a lane */
    protected int mLeftAxis, mRightAxis;
    /** Height in pixels of a peak */
    protected int mLimit;
    /** Frames a pixel */
    protected int mHorizontalScale = 16;
    /** Frame at the centre of the view */
    protected int mDisplayFrame = 0;
    /** Length of the view in frames */
    protected int mDisplayLength = 0;
    /** <CODE>true</CODE> while the progress bar is shown */
    protected boolean mProgressMode = false;
    /** Part of the file done, from 0 to 1 */
    protected double mProgressFract = 0.0;
    /** <CODE>true</CODE> while the result of a finished run is shown */
    protected boolean mStatsMode = false;
    /** The mode text and its position; 0 hides it */
    protected String mModeString = "";
    protected int mModeStringPos = 0;
    /** The process shown, or null before the first file */
    protected ProcessBase mProcessBase;
    /** <CODE>true</CODE> for two channels */
    protected boolean mStereo = true;
    /** The time text */
    protected String mTime = "";
    /** <CODE>true</CODE> while stopped at a marker or at a pause */
    protected boolean mAtMarker = false, mAtPause = false;
    /** Count shown with the result */
    protected int mTotal = 0;
    /** Frames a second */
    protected int mFrameRate = 44100;

    /** The sound bar */
    private SoundBarBase mSoundBar;

    /**
     * Constructor.
     * @param controller the controller
     */
    public DisplayBase(Controller controller)
    {
        mController = controller;
        setBackground(Color.white);
    }

    /**
     * Paint the display into the given context.
     * @param graphics the graphics context
     */
    public abstract void paintPanel(Graphics graphics);

    /**
     * Park the view when a run starts.
     */
    public abstract void resetDisplay();

    /**
     * Set mModeString for the process shown.
     */
    public abstract void setModeString();

    /**
     * Handle a key before the controller does.
     * @param event the key event
     * @return <CODE>true</CODE> if the key was used
     */
    public abstract boolean processKeyPressed(KeyEvent event);

    /**
     * Handle a released key.
     * @param event the key event
     */
    public abstract void processKeyReleased(KeyEvent event);

    /**
     * Set the sound bar.
     * @param soundBar the sound bar
     */
    public final void setSoundBar(SoundBarBase soundBar)
    {
        mSoundBar = soundBar;
    }

    /**
     * Get the length of the view.
     * @return the length in frames
     */
    public final int getDisplayLength()
    {
        return mDisplayLength;
    }

    /**
     * Get the frame at the left edge of the view.
     * @return the frame
     */
    public final int getDisplayOffset()
    {
        return mDisplayFrame - mDisplayLength / 2;
    }

    /**
     * Get the highest absolute sample of a range of a ring buffer.
     * @param samples the ring buffer, its length a power of two
     * @param start the first frame
     * @param count the number of frames
     * @return the peak, at least 256
     */
    protected final double setPeak(int[] samples, int start, int count)
    {
        int mask = samples.length - 1;
        int peak = 256;
        for (int i = 0; i < count; i++)
            peak = Math.max(peak, Math.abs(samples[(start + i) & mask]));
        return peak;
    }

    /**
     * Show a new process.
     * @param process the process
     * @param frameRate the frame rate
     */
    public final void setProcessData(ProcessBase process, int frameRate)
    {
        mProcessBase = process;
        mFrameRate = frameRate;
        mStereo = process.mStereoProcess;
        mDisplayFrame = 0;
        mAtMarker = false;
        mAtPause = false;
        setModeString();
        mModeStringPos = mWidth / 2;
    }

    /**
     * Show the progress bar.
     * @param count frames done
     * @param frames frames of the file
     * @param loopTotal frames of the whole run
     * @param first a further count of other programs, not shown here
     * @param second a further count of other programs, not shown here
     */
    public final void showProgress(int count, int frames, int loopTotal, int first, int second)
    {
        mProgressMode = true;
        mStatsMode = false;
        mProgressFract = Math.min(1.0, Math.max(0.0, (double)count / Math.max(frames, 1)));
        mTime = mController.sample2Time(Math.min(Math.max(count, 0), frames), mFrameRate);
        repaint();
    }

    /**
     * Show the waveforms around a frame where the run stopped.
     * @param state 9 for a pause, 10 for a marker
     * @param frame the frame at the centre of the view
     */
    public void setDisplayState(int state, int frame)
    {
        mProgressMode = false;
        mStatsMode = false;
        mAtPause = (state == 9);
        mAtMarker = (state == 10);
        mDisplayFrame = frame;
        mTime = mController.sample2Time(frame, mFrameRate);
        repaint();
    }

    /**
     * Show the result of a finished run.
     * @param total the count shown, 0 for none
     */
    final void showStats(int total)
    {
        mProgressMode = false;
        mAtPause = false;
        mAtMarker = false;
        mStatsMode = true;
        mTotal = total;
        repaint();
    }

    /**
     * Update without clearing, to avoid flicker.
     * @param g the graphics context
     */
    public final void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Set the geometry from the size and paint through an image.
     * @param g the graphics context
     */
    public final void paint(Graphics g)
    {
        mWidth = getSize().width;
        mHeight = getSize().height;
        if (mWidth <= 0 || mHeight <= 0)
            return;
        int lane = (mHeight - STRIP) / 2;
        mLeftAxis = lane / 2;
        mLeftBottom = lane;
        mRightTop = lane + STRIP;
        mRightAxis = mRightTop + lane / 2;
        mLimit = Math.max(lane / 2 - 2, 1);
        mDisplayLength = mWidth * mHorizontalScale;

        Image image = createImage(mWidth, mHeight);
        Graphics ig = image.getGraphics();
        ig.setFont(getFont());
        paintPanel(ig);
        ig.dispose();
        g.drawImage(image, 0, 0, null);
        if (mSoundBar != null)
            mSoundBar.repaint();
    }
}
