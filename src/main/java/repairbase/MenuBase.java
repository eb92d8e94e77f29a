package repairbase;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Locale;

/**
 * The menu bar of the main window: File, Options, Sound and Help. Each item hands its action to
 * the controller.
 */
public class MenuBase implements ActionListener, ItemListener
{
    /** The languages offered, by their English names */
    private static final String[] LANGUAGES = { "English",
        Locale.FRENCH.getDisplayLanguage(Locale.UK), Locale.GERMAN.getDisplayLanguage(Locale.UK) };
    /** The languages offered, each in its own words */
    private static final String[] LANGUAGE_LABELS = { "English", "Français", "Deutsch" };

    /** The controller */
    private Controller mController;
    /** The menu bar */
    private MenuBar mMenuBar = new MenuBar();
    /** Menus */
    private Menu mFileMenu, mOptionsMenu, mLanguageMenu, mSoundMenu, mHelpMenu;
    /** Items of the file menu */
    private MenuItem mStartItem, mBatchItem, mExitItem;
    /** Items of the options menu */
    private CheckboxMenuItem mSameFolderItem, mLogItem;
    private MenuItem mDefaultsItem;
    /** Items of the language menu, in the order of LANGUAGES */
    private CheckboxMenuItem[] mLanguageItems = new CheckboxMenuItem[LANGUAGES.length];
    /** Items of the sound menu: sound out, sound in, no sound, loop */
    private CheckboxMenuItem mSoundOutItem, mSoundInItem, mNoSoundItem, mLoopItem;
    /** Items of the help menu */
    private MenuItem mShortcutsItem, mAboutItem, mWebsiteItem, mUpdateItem;

    /**
     * Constructor.
     * @param controller the controller
     * @param soundSetting the sound setting: 3 sound out, 2 sound in, 1 no sound
     * @param loop the loop state
     * @param extraFirst a menu of other programs, not built here
     * @param extraSecond a menu of other programs, not built here
     */
    public MenuBase(Controller controller, int soundSetting, boolean loop, boolean extraFirst,
        boolean extraSecond)
    {
        mController = controller;

        mFileMenu = new Menu();
        mStartItem = addItem(mFileMenu, new MenuItem("", new MenuShortcut(KeyEvent.VK_ENTER)));
        mBatchItem = addItem(mFileMenu, new MenuItem("", new MenuShortcut(KeyEvent.VK_B)));
        mFileMenu.addSeparator();
        mExitItem = addItem(mFileMenu, new MenuItem("", new MenuShortcut(KeyEvent.VK_Q)));
        mMenuBar.add(mFileMenu);

        mOptionsMenu = new Menu();
        mSameFolderItem = (CheckboxMenuItem)addItem(mOptionsMenu, new CheckboxMenuItem());
        mLogItem = (CheckboxMenuItem)addItem(mOptionsMenu, new CheckboxMenuItem());
        mDefaultsItem = addItem(mOptionsMenu, new MenuItem());
        mLanguageMenu = new Menu();
        for (int i = 0; i < LANGUAGES.length; i++)
            mLanguageItems[i] = (CheckboxMenuItem)addItem(mLanguageMenu,
                new CheckboxMenuItem(LANGUAGE_LABELS[i]));
        mOptionsMenu.add(mLanguageMenu);
        mMenuBar.add(mOptionsMenu);

        mSoundMenu = new Menu();
        mSoundOutItem = (CheckboxMenuItem)addItem(mSoundMenu, new CheckboxMenuItem());
        mSoundInItem = (CheckboxMenuItem)addItem(mSoundMenu, new CheckboxMenuItem());
        mNoSoundItem = (CheckboxMenuItem)addItem(mSoundMenu, new CheckboxMenuItem());
        mSoundMenu.addSeparator();
        mLoopItem = (CheckboxMenuItem)addItem(mSoundMenu, new CheckboxMenuItem());
        mMenuBar.add(mSoundMenu);

        mHelpMenu = new Menu();
        mShortcutsItem = addItem(mHelpMenu, new MenuItem());
        mAboutItem = addItem(mHelpMenu, new MenuItem());
        mWebsiteItem = addItem(mHelpMenu, new MenuItem());
        mUpdateItem = addItem(mHelpMenu, new MenuItem());
        mMenuBar.setHelpMenu(mHelpMenu);

        setLanguage(soundSetting, true, loop);
    }

    /**
     * Add an item to a menu and listen to it.
     * @param menu the menu
     * @param item the item
     * @return the item
     */
    private MenuItem addItem(Menu menu, MenuItem item)
    {
        if (item instanceof CheckboxMenuItem)
            ((CheckboxMenuItem)item).addItemListener(this);
        else
            item.addActionListener(this);
        menu.add(item);
        return item;
    }

