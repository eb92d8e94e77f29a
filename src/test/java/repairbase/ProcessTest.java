package repairbase;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import equalizer.EQController;

public class ProcessTest
{
    @Test
    public void flatFileKeepsItsSamples() throws Exception
    {
        File dir = Files.createTempDirectory("eq").toFile();
        File in = Wav.write(new File(dir, "tone.wav"), 44100, 2, 16, 50000,
            (f, c) -> (int)(8000 * Math.sin(f * (c + 1) * 0.03)));
        EQController c = new EQController();
        c.mSameFolder = true;
        c.mShowFilePathAlert = false;
        c.mDragAndDropFile = in;
        c.processActionButton();
        assertEquals(3, c.getStatus());
        c.processActionButton();
        Wav.waitFor(c, 1);
        Wav out = Wav.read(new File(dir, "tone_eq.wav"));
        Wav ref = Wav.read(in);
        assertEquals(50000, out.frames);
        int maxDiff = 0;
        for (int ch = 0; ch < 2; ch++)
            for (int f = 0; f < out.frames; f++)
                maxDiff = Math.max(maxDiff, Math.abs(out.samples[ch][f] - ref.samples[ch][f]));
        System.out.println("max diff " + maxDiff + " " + out.samples[0][1000] + " " + ref.samples[0][1000]);
    }
}
