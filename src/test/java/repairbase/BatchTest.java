/*
 * Drives the batch dialog end to end through a single shared controller. Each test opens the
 * dialog, adds generated WAV files as rows, acts on rows and buttons by calling the dialog's
 * handlers directly, and then checks the output files, the controller's status and its settings.
 * The static controller carries state from one test to the next, so each test reads the settings
 * it depends on rather than assuming defaults.
 */
package repairbase;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import equalizer.EQController;
import equalizer.JobHeader;

public class BatchTest
{
    /**
     * Each test gets 90 seconds; a batch that never finishes fails instead of hanging the run.
     */
    @Rule
    public Timeout mTimeout = Timeout.seconds(90);

    private static EQController sController;
    private static File sDir;

    /**
     * user.home is pointed at a new temporary directory before the controller is created. The log
     * test later reads Equalizer.log from that same directory, and the _eq outputs are expected to
     * appear next to their inputs there.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        sDir = Files.createTempDirectory("batch").toFile();
        System.setProperty("user.home", sDir.getPath());
        sController = Wav.freshStart();
    }

    /**
     * Writes a 44100 Hz, 2-channel, 16-bit file of sine waves with amplitude 6000. Channel 1
     * advances twice as fast as channel 0; for example, frame 100 on channel 0 gives
     * (int)(6000·sin 2) = 5455.
     */
    static File wav(String name, int frames) throws Exception
    {
        return Wav.write(new File(sDir, name), 44100, 2, 16, frames,
            (f, ch) -> (int)(6000 * Math.sin(f * (ch + 1) * 0.02)));
    }

    /**
     * Opening the dialog must move the controller to status 2; the dialog instance is then fetched
     * through Wav.showing.
     */
    static BatchDialog open() throws Exception
    {
        Controller c = sController;
        c.openBatchDialog();
        assertEquals(2, c.getStatus());
        return Wav.showing(BatchDialog.class);
    }

