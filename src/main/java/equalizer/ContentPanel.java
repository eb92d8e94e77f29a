package equalizer;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;

import javax.swing.JSlider;

import repairbase.ContentPanelBase;
import repairbase.Controller;
import repairbase.RButton;
import repairbase.SoundBarBase;
import repairbase.UCheckBox;

///////////////////////////////////////////////////////////////////////////
//
//    ContentPanel extends ContentPanelBase to provide the content panel
//    for the Equalizer.
//
///////////////////////////////////////////////////////////////////////////

 public class ContentPanel extends ContentPanelBase

    {
    ///////////////////////////////////////////////////////////////////////
    //
    // Constants:
    //
    ///////////////////////////////////////////////////////////////////////


    private static final int   MIN_MAIN    =  58,  MAX_MAIN    =  90;
    /**
     * Each pair clamps the matching height or width computed in calculateMetrics. Widths scale
     * with the window only between these bounds.
     */
    private static final int   MIN_SETTINGS=  79,  MAX_SETTINGS= 120;
    private static final int   MIN_MERGE   = 210,  MAX_MERGE   = 310;
    private static final int   MIN_SOUND   = 200,  MAX_SOUND   = 300;

    ///////////////////////////////////////////////////////////////////////
    //
    // Component References:
    //
    ///////////////////////////////////////////////////////////////////////


    private int                 mMergeWidth;
    // Merge Panel:                                  
                                                    
    private EQController        mEqualizer;
    /**
     * Each field here is set only by its add method. layoutContainer reads the menus, labels,
     * sliders and buttons without null checks once the panel has a size, so every add method it
     * relies on must run before the first such layout.
     */
    private Label               mMergeGroupLabel;
    private Label               mFiltersGroupLabel;
    private RButton             mHorizSoundOutRdbtn;
    private Label               mHorizSoundOutLabel;
    private RButton             mVertSoundOutRdbtn;
    private Label               mVertSoundOutLabel;

    // Settings Panel:
                                                        
    private Choice              mPreEqualizerMenu;
    private Label               mPreEqualizerLabel;
    private Label               mEqualizerLabel;
    private JSlider             mLoCutControl;
    private Label               mLoCutLabel;
    private JSlider             mHiCutControl;
    private Label               mHiCutLabel;
    private JSlider             mGainControl;
    private Label               mGainLabel;
    private RButton             mLoCutOffRdbtn;
    private Label               mLoCutOffLabel;
    private RButton             mLoCutOnRdbtn;
    private Label               mLoCutOnLabel;
    private RButton             mHiCutOffRdbtn;
    private Label               mHiCutOffLabel;
    private RButton             mFirstOrderRdbtn;
    private Label               mFirstOrderLabel;
    private RButton             mSecondOrderRdbtn;
    private Label               mSecondOrderLabel;
    private UCheckBox           mShowGainCkbx;
    private Label               mShowGainLabel;
    private UCheckBox           mModeCkbx;
    private UCheckBox           mInvertRightCkbx;
    private Label               mInvertRightLabel;
    private JSlider             mBalanceControl;
    private Label               mLeftLabel;
    private Label               mBalanceLabel;
    private Label               mRightLabel;

    ///////////////////////////////////////////////////////////////////////
    //
    // Constructor:
    //
    ///////////////////////////////////////////////////////////////////////


    public ContentPanel
    (
    EQController              controller              // Controller
    )

        {
        // Call the base class constructor:

        super(controller);

        // Initialize a reference to the controller:

        mEqualizer    = controller;
        }

    ///////////////////////////////////////////////////////////////////////
    //
    // Component Processing Methods:
    //
    ///////////////////////////////////////////////////////////////////////


    public final void addSoundBar
    (
    SoundBarBase              soundBar                // The sound bar
    )

        {
        // Add the sound bar to the panel:

        add(soundBar);

        // Save the sound bar's reference:

        mSoundBar = soundBar;
        }

    // Merge Panel:


    public final void addMergeGroupLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mMergeGroupLabel = label;
        }


    public final void addFiltersGroupLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mFiltersGroupLabel = label;
        }


    public final void addHorizSoundOutRdbtn
    (
    RButton                   rdbtn                   // The radio button
    )

        {
        // Add the radio button to the panel:

        add(rdbtn);

        // Save the radio button's reference:

        mHorizSoundOutRdbtn = rdbtn;
        }


    public final void addHorizSoundOutLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mHorizSoundOutLabel = label;
        }


    public final void addVertSoundOutRdbtn
    (
    RButton                   rdbtn                   // The radio button
    )

        {
        // Add the radio button to the panel:

        add(rdbtn);

        // Save the radio button's reference:

        mVertSoundOutRdbtn = rdbtn;
        }


    public final void addVertSoundOutLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mVertSoundOutLabel = label;
        }

    // Settings Panel:


    public final void addPreEqualizerMenu
    (
    Choice                    menu                    // The menu
    )

        {
        // Add the menu to the panel:

        add(menu);

        // Save the menu's reference:

        mPreEqualizerMenu = menu;
        }


    public final void addPreEqualizerLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mPreEqualizerLabel = label;
        }


    public final void addEqualizerLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mEqualizerLabel = label;
        }


    public final void addLoCutControl
    (
    JSlider              slider                   // The slider
    )

        {
        // Add the slider to the panel:

        add(slider);

        // Save the slider's reference:

        mLoCutControl = slider;
        }


    public final void addLoCutLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mLoCutLabel = label;
        }

    public final void addHiCutControl
    (
    JSlider              slider                   // The slider
    )

        {
        // Add the slider to the panel:

        add(slider);

        // Save the slider's reference:

        mHiCutControl = slider;
        }


    public final void addHiCutLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mHiCutLabel = label;
        }


    public final void addGainControl
    (
    JSlider              slider                   // The slider
    )

        {
        // Add the slider to the panel:

        add(slider);

        // Save the slider's reference:

        mGainControl = slider;
        }


    public final void addGainLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mGainLabel = label;
        }


    public final void addLoCutOffRdbtn
    (
    RButton                   rdbtn                   // The radio button
    )

        {
        // Add the radio button to the panel:

        add(rdbtn);

        // Save the radio button's reference:

        mLoCutOffRdbtn = rdbtn;
        }


    public final void addLoCutOffLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mLoCutOffLabel = label;
        }


    public final void addLoCutOnRdbtn
    (
    RButton                   rdbtn                   // The radio button
    )

        {
        // Add the radio button to the panel:

        add(rdbtn);

        // Save the radio button's reference:

        mLoCutOnRdbtn = rdbtn;
        }


    public final void addLoCutOnLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mLoCutOnLabel = label;
        }


    public final void addHiCutOffRdbtn
    (
    RButton                   rdbtn                   // The radio button
    )

        {
        // Add the radio button to the panel:

        add(rdbtn);

        // Save the radio button's reference:

        mHiCutOffRdbtn = rdbtn;
        }


    public final void addHiCutOffLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mHiCutOffLabel = label;
        }


    public final void addFirstOrderRdbtn
    (
    RButton                   rdbtn                   // The radio button
    )

        {
        // Add the radio button to the panel:

        add(rdbtn);

        // Save the radio button's reference:

        mFirstOrderRdbtn = rdbtn;
        }


    public final void addFirstOrderLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mFirstOrderLabel = label;
        }


    public final void addSecondOrderRdbtn
    (
    RButton                   rdbtn                   // The radio button
    )

        {
        // Add the radio button to the panel:

        add(rdbtn);

        // Save the radio button's reference:

        mSecondOrderRdbtn = rdbtn;
        }


    public final void addSecondOrderLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mSecondOrderLabel = label;
        }


    public final void addShowGainCkbx
    (
    UCheckBox                 ckbx                    // The check box
    )

        {
        // Add the check box to the panel:

        add(ckbx);

        // Save the check box's reference:

        mShowGainCkbx = ckbx;
        }


    public final void addShowGainLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mShowGainLabel = label;
        }


    public final void addModeCkbx
    (
    UCheckBox                 ckbx                    // The check box
    )

        {
        // Add the check box to the panel:

        add(ckbx);

        // Save the check box's reference:

        mModeCkbx = ckbx;
        }


    public final void addInvertRightCkbx
    (
    UCheckBox                 ckbx                    // The check box
    )

        {
        // Add the check box to the panel:

        add(ckbx);

        // Save the check box's reference:

        mInvertRightCkbx = ckbx;
        }


    public final void addInvertRightLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mInvertRightLabel = label;
        }


    public final void addBalanceControl
    (
    JSlider              slider                   // The slider
    )

        {
        // Add the slider to the panel:

        add(slider);

        // Save the slider's reference:

        mBalanceControl = slider;
        }


    public final void addLeftLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mLeftLabel = label;
        }


    public final void addBalanceLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mBalanceLabel = label;
        }


    public final void addRightLabel
    (
    Label                     label                   // The label
    )

        {
        // Add the label to the panel:

        add(label);

        // Save the label's reference:

        mRightLabel = label;
        }

    ///////////////////////////////////////////////////////////////////////
    //
    // Layout Methods:
    //
    ///////////////////////////////////////////////////////////////////////


    // Metrics Calculation Method:


    public void calculateMetrics
    (
    )

        {
        // Calculate the display area:

        int y = mHeight - 70 - 48;

        // Calculate the heights of the individual panels:

        mMainHeight     = (int) (.165 * y);
        // About 16.5% of the usable height, held within 58 to 90. For example, y = 482 gives 79.
        mMainHeight     = Math.min(Math.max(mMainHeight,     MIN_MAIN),     MAX_MAIN);
        mSettingsHeight = (int) (.225 * y);
        mSettingsHeight = Math.min(Math.max(mSettingsHeight, MIN_SETTINGS), MAX_SETTINGS);

        // Calculate the widths of the individual panels:

        mSoundWidth     = (int) (.240 * mWidth);
        // About a quarter of the width, held within 200 to 300. For example, a width of 1000 gives
        // 240, while 600 is raised to 200.
        mSoundWidth     = Math.min(Math.max(mSoundWidth, MIN_SOUND), MAX_SOUND);
        mMergeWidth     = (int) (.250 * mWidth);
        mMergeWidth     = Math.min(Math.max(mMergeWidth, MIN_MERGE), MAX_MERGE);
        // The 60 is the four 15-pixel gaps that paint draws around the main, merge and sound
        // boxes: the left margin, main to merge, merge to sound, and the right margin. For
        // example, a width of 1000 gives sound 240, merge 250 and main 1000 - 250 - 240 - 60 =
        // 450.
        mMainWidth      = mWidth - mMergeWidth - mSoundWidth - 60;

        // Calculate the display height:

        y = y - mMainHeight - mSettingsHeight;
        // The display takes whatever height is left after the two clamped rows. For example, a
        // height of 600 gives y = 482, main 79 and settings 108, so the display is 295. Because
        // the rows have minimums of 58 and 79, a small window shrinks only the display.
        mDisplayHeight  = y;

        // Calculate the vertical location of the first panel:

        mDisplayVpos    = 70;

        // Calculate the vertical position of the panels:

        mMainVpos       = mDisplayVpos + 18 + mDisplayHeight;
        // The display row starts at 70, is followed by an 18-pixel gap, the main row and a
        // 15-pixel gap. Because y began as mHeight - 118, the settings box always ends at mHeight
        // - 15, leaving a 15-pixel bottom margin.
        mSettingsVpos   = mMainVpos    + 15 + mMainHeight;
        }

    ///////////////////////////////////////////////////////////////////////
    //
    // LayoutManager Methods:
    //
    ///////////////////////////////////////////////////////////////////////


    // Component Processing Methods:


    public final void addLayoutComponent
    (
    String                    s,
    Component                 comp
    )

        {
        // Components are placed with absolute bounds in layoutContainer, so there is nothing to
        // record when one is added.
        return;
        }


    public final void removeLayoutComponent
    (
    Component                 comp
    )

        {
        // Nothing is tracked per component, so nothing needs releasing on removal.
        return;
        }

    // Size Computation Methods:


    public final Dimension preferredLayoutSize
    (
    Container                 cont
    )

        {
        // This layout reports no size of its own, so the panel's size must be set by whatever
        // contains it.
        return new Dimension(0, 0);
        }


    public final Dimension minimumLayoutSize
    (
    Container                 cont
    )

        {
        // A zero minimum lets the container shrink freely. calculateMetrics clamps the rows
        // instead.
        return new Dimension(0, 0);
        }

    // Layout Methods:


    public final void layoutContainer
    (
    Container                 cont
    )

        {
        // Don't layout the container until the height and width have been
        // set (normally, when the container is first made visible):

        if ((mWidth == 0) && (mHeight == 0))
            return;

        // Calculate the group label height adjustment and left offset:

        int spc1 = Controller.getSpc1();                    // Right adjustment (px)
        int spc2 = Controller.getSpc2();                    // Right adjustment (px)
        int spc4 = Controller.getSpc4();                    // Vertical adjustment (above settings)
        Controller.getSpc6();

        // calculateMetrics caps mSettingsHeight at 120, so the quotient is at most 3 and this
        // always evaluates to 23 + 13 = 36. That is the distance from a menu's top to its caption.
        int y    = Math.min(Math.max(23, mSettingsHeight / 40), 28) + 13;

        // Main panel:

        // Calculate the width of the  radio buttons and their labels:

        int maxwidth = layoutMainButtons(null, null);

        // Settings panel:

        // Calculate a proper height for the setting panel menus:

        int         hgt1     = mPreEqualizerMenu.getPreferredSize().height;
                    // Limits the menus to 24 pixels, whatever the Choice prefers, so they fit the
                    // settings row.
                    hgt1     = Math.min(hgt1, 24);

        // Calculate the current in-between space and horizontally position the sliders,
        // pre-eq menu and eq-menu so that they are spaced evenly L/R and in between:

        int         w        = 15 + Math.max((mWidth - 820), 0) / 15;
        // The first column starts half a gap in from a fixed 26-pixel inset. At width 1000 that is
        // 26 + 13 = 39. At widths of 820 or less, w stays at 15.
        int         hposEQ2  = 26 + w/2;                                // Pre-EQ
        // Five equal columns share this width: Pre-EQ, EQ, Lo Cut, Hi Cut and Gain. maxwidth is
        // subtracted twice and 7*w covers the gaps. For example, at width 1000 w is 15 + 180/15 =
        // 27, so 189 pixels go to gaps.
        int         wid      = (mWidth - 2*maxwidth - 7*w - 32) / 5;
        // The menu's bottom edge sits spc4 above the vertical middle of the settings box. hgt1 is
        // already capped, so a tall preferred menu height does not move this line.
        int         vposEQ2  = mSettingsVpos + mSettingsHeight / 2 - hgt1 - spc4;




        // Attach Pre-Equalizer menu and label to the settings panel:

        mPreEqualizerMenu .setBounds(hposEQ2,                  vposEQ2, wid, hgt1);

        int lwid = mPreEqualizerLabel.getPreferredSize().width - spc2;

        // Centers the caption under its menu and places it 36 pixels below the menu's top.
        mPreEqualizerLabel.setBounds(hposEQ2 + (wid-lwid) / 2, vposEQ2 + y, lwid, 20);

            {
            // Attach Equalizer menu and label to the center settings panel:

            hposEQ2  =  hposEQ2 + (wid + 2*w);

            // The next column starts one column width plus two gaps to the right. The Lo Cut
            // slider uses the same step, while Hi Cut and Gain use only one gap.
            mSettingsMenu.setBounds( hposEQ2,              vposEQ2, wid,     hgt1);
            lwid = mEqualizerLabel.getPreferredSize().width - spc2;
            mEqualizerLabel.setBounds( hposEQ2 + (wid-lwid) / 2, vposEQ2 + y, lwid, 20);

            // Attach the Lo Cut slider and label to the center settings panel:

            int hposEQ3a  = hposEQ2 + (wid + 2*w);
            // Sliders sit a third of the way down the settings box, 17 pixels higher, and are a
            // fixed 22 pixels tall.
            int vposEQ3a  = mSettingsVpos + mSettingsHeight / 3 -17;

            mLoCutControl.setBounds(hposEQ3a, vposEQ3a, wid, 22);

            // The x of the Lo Cut radio-button row is derived from the slider column plus
            // mWidth/15 - 60. At width 1000 that is 6 pixels right of the slider. It is kept for
            // the row below.
            int hposLoCut = hposEQ3a + mWidth / 15  - 60;
            mEqualizer.setLoCutLabel();



            // Attach the Hi Cut slider and label to the center settings panel:

            hposEQ2 = hposEQ3a + (wid + w);
            mHiCutControl.setBounds(hposEQ2, vposEQ3a, wid, 22);

            int hposHiCut = hposEQ2 + mWidth / 15 - 60;
            mEqualizer.setHiCutLabel();


            // Attach the gain slider and its label to the center settings panel:

            hposEQ2 = hposEQ2 + (wid + w);
            mGainControl.setBounds(hposEQ2, vposEQ3a, wid, 22);

            mEqualizer.setGainLabel();

            // Calculate the bottom right corner position of the settings panel:

            hposEQ2        = mWidth - 32
            							- mSettingsHeight / 9
			                            - spc1;

            // From here on vposEQ2 is the bottom row of the settings box, mHeight - 32 -
            // mSettingsHeight/9. With settings 108 that is mHeight - 44. hposEQ2 is now the
            // right-hand column, built with the same formula as hposF5, so the Show Gain box lines
            // up under the Sound Out button.
            vposEQ2        = mHeight - 32 - mSettingsHeight / 9;

            // Attach the frequency-order choice buttons beneath the
            // cut controls in the settings panel:

            int hposEQ4   = hposLoCut;

            lwid = mLoCutOffLabel.getPreferredSize().width - spc2;
            mLoCutOffLabel.setBounds(hposEQ4, vposEQ2, lwid, 20);

            // Each radio button starts spc1 pixels before the end of its label. The next label
            // then starts 30 pixels after the button's left edge, which leaves 6 pixels after the
            // 24-pixel button.
            hposEQ4 = hposEQ4 + (lwid-spc1);

            mLoCutOffRdbtn.setBounds(hposEQ4, vposEQ2, 24, 20);

            hposEQ4 = hposEQ4 + 30;
            lwid = mLoCutOnLabel.getPreferredSize().width - spc2;
            mLoCutOnLabel.setBounds(hposEQ4, vposEQ2, lwid, 20);

            hposEQ4 = hposEQ4 + (lwid-spc1);
            mLoCutOnRdbtn.setBounds(hposEQ4, vposEQ2, 24, 20);

            // The Hi Cut group restarts from its own slider-based x rather than continuing the Lo
            // Cut chain, so the two groups stay under their sliders.
            hposEQ4 = hposHiCut;

            lwid = mHiCutOffLabel.getPreferredSize().width - spc2;
            mHiCutOffLabel.setBounds(hposEQ4, vposEQ2, lwid, 20);

            hposEQ4 = hposEQ4 + (lwid-spc1);
            mHiCutOffRdbtn.setBounds(hposEQ4, vposEQ2, 24, 20);

            hposEQ4 = hposEQ4 + 30;
            lwid = mFirstOrderLabel.getPreferredSize().width - spc2;
            mFirstOrderLabel.setBounds(hposEQ4, vposEQ2, lwid, 20);

            hposEQ4 = hposEQ4 + (lwid-spc1);
            mFirstOrderRdbtn.setBounds(hposEQ4, vposEQ2, 24, 20);

            hposEQ4 = hposEQ4 + 30;
            lwid = mSecondOrderLabel.getPreferredSize().width - spc2;
            mSecondOrderLabel.setBounds(hposEQ4, vposEQ2, lwid, 20);

            hposEQ4 = hposEQ4 + (lwid-spc1);
            mSecondOrderRdbtn.setBounds(hposEQ4, vposEQ2, 24, 20);



            // Attach Show Gain check box and label to the bottom right
            // of the settings panel:

            mShowGainCkbx.setBounds(hposEQ2, vposEQ2, 24, 20);

            lwid = mShowGainLabel.getPreferredSize().width - spc2;
            // The label is right-aligned against the check box: its right edge is hposEQ2 + spc1,
            // so it overlaps the box by spc1. The same pattern places every label left of its
            // button in the merge and sound panels.
            mShowGainLabel.setBounds(hposEQ2-lwid+spc1, vposEQ2, lwid, 20);
            }



        // Calculate the right-hand position of the merge panel check boxes:

        int hposF1 = (mMainWidth + mMergeWidth) + 13
        										-mSettingsHeight / 9
                                                -spc1;



        // Attach the Mode and Invert Right check boxes to the merge panel
        // and attach the appropriate label:

        int vposF1        = mMainVpos + (mMainHeight - 10) /4;
        // The second row sits about half the main height below the first. With main 79, the rows
        // are at mMainVpos + 17 and mMainVpos + 49.
        int vposF2        = vposF1    + (mMainHeight - 14) /2;

        // The merge box's right edge is 30 + mMainWidth + mMergeWidth. The check boxes therefore
        // sit 17 + mSettingsHeight/9 + spc1 pixels inside it, the same inset the sound and
        // settings panels use from the window edge. The Mode box gets no label here.
        mModeCkbx      .setBounds(hposF1,        vposF1,        24,             20);

        mInvertRightCkbx    .setBounds(hposF1,        vposF2,        24,             20);
        wid = mInvertRightLabel  .getPreferredSize().width - spc2;;
        mInvertRightLabel.setBounds(hposF1-wid+spc1,vposF2,        wid,            20);

        // Calculate the Balance slider and its Left/Right label positions:

        int hposF3 = 30 + mMainWidth + mSettingsHeight / 9;

        // The balance group starts just inside the merge box's left edge, 30 + mMainWidth, shifted
        // by mSettingsHeight/9. Left label, slider and right label follow each other with no gaps.
        wid = mLeftLabel.getPreferredSize().width - spc2;

        mLeftLabel.      setBounds(hposF3,            vposF1, wid, 20);
        hposF3 = hposF3 + wid;

        // The slider grows with the merge panel. With merge 250 it is 60 + 83 = 143 pixels.
        wid =  60 + mMergeWidth/3 ;
        mBalanceControl.setBounds(hposF3,            vposF1, wid,   22);
        mEqualizer.setBalanceLabel();

        hposF3 = hposF3 + wid;
        wid = mRightLabel.getPreferredSize().width - spc2;
        mRightLabel.     setBounds(hposF3,            vposF1, wid, 20);

        // Attach the Sound Out, Sound In, and No Sound radio buttons and labels
        // and the Loop check box to the sound panel:

        int hposF2 = Math.max(mSoundOutLabel.getPreferredSize().width,  mLoopLabel.getPreferredSize().width)+
			Math.max(mSoundInLabel .getPreferredSize().width,  mNoSoundLabel.getPreferredSize().width)	+
            Math.max(mHorizSoundOutLabel.getPreferredSize().width,  mVertSoundOutLabel.getPreferredSize().width);

        // The spacing between the three sound columns is what remains of the sound width after the
        // widest label of each column, split three ways. Labels wider than the panel make it
        // negative and the columns overlap.
        hposF2 = (mSoundWidth-hposF2) / 3;

        // The right-hand sound column. Later columns are found by stepping left from here, not
        // right from the panel's left edge.
        int hposF5        = mWidth - 32
        							-mSettingsHeight / 9
                                    -spc1;

        int hposF3a        = hposF5;
        int hposF4a        = hposF5;
        int hposF6        = hposF5;

        mSoundOutRdbtn .setBounds(hposF5,        vposF1,        24,             20);

        wid = mSoundOutLabel .getPreferredSize().width - spc2;;
        mSoundOutLabel .setBounds(hposF5-wid+spc1,vposF1,       wid,            20);

        mLoopCkbx.      setBounds(hposF4a,       vposF2,        24,             20);

        wid = mLoopLabel     .getPreferredSize().width - spc2;
        mLoopLabel     .setBounds(hposF4a-wid+spc1,  vposF2,        wid,            20);

        wid = Math.max(mSoundOutLabel.getPreferredSize().width,
        					mLoopLabel.getPreferredSize().width)   - spc2 + hposF2;
        // Steps one column left by the wider label of the column just placed, plus the column
        // spacing. Sound In and No Sound then share one x.
        hposF5 = hposF5 - wid;

        mSoundInRdbtn .setBounds(hposF5,        vposF1,        24,             20);

        wid = mSoundInLabel .getPreferredSize().width - spc2;
        mSoundInLabel .setBounds(hposF5-wid+spc1,vposF1,       wid,            20);

        mNoSoundRdbtn .setBounds(hposF5,        vposF2,        24,             20);

        wid = mNoSoundLabel .getPreferredSize().width - spc2;
        mNoSoundLabel .setBounds(hposF5-wid+spc1,  vposF2,        wid,            20);

        // Move the Sound Diff radio button and label out of view:
        		mSoundDiffRdbtn.setBounds(-100,        -100,        0,             0);
			    // The Sound Diff controls stay in the panel but get zero size at a negative
			    // position, so they take no space and are not visible.
			    mSoundDiffLabel.setBounds(-100,        -100,        0,             0);
        // Attach the horizontal and vertical Sound Out radio buttons and labels:
            wid = Math.max(mSoundInLabel.getPreferredSize().width,
        					mNoSoundLabel.getPreferredSize().width)   - spc2 + hposF2;
        // The third column repeats the step using the wider of the Sound In and No Sound labels.
        hposF5 = hposF5 - wid;

        hposF3a = hposF5;
        hposF4a = hposF5;

        mHorizSoundOutRdbtn .setBounds(hposF3a,        vposF1,        24,             20);

        wid = mHorizSoundOutLabel .getPreferredSize().width - spc2;;
        mHorizSoundOutLabel.setBounds(hposF3a-wid+spc1,vposF1,       wid,            20);

        mVertSoundOutRdbtn.setBounds(hposF4a,        vposF2,        24,             20);

        wid = mVertSoundOutLabel .getPreferredSize().width - spc2;;
        mVertSoundOutLabel .setBounds(hposF4a-wid+spc1,vposF2,        wid,            20);



        // Perform final layout operations:

        finalizeLayout();
        }

    ///////////////////////////////////////////////////////////////////////
    //
    // Paint Method:
    //
    ///////////////////////////////////////////////////////////////////////


    public final void paint
    (
    Graphics                  graphics                // The graphic context
    )

        {
        // Call the base class:

        super.paint(graphics);

        // Paint the main, merge, and sound group boxes:

        mController.paintBox(graphics, 15,                 mMainVpos,             15 + mMainWidth,                                 mMainVpos + mMainHeight,           mMainGroupLabel);
        // The merge box starts 15 pixels after the main box, matching the 30 + mMainWidth used by
        // the balance layout.
        mController.paintBox(graphics, 30 + mMainWidth,    mMainVpos,             30 + mMainWidth + mMergeWidth,                   mMainVpos + mMainHeight,           mMergeGroupLabel);
        // The sound box is anchored to the right edge with a 15-pixel margin, so its left edge
        // depends only on mSoundWidth.
        mController.paintBox(graphics, mWidth - mSoundWidth - 15, mMainVpos,      mWidth - 15,                                    mMainVpos + mMainHeight,           mSoundGroupLabel);

         // Paint the settings group box:

        mController.paintBox(graphics, 15,                 mSettingsVpos,         mWidth - 15,                                     mSettingsVpos + mSettingsHeight,   mFiltersGroupLabel);
        }
    }
