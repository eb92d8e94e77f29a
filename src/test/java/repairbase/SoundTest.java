/*
 * Tests of sound playback, in which a stub line writes every played byte to the raw file named by
 * the property "stubs.soundfile". Each test compares slices of that file with the data bytes of
 * the input or output WAV. Sound setting 3 plays the output, 2 plays the input and 1 plays
 * nothing. The playback tests start from the shared 700000-frame file sLong and note the raw
 * file's length before each play, so the bytes that play added can be picked out.
 */
package repairbase;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import equalizer.EQController;

public class SoundTest
{
    /**
     * Playing and looping take longer than processing alone, hence 90 s instead of the 60 s used
     * by the other test classes.
     */
    @Rule
    public Timeout mTimeout = Timeout.seconds(90);

    private static EQController sController;
    private static File sDir, sSound, sLong;

    @BeforeClass
    public static void start() throws Exception
    {
        sDir = Files.createTempDirectory("sound").toFile();
        sSound = new File(sDir, "played.raw");
        // The property is set before the controller starts, so the stub line writes to the raw
        // file from the first job on.
        System.setProperty("stubs.soundfile", sSound.getPath());
        sController = Wav.freshStart();
        sController.mShowFilePathAlert = false;
        sLong = Wav.write(new File(sDir, "long.wav"), 44100, 2, 16, 700000,
            (f, ch) -> (int)(6000 * Math.sin(f * 0.02)));
    }

    static byte[] data(File wav) throws Exception
    {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // Skips a 44-byte header, which assumes the canonical header with no extra chunks ahead of
        // the data.
        return Arrays.copyOfRange(bytes, 44, bytes.length);
    }

    @Test
    public void soundOutPlaysTheOutputAndSoundInTheInput() throws Exception
    {
        Controller c = sController;
        File in = Wav.write(new File(sDir, "tone.wav"), 44100, 2, 16, 50000,
            (f, ch) -> (int)(7000 * Math.sin(f * (ch + 1) * 0.03)));
        int[] settings = { 3, 2, 1 };
        for (int setting : settings)
        {
            sSound.delete();
            c.setSoundSetting(setting);
            Wav.start(c, in);
            Wav.waitFor(c, 1);
            assertTrue(c.getAudioOpen());
            // A missing raw file means nothing was played, and it is compared as an empty array.
            byte[] played = sSound.exists() ? Files.readAllBytes(sSound.toPath()) : new byte[0];
            if (setting == 3)
                assertArrayEquals(data(new File(sDir, "tone_eq.wav")), played);
            else if (setting == 2)
                assertArrayEquals(data(in), played);
            else
                assertEquals(0, played.length);
        }
        // The sound setting is stored under the key "sound" in the package's preferences node;
        // setting 3 is then restored for later tests.
        c.setSoundSetting(2);
        c.writePreferences();
        assertEquals(2, Preferences.userNodeForPackage(EQController.class).getInt("sound", 0));
        c.setSoundSetting(3);
    }

    @Test
    public void playAtAPausePlaysTheViewInItsSoundLoopsUntilStoppedAndResumeStopsIt()
        throws Exception
    {
        Controller c = sController;
        Wav.startPaused(sController, sLong);
        assertTrue(c.mPlayButton.isEnabled());
        // The view runs from the display offset to the last frame, so a play covers frames from to
        // to.
        int from = c.mDisplay.getDisplayOffset();
        int to = c.mDisplay.mProcessBase.getFrameCount();
        // Once with Sound Out, then once with Sound In chosen at the pause
        int[] at = new int[3];
        for (int i = 0; i < 2; i++)
        {
            // at[i] marks where each play's bytes begin in the raw file; at[2] marks the end of
            // the second play.
            at[i] = (int)sSound.length();
            c.setSoundSetting(3 - i);
            c.processPlayButton();
            ProcessTest.waitUntil(() -> c.getStatus() == 6);
        }
        at[2] = (int)sSound.length();
        c.setSoundSetting(3);

        // A loop goes on until "." is pressed, here on the clicked Play button
        c.setLoop(true);
        c.processPlayButton();
        assertEquals(7, c.getStatus());
        // More than three times the view's bytes (4 bytes per 16-bit stereo frame) proves the loop
        // repeated. Status 7 means playing, and 6 means paused.
        ProcessTest.waitUntil(() -> sSound.length() - at[2] > 3L * 4 * (to - from));
        assertEquals(7, c.getStatus());
        KeyEvent dot = new KeyEvent(c.mPlayButton, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PERIOD,
            '.');
        for (KeyListener l : c.mPlayButton.getKeyListeners())
            l.keyPressed(dot);
        assertEquals(6, c.getStatus());

        c.processPlayButton();
        assertEquals(7, c.getStatus());
        // Pressing the action button during play resumes processing, which ends the play.
        c.processActionButton();
        Wav.waitFor(c, 1);
        c.setLoop(false);
        byte[] played = Files.readAllBytes(sSound.toPath());
        // Output bytes 4·from to 4·to must match the first play, and the same slice of the input
        // must match the second play.
        assertArrayEquals(Arrays.copyOfRange(data(new File(sDir, "long_eq.wav")), 4 * from, 4 * to),
            Arrays.copyOfRange(played, at[0], at[1]));
        assertArrayEquals(Arrays.copyOfRange(data(sLong), 4 * from, 4 * to),
            Arrays.copyOfRange(played, at[1], at[2]));
    }

