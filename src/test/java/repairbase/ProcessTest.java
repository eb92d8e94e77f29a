/*
 * Tests drive the equalizer end to end through one shared EQController. Each test writes a
 * synthetic WAV into a temporary folder and opens it, either as a drop or through the file dialog.
 * It presses the action button once to load the file and again to process it, waits for the job,
 * then reads the "_eq.wav" output. `compare` checks the output against the input by correlation
 * and level ratio over a small lag search. Every test inherits the controller's settings from
 * earlier tests, so a test that moves a slider, menu or checkbox sets it back before it ends.
 */
package repairbase;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.Test;

import equalizer.Channel;
import equalizer.EQController;

public class ProcessTest
{
    /**
     * A modal alert or dialog left unanswered, or a stalled job, fails the test after 60 s instead
     * of hanging the whole run.
     */
    @org.junit.Rule
    public org.junit.rules.Timeout mTimeout = org.junit.rules.Timeout.seconds(60);

    /**
     * One controller serves every test in the class, so its mode, sliders and flags carry over
     * from one test to the next.
     */
    private static EQController sController;
    private static File sDir;

    @BeforeClass
    public static void start() throws Exception
    {
        // The temporary folder also becomes user.home before the controller starts, so anything
        // kept under the home folder lands here; the abort test reads Equalizer.log from this
        // folder.
        sDir = Files.createTempDirectory("eq").toFile();
        System.setProperty("user.home", sDir.getPath());
        sController = Wav.freshStart();
        // With this flag set, opening a file would first raise an output-path alert that needs an
        // answering thread, as aDroppedFileShowsTheOutputPathUntilTicked shows.
        sController.mShowFilePathAlert = false;
    }

    /** Open a file as a drop does, with the output beside it, and run it to the end. */
    static Wav run(File in) throws Exception
    {
        EQController c = sController;
        // Writing the output beside the input is what lets the output path below be built from
        // in.getParent().
        c.mSameFolder = true;
        c.mShowFilePathAlert = false;
        c.mDragAndDropFile = in;
        // The first press only opens the file; status 3 is the state a loaded, not yet running
        // file reaches.
        c.processActionButton();
        assertEquals(3, c.getStatus());
        // The second press starts processing, and Wav.waitFor blocks until the controller is back
        // at status 1 before the output is read.
        c.processActionButton();
        Wav.waitFor(c, 1);
        // The output name swaps ".wav" for "_eq.wav", so "pause.wav" gives "pause_eq.wav";
        // String.replace changes every occurrence, so input names must hold ".wav" only once.
        return Wav.read(new File(in.getParent(), in.getName().replace(".wav", "_eq.wav")));
    }

    /** Best correlation of two channels within a few frames of lag, their level ratio and the lag. */
    static double[] compare(int[] x, int[] y, int from, int to)
    {
        // Correlation lies in -1..1, so starting at -2 makes the first lag with a defined value
        // win. If both channels are silent, every lag gives NaN, no comparison succeeds, and the
        // result stays {-2, 0, 0}.
        double best = -2, ratio = 0, bestLag = 0;
        // Lags run from -4 to 4 frames, so a caller must keep from >= 4 and to + 4 <= y.length, or
        // y[f + lag] goes out of bounds.
        for (int lag = -4; lag <= 4; lag++)
        {
            double s = 0, n1 = 0, n2 = 0;
            for (int f = from; f < to; f++)
            {
                // A positive lag pairs x[f] with a later frame of y, which matches an output that
                // trails its input.
                double u = x[f], v = y[f + lag];
                s += u * v;
                n1 += u * u;
                n2 += v * v;
            }
            // With n1 or n2 at zero the quotient is NaN and this test is false, so a silent window
            // never becomes the best lag.
            if (s / Math.sqrt(n1 * n2) > best)
            {
                best = s / Math.sqrt(n1 * n2);
                // The ratio is the RMS of y over the RMS of x in the same window: y = 2x gives
                // sqrt(4 * n1 / n1) = 2, and an inverted copy still gives 1 with a correlation of
                // -1.
                ratio = Math.sqrt(n2 / n1);
                bestLag = lag;
            }
        }
        return new double[] { best, ratio, bestLag };
    }

