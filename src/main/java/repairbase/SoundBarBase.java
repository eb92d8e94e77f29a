package repairbase;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The bar below the display that stands for the buffered audio: its right edge is the last
 * processed frame and each pixel mSamplesPerPixel frames. The part shown in the display is
 * marked dark. While paused, a press plays from the frame under the mouse until it is released,
 * and the arrows at the ends scroll the display.
 */
public abstract class SoundBarBase extends Canvas implements MouseListener, MouseMotionListener
{
    /** Width of the arrow at each end */
    private static final int ARROW = 14;

    /** The controller */
    protected Controller mController;
    /** The display */
    protected DisplayBase mDisplayBase;
    /** The process */
    protected ProcessBase mProcessBase;
    /** Width of the bar */
    protected int mWidth;
    /** Pixels where a selection starts and ends */
    protected int mFirstPosition = 0, mSecondPosition = 0;
    /** First and last pixels that stand for buffered audio */
    protected int mFirstPossible = 0, mLastPossible = 0;
    /** <CODE>true</CODE> while the mouse is down on the bar */
    protected boolean mMouseDown = false;
    /** Frames a pixel */
    protected double mSamplesPerPixel = 1.0;
    /** <CODE>true</CODE> to draw the selection */
    protected boolean mShowSelection = false;
    /** The playback started by a press, or null */
    protected SoundBarTimer mSoundBarTimer;

    /** Length of the sample buffers */
    private int mBufferLength = 1;

    /**
     * Plays the buffered audio from a frame until it is unlocked.
     */
    protected final class SoundBarTimer extends Thread
    {
        /** First frame to play */
        private int mFrame;

        /**
         * Constructor.
         * @param frame first frame to play
         */
        SoundBarTimer(int frame)
        {
            mFrame = frame;
        }

        /**
         * Play.
         */
        public void run()
        {
            mProcessBase.playSamples(mFrame, 1);
        }

        /**
         * Stop playing.
         * @param stop <CODE>true</CODE> to stop
         */
        public void unLock(boolean stop)
        {
            if (stop)
                mProcessBase.stopPlaying();
        }
    }

