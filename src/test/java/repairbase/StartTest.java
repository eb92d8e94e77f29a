/*
 * Tests the main window, its controls and labels, the equalizer dialog, preferences kept across a
 * restart in a second JVM, language switching, restoring defaults and the help menu's update
 * check. All tests share one controller from Wav.freshStart, which starts in STEREO mode. Tests
 * that change settings put them back so later tests start from the defaults. The modal equalizer
 * dialog runs on its own thread while the test types into it and presses its buttons.
 */
package repairbase;

import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.sun.net.httpserver.HttpServer;

import equalizer.EQController;
import equalizer.EqualizerDialog;
import equalizer.GainDisplay;
import equalizer.Shortcuts;

public class StartTest
{
    @Rule
    public Timeout mTimeout = Timeout.seconds(60);

    private static EQController sController;

    @BeforeClass
    public static void start() throws Exception
    {
        sController = Wav.freshStart();
        assertEquals(EQController.STEREO, sController.getMode());
    }

    static void choose(Choice menu, String item)
    {
        menu.select(item);
        // Every listener of the menu gets the event, not just the controller's handler, so this
        // also works for the dialog's own settings menu.
        for (java.awt.event.ItemListener l : menu.getItemListeners())
            l.itemStateChanged(new ItemEvent(menu, ItemEvent.ITEM_STATE_CHANGED, item,
                ItemEvent.SELECTED));
    }