    @Test
    public void oneFileThroughTheFileDialog() throws Exception
    {
        EQController c = sController;
        // Channel 1 runs at twice the frequency of channel 0, so a swap of channels would fail the
        // correlation check.
        File in = Wav.write(new File(sDir, "one.wav"), 44100, 2, 16, 60000,
            (f, ch) -> (int)(8000 * Math.sin(f * (ch + 1) * 0.03)));
        c.mSameFolder = true;
        // The file reaches the controller through the file dialog rather than through
        // mDragAndDropFile, and the title then names it.
        Wav.chooseFile(in);
        c.processActionButton();
        assertEquals(3, c.getStatus());
        assertTrue(c.getTitle().endsWith("one.wav"));
        ((JSlider)Wav.field(c, "mGainControl")).setValue(18);
        c.processActionButton();
        Wav.waitFor(c, 1);
        ((JSlider)Wav.field(c, "mGainControl")).setValue(12);

        Wav out = Wav.read(new File(sDir, "one_eq.wav"));
        Wav ref = Wav.read(in);
        assertEquals(2, out.channels);
        assertEquals(44100, out.rate);
        assertEquals(16, out.bits);
        assertEquals(60000, out.frames);
        for (int ch = 0; ch < 2; ch++)
        {
            // Frames 10000 to 50000 keep away from both ends of the 60000-frame file, where the
            // filters are still settling.
            double[] r = compare(ref.samples[ch], out.samples[ch], 10000, 50000);
            assertEquals(1.0, r[0], 1e-4);
            // 8.686 is 20 / ln 10, so exp(6 / 8.686) = 10^(6/20), about 1.995, the amplitude ratio
            // of +6 dB.
            assertEquals(Math.exp(6 / 8.686), r[1], 0.01);
            // The filters' delay is skipped to within a frame
            assertEquals(0, r[2], 1);
        }
    }

    /** Wait until a condition holds. */
    static void waitUntil(java.util.function.BooleanSupplier condition) throws Exception
    {
        // Polls up to 3000 times at 10 ms, about 30 s in all, which is well inside the 60 s rule
        // timeout.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        // The last check turns a timeout into an assertion failure instead of returning as if the
        // condition had held.
        assertTrue(condition.getAsBoolean());
    }

    static void choose(java.awt.Choice menu, String item)
    {
        // Choice.select does not fire ItemEvents in AWT, so the controller's handler is called
        // directly with a SELECTED event.
        menu.select(item);
        sController.itemStateChanged(new java.awt.event.ItemEvent(menu,
            java.awt.event.ItemEvent.ITEM_STATE_CHANGED, item, java.awt.event.ItemEvent.SELECTED));
    }

    @Test
    public void filtersFollowTheDesignedResponse() throws Exception
    {
        EQController c = sController;
        choose(c.mSettingsMenu, "RIAA");
        assertEquals("RIAA", c.getPostEqualizer().getName());
        ((RButton)Wav.field(c, "mLoCutOnRdbtn")).setSelected(true);
        ((RButton)Wav.field(c, "mSecondOrderRdbtn")).setSelected(true);
        // A phase step of 2π·k/32768 per frame puts each tone exactly on bin k of a 32768-point
        // FFT: bin 80 for the left channel and bin 3000 for the right.
        final int[] bins = { 80, 3000 };
        File in = Wav.write(new File(sDir, "riaa.wav"), 44100, 2, 16, 100000,
            (f, ch) -> (int)(6000 * Math.sin(2 * Math.PI * bins[ch] * f / 32768.0)));
        Wav out = run(in);
        Wav ref = Wav.read(in);
        double[] gain = Channel.getFFTGain();
        for (int ch = 0; ch < 2; ch++)
        {
            // getFFTGain is read as interleaved real and imaginary pairs, so the magnitude at bin
            // k is hypot(gain[2k], gain[2k+1]).
            double expected = Math.hypot(gain[2 * bins[ch]], gain[2 * bins[ch] + 1]);
            double[] r = compare(ref.samples[ch], out.samples[ch], 40000, 80000);
            // The tolerance is 1 % of the expected gain plus 0.001, so a strongly cut bin with a
            // tiny gain still has an absolute margin.
            assertEquals(expected, r[1], expected * 0.01 + 0.001);
        }
        // Flat with both cuts off restores the settings that other tests expect.
        choose(c.mSettingsMenu, "Flat");
        ((RButton)Wav.field(c, "mLoCutOffRdbtn")).setSelected(true);
        ((RButton)Wav.field(c, "mHiCutOffRdbtn")).setSelected(true);
    }

