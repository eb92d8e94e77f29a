package repairbase;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main window and the controller of a program: it starts the program, holds the common
 * controls, options and preferences, and runs the jobs. mStatus is 1 when idle (the action
 * button opens a file), 2 while opening, 3 when a job is ready (Start), 4 while starting, 5
 * while running (Pause), 6 when paused and 7 when paused and playing (both Resume).
 */
public abstract class Controller extends Frame
    implements LayoutManager, KeyListener, ItemListener, ChangeListener, RListener, ActionListener
{
    /** Background of the windows */
    public static final Color fillColor = new Color(236, 236, 236);
    /** Size reported by the layouts that place their components themselves */
    public static final Dimension DIM0 = new Dimension(0, 0);

    /** Registration data, as initDefaults sets them */
    protected long mRegTime;
    protected String mUser;
    /** Default bounds of the window */
    protected int mDefaultLeft, mDefaultTop, mDefaultWidth, mDefaultHeight;
    /** Length of the sample buffers, a power of two */
    protected int mBufferLength = 1 << 18;
    /** The user's named settings */
    protected Vector<IUserSetting> mUserSettings = new Vector<IUserSetting>();
    /** The preferences */
    protected Preferences mPrefs;
    /** The language, by its English name */
    protected String mLanguage = "English";
    /** The settings menu */
    protected Choice mSettingsMenu;
    /** The status */
    protected int mStatus = 1;
    /** The log, or null while it is off */
    protected PrintWriter mLog;
    /** Requests of the user to the running process */
    protected boolean mAbortProcess = false, mPauseProcess = false, mPauseForDialog = false;
    /** <CODE>true</CODE> while code sets controls, so their handlers ignore the change */
    protected boolean mResetButtons = false;
    /** The job being processed */
    protected Job mCurrentJob;
    /** Time the job started */
    protected long mStartTime;
    /** Buttons of the main group */
    protected Button mActionButton, mAbortButton, mPlayButton;
    /** The auto scale box */
    protected UCheckBox mAutoScaleCkbx;
    /** The display and the sound bar */
    protected DisplayBase mDisplay;
    protected SoundBarBase mSoundBar;
    /** The menus */
    protected MenuBase mMenus;
    /** A file dropped on the window, handled by processActionButton */
    protected File mDragAndDropFile;
    /** Options */
    protected boolean mSameFolder = true, mShowFilePathAlert = true, mLoop = false;
    /** <CODE>true</CODE> from opening the batch dialog to the end of the batch */
    protected boolean mBatchMode = false;
    /** The batch dialog */
    protected BatchDialog mBatchDialog;
    /** The running process */
    protected ProcessBase mProcess;
    /** The header of the batch dialog */
    protected IJobHeader mIJobHeader;
    /** The content panel */
    protected ContentPanelBase mContentPanel;
    /** <CODE>true</CODE> on a first start or a start after another build */
    protected boolean mSetInitialDefaults = false;

    /** <CODE>true</CODE> while an audio line is open */
    private boolean mAudioOpen = false;
    /** Title of the window without a file */
    private String mTitle;
    /** The jobs waiting or running */
    private Vector<Job> mJobList = new Vector<Job>();
    /** 3 sound out, 2 sound in, 1 no sound */
    private int mSoundSetting = 3;
    /** Held display scales in dB */
    private int mLeftScale = 0, mRightScale = 0;
    /** The shortcuts window and its position */
    private IShortcuts mShortcuts;
    private int mShortcutsX = 0, mShortcutsY = 0;
    /** Version of the preferences */
    private int mPrefsVersion;
    /** The thread playing at a pause */
    private Thread mPlayThread;

    /**
     * Start the program: defaults, preferences, buffers, the window.
     * @param title the title of the window
     */
    public Controller(String title)
    {
        super(title);
        mTitle = title;
        setBackground(fillColor);

        initDefaults();
        readPreferences();
        if (!initMainArrays())
            new Alert(this, Strings.getString(196) + Strings.getString(197), false);

        mContentPanel = getNewContentPanel();
        setLayout(this);
        add(mContentPanel);
        createInterface();

        addWindowListener(new WindowAdapter()
            { public void windowClosing(WindowEvent e) { closeWindow(); } });
        DropTargetAdapter dropListener = new DropTargetAdapter()
            {
                public void drop(DropTargetDropEvent e)
                {
                    processDrop(e);
                }
            };
        new DropTarget(this, dropListener);
        new DropTarget(mContentPanel, dropListener);
        new DropTarget(mDisplay, dropListener);
        setVisible(true);
        setFocus();
    }

    // -------------------------------------------------------------------------------------
    // Hooks of the program
    // -------------------------------------------------------------------------------------

    public abstract void initDefaults();
    protected abstract void readPreferences();
    protected abstract void writePreferences();
    protected abstract boolean initMainArrays();
    protected abstract boolean initExtraArrays();
    protected abstract ContentPanelBase getNewContentPanel();
    protected abstract IOStreamBase getNewIOStream();
    protected abstract JobPanelBase getNewJobPanel(BatchDialog batchDialog, Job job);
    protected abstract IShortcuts getNewShortcuts(int x, int y);
    public abstract void processActionButton();
    protected abstract void processSettingsMenu();
    protected abstract void populateSettingsMenu(Choice menu, boolean selectFlag);
    public abstract IUserSetting prepareBatchSetup();
    protected abstract void restoreSettings();
    protected abstract void enableControls(boolean state);
    public abstract void setProcessState(int state, int newLevel);
    public abstract String getApplicationName();
    protected abstract String getApplicationVersion();
    protected abstract String getApplicationBuild();
    protected abstract String getDefaultAppendString();
    protected abstract String getWebsiteURL();
    protected abstract String getUpdateURL();

    // -------------------------------------------------------------------------------------
    // Statics
    // -------------------------------------------------------------------------------------

    /**
     * Hold a value within limits.
     * @param value the value
     * @param min the lowest value
     * @param max the highest value
     * @return the value within the limits
     */
    public static int limitValue(int value, int min, int max)
    {
        return Math.min(Math.max(value, min), max);
    }

    /** @return how far a label overlaps the button to its right */
    public static int getSpc1() { return 4; }
    /** @return how much narrower a label is set than it asks for */
    public static int getSpc2() { return 0; }
    /** @return vertical shift of text fields */
    public static int getSpc3() { return 0; }
    /** @return vertical shift of menus and sliders */
    public static int getSpc4() { return 0; }
    /** @return extra height of buttons */
    public static int getSpc5() { return 0; }
    /** @return a further spacing of other layouts */
    public static int getSpc6() { return 0; }

    /**
     * @return <CODE>true</CODE> on Windows
     */
    public final boolean isWindows()
    {
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * @return <CODE>true</CODE> on macOS
     */
    public final boolean isMacOS()
    {
        return System.getProperty("os.name").startsWith("Mac");
    }

    // -------------------------------------------------------------------------------------
    // Preferences and options
    // -------------------------------------------------------------------------------------

    /**
     * Read the preferences common to all programs: window, language, options and sound.
     * @param version the version of the preferences that this build writes
     * @param build the build
     * @param node the node to read, or null for mPrefs
     * @return the version of the stored preferences
     */
    protected final int readCommonPreferences(int version, int build, Preferences node)
    {
        Preferences prefs = (node == null) ? mPrefs : node;
        mPrefsVersion = version;
        mSetInitialDefaults = (prefs.getInt("build", -1) != build);

        setBounds(prefs.getInt("left", mDefaultLeft), prefs.getInt("top", mDefaultTop),
            prefs.getInt("width", mDefaultWidth), prefs.getInt("height", mDefaultHeight));
        mLanguage = prefs.get("language", mLanguage);
        Strings.setLanguage(mLanguage);
        mSameFolder = prefs.getBoolean("samefolder", true);
        setLog(prefs.getBoolean("log", false));
        mShowFilePathAlert = prefs.getBoolean("pathalert", true);
        mSoundSetting = limitValue(prefs.getInt("sound", 3), 1, 3);
        mLoop = prefs.getBoolean("loop", false);
        mShortcutsX = prefs.getInt("shortcutsx", 0);
        mShortcutsY = prefs.getInt("shortcutsy", 0);
        return prefs.getInt("version", version);
    }

    /**
     * Write the preferences common to all programs.
     * @param build the build
     * @param flush <CODE>true</CODE> to write them to the store at once
     */
    protected final void writeCommonPreferences(int build, boolean flush)
    {
        mPrefs.putInt("build", build);
        mPrefs.putInt("version", mPrefsVersion);
        mPrefs.putInt("left", getX());
        mPrefs.putInt("top", getY());
        mPrefs.putInt("width", getWidth());
        mPrefs.putInt("height", getHeight());
        mPrefs.put("language", mLanguage);
        mPrefs.putBoolean("samefolder", mSameFolder);
        mPrefs.putBoolean("log", mLog != null);
        mPrefs.putBoolean("pathalert", mShowFilePathAlert);
        mPrefs.putInt("sound", mSoundSetting);
        mPrefs.putBoolean("loop", mLoop);
        mPrefs.putInt("shortcutsx", mShortcutsX);
        mPrefs.putInt("shortcutsy", mShortcutsY);
        try
        {
            if (flush)
                mPrefs.flush();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Set defaults.
     * @param size <CODE>true</CODE> for the size of the window
     * @param options <CODE>true</CODE> for the options
     * @param nodes <CODE>true</CODE> for the program's own values
     */
    protected void setDefaults(boolean size, boolean options, boolean nodes)
    {
        if (size)
            setBounds(mDefaultLeft, mDefaultTop, mDefaultWidth, mDefaultHeight);
        if (options)
        {
            mSameFolder = true;
            mShowFilePathAlert = true;
            setLog(false);
            mSoundSetting = 3;
            mLoop = false;
            if (mContentPanel.mLoopCkbx != null)
            {
                setSoundSetting(mSoundSetting);
                setLoop(mLoop);
            }
        }
    }

    /**
     * Turn the log file, in the home folder, on or off.
     * @param on <CODE>true</CODE> for on
     */
    final void setLog(boolean on)
    {
        if (mLog != null)
            mLog.close();
        mLog = null;
        if (on)
        {
            try
            {
                mLog = new PrintWriter(new FileWriter(new File(System.getProperty("user.home"),
                    getApplicationName() + ".log"), true), true);
            }
            catch (IOException e)
            {
                new Alert(this, Strings.getString(50) + e.getMessage(), false);
            }
        }
        if (mMenus != null)
            mMenus.setLanguage(getSoundSetting(), mStatus < 5, mLoop);
    }

    /**
     * Set the language and relabel the base's controls.
     * @param language the language, by its English name
     */
    protected void setLanguage(String language)
    {
        mLanguage = language;
        Strings.setLanguage(language);
        ContentPanelBase p = mContentPanel;
        setActionLabel();
        mAbortButton.setLabel(Strings.getString(2));
        mPlayButton.setLabel(Strings.getString(mStatus == 7 ? 4 : 3));
        p.mAutoScaleLabel.setText(Strings.getString(7));
        p.mMainGroupLabel.setText(Strings.getString(8));
        p.mSoundGroupLabel.setText(Strings.getString(9));
        p.mSoundOutLabel.setText(Strings.getString(10));
        p.mSoundInLabel.setText(Strings.getString(11));
        p.mNoSoundLabel.setText(Strings.getString(12));
        p.mSoundDiffLabel.setText(Strings.getString(13));
        p.mLoopLabel.setText(Strings.getString(14));
        if (mShortcuts != null)
            mShortcuts.setLanguage();
        p.invalidate();
        validate();
        p.repaint();
        mDisplay.repaint();
    }

    /**
     * Label the action button for the status.
     */
    private void setActionLabel()
    {
        if (mStatus == 1 || mStatus == 2)
            mActionButton.setLabel(Strings.getString(0));
        else if (mStatus == 3 || mStatus == 4)
            mActionButton.setLabel(Strings.getString(1));
        else if (mStatus == 5)
            mActionButton.setLabel(Strings.getString(5));
        else
            mActionButton.setLabel(Strings.getString(6));
    }

    /**
     * Set the sound choice, from the sound group or the menus.
     * @param setting 3 sound out, 2 sound in, 1 no sound
     */
    final void setSoundSetting(int setting)
    {
        ContentPanelBase p = mContentPanel;
        mSoundSetting = setting;
        mResetButtons = true;
        p.mSoundOutRdbtn.setSelected(setting == 3);
        p.mSoundInRdbtn.setSelected(setting == 2);
        p.mNoSoundRdbtn.setSelected(setting == 1);
        mResetButtons = false;
        mMenus.setLanguage(setting, mStatus < 5, mLoop);
    }

    /**
     * Set the loop option, from the loop box or the menus.
     * @param loop <CODE>true</CODE> to loop
     */
    final void setLoop(boolean loop)
    {
        mLoop = loop;
        mContentPanel.mLoopCkbx.setSelected(loop);
        mMenus.setLanguage(mSoundSetting, mStatus < 5, mLoop);
    }

    /**
     * Get the sound choice.
     * @return 3 sound out, 2 sound in, 1 no sound
     */
    public final int getSoundSetting()
    {
        return mSoundSetting;
    }

    // -------------------------------------------------------------------------------------
    // The interface
    // -------------------------------------------------------------------------------------

    /**
     * Create the base's controls; the program creates its own first.
     */
    protected void createInterface()
    {
        ContentPanelBase p = mContentPanel;
        mActionButton = (Button)p.addBase(new Button(Strings.getString(0)));
        mActionButton.addActionListener(this);
        mActionButton.addKeyListener(this);
        mAbortButton = (Button)p.addBase(new Button(Strings.getString(2)));
        mAbortButton.addActionListener(this);
        mAbortButton.addKeyListener(this);
        mAbortButton.setEnabled(false);
        mPlayButton = (Button)p.addBase(new Button(Strings.getString(3)));
        mPlayButton.addActionListener(this);
        mPlayButton.addKeyListener(this);
        mPlayButton.setEnabled(false);
        mAutoScaleCkbx = (UCheckBox)p.addBase(new UCheckBox(this, true, false));
        p.mAutoScaleLabel = (Label)p.addBase(new Label(Strings.getString(7)));

        p.mMainGroupLabel = (Label)p.addBase(new Label(Strings.getString(8)));
        p.mSoundGroupLabel = (Label)p.addBase(new Label(Strings.getString(9)));
        p.mSoundOutRdbtn = (RButton)p.addBase(new RButton(this, mSoundSetting == 3, true));
        p.mSoundOutLabel = (Label)p.addBase(new Label(Strings.getString(10)));
        p.mSoundInRdbtn = (RButton)p.addBase(new RButton(this, mSoundSetting == 2, true));
        p.mSoundInLabel = (Label)p.addBase(new Label(Strings.getString(11)));
        p.mNoSoundRdbtn = (RButton)p.addBase(new RButton(this, mSoundSetting == 1, true));
        p.mNoSoundLabel = (Label)p.addBase(new Label(Strings.getString(12)));
        p.mSoundDiffRdbtn = (RButton)p.addBase(new RButton(this, false, false));
        p.mSoundDiffLabel = (Label)p.addBase(new Label(Strings.getString(13)));
        p.mLoopCkbx = (UCheckBox)p.addBase(new UCheckBox(this, mLoop, true));
        p.mLoopLabel = (Label)p.addBase(new Label(Strings.getString(14)));
        mMenus.setLanguage(mSoundSetting, true, mLoop);
    }

    /**
     * Create the settings menu and add it to the content panel.
     */
    protected final void createSettingsMenu()
    {
        mSettingsMenu = new Choice();
        mSettingsMenu.setFocusable(!isMacOS());
        mContentPanel.mSettingsMenu = mSettingsMenu;
        mContentPanel.add(mSettingsMenu);
        populateSettingsMenu(mSettingsMenu, true);
        mSettingsMenu.addItemListener(this);
    }

    /**
     * Centre a label below its slider.
     * @param label the label
     * @param slider the slider
     */
    public final void positionLabel(Label label, JSlider slider)
    {
        int w = label.getPreferredSize().width;
        label.setBounds(slider.getX() + (slider.getWidth() - w) / 2,
            slider.getY() + slider.getHeight() + 1, w, 18);
    }

    /**
     * Draw a group box; its label, if any, is placed over the top edge.
     * @param g the graphics context
     * @param x1 left
     * @param y1 top
     * @param x2 right
     * @param y2 bottom
     * @param label the label, or null
     */
    public final void paintBox(Graphics g, int x1, int y1, int x2, int y2, Label label)
    {
        g.setColor(Color.gray);
        g.drawRect(x1, y1, x2 - x1, y2 - y1);
        g.setColor(Color.white);
        g.drawRect(x1 + 1, y1 + 1, x2 - x1 - 2, y2 - y1 - 2);
        if (label != null)
        {
            int w = label.getPreferredSize().width - getSpc2();
            if (label.getX() != x1 + 10 || label.getY() != y1 - 9 || label.getWidth() != w)
            {
                label.setBounds(x1 + 10, y1 - 9, w, 18);
                // A label's cached size is cleared by a new text only while the label is valid
                label.validate();
            }
        }
    }

    /**
     * Set the title to name the file of a stream.
     * @param ioStream the stream
     */
    public final void setWindowTitle(IOStreamBase ioStream)
    {
        setTitle(mTitle + " - " + ioStream.getFileName());
    }

    /**
     * Shorten a long path for a message, keeping its end.
     * @param text the path
     * @return the shortened path
     */
    public final String shortenString(String text)
    {
        return (text.length() <= 60) ? text : "..." + text.substring(text.length() - 57);
    }

    /**
     * Get the time of day.
     * @return the time as hours, minutes and seconds
     */
    public final String currentTime()
    {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * Turn a frame into a time.
     * @param frame the frame
     * @param rate frames a second
     * @return the time as minutes, seconds and milliseconds
     */
    public final String sample2Time(int frame, int rate)
    {
        long ms = (long)frame * 1000 / Math.max(rate, 1);
        return String.format("%d:%02d.%03d", ms / 60000, (ms / 1000) % 60, ms % 1000);
    }

    /** @return <CODE>true</CODE> if the display scales itself */
    public final boolean getAutoScale() { return mAutoScaleCkbx.isSelected(); }
    /** @return the held scale of the left channel in dB */
    public final int getLeftScale() { return mLeftScale; }
    /** @param scale the scale of the left channel in dB */
    public final void setLeftScale(int scale) { mLeftScale = scale; }
    /** @return the held scale of the right channel in dB */
    public final int getRightScale() { return mRightScale; }
    /** @param scale the scale of the right channel in dB */
    public final void setRightScale(int scale) { mRightScale = scale; }
    /** @return the status */
    public final int getStatus() { return mStatus; }
    /** @return <CODE>true</CODE> while an audio line is open */
    public final boolean getAudioOpen() { return mAudioOpen; }
    /** @return <CODE>true</CODE> once abort was asked for */
    public final boolean getAbort() { return mAbortProcess; }

    /**
     * Keep the position of the shortcuts window, which is closing.
     * @param x left
     * @param y top
     */
    public final void setShortcutsPos(int x, int y)
    {
        mShortcutsX = x;
        mShortcutsY = y;
        mShortcuts = null;
    }

    /**
     * Give the display the keyboard focus.
     */
    public final void setFocus()
    {
        mDisplay.requestFocus();
    }

    /**
     * Enable the sound controls when an audio line is open.
     * @param open <CODE>true</CODE> if a line is open
     */
    final void setAudioOpen(boolean open)
    {
        ContentPanelBase p = mContentPanel;
        mAudioOpen = open;
        p.mSoundOutRdbtn.setEnabled(open);
        p.mSoundInRdbtn.setEnabled(open);
        p.mNoSoundRdbtn.setEnabled(open);
        p.mLoopCkbx.setEnabled(open);
        mMenus.enableSoundMenu(open);
    }

    // -------------------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------------------

    public void addLayoutComponent(String name, Component comp) { }
    public void removeLayoutComponent(Component comp) { }
    public Dimension preferredLayoutSize(Container parent) { return getSize(); }
    public Dimension minimumLayoutSize(Container parent) { return DIM0; }

    /**
     * The content panel covers the whole window; the window's borders and menu bar lie in its
     * top rows and margins.
     * @param parent the window
     */
    public void layoutContainer(Container parent)
    {
        mContentPanel.setBounds(0, 0, getWidth(), getHeight());
        mContentPanel.setPanelSize(getWidth(), getHeight());
        mContentPanel.doLayout();
        if (mSoundBar != null)
            mSoundBar.refresh(false, mStatus >= 6);
    }

    /**
     * A button of the main group was pressed.
     * @param event the event
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == mActionButton)
            processActionButton();
        else if (event.getSource() == mAbortButton)
            processAbortButton();
        else if (event.getSource() == mPlayButton)
            processPlayButton();
    }

    /**
     * A check box changed.
     * @param ckBx the check box
     */
    public void checkBoxChanged(UCheckBox ckBx)
    {
        if (ckBx == mContentPanel.mLoopCkbx && mLoop != ckBx.isSelected())
            setLoop(ckBx.isSelected());
        else if (ckBx == mAutoScaleCkbx)
            mDisplay.repaint();
    }

    /**
     * A radio button changed; the sound choices are handled here.
     * @param rdbtn the radio button
     */
    public void radioButtonClicked(RButton rdbtn)
    {
        ContentPanelBase p = mContentPanel;
        if (mResetButtons)
            return;
        if (rdbtn == p.mSoundOutRdbtn)
            setSoundSetting(3);
        else if (rdbtn == p.mSoundInRdbtn)
            setSoundSetting(2);
        else if (rdbtn == p.mNoSoundRdbtn)
            setSoundSetting(1);
    }

    /**
     * A slider changed.
     * @param evt the event
     */
    public void stateChanged(ChangeEvent evt)
    {
    }

    /**
     * A menu changed; the settings menu is handled here.
     * @param evt the event
     */
    public void itemStateChanged(ItemEvent evt)
    {
        if (evt.getSource() == mSettingsMenu)
            processSettingsMenu();
    }

    /**
     * Keys that act on a paused run, as the shortcuts window lists them.
     * @param e the key event
     */
    public void keyPressed(KeyEvent e)
    {
        if (mDisplay.processKeyPressed(e) || (mStatus != 6 && mStatus != 7))
            return;
        boolean shift = e.isShiftDown();
        switch (e.getKeyCode())
        {
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
            int step = (e.getKeyCode() == KeyEvent.VK_UP) ? 1 : -1;
            if (shift && !getAutoScale())
            {
                mLeftScale -= step;
                mRightScale -= step;
            }
            else if (!shift)
            {
                mDisplay.mHorizontalScale = limitValue(step > 0 ? mDisplay.mHorizontalScale / 2
                    : mDisplay.mHorizontalScale * 2, 1, 128);
            }
            mDisplay.repaint();
            mSoundBar.refresh(false, true);
            e.consume();
            break;
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_RIGHT:
            int direction = (e.getKeyCode() == KeyEvent.VK_RIGHT) ? 1 : -1;
            if (shift)
                mSoundBar.processScroll(direction * mDisplay.getDisplayLength(), false);
            else
                mSoundBar.processScrollButton(direction);
            e.consume();
            break;
        case KeyEvent.VK_PERIOD:
            if (mPlayButton.isEnabled())
                processPlayButton();
            break;
        }
    }

    /**
     * @param e the key event
     */
    public void keyReleased(KeyEvent e)
    {
        mDisplay.processKeyReleased(e);
    }

    public void keyTyped(KeyEvent e) { }

    /**
     * A file was dropped on the window; at status 1 it is opened as the action button would.
     * @param e the drop event
     */
    private void processDrop(DropTargetDropEvent e)
    {
        e.acceptDrop(DnDConstants.ACTION_COPY);
        try
        {
            List<?> files = (List<?>)e.getTransferable().getTransferData(
                DataFlavor.javaFileListFlavor);
            e.dropComplete(true);
            if (mStatus == 1 && files.size() > 0)
            {
                mDragAndDropFile = (File)files.get(0);
                EventQueue.invokeLater(new Runnable()
                    { public void run() { processActionButton(); } });
            }
        }
        catch (Exception ex)
        {
            e.dropComplete(false);
        }
    }

    /**
     * Close the shortcuts window, write the preferences and end the program.
     */
    final void closeWindow()
    {
        // Closing the shortcuts window keeps its position
        if (mShortcuts != null)
            mShortcuts.dispose();
        writePreferences();
        setLog(false);
        System.exit(0);
    }

    // -------------------------------------------------------------------------------------
    // Settings
    // -------------------------------------------------------------------------------------

    /** @return the number of user settings */
    public final int getUserSettingsCount() { return mUserSettings.size(); }

    /**
     * @param index the index
     * @return the user setting
     */
    public final IUserSetting getUserSettingsAt(int index)
    {
        return mUserSettings.elementAt(index);
    }

    // -------------------------------------------------------------------------------------
    // Jobs and processing
    // -------------------------------------------------------------------------------------

    /**
     * Add a job at the end of the list.
     * @param job the job
     */
    public final void addToJobList(Job job)
    {
        mJobList.addElement(job);
    }

    /**
     * @param index the index
     * @return the job
     */
    public final Job getJobAt(int index)
    {
        return mJobList.elementAt(index);
    }

    /**
     * The first job is ready to start: status 3.
     */
    protected void setStartMode()
    {
        mStatus = 3;
        setActionLabel();
        mAbortButton.setEnabled(true);
        mMenus.setStartLabel(true);
        if (getJobAt(0).getIOStream().getSampleRate() > 48000 && !initExtraArrays())
            new Alert(this, Strings.getString(196) + Strings.getString(197), false);
    }

    /**
     * Abort the job: at once when running, from a pause, or before it started.
     */
    final void processAbortButton()
    {
        mAbortProcess = true;
        if (mStatus == 3)
        {
            finishProcessing(0, 0, 0);
            return;
        }
        if (mStatus == 7)
            processPlayButton();
        if (mProcess != null && mStatus == 6)
            mProcess.unLock();
    }

    /**
     * Pause a running job for a dialog.
     * @return <CODE>true</CODE> if the job was paused
     */
    protected final boolean pauseForDialog()
    {
        if (mStatus != 5)
            return false;
        mPauseForDialog = true;
        mPauseProcess = true;
        for (int i = 0; i < 500 && mStatus == 5; i++)
        {
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
            }
        }
        return (mStatus == 6);
    }

    /**
     * Start playing the buffered audio from the display's position, or stop it.
     */
    public final void processPlayButton()
    {
        if (mStatus == 6 && mProcess != null && mAudioOpen)
        {
            mStatus = 7;
            mPlayButton.setLabel(Strings.getString(4));
            final ProcessBase process = mProcess;
            final int start = mDisplay.getDisplayOffset();
            process.mStopPlay = false;
            mPlayThread = new Thread()
                {
                    public void run()
                    {
                        process.playSamples(start, 0);
                        if (mStatus == 7)
                        {
                            mStatus = 6;
                            mPlayButton.setLabel(Strings.getString(3));
                        }
                    }
                };
            mPlayThread.start();
        }
        else if (mStatus == 7)
        {
            mProcess.stopPlaying();
            try
            {
                mPlayThread.join();
            }
            catch (InterruptedException e)
            {
            }
            mStatus = 6;
            mPlayButton.setLabel(Strings.getString(3));
        }
    }

    /**
     * Enable the play button when a run stops at a pause or a marker.
     */
    final void enablePlay()
    {
        mPlayButton.setEnabled(mAudioOpen);
    }

    /**
     * A job has ended; the next job of a batch starts, or the status returns to 1.
     * @param max the number of samples done
     * @param error the number of error frames
     * @param clip the number of clipped frames
     */
    public void finishProcessing(int max, int error, int clip)
    {
        boolean aborted = mAbortProcess;
        if (!aborted)
            mDisplay.showStats(clip);
        mJobList.removeElementAt(0);
        mCurrentJob = null;
        mProcess = null;
        mAbortProcess = false;
        mPauseProcess = false;
        mPlayButton.setEnabled(false);
        enableControls(true);

        if (!aborted && mJobList.size() > 0)
        {
            setStartMode();
            EventQueue.invokeLater(new Runnable()
                { public void run() { processActionButton(); } });
            return;
        }
        mJobList.removeAllElements();
        endBatch();
        mStatus = 1;
        setActionLabel();
        mAbortButton.setEnabled(false);
        mMenus.setStartLabel(true);
    }

    // -------------------------------------------------------------------------------------
    // Batch
    // -------------------------------------------------------------------------------------

    /**
     * Open the batch dialog, from the menus at status 1.
     */
    final void openBatchDialog()
    {
        if (mStatus != 1)
            return;
        mStatus = 2;
        IUserSetting setting = prepareBatchSetup();
        mBatchMode = true;
        mBatchDialog = new BatchDialog(this, setting, mIJobHeader);
    }

    /**
     * Run the jobs of the batch dialog one after another.
     * @param jobs the jobs
     */
    final void runBatch(Vector<Job> jobs)
    {
        mJobList.addAll(jobs);
        setStartMode();
        processActionButton();
    }

    /**
     * End the batch mode, putting the settings back as they were before it.
     */
    final void endBatch()
    {
        if (mBatchMode)
        {
            mBatchMode = false;
            restoreSettings();
        }
        if (mStatus == 2)
            mStatus = 1;
    }

    // -------------------------------------------------------------------------------------
    // Help
    // -------------------------------------------------------------------------------------

    /**
     * Open the shortcuts window at its last position.
     */
    final void showShortcuts()
    {
        if (mShortcuts == null)
            mShortcuts = getNewShortcuts(mShortcutsX, mShortcutsY);
    }

    /**
     * Show the name, version and build.
     */
    final void showAbout()
    {
        new Alert(this, getApplicationName() + " " + getApplicationVersion() + " (build "
            + getApplicationBuild() + ")", false);
    }

    /**
     * Open the web site in a browser, or show its address where none can be opened.
     */
    final void openWebsite()
    {
        try
        {
            Desktop.getDesktop().browse(new URI(getWebsiteURL()));
        }
        catch (Exception e)
        {
            new Alert(this, Strings.getString(42) + getWebsiteURL(), false);
        }
    }

    /**
     * Read the newest build from the update address and say whether it is newer than this one.
     */
    final void checkForUpdate()
    {
        String build = null;
        try
        {
            URLConnection connection = new URI(getUpdateURL()).toURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                connection.getInputStream(), "UTF-8"));
            build = reader.readLine();
            reader.close();
        }
        catch (Exception e)
        {
        }
        if (build == null || build.trim().isEmpty())
            new Alert(this, Strings.getString(45), false);
        else if (isNewerBuild(build.trim(), getApplicationBuild()))
            new Alert(this, Strings.getString(43) + build.trim(), false);
        else
            new Alert(this, Strings.getString(44), false);
    }

    /**
     * Compare builds such as "16a": first their numbers, then what follows.
     * @param other the other build
     * @param mine this build
     * @return <CODE>true</CODE> if the other build is newer
     */
    static boolean isNewerBuild(String other, String mine)
    {
        String a = other.replaceAll("^(\\d*).*$", "$1");
        String b = mine.replaceAll("^(\\d*).*$", "$1");
        int na = a.isEmpty() ? 0 : Integer.parseInt(a);
        int nb = b.isEmpty() ? 0 : Integer.parseInt(b);
        if (na != nb)
            return na > nb;
        return other.substring(a.length()).compareTo(mine.substring(b.length())) > 0;
    }
}