    /**
     * Constructor.
     * @param controller the controller
     * @param display the display
     */
    public SoundBarBase(Controller controller, DisplayBase display)
    {
        mController = controller;
        mDisplayBase = display;
        setBackground(Color.lightGray);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Scroll the display to a frame.
     * @param enable <CODE>true</CODE> to enable the display
     * @param frame the frame at the centre of the view
     */
    public abstract void setDisplayState(boolean enable, int frame);

    /**
     * Handle an arrow at the end of the bar.
     * @param direction negative for back, positive for forward
     */
    public abstract void processScrollButton(int direction);

    /**
     * Handle a press or a double click on the bar.
     * @param pressed <CODE>true</CODE> if the button is down
     * @param clear <CODE>true</CODE> to select the whole buffered range
     */
    public abstract void processMouseActions(boolean pressed, boolean clear);

    /**
     * Set the process that the bar stands for.
     * @param process the process
     * @param display the display
     * @param left left channel buffer
     * @param right right channel buffer
     * @param extra a further buffer of other programs, or null
     */
    public final void setProcessData(ProcessBase process, DisplayBase display, int[] left,
        int[] right, int[] extra)
    {
        mProcessBase = process;
        mDisplayBase = display;
        mBufferLength = left.length;
        refresh(true, false);
    }

    /**
     * Get the oldest frame still in the buffers.
     * @return the frame
     */
    private int getOldestFrame()
    {
        return Math.max(0, mProcessBase.mFrameCount - mBufferLength + 1);
    }

    /**
     * Work out the buffered range again.
     * @param reset <CODE>true</CODE> to clear the selection
     * @param show <CODE>true</CODE> to draw the selection
     */
    public final void refresh(boolean reset, boolean show)
    {
        mWidth = getSize().width;
        mSamplesPerPixel = (double)mBufferLength / Math.max(mWidth, 1);
        mLastPossible = mWidth - 1;
        mFirstPossible = mLastPossible;
        if (mProcessBase != null)
        {
            int frames = mProcessBase.getFrameCount() - getOldestFrame();
            mFirstPossible = Math.max(0, mLastPossible - (int)(frames / mSamplesPerPixel));
        }
        if (reset)
        {
            mFirstPosition = 0;
            mSecondPosition = 0;
        }
        mShowSelection = show;
        repaint();
    }

    /**
     * Get the frame that a pixel stands for.
     * @param x the pixel
     * @return the frame
     */
    private int pixelToFrame(int x)
    {
        return mProcessBase.getFrameCount() - (int)(mSamplesPerPixel * (mWidth - x - 1));
    }

    /**
     * Scroll the display, keeping the view inside the buffered range.
     * @param delta frames to move the view by
     * @param mouse <CODE>true</CODE> if the mouse asked for it
     */
    public final void processScroll(int delta, boolean mouse)
    {
        if (mProcessBase == null)
            return;
        int half = mDisplayBase.getDisplayLength() / 2;
        int frame = mDisplayBase.mDisplayFrame + delta;
        frame = Math.max(frame, getOldestFrame() + half);
        frame = Math.min(frame, mProcessBase.getFrameCount() - half);
        setDisplayState(true, frame);
        repaint();
    }

    /**
     * Paint the bar.
     * @param g the graphics context
     */
    public void paint(Graphics g)
    {
        int w = getSize().width;
        int h = getSize().height;
        g.setColor(Color.white);
        g.fillRect(mFirstPossible, 0, mLastPossible - mFirstPossible + 1, h);
        if (mProcessBase != null && isPaused())
        {
            g.setColor(Color.gray);
            int x = (int)(w - 1 - (mProcessBase.getFrameCount() - mDisplayBase.getDisplayOffset())
                / mSamplesPerPixel);
            g.fillRect(x, 2, Math.max(2, (int)(mDisplayBase.getDisplayLength() / mSamplesPerPixel)),
                h - 4);
            if (mShowSelection && mFirstPosition != mSecondPosition)
            {
                g.setColor(Color.blue);
                g.drawRect(Math.min(mFirstPosition, mSecondPosition), 1,
                    Math.abs(mSecondPosition - mFirstPosition), h - 3);
            }
        }
        g.setColor(Color.black);
        g.drawRect(0, 0, w - 1, h - 1);
        g.fillPolygon(new int[] { 3, ARROW - 3, ARROW - 3 }, new int[] { h / 2, 3, h - 3 }, 3);
        g.fillPolygon(new int[] { w - 4, w - ARROW + 2, w - ARROW + 2 },
            new int[] { h / 2, 3, h - 3 }, 3);
    }

    /**
     * @return <CODE>true</CODE> while the run is paused
     */
    private boolean isPaused()
    {
        return mController.getStatus() >= 6;
    }

    /**
     * A press on an arrow scrolls; elsewhere it starts a selection and, while paused with sound,
     * plays from the frame under the mouse.
     * @param e the mouse event
     */
    public void mousePressed(MouseEvent e)
    {
        if (mProcessBase == null || mController.getStatus() != 6)
            return;
        int x = e.getX();
        if (x < ARROW || x >= mWidth - ARROW)
        {
            processScrollButton(x < ARROW ? -1 : 1);
            return;
        }
        mFirstPosition = Math.max(mFirstPossible, x);
        mSecondPosition = mFirstPosition;
        processMouseActions(true, e.getClickCount() > 1);
        if (mController.getAudioOpen())
        {
            mProcessBase.mStopPlay = false;
            mSoundBarTimer = new SoundBarTimer(pixelToFrame(mFirstPosition));
            mSoundBarTimer.start();
        }
    }

    /**
     * Extend the selection.
     * @param e the mouse event
     */
    public void mouseDragged(MouseEvent e)
    {
        if (mMouseDown)
        {
            mSecondPosition = Math.min(Math.max(e.getX(), mFirstPossible), mLastPossible);
            repaint();
        }
    }

    /**
     * Release the mouse.
     * @param e the mouse event
     */
    public void mouseReleased(MouseEvent e)
    {
        mMouseDown = false;
    }

    public void mouseClicked(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mouseMoved(MouseEvent e) { }
}