    @Test
    public void formatsKeepChannelsRateBitsAndLength() throws Exception
    {
        int[][] formats = { { 48000, 1, 24 }, { 96000, 2, 24 }, { 88200, 1, 16 }, { 192000, 2, 16 } };
        for (int[] fmt : formats)
        {
            // 24-bit files get a large amplitude within the 24-bit range and 16-bit files a small
            // one, so both formats carry a signal well above their rounding steps.
            int amp = (fmt[2] == 24) ? 2000000 : 8000;
            // The odd count of 70001 frames checks that the length is kept exactly rather than
            // rounded to a block size.
            File in = Wav.write(new File(sDir, "f" + fmt[0] + ".wav"), fmt[0], fmt[1], fmt[2], 70001,
                (f, ch) -> (int)(amp * Math.sin(f * (ch + 1) * 0.02)));
            Wav out = run(in);
            Wav ref = Wav.read(in);
            assertEquals(fmt[1], out.channels);
            assertEquals(fmt[0], out.rate);
            assertEquals(fmt[2], out.bits);
            assertEquals(70001, out.frames);
            for (int ch = 0; ch < fmt[1]; ch++)
                assertEquals("" + fmt[0], 1.0, compare(ref.samples[ch], out.samples[ch], 20000, 50000)[0],
                    1e-3);
        }
    }

    @Test
    public void filesThatAreNoWavOrTooFastGetAnAlert() throws Exception
    {
        EQController c = sController;
        File text = new File(sDir, "text.wav");
        Files.write(text.toPath(), "not a sound".getBytes());
        File fast = Wav.write(new File(sDir, "fast.wav"), 384000, 2, 16, 100, (f, ch) -> 0);
        // The text file should be rejected with string resource 28, and the 384000 Hz file with an
        // alert that names its rate.
        String[] expected = { Strings.getString(28), "384000" };
        File[] files = { text, fast };
        for (int i = 0; i < 2; i++)
        {
            StringBuilder alert = new StringBuilder();
            // The answering thread runs alongside the press, so the alert it raises can be
            // dismissed and its text collected.
            Thread answer = Wav.answerAlert(0, false, alert);
            c.mDragAndDropFile = files[i];
            c.processActionButton();
            answer.join();
            assertTrue(alert.toString(), alert.toString().contains(expected[i]));
            // After either rejection the controller is back at status 1 with no file loaded.
            assertEquals(1, c.getStatus());
        }
    }

    @Test
    public void monoForcesMonoModeAndMergeMixesByBalance() throws Exception
    {
        EQController c = sController;
        ((UCheckBox)Wav.field(c, "mModeCkbx")).setSelected(true);
        assertEquals(EQController.MERGE, c.getMode());

        File mono = Wav.write(new File(sDir, "mono.wav"), 44100, 1, 16, 40000,
            (f, ch) -> (int)(5000 * Math.sin(f * 0.05)));
        c.mDragAndDropFile = mono;
        c.mShowFilePathAlert = false;
        c.processActionButton();
        // Opening a mono file switches the controller to MONO_IO and disables the mode checkbox.
        // Once the run ends, the MERGE chosen before comes back.
        assertEquals(EQController.MONO_IO, c.getMode());
        assertFalse(((UCheckBox)Wav.field(c, "mModeCkbx")).isEnabled());
        c.processActionButton();
        Wav.waitFor(c, 1);
        assertEquals(EQController.MERGE, c.getMode());
        // Showing the result leaves the display of a mono file in mono
        c.mDisplay.paint(c.mDisplay.getGraphics());
        assertFalse(c.mDisplay.mStereo);

        ((UCheckBox)Wav.field(c, "mInvertRightCkbx")).setSelected(true);
        File stereo = Wav.write(new File(sDir, "stereo.wav"), 44100, 2, 16, 40000,
            (f, ch) -> (int)(5000 * Math.sin(f * (ch + 1) * 0.05)));
        Wav out = run(stereo);
        Wav ref = Wav.read(stereo);
        int[] mix = new int[40000];
        for (int f = 0; f < 40000; f++)
            mix[f] = (ref.samples[0][f] - ref.samples[1][f]) / 2;
        // In merge mode both output channels carry the same mix.
        assertArrayEquals(out.samples[0], out.samples[1]);
        assertEquals(1.0, compare(mix, out.samples[0], 10000, 30000)[1], 0.01);

        ((UCheckBox)Wav.field(c, "mInvertRightCkbx")).setSelected(false);
        ((JSlider)Wav.field(c, "mBalanceControl")).setValue(60);
        out = run(stereo);
        assertEquals(1.0, compare(ref.samples[1], out.samples[0], 10000, 30000)[1], 0.01);
        assertEquals(1.0, compare(ref.samples[1], out.samples[0], 10000, 30000)[0], 1e-3);

        ((JSlider)Wav.field(c, "mBalanceControl")).setValue(30);

        // Above 48 kHz, two equal channels mix to the very samples each gives alone
        File fast = Wav.write(new File(sDir, "equal96.wav"), 96000, 2, 24, 40000,
            (f, ch) -> (int)(2000000 * Math.sin(f * 0.05)));
        Wav merged = run(fast);
        ((UCheckBox)Wav.field(c, "mModeCkbx")).setSelected(false);
        assertArrayEquals(run(fast).samples[0], merged.samples[0]);
    }

