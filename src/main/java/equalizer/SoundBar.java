package equalizer;

import java.awt.event.MouseEvent;

import repairbase.Controller;
import repairbase.DisplayBase;
import repairbase.SoundBarBase;

/**
 * This class displays and controls the sound bar 
 * below the display.
 * <P> During processing the arrow buttons scroll the
 * display in steps of 1/4 of the display length. A single
 * click without selection scrolls the display to the
 * clicked position and resets the selection.
 */
public final class SoundBar extends SoundBarBase
{
    /** Reference to controller */
    private EQController mEqualizer;

    /**
     * Constructor for the class used in the main application.
     * @param equalizer reference to controller
     * @param display reference to display
     */
    public SoundBar(Controller equalizer, DisplayBase display)
    {
        super(equalizer, display);

        // The controller passed in must be an EQController, or this cast throws.
        mEqualizer = (EQController)equalizer;
    }
    
    /**
     * Set the display state by scrolling the display.
     * @param enable unused
     * @param rate the value passed to the display scroll
     */
    public final void setDisplayState(boolean enable, int rate)
    {
        ((Display)mDisplayBase).processScroll(rate);
    }
    
    /**
     * Process scroll buttons.
     * @param direction direction (negative=back, positive=forward)
     */
    public void processScrollButton(int direction)
    {
        // Scroll only in status 6
        if (mEqualizer.getStatus() == 6)
        {
            // Each press scrolls a quarter of the display. A length of 4000 scrolls 1000 frames.
            int increment = mDisplayBase.getDisplayLength()/4;
            if (direction > 0)
                processScroll(increment, false);
            else
                processScroll(-increment, false);
        }
    }

    /**
     * Process mouse actions.
     * @param pressed true if mouse button pressed
     * @param clear true to select the whole possible range
     */
    public void processMouseActions(boolean pressed, boolean clear)
    {
        mSoundBarTimer = null;
        mMouseDown = pressed;
        if (clear)
        {
            // Selects the whole range that may be selected.
            mFirstPosition = mFirstPossible;
            mSecondPosition = mLastPossible;
            mShowSelection = true;
            repaint();
        }
        else
        {
            if (!mMouseDown)
            {
                // A click without a drag leaves both positions equal. It recenters the display on
                // the clicked pixel.
                if (mSecondPosition == mFirstPosition)
                {
                    // This scrolls before resetting because the mouse location
                    // is used to select the center
                    int delta = mProcessBase.getFrameCount() - (mDisplayBase.getDisplayLength()/2) 
                        - (int)(mSamplesPerPixel*(mWidth - mFirstPosition - 1))
                            - mDisplayBase.getDisplayOffset();

                    // Update state and scroll
                    processScroll(delta, true);

                    // Reset selection
                    mFirstPosition = 0;
                    mSecondPosition = 0;
                    mShowSelection = true;
                    repaint();
                }
            }
        }
    }
    
    /**
     * Handle mouse up.
     * Overrides the superclass method.
     * @param e mouse button event
     */
    public void mouseReleased(MouseEvent e)
    {
        // A pending sound bar timer is released only while audio is open and the status is 6.
        if (mEqualizer.getAudioOpen() && mEqualizer.getStatus() == 6)
        {
            if (mSoundBarTimer != null)
                mSoundBarTimer.unLock(true);
        }
        if (mMouseDown)
        {
            mMouseDown = false;
            if (mSecondPosition == mFirstPosition)
            {
                // This scrolls before resetting because the mouse location
                // is used to select the center
                int delta = mProcessBase.getFrameCount() - (mDisplayBase.getDisplayLength()/2)
                        - (int)(mSamplesPerPixel*(mWidth - mFirstPosition - 1))
                            - mDisplayBase.getDisplayOffset();
                    
                // Update state and scroll
                processScroll(delta, true);

                // Force repaint
                mShowSelection = true;
                repaint();
            }
        }
    }
}