    /**
     * Get the menu bar.
     * @return the menu bar
     */
    public final MenuBar getMenuBar()
    {
        return mMenuBar;
    }

    /**
     * Enable or disable the start item.
     * @param enable <CODE>true</CODE> to enable
     */
    public final void enableStartMenu(boolean enable)
    {
        mStartItem.setEnabled(enable);
    }

    /**
     * Label the start item for opening or starting, or for resuming; resume is enabled only
     * while the run is paused.
     * @param start <CODE>true</CODE> for open or start, <CODE>false</CODE> for resume
     */
    public final void setStartLabel(boolean start)
    {
        if (start)
            mStartItem.setLabel(Strings.getString(mController.getStatus() == 1 ? 0 : 1));
        else
            mStartItem.setLabel(Strings.getString(6));
        mStartItem.setEnabled(start || mController.getStatus() >= 6);
    }

    /**
     * Label all items in the current language and set the states of the check items.
     * @param soundSetting the sound setting
     * @param start the state of the start item, as for setStartLabel
     * @param loop the loop state
     */
    public void setLanguage(int soundSetting, boolean start, boolean loop)
    {
        mFileMenu.setLabel(Strings.getString(15));
        setStartLabel(start);
        mBatchItem.setLabel(Strings.getString(16));
        mExitItem.setLabel(Strings.getString(17));

        mOptionsMenu.setLabel(Strings.getString(18));
        mSameFolderItem.setLabel(Strings.getString(19));
        mSameFolderItem.setState(mController.mSameFolder);
        mLogItem.setLabel(Strings.getString(20));
        mLogItem.setState(mController.mLog != null);
        mDefaultsItem.setLabel(Strings.getString(21));
        mLanguageMenu.setLabel(Strings.getString(22));
        for (int i = 0; i < LANGUAGES.length; i++)
            mLanguageItems[i].setState(LANGUAGES[i].equals(mController.mLanguage));

        mSoundMenu.setLabel(Strings.getString(9));
        mSoundOutItem.setLabel(Strings.getString(10));
        mSoundOutItem.setState(soundSetting == 3);
        mSoundInItem.setLabel(Strings.getString(11));
        mSoundInItem.setState(soundSetting == 2);
        mNoSoundItem.setLabel(Strings.getString(12));
        mNoSoundItem.setState(soundSetting == 1);
        mLoopItem.setLabel(Strings.getString(14));
        mLoopItem.setState(loop);

        mHelpMenu.setLabel(Strings.getString(23));
        mShortcutsItem.setLabel(Strings.getString(24));
        mAboutItem.setLabel(Strings.getString(25));
        mWebsiteItem.setLabel(Strings.getString(26));
        mUpdateItem.setLabel(Strings.getString(27));
    }

    /**
     * Enable or disable the sound items.
     * @param enable <CODE>true</CODE> to enable
     */
    final void enableSoundMenu(boolean enable)
    {
        mSoundMenu.setEnabled(enable);
    }

    /**
     * An item was chosen.
     * @param event the event
     */
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        if (source == mStartItem)
            mController.processActionButton();
        else if (source == mBatchItem)
            mController.openBatchDialog();
        else if (source == mExitItem)
            mController.closeWindow();
        else if (source == mDefaultsItem)
            mController.setDefaults(true, true, true);
        else if (source == mShortcutsItem)
            mController.showShortcuts();
        else if (source == mAboutItem)
            mController.showAbout();
        else if (source == mWebsiteItem)
            mController.openWebsite();
        else if (source == mUpdateItem)
            mController.checkForUpdate();
    }

    /**
     * A check item was chosen.
     * @param event the event
     */
    public void itemStateChanged(ItemEvent event)
    {
        Object source = event.getSource();
        boolean state = (event.getStateChange() == ItemEvent.SELECTED);
        if (source == mSameFolderItem)
            mController.mSameFolder = state;
        else if (source == mLogItem)
            mController.setLog(state);
        else if (source == mLoopItem)
            mController.setLoop(state);
        else if (source == mSoundOutItem)
            mController.setSoundSetting(3);
        else if (source == mSoundInItem)
            mController.setSoundSetting(2);
        else if (source == mNoSoundItem)
            mController.setSoundSetting(1);
        for (int i = 0; i < LANGUAGES.length; i++)
            if (source == mLanguageItems[i])
                mController.setLanguage(LANGUAGES[i]);
    }
}