    /**
     * Builds a single-click MOUSE_CLICKED event and calls the handler directly, so the click takes
     * effect on the test thread before the next assertion runs.
     */
    static void click(BatchDialog dialog, java.awt.Component source)
    {
        dialog.mouseClicked(new MouseEvent(source, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    /**
     * The event's source is the dialog's private button field of the given name, so
     * actionPerformed treats it as a press of that button.
     */
    static void press(BatchDialog dialog, String button) throws Exception
    {
        dialog.actionPerformed(new java.awt.event.ActionEvent(Wav.field(dialog, button), 0, ""));
    }

    @Test
    public void aBatchRunsEachRowWithItsSettingsThenRestoresThem() throws Exception
    {
        EQController c = sController;
        ((Controller)c).setLog(true);
        ((JSlider)Wav.field(c, "mLoCutControl")).setValue(40);
        BatchDialog dialog = open();
        assertTrue(((java.awt.Component)c.mIJobHeader).isShowing());
        // A new row starts from the settings the dialog opened with, whatever the window shows now
        StartTest.choose(Wav.field(c, "mPreEqualizerMenu"), "RIAA");
        File bad = new File(sDir, "bad.wav");
        Files.write(bad.toPath(), "no".getBytes());
        StringBuilder alert = new StringBuilder();
        // The bad file raises an alert on the calling thread, so a helper thread answers it; join
        // waits for the helper so that the alert is closed before any more rows are added.
        Thread answer = Wav.answerAlert(0, false, alert);
        dialog.addFile(bad);
        answer.join();
        File[] files = { wav("a.wav", 60000), wav("b.wav", 50000), wav("c.wav", 40000) };
        for (File f : files)
            dialog.addFile(f);
        Vector<JobPanelBase> rows = Wav.field(dialog, "mJobPanels");
        // Only the three valid files became rows; the bad file was refused.
        assertEquals(3, rows.size());
        assertEquals(40, ((JSlider)Wav.field(rows.get(0), "mLoCutControl")).getValue());
        assertEquals("b.wav", rows.get(1).mFileNameLabel.getText());
        // The row keeps the "Flat" pre-equalizer the dialog opened with, although the window was
        // switched to RIAA afterwards.
        assertEquals("Flat", ((java.awt.Choice)Wav.field(rows.get(1), "mPreEqualizerMenu")).getSelectedItem());

        Button remove = Wav.field(dialog, "mRemoveButton");
        click(dialog, rows.get(2).mFileNameLabel);
        assertTrue(remove.isEnabled());
        click(dialog, (java.awt.Component)c.mIJobHeader);
        assertFalse(remove.isEnabled());
        click(dialog, rows.get(2).mFileNameLabel);
        JSlider gain = Wav.field(rows.get(0), "mGainControl");
        gain.setValue(18);
        // Changing a control in row 0 drops the selection of row 2, so Remove is disabled again
        // until the row is clicked once more.
        assertFalse(remove.isEnabled());
        click(dialog, rows.get(2).mFileNameLabel);
        press(dialog, "mRemoveButton");
        assertEquals(2, rows.size());

        press(dialog, "mStartButton");
        assertFalse(dialog.isShowing());
        Wav.waitFor(c, 1);
        ProcessTest.waitUntil(() -> !c.mBatchMode);
        assertTrue(new File(sDir, "b_eq.wav").exists());
        assertFalse(new File(sDir, "c_eq.wav").exists());
        Wav a = Wav.read(new File(sDir, "a_eq.wav"));
        Wav b = Wav.read(new File(sDir, "b_eq.wav"));
        // Row 0's gain was set to 18 and the log reports 6 dB, so a's level is expected at about
        // twice its input. b had no gain change and is expected at about the same level as its
        // input, within 0.02.
        assertEquals(2.0, ProcessTest.compare(Wav.read(files[0]).samples[0], a.samples[0], 20000, 50000)[1], 0.02);
        assertEquals(1.0, ProcessTest.compare(Wav.read(files[1]).samples[0], b.samples[0], 20000, 40000)[1], 0.02);
        // After the batch, the gain and low cut return to the values they had before the rows
        // changed them.
        assertEquals(12, c.getGain());
        assertEquals(40, c.getLoCutFrequency());
        ((Controller)c).setLog(false);
        String log = new String(Files.readAllBytes(new File(sDir, "Equalizer.log").toPath()));
        assertTrue(log.contains("start processing: a.wav") && log.contains("gain 6dB"));
        assertTrue(log.contains("finished: a.wav") && log.contains("finished: b.wav"));
    }

    @Test
    public void cancelRunsNothingAndKeepsTheSettings() throws Exception
    {
        EQController c = sController;
        int loCut = c.getLoCutFrequency();
        BatchDialog dialog = open();
        dialog.addFile(wav("cancel.wav", 1000));
        Vector<JobPanelBase> rows = Wav.field(dialog, "mJobPanels");
        ((JSlider)Wav.field(rows.get(0), "mLoCutControl")).setValue(70);
        ((Controller)c).setLanguage("German");
        // Switching language while the dialog is open relabels both the dialog and the header at
        // once. English is restored before cancelling so that later tests see English again.
        assertEquals("Stapel", dialog.getTitle());
        assertEquals(" Tiefen ", ((Label)Wav.field((JobHeader)c.mIJobHeader, "mLoCutLabel")).getText());
        ((Controller)c).setLanguage("English");
        press(dialog, "mCancelButton");
        assertFalse(dialog.isShowing());
        assertEquals(1, c.getStatus());
        assertFalse(c.mBatchMode);
        assertEquals(loCut, c.getLoCutFrequency());
        assertFalse(new File(sDir, "cancel_eq.wav").exists());
    }

    @Test
    public void abortEndsTheBatch() throws Exception
    {
        EQController c = sController;
        BatchDialog dialog = open();
        // The first file has 900000 frames so that it is still processing when status 5 is reached
        // and abort is pressed.
        dialog.addFile(wav("long1.wav", 900000));
        dialog.addFile(wav("long2.wav", 1000));
        press(dialog, "mStartButton");
        Wav.waitFor(c, 5);
        ((Controller)c).processAbortButton();
        Wav.waitFor(c, 1);
        // The pause lets any late state change appear before status and batch mode are checked,
        // and confirms that the second file was never processed.
        Thread.sleep(300);
        assertEquals(1, c.getStatus());
        assertFalse(c.mBatchMode);
        assertFalse(new File(sDir, "long2_eq.wav").exists());
    }
}