    static boolean contains(Choice menu, String item)
    {
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i).equals(item))
                return true;
        return false;
    }

    @Test
    public void startShowsTheWindowAndResizeRelaysIt() throws Exception
    {
        EQController c = sController;
        assertEquals("Equalizer 2.0", c.getTitle());
        assertTrue(c.isShowing());
        assertEquals(4, c.getMenuBar().getMenuCount());
        assertTrue(c.mDisplay.isShowing() && c.mSoundBar.isShowing());
        assertTrue(c.mSettingsMenu.isShowing());
        assertTrue(Wav.showing(GainDisplay.class).isShowing());
        c.setSize(1000, 600);
        c.validate();
        // At a width of 1000 the display and the sound bar take 970 pixels each; the size of 820 ×
        // 470 set afterwards is the default size that restoreDefaults checks.
        assertEquals(970, c.mDisplay.getWidth());
        assertEquals(970, c.mSoundBar.getWidth());
        JSlider gain = Wav.field(c, "mGainControl");
        assertTrue(gain.getX() + gain.getWidth() < 1000);
        c.setSize(820, 470);
        c.validate();
    }

    @Test
    public void filterControlsUpdateLabelsAndState() throws Exception
    {
        EQController c = sController;
        Choice pre = Wav.field(c, "mPreEqualizerMenu");
        assertEquals(Strings.getString(52), pre.getItem(pre.getItemCount() - 1));
        assertEquals(Strings.getString(52), c.mSettingsMenu.getItem(c.mSettingsMenu.getItemCount() - 1));
        choose(pre, "RIAA + 45>78");
        assertEquals(3677, c.getPreEqualizer().getTrebleTurnover());
        choose(c.mSettingsMenu, "Decca 78");
        assertEquals(150, c.getPostEqualizer().getBassTurnover());

        ((JSlider)Wav.field(c, "mLoCutControl")).setValue(50);
        assertEquals("Lo-cut: 50 Hz", ((Label)Wav.field(c, "mLoCutLabel")).getText());
        ((JSlider)Wav.field(c, "mHiCutControl")).setValue(3);
        // Hi-cut slider value 3 reads 2.2 kHz, and gain value 6 reads −6 dB.
        assertEquals("Hi-cut: 2.2 kHz", ((Label)Wav.field(c, "mHiCutLabel")).getText());
        ((JSlider)Wav.field(c, "mGainControl")).setValue(6);
        assertEquals("Gain: -6dB", ((Label)Wav.field(c, "mGainLabel")).getText());
        ((RButton)Wav.field(c, "mLoCutOnRdbtn")).setSelected(true);
        assertEquals(1, c.getLoCutState());
        assertFalse(((RButton)Wav.field(c, "mLoCutOffRdbtn")).isSelected());
        ((RButton)Wav.field(c, "mFirstOrderRdbtn")).setSelected(true);
        assertEquals(1, c.getHiCutOrder());

        JSlider balance = Wav.field(c, "mBalanceControl");
        RButton minus = Wav.field(c, "mVertSoundOutRdbtn");
        // Balance and the difference output are disabled until merge mode is ticked.
        assertFalse(balance.isEnabled() || minus.isEnabled());
        ((UCheckBox)Wav.field(c, "mModeCkbx")).setSelected(true);
        assertTrue(balance.isEnabled() && minus.isEnabled());
        balance.setValue(48);
        // Balance value 48 reads 6.3 dB toward the right.
        assertEquals("6.3 dB R/L", ((Label)Wav.field(c, "mBalanceLabel")).getText());
        ((UCheckBox)Wav.field(c, "mInvertRightCkbx")).setSelected(true);
        assertEquals(Strings.getString(29) + " (L-R)", ((Label)Wav.field(c, "mMergeGroupLabel")).getText());
        minus.setSelected(true);
        assertTrue(c.getVertSoundOut());
        assertFalse(((RButton)Wav.field(c, "mHorizSoundOutRdbtn")).isSelected());

        GainDisplay gainWindow = Wav.showing(GainDisplay.class);
        UCheckBox showGain = Wav.field(c, "mShowGainCkbx");
        showGain.setSelected(false);
        assertFalse(gainWindow.isShowing());
        showGain.setSelected(true);
        assertTrue(gainWindow.isShowing());
        // Closing the gain window through its own listener must also untick the checkbox; the box
        // is ticked again at the end for later tests.
        for (java.awt.event.WindowListener l : gainWindow.getWindowListeners())
            l.windowClosing(new WindowEvent(gainWindow, WindowEvent.WINDOW_CLOSING));
        assertFalse(showGain.isSelected());
        assertFalse(gainWindow.isShowing());
        showGain.setSelected(true);
    }

    /** Open the equalizer dialog from a menu, in a thread of its own since it is modal. */
    static Thread openDialog(final Choice menu)
    {
        // The choice blocks until the modal dialog closes, so the caller joins this thread after
        // closing it.
        Thread thread = new Thread(() -> choose(menu, Strings.getString(52)));
        thread.start();
        return thread;
    }

    static void type(EqualizerDialog dialog, String name, String treble, String bass,
        String lower) throws Exception
    {
        ((TextArea)Wav.field(dialog, "mNameField")).setText(name);
        ((TextArea)Wav.field(dialog, "mTrebleField")).setText(treble);
        ((TextArea)Wav.field(dialog, "mBassField")).setText(bass);
        ((TextArea)Wav.field(dialog, "mLowerField")).setText(lower);
        // A null event is passed because the handler is only used to re-check the fields and
        // update the Save button.
        dialog.keyReleased(null);
    }

    static void press(EqualizerDialog dialog, String button) throws Exception
    {
        // The handler tells the buttons apart by the event's source, which is the field's button.
        dialog.actionPerformed(new ActionEvent(Wav.field(dialog, button), 0, ""));
    }

    @Test
    public void equalizerDialogSavesChecksReplacesAndDeletes() throws Exception
    {
        EQController c = sController;
        Choice pre = Wav.field(c, "mPreEqualizerMenu");
        choose(pre, "RIAA + 33>45");
        Thread open = openDialog(pre);
        EqualizerDialog dialog = Wav.showing(EqualizerDialog.class);
        assertEquals("RIAA + 33>45", ((TextArea)Wav.field(dialog, "mNameField")).getText());
        java.awt.Button save = Wav.field(dialog, "mSaveButton");
        // Each bad entry turns one label red and disables Save: an empty name, a bass of 50 or
        // 3500, a lower value of 500 with a bass of 500, and a treble of 1000 with a bass of 500.
        String[][] bad = { { "", "", "500", "" }, { "x", "", "50", "" }, { "x", "", "3500", "" },
            { "x", "", "500", "500" }, { "x", "1000", "500", "" } };
        String[] red = { "mNameLabel", "mBassLabel", "mBassLabel", "mLowerLabel", "mTrebleLabel" };
        for (int i = 0; i < bad.length; i++)
        {
            type(dialog, bad[i][0], bad[i][1], bad[i][2], bad[i][3]);
            assertFalse(save.isEnabled());
            assertEquals(java.awt.Color.red, ((Label)Wav.field(dialog, red[i])).getForeground());
        }
        // A name alone with empty fields is accepted.
        type(dialog, "x", "", "", "");
        assertTrue(save.isEnabled());
        type(dialog, "Mine", "2000", "400", "40");
        assertTrue(save.isEnabled());
        press(dialog, "mSaveButton");
        open.join();
        assertTrue(contains(pre, "Mine"));
        // A setting saved from the pre-equalizer menu is added only to that menu and becomes the
        // current pre-equalizer.
        assertFalse(contains(c.mSettingsMenu, "Mine"));
        assertEquals("Mine", c.getPreEqualizer().getName());

        open = openDialog(c.mSettingsMenu);
        dialog = Wav.showing(EqualizerDialog.class);
        type(dialog, "Mine", "3000", "400", "40");
        StringBuilder question = new StringBuilder();
        Thread answer = Wav.answerAlert(0, false, question);
        press(dialog, "mSaveButton");
        answer.join();
        open.join();
        // Saving under a name that already exists asks the question from resource 161; answering
        // it replaces the setting, which then appears in the settings menu.
        assertEquals(Strings.getString(161), question.toString());
        assertTrue(contains(c.mSettingsMenu, "Mine"));
        assertEquals(3000, c.getPostEqualizer().getTrebleTurnover());

        open = openDialog(pre);
        dialog = Wav.showing(EqualizerDialog.class);
        choose((Choice)Wav.field(dialog, "mSettingsMenu"), "Mine");
        answer = Wav.answerAlert(0, false, question);
        // Deleting after the confirmation removes the setting from the menu and from the
        // controller. Escape then closes the dialog and ends the opening thread.
        press(dialog, "mDeleteButton");
        answer.join();
        assertFalse(contains(pre, "Mine"));
        assertNull(c.getSettingByName("Mine"));
        dialog.keyPressed(new KeyEvent(dialog, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE,
            KeyEvent.CHAR_UNDEFINED));
        open.join();
        assertFalse(dialog.isShowing());
    }

    /**
     * The program in a JVM of its own, as a user starts it: it exits with the shortcuts window
     * open and moved, or, given "show", prints where that window is to open.
     */
    public static class Program
    {
        public static void main(String[] args) throws Exception
        {
            // Constructing the controller loads the stored preferences shared with the test JVM.
            Controller c = new EQController();
            if (args.length > 0)
            {
                // With any argument, the stored shortcut window position is printed and the
                // program exits.
                System.out.println(Wav.field(c, "mShortcutsX") + "," + Wav.field(c, "mShortcutsY"));
                System.exit(0);
            }
            c.showShortcuts();
            Shortcuts shortcuts = Wav.showing(Shortcuts.class);
            // Without a window manager, X reports the new window at 0,0 for a moment
            Thread.sleep(500);
            shortcuts.setLocation(33, 44);
            // Closing on the event thread ends the program, which runProgram expects to exit with
            // status 0.
            java.awt.EventQueue.invokeLater(() -> c.closeWindow());
        }
    }

    /** Run Program with these preferences and return its first line of output. */
    static String runProgram(String... args) throws Exception
    {
        // The child uses the same Java, class path and preferences root as the tests, so both JVMs
        // read and write one preferences store.
        java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
            Program.class.getName()));
        command.addAll(java.util.Arrays.asList(args));
        java.lang.Process program = new ProcessBuilder(command)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new java.io.BufferedReader(new java.io.InputStreamReader(
            program.getInputStream())).readLine();
        assertEquals(0, program.waitFor());
        return line;
    }

    @Test
    public void preferencesAndUserSettingsComeBackAfterARestart() throws Exception
    {
        EQController c = sController;
        // A fresh start sets the initial defaults; a controller built after the preferences are
        // written must not.
        assertTrue(c.mSetInitialDefaults);
        Choice pre = Wav.field(c, "mPreEqualizerMenu");
        Thread open = openDialog(pre);
        EqualizerDialog dialog = Wav.showing(EqualizerDialog.class);
        type(dialog, "Kept", "", "", "");
        press(dialog, "mSaveButton");
        open.join();
        ((JSlider)Wav.field(c, "mLoCutControl")).setValue(60);
        c.setBounds(50, 40, 900, 500);
        c.mSameFolder = false;
        ((Controller)c).writePreferences();
        // Stored before the program runs, so this JVM has nothing left to write over its changes
        Preferences.userNodeForPackage(EQController.class).flush();
        // The first run moves the shortcuts window to 33,44 and exits, and the second reports that
        // position.
        runProgram();
        assertEquals("33,44", runProgram("show"));

        EQController again = new EQController();
        assertFalse(again.mSetInitialDefaults);
        assertEquals(60, again.getLoCutFrequency());
        assertEquals(new java.awt.Rectangle(50, 40, 900, 500), again.getBounds());
        assertFalse(again.mSameFolder);
        // A setting saved with only a name stores −1 as its bass turnover.
        assertEquals(-1, ((equalizer.EqualizerSetting)again.getSettingByName("Kept")).getBassTurnover());
        assertTrue(contains((Choice)Wav.field(again, "mPreEqualizerMenu"), "Kept"));
        assertEquals("Kept", again.getPreEqualizer().getName());
        again.dispose();

        // A stored build number of 15 differs from this program's build, so the next controller
        // sets the initial defaults again and mSameFolder is back to true.
        Preferences.userNodeForPackage(EQController.class).putInt("build", 15);
        EQController other = new EQController();
        assertTrue(other.mSetInitialDefaults);
        assertTrue(other.mSameFolder);
        other.dispose();
    }

    /** Wait until each group title is as wide as its text. */
    static void waitForWholeTitles(Label[] titles) throws Exception
    {
        // Titles are laid out after the label text changes, so each one is polled until it is at
        // least as wide as its text.
        for (Label t : titles)
            ProcessTest.waitUntil(
                () -> t.getWidth() >= t.getFontMetrics(t.getFont()).stringWidth(t.getText()));
    }

    @Test
    public void languageRelabelsWindowMenusAndGainWindow() throws Exception
    {
        EQController c = sController;
        ((Controller)c).showShortcuts();
        Shortcuts shortcuts = Wav.showing(Shortcuts.class);
        ((Controller)c).setLanguage("French");
        assertEquals("Ouvrir", c.mActionButton.getLabel());
        assertEquals("Fichier", c.getMenuBar().getMenu(0).getLabel());
        assertEquals("Filtres", ((Label)Wav.field(c, "mFiltersGroupLabel")).getText());
        assertEquals("Courbes de gain", Wav.showing(GainDisplay.class).getTitle());
        assertEquals("Raccourcis clavier", shortcuts.getTitle());
        Label[] titles = { c.mContentPanel.mMainGroupLabel, c.mContentPanel.mSoundGroupLabel,
            Wav.field(c, "mMergeGroupLabel"), Wav.field(c, "mFiltersGroupLabel") };
        waitForWholeTitles(titles);
        ((Controller)c).setLanguage("German");
        assertEquals("Öffnen", c.mActionButton.getLabel());
        assertEquals("Tastenkürzel", shortcuts.getTitle());
        // The titles were resized for French, so this change finds them laid out anew
        waitForWholeTitles(titles);
        ((Controller)c).setLanguage("English");
        shortcuts.dispose();
    }

    @Test
    public void restoreDefaultsBringsBackSizeOptionsAndNodes() throws Exception
    {
        EQController c = sController;
        c.setSize(700, 400);
        c.mSameFolder = false;
        ((Controller)c).setSoundSetting(2);
        ((UCheckBox)Wav.field(c, "mModeCkbx")).setSelected(true);
        ((JSlider)Wav.field(c, "mBalanceControl")).setValue(10);
        ((Controller)c).setDefaults(true, true, true);
        assertEquals(new java.awt.Rectangle(90, 60, 820, 470), c.getBounds());
        assertTrue(c.mSameFolder);
        assertEquals(3, c.getSoundSetting());
        assertTrue(c.mContentPanel.mSoundOutRdbtn.isSelected());
        assertEquals(EQController.STEREO, c.getMode());
        assertFalse(((UCheckBox)Wav.field(c, "mModeCkbx")).isSelected());
        assertEquals(30, ((JSlider)Wav.field(c, "mBalanceControl")).getValue());
        assertEquals(1.0, c.getBalanceRatio(), 1e-9);
    }

    @Test
    public void helpShowsAboutWebsiteAndUpdates() throws Exception
    {
        EQController c = sController;
        StringBuilder text = new StringBuilder();
        Thread answer = Wav.answerAlert(0, false, text);
        ((Controller)c).showAbout();
        answer.join();
        assertEquals("Equalizer 2.0 (build 16a)", text.toString());

        text.setLength(0);
        answer = Wav.answerAlert(0, false, text);
        ((Controller)c).openWebsite();
        answer.join();
        assertTrue(text.toString().endsWith("http://www.audio-tools.example/software_info/equalizer.html"));

        File folder = Files.createTempDirectory("update").toFile();
        // Port 0 lets the server take a free port, and the proxy settings send the update check's
        // HTTP request to this local server.
        HttpServer server = stubs.UpdateServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        String[] builds = { "17", "16a", "16b" };
        // eqv.txt holds the newest build: "17" and "16b" are reported as newer with resource 43
        // plus the build, while "16a", the running build, gets resource 44.
        String[] said = { Strings.getString(43) + "17", Strings.getString(44), Strings.getString(43) + "16b" };
        for (int i = 0; i < builds.length; i++)
        {
            Files.write(new File(folder, "eqv.txt").toPath(), (builds[i] + "\n").getBytes());
            text.setLength(0);
            answer = Wav.answerAlert(0, false, text);
            ((Controller)c).checkForUpdate();
            answer.join();
            assertEquals(said[i], text.toString());
        }
        // A missing version file, not a stopped server, so no direct connection is tried
        new File(folder, "eqv.txt").delete();
        text.setLength(0);
        answer = Wav.answerAlert(0, false, text);
        ((Controller)c).checkForUpdate();
        answer.join();
        server.stop(0);
        // Removing the file makes the check fail while the server still answers, which yields
        // resource 45.
        assertEquals(Strings.getString(45), text.toString());
    }
}
