package repairbase;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * The panel that fills the main window. The base holds the display, the sound bar, the main
 * group (action, abort and play buttons, auto scale) and the sound group; the program's panel
 * lays out the rest in layoutContainer after calculateMetrics has set the sizes.
 */
public abstract class ContentPanelBase extends Panel implements LayoutManager
{
    /** Height of the sound bar at the foot of the display area */
    private static final int SOUND_BAR_HEIGHT = 16;

    /** The controller */
    protected Controller mController;
    /** Size of the panel; both stay 0 until the window is laid out */
    protected int mWidth = 0, mHeight = 0;
    /** Heights of the main and settings rows */
    protected int mMainHeight, mSettingsHeight;
    /** Widths of the sound and main groups */
    protected int mSoundWidth, mMainWidth;
    /** Height and top of the display area, the display and its sound bar */
    protected int mDisplayHeight, mDisplayVpos;
    /** Tops of the main and settings rows */
    protected int mMainVpos, mSettingsVpos;

    /** The display */
    protected DisplayBase mDisplay;
    /** The sound bar */
    protected SoundBarBase mSoundBar;
    /** The settings menu */
    protected Choice mSettingsMenu;
    /** Group labels */
    protected Label mMainGroupLabel, mSoundGroupLabel;
    /** Sound choices */
    protected RButton mSoundOutRdbtn, mSoundInRdbtn, mNoSoundRdbtn, mSoundDiffRdbtn;
    /** Labels of the sound choices */
    protected Label mSoundOutLabel, mSoundInLabel, mNoSoundLabel, mSoundDiffLabel;
    /** Loop box */
    protected UCheckBox mLoopCkbx;
    /** Label of the loop box */
    protected Label mLoopLabel;
    /** Label of the auto scale box */
    Label mAutoScaleLabel;

    /**
     * Constructor.
     * @param controller the controller
     */
    public ContentPanelBase(Controller controller)
    {
        mController = controller;
        setBackground(Controller.fillColor);
        setLayout(this);
    }

    /**
     * Calculate the sizes of the rows and groups from mWidth and mHeight.
     */
    public abstract void calculateMetrics();

    /**
     * Add the display.
     * @param display the display
     */
    public final void addDisplay(DisplayBase display)
    {
        add(display);
        mDisplay = display;
    }

    /**
     * Add a component of the base.
     * @param comp the component
     * @return the component
     */
    final Component addBase(Component comp)
    {
        add(comp);
        return comp;
    }

    /**
     * Set the size and calculate the metrics.
     * @param width the width
     * @param height the height
     */
    final void setPanelSize(int width, int height)
    {
        mWidth = width;
        mHeight = height;
        calculateMetrics();
    }

    /**
     * Lay out the main group: action, abort and play buttons in a row, the auto scale box at the
     * right of the group.
     * @param first a further button of the row, or null
     * @param second a further button of the row, or null
     * @return the width of one button
     */
    protected final int layoutMainButtons(Component first, Component second)
    {
        Controller c = mController;
        int h = 27 + Controller.getSpc5();
        int y = mMainVpos + (mMainHeight - h) / 2 + 3;

        // The auto scale box sits at the right of the group, its label to its left
        int x2 = 15 + mMainWidth - 17 - mSettingsHeight / 9 - Controller.getSpc1();
        c.mAutoScaleCkbx.setBounds(x2, y + 3, 24, 20);
        int lw = mAutoScaleLabel.getPreferredSize().width - Controller.getSpc2();
        int labelLeft = x2 - lw + Controller.getSpc1();
        mAutoScaleLabel.setBounds(labelLeft, y + 3, lw, 20);

        // The buttons share the room left of the label
        Component[] buttons = { c.mActionButton, c.mAbortButton, c.mPlayButton, first, second };
        int count = (first == null ? 3 : 4) + (second == null ? 0 : 1);
        int w = 60;
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i] != null)
                w = Math.max(w, buttons[i].getPreferredSize().width);
        w = Math.min(w, (labelLeft - 40 - 8 * (count - 1)) / count);
        int x = 30;
        for (int i = 0; i < buttons.length; i++)
        {
            if (buttons[i] != null)
            {
                buttons[i].setBounds(x, y, w, h);
                x += w + 8;
            }
        }
        return w;
    }

    /**
     * Place the display and the sound bar; the last step of layoutContainer.
     */
    protected final void finalizeLayout()
    {
        mDisplay.setBounds(15, mDisplayVpos, mWidth - 30, mDisplayHeight - SOUND_BAR_HEIGHT - 2);
        mSoundBar.setBounds(15, mDisplayVpos + mDisplayHeight - SOUND_BAR_HEIGHT, mWidth - 30,
            SOUND_BAR_HEIGHT);
        repaint();
    }
}