    @Test
    public void mergePlaysTheSumOrTheDifference() throws Exception
    {
        EQController c = sController;
        ((UCheckBox)Wav.field(c, "mModeCkbx")).setSelected(true);
        Wav.startPaused(sController, sLong);
        long[] level = new long[2];
        // The horizontal button plays the sum of the two channels and the vertical one their
        // difference; both channels of sLong are equal, so the difference is near silence.
        String[] buttons = { "mHorizSoundOutRdbtn", "mVertSoundOutRdbtn" };
        for (int i = 0; i < 2; i++)
        {
            ((RButton)Wav.field(c, buttons[i])).setSelected(true);
            int before = (int)sSound.length();
            ((Controller)c).processPlayButton();
            ProcessTest.waitUntil(() -> c.getStatus() == 6);
            byte[] played = Files.readAllBytes(sSound.toPath());
            for (int b = before; b < played.length; b += 2)
                level[i] = Math.max(level[i], Math.abs((short)((played[b] & 255) | played[b + 1] << 8)));
        }
        assertTrue(level[0] > 5000);
        assertTrue(level[1] < 50);
        ((RButton)Wav.field(c, buttons[0])).setSelected(true);
        ((Controller)c).processAbortButton();
        Wav.waitFor(c, 1);
        ((UCheckBox)Wav.field(c, "mModeCkbx")).setSelected(false);
    }

    @Test
    public void pressingTheSoundBarPlaysUntilReleased() throws Exception
    {
        Controller c = sController;
        Wav.startPaused(sController, sLong);
        long before = sSound.length();
        SoundBarBase bar = c.mSoundBar;
        // The press is 20 pixels left of mLastPossible, near the end of the bar.
        int x = bar.mLastPossible - 20;
        bar.mousePressed(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false));
        ProcessTest.waitUntil(() -> sSound.length() > before);
        bar.mouseReleased(new MouseEvent(bar, MouseEvent.MOUSE_RELEASED, 0, 0, x, 5, 1, false));
        // Joining the bar's timer ensures playback has stopped; 200 ms later the raw file must not
        // have grown.
        bar.mSoundBarTimer.join();
        long played = sSound.length();
        Thread.sleep(200);
        assertEquals(played, sSound.length());
        int count = c.mDisplay.mProcessBase.getFrameCount();
        int half = c.mDisplay.getDisplayLength() / 2;
        // The pixel maps to a frame counted back from the end, at mSamplesPerPixel frames per
        // pixel. The result is clamped to [half, count − half], so the view stays within the file.
        int frame = count - (int)(bar.mSamplesPerPixel * (bar.mWidth - x - 1));
        assertEquals(Math.max(half, Math.min(frame, count - half)), c.mDisplay.mDisplayFrame);
        assertEquals(6, c.getStatus());
        c.processAbortButton();
        Wav.waitFor(c, 1);
    }

    @Test
    public void withoutALineTheSoundControlsAreDisabled() throws Exception
    {
        Controller c = sController;
        // Pointing the property at a folder leaves the stub without a file to write, so no line
        // opens; the property is restored right after the run for the tests that follow.
        System.setProperty("stubs.soundfile", sDir.getPath());
        File in = Wav.write(new File(sDir, "silent.wav"), 44100, 1, 16, 30000,
            (f, ch) -> (int)(7000 * Math.sin(f * 0.03)));
        Wav.start(c, in);
        Wav.waitFor(c, 1);
        System.setProperty("stubs.soundfile", sSound.getPath());
        assertFalse(c.getAudioOpen());
        assertFalse(c.mContentPanel.mSoundOutRdbtn.isEnabled());
        assertFalse(c.mContentPanel.mLoopCkbx.isEnabled());
        // Without a sound line the file is still processed in full.
        assertEquals(30000, Wav.read(new File(sDir, "silent_eq.wav")).frames);
    }
}
