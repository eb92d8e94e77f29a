package repairbase;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.IntBinaryOperator;

/**
 * Test helpers: writes and reads small WAV files, waits for the controller and answers alerts.
 */
public final class Wav
{
    /** Frames, channels, bits and rate of a file read back */
    public int frames, channels, bits, rate;
    /** Samples by channel, at the file's own scale */
    public int[][] samples;

    /**
     * Write a PCM WAV file.
     * @param file the file
     * @param rate the sample rate
     * @param channels 1 or 2
     * @param bits 16 or 24
     * @param frames the number of frames
     * @param sample gives the sample of a frame and channel
     * @param cues frames of cue points, named "m0", "m1", ...
     */
    public static File write(File file, int rate, int channels, int bits, int frames,
        IntBinaryOperator sample, int... cues) throws IOException
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int f = 0; f < frames; f++)
            for (int c = 0; c < channels; c++)
                le(data, sample.applyAsInt(f, c), bits / 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("WAVEfmt ".getBytes("ISO-8859-1"));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, channels, 2);
        le(out, rate, 4);
        le(out, rate * channels * bits / 8, 4);
        le(out, channels * bits / 8, 2);
        le(out, bits, 2);
        if (cues.length > 0)
        {
            out.write("cue ".getBytes("ISO-8859-1"));
            le(out, 4 + 24 * cues.length, 4);
            le(out, cues.length, 4);
            for (int i = 0; i < cues.length; i++)
            {
                le(out, i + 1, 4);
                le(out, cues[i], 4);
                out.write("data".getBytes("ISO-8859-1"));
                le(out, 0, 4);
                le(out, 0, 4);
                le(out, cues[i], 4);
            }
            out.write("LIST".getBytes("ISO-8859-1"));
            le(out, 4 + 16 * cues.length, 4);
            out.write("adtl".getBytes("ISO-8859-1"));
            for (int i = 0; i < cues.length; i++)
            {
                out.write("labl".getBytes("ISO-8859-1"));
                le(out, 8, 4);
                le(out, i + 1, 4);
                out.write(("m" + i + "\0\0").getBytes("ISO-8859-1"));
            }
        }
        out.write("data".getBytes("ISO-8859-1"));
        le(out, data.size(), 4);
        data.writeTo(out);
        try (FileOutputStream stream = new FileOutputStream(file))
        {
            stream.write("RIFF".getBytes("ISO-8859-1"));
            ByteArrayOutputStream size = new ByteArrayOutputStream();
            le(size, out.size(), 4);
            size.writeTo(stream);
            out.writeTo(stream);
        }
        return file;
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes)
    {
        for (int i = 0; i < bytes; i++)
            out.write(value >> (8 * i));
    }

    /**
     * Read a PCM WAV file as this program writes it: a 44-byte header, then the samples.
     * @param file the file
     * @return the file's content
     */
    public static Wav read(File file) throws IOException
    {
        Wav wav = new Wav();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
        {
            byte[] header = new byte[44];
            in.readFully(header);
            wav.channels = header[22];
            wav.rate = (header[24] & 255) | (header[25] & 255) << 8 | (header[26] & 255) << 16;
            wav.bits = header[34];
            int size = (header[40] & 255) | (header[41] & 255) << 8 | (header[42] & 255) << 16
                | (header[43] & 255) << 24;
            int bytes = wav.bits / 8;
            wav.frames = size / (bytes * wav.channels);
            wav.samples = new int[wav.channels][wav.frames];
            for (int f = 0; f < wav.frames; f++)
                for (int c = 0; c < wav.channels; c++)
                {
                    int v = 0;
                    for (int i = 0; i < bytes; i++)
                        v |= in.readUnsignedByte() << (8 * i);
                    wav.samples[c][f] = v << (32 - 8 * bytes) >> (32 - 8 * bytes);
                }
        }
        return wav;
    }

    /**
     * Wait until the controller has a status.
     * @param controller the controller
     * @param status the status
     */
    public static void waitFor(Controller controller, int status) throws InterruptedException
    {
        for (int i = 0; i < 3000 && controller.getStatus() != status; i++)
            Thread.sleep(20);
        if (controller.getStatus() != status)
            throw new AssertionError("status " + controller.getStatus() + ", not " + status);
    }

    /**
     * Open a file as a drop does and start it.
     * @param controller the controller
     * @param in the file
     */
    public static void start(Controller controller, File in)
    {
        controller.mDragAndDropFile = in;
        controller.processActionButton();
        controller.processActionButton();
    }

    /**
     * Open a file as a drop does, start it and pause it once frames are processed.
     * @param controller the controller
     * @param in the file
     */
    public static void startPaused(Controller controller, File in) throws Exception
    {
        start(controller, in);
        waitFor(controller, 5);
        // Pause once there are processed frames to show and play
        for (int i = 0; i < 3000 && controller.mProcess.getFrameCount() == 0; i++)
            Thread.sleep(10);
        controller.processActionButton();
        waitFor(controller, 6);
        // The button is labelled last, once the display shows the pause
        ProcessTest.waitUntil(() -> controller.mActionButton.getLabel().equals(Strings.getString(6)));
    }

    /**
     * Answer the next alert that shows by pressing one of its buttons, from another thread.
     * @param button 0 for the first button, 1 for the second
     * @param doNotShow <CODE>true</CODE> to tick "do not show again"
     * @param text receives the alert's message
     */
    public static Thread answerAlert(final int button, final boolean doNotShow,
        final StringBuilder text)
    {
        Thread thread = new Thread()
            {
                public void run()
                {
                    for (int i = 0; i < 1000; i++)
                    {
                        for (Window w : Window.getWindows())
                        {
                            if (w instanceof Alert && w.isShowing())
                            {
                                // Answered once the alert's modal wait has begun, since AWT can
                                // miss a dispose that comes before it
                                try
                                {
                                    Thread.sleep(200);
                                }
                                catch (InterruptedException e)
                                {
                                    return;
                                }
                                Alert alert = (Alert)w;
                                text.append(((java.awt.TextArea)alert.getComponent(0)).getText());
                                Container buttons = (Container)alert.getComponent(1);
                                int n = 0;
                                for (Component c : buttons.getComponents())
                                {
                                    if (c instanceof java.awt.Checkbox)
                                        ((java.awt.Checkbox)c).setState(doNotShow);
                                    else if (c instanceof Button && n++ == button)
                                    {
                                        final Button b = (Button)c;
                                        java.awt.EventQueue.invokeLater(() -> alert.actionPerformed(
                                            new java.awt.event.ActionEvent(b, 0, "")));
                                        return;
                                    }
                                }
                            }
                        }
                        try
                        {
                            Thread.sleep(20);
                        }
                        catch (InterruptedException e)
                        {
                            return;
                        }
                    }
                }
            };
        thread.start();
        return thread;
    }

    /**
     * Choose a file in the next file dialog that shows, from another thread.
     * @param file the file
     */
    public static void chooseFile(final File file)
    {
        new Thread()
            {
                public void run()
                {
                    for (int i = 0; i < 1000; i++)
                    {
                        for (Window w : Window.getWindows())
                        {
                            if (w instanceof java.awt.FileDialog && w.isShowing())
                            {
                                java.awt.FileDialog d = (java.awt.FileDialog)w;
                                d.setDirectory(file.getParent());
                                d.setFile(file.getName());
                                d.setVisible(false);
                                return;
                            }
                        }
                        try
                        {
                            Thread.sleep(20);
                        }
                        catch (InterruptedException e)
                        {
                            return;
                        }
                    }
                }
            }.start();
    }

    /**
     * Wait for a window of a class to show.
     * @param type the class
     * @return the window
     */
    @SuppressWarnings("unchecked")
    public static <T extends Window> T showing(Class<T> type) throws InterruptedException
    {
        for (int i = 0; i < 500; i++)
        {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return (T)w;
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    /**
     * Start the program with no stored preferences.
     * @return the controller
     */
    public static equalizer.EQController freshStart() throws Exception
    {
        java.util.prefs.Preferences.userNodeForPackage(equalizer.EQController.class).removeNode();
        return new equalizer.EQController();
    }

    /**
     * Get a field of an object, declared in its class or a superclass.
     * @param object the object
     * @param name the field's name
     * @return the value
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws Exception
    {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T)f.get(object);
            }
            catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