    @Test
    public void pauseResumesToTheSameOutputAndTakesNewFilters() throws Exception
    {
        EQController c = sController;
        File in = Wav.write(new File(sDir, "pause.wav"), 44100, 2, 16, 700000,
            (f, ch) -> (int)(6000 * Math.sin(f * (ch + 1) * 0.02)));
        File outFile = new File(sDir, "pause_eq.wav");
        // The ternary makes the uninterrupted reference run happen before its output is read, so
        // the bytes hold the output of a job that never paused.
        byte[] reference = Files.readAllBytes(run(in) == null ? null : outFile.toPath());

        for (int pass = 0; pass < 2; pass++)
        {
            // Wav.startPaused leaves a running job paused; the display shows it at a pause and the
            // action button carries the label from resource 6.
            Wav.startPaused(c, in);
            assertTrue(c.mDisplay.mAtPause);
            assertEquals(Strings.getString(6), c.mActionButton.getLabel());
            if (pass == 1)
                ((JSlider)Wav.field(c, "mGainControl")).setValue(18);
            c.processActionButton();
            Wav.waitFor(c, 1);
            // The first pass resumes unchanged and must rewrite the reference byte for byte. The
            // second pass raises the gain by 6 dB during the pause, which the ratio check near the
            // end of the file measures.
            if (pass == 0)
                assertArrayEquals(reference, Files.readAllBytes(outFile.toPath()));
        }
        ((JSlider)Wav.field(c, "mGainControl")).setValue(12);
        Wav out = Wav.read(outFile);
        Wav ref = Wav.read(in);
        // A 6 dB rise is a ratio of about 1.995, inside 2.0 ± 0.03. Frames 650000 to 690000 lie
        // well after the pause point.
        assertEquals(2.0, compare(ref.samples[0], out.samples[0], 650000, 690000)[1], 0.03);
    }

    @Test
    public void theEqualizerDialogPausesARunningJob() throws Exception
    {
        final EQController c = sController;
        File in = Wav.write(new File(sDir, "dialog.wav"), 44100, 2, 16, 900000,
            (f, ch) -> (int)(6000 * Math.sin(f * 0.02)));
        Wav.start(c, in);
        // Status 5 is reached while the job is running, before the dialog is opened.
        Wav.waitFor(c, 5);
        final java.awt.Choice menu = Wav.field(c, "mPreEqualizerMenu");
        // The equalizer dialog is modal, so choosing its menu item blocks; it runs on its own
        // thread while this one checks and closes the dialog.
        Thread open = new Thread(() -> choose(menu, Strings.getString(52)));
        open.start();
        waitUntil(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(
            w -> w instanceof equalizer.EqualizerDialog && w.isShowing()));
        // Opening the dialog paused the job (status 6); after the dialog is disposed, the job runs
        // on to its end.
        assertEquals(6, c.getStatus());
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w instanceof equalizer.EqualizerDialog && w.isShowing())
                w.dispose();
        open.join();
        Wav.waitFor(c, 1);
    }

    @Test
    public void abortStopsARunningOrPausedJobAndIsLogged() throws Exception
    {
        EQController c = sController;
        ((Controller)c).setLog(true);
        File in = Wav.write(new File(sDir, "abort.wav"), 44100, 2, 16, 900000,
            (f, ch) -> (int)(6000 * Math.sin(f * 0.02)));
        for (int pass = 0; pass < 2; pass++)
        {
            // Pass 0 aborts a running job and pass 1 a paused one; either way the output file ends
            // short of the 900000 input frames.
            if (pass == 0)
            {
                Wav.start(c, in);
                Wav.waitFor(c, 5);
            }
            else
                Wav.startPaused(c, in);
            ((Controller)c).processAbortButton();
            Wav.waitFor(c, 1);
            assertTrue(Wav.read(new File(sDir, "abort_eq.wav")).frames < 900000);
        }
        ((Controller)c).setLog(false);
        String log = new String(Files.readAllBytes(new File(sDir, "Equalizer.log").toPath()));
        assertTrue(log.contains("start processing: abort.wav"));
        // Two "aborted" entries split the log into three pieces only while text follows the last
        // entry, because String.split drops trailing empty strings.
        assertEquals(3, log.split("aborted: abort.wav").length);
    }

    @Test
    public void markersStopTheRunWithTheirNames() throws Exception
    {
        final EQController c = sController;
        File in = Wav.write(new File(sDir, "cues.wav"), 44100, 2, 16, 300000,
            (f, ch) -> (int)(6000 * Math.sin(f * 0.02)), 60000, 150000);
        Wav.start(c, in);
        int[] frames = { 60000, 150000 };
        for (int i = 0; i < 2; i++)
        {
            final int frame = frames[i];
            // Each marker pauses the job (status 6) with the display at the marker's frame, and
            // each press of the action button resumes it.
            waitUntil(() -> c.getStatus() == 6 && c.mDisplay.mDisplayFrame == frame);
            assertTrue(c.mDisplay.mAtMarker);
            assertEquals("m" + i, c.mDisplay.mProcessBase.getMarkerName());
            c.processActionButton();
        }
        Wav.waitFor(c, 1);
        // Stopping at markers does not cut the output: all 300000 frames are written.
        assertEquals(300000, Wav.read(new File(sDir, "cues_eq.wav")).frames);
    }

    @Test
    public void aDroppedFileShowsTheOutputPathUntilTicked() throws Exception
    {
        EQController c = sController;
        File in = Wav.write(new File(sDir, "drop.wav"), 44100, 2, 16, 1000, (f, ch) -> 0);
        c.mShowFilePathAlert = true;
        StringBuilder alert = new StringBuilder();
        // The alert is answered with the second argument set to true, after which the controller
        // has cleared mShowFilePathAlert, so the path is not shown again.
        Thread answer = Wav.answerAlert(0, true, alert);
        c.mDragAndDropFile = in;
        c.processActionButton();
        answer.join();
        assertEquals(3, c.getStatus());
        assertTrue(alert.toString().startsWith(Strings.getString(153)));
        assertTrue(alert.toString().endsWith("drop_eq.wav"));
        assertFalse(c.mShowFilePathAlert);
        ((Controller)c).processAbortButton();
        assertEquals(1, c.getStatus());
    }

    /** Press a key on the Abort button, which keeps the focus after a click */
    static void key(Controller c, int code, boolean shift)
    {
        // The event's source is the Abort button and it goes straight to that button's listeners,
        // without needing real focus or the event queue.
        java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(c.mAbortButton,
            java.awt.event.KeyEvent.KEY_PRESSED, 0,
            shift ? java.awt.event.InputEvent.SHIFT_DOWN_MASK : 0, code,
            java.awt.event.KeyEvent.CHAR_UNDEFINED);
        for (java.awt.event.KeyListener l : c.mAbortButton.getKeyListeners())
            l.keyPressed(e);
    }

    @Test
    public void shortcutKeysZoomLevelAndScrollAPausedRun() throws Exception
    {
        final EQController c = sController;
        File in = Wav.write(new File(sDir, "keys.wav"), 44100, 2, 16, 300000,
            (f, ch) -> (int)(6000 * Math.sin(f * 0.02)), 200000);
        Wav.start(c, in);
        // The marker at frame 200000 pauses the run, so the keys act on a paused display.
        waitUntil(() -> c.getStatus() == 6 && c.mDisplay.mDisplayFrame == 200000);
        // Up zooms in from horizontal scale 16 to 8, and Down zooms back out to 16.
        key(c, java.awt.event.KeyEvent.VK_UP, false);
        assertEquals(8, c.mDisplay.mHorizontalScale);
        key(c, java.awt.event.KeyEvent.VK_DOWN, false);
        assertEquals(16, c.mDisplay.mHorizontalScale);
        // With auto scale off, Shift+Up lowers the left level by one step.
        c.mAutoScaleCkbx.setSelected(false);
        int level = c.getLeftScale();
        key(c, java.awt.event.KeyEvent.VK_UP, true);
        assertEquals(level - 1, c.getLeftScale());
        int length = c.mDisplay.getDisplayLength();
        // Left scrolls back by a quarter of the display length, and Shift+Left by a whole length;
        // each step is measured from the frame reached before it.
        key(c, java.awt.event.KeyEvent.VK_LEFT, false);
        assertEquals(200000 - length / 4, c.mDisplay.mDisplayFrame);
        key(c, java.awt.event.KeyEvent.VK_LEFT, true);
        assertEquals(200000 - length / 4 - length, c.mDisplay.mDisplayFrame);
        c.processActionButton();
        Wav.waitFor(c, 1);
        // After the run ends, auto scale is back on even though it was turned off during the
        // pause.
        assertTrue(c.getAutoScale());
    }
}
