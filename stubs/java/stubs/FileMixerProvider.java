// Stand-in for a sound device, for this machine has none: a Java Sound mixer provider with one
// mixer whose source data line writes the bytes it plays to the file that the system property
// "stubs.soundfile" names (or drops them when it is not set). Only the tests and the README's
// start command for this machine put it on the class path; the program's jar never holds it.
package stubs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Offers one mixer whose line appends written bytes to the file named by system property
 * stubs.soundfile, or discards them when it is unset, and takes the play position from the bytes
 * written.
 */
public class FileMixerProvider extends MixerProvider
{
    private static final Mixer.Info INFO = new Mixer.Info("File mixer", "stubs",
        "Writes played bytes to a file", "1") { };
    private static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 2, 4,
            AudioSystem.NOT_SPECIFIED, false));

    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info)
    {
        if (info != null && info != INFO)
            throw new IllegalArgumentException("unknown mixer");
        return new FileMixer();
    }

    /** The mixer: it hands out file lines. */
    static class FileMixer extends BaseLine implements Mixer
    {
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] { LINE_INFO }; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info)
        {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.matches(LINE_INFO); }
        public Line getLine(Line.Info info)
        {
            if (!isLineSupported(info))
                throw new IllegalArgumentException("unsupported line");
            return new FileLine();
        }
        public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    }

    /** The line: written bytes are appended to the file. */
    static class FileLine extends BaseLine implements SourceDataLine
    {
        private AudioFormat mFormat;
        private OutputStream mOut;
        private long mBytes;
        private boolean mRunning;

        public void open(AudioFormat format, int bufferSize) { open(format); }

        public void open(AudioFormat format)
        {
            mFormat = format;
            String name = System.getProperty("stubs.soundfile");
            try
            {
                mOut = (name == null) ? OutputStream.nullOutputStream()
                    : new FileOutputStream(name, true);
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
            mOpen = true;
        }

        public void open() { open(new AudioFormat(44100, 16, 2, true, false)); }

        /**
         * Returns at once and accepts partial frames, whereas Java Sound's write blocks until the
         * data is queued and rejects a length that is not whole frames.
         */
        public synchronized int write(byte[] b, int off, int len)
        {
            try
            {
                mOut.write(b, off, len);
                mOut.flush();
            }
            catch (IOException e)
            {
                return 0;
            }
            mBytes += len;
            return len;
        }

        public void close()
        {
            try
            {
                if (mOut != null)
                    mOut.close();
            }
            catch (IOException e)
            {
            }
            mOpen = false;
        }

        public Line.Info getLineInfo() { return LINE_INFO; }
        /**
         * Returns at once, where a real drain blocks until the queued data has played.
         */
        public void drain() { }
        public void flush() { }
        public void start() { mRunning = true; }
        public void stop() { mRunning = false; }
        public boolean isRunning() { return mRunning; }
        public boolean isActive() { return mRunning; }
        public AudioFormat getFormat() { return mFormat; }
        public int getBufferSize() { return 65536; }
        public int available() { return 65536; }
        public int getFramePosition() { return (int)getLongFramePosition(); }
        public long getLongFramePosition() { return mBytes / mFormat.getFrameSize(); }
        public long getMicrosecondPosition()
        {
            return (long)(getLongFramePosition() * 1e6 / mFormat.getFrameRate());
        }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }

    /** What the mixer and the line share. */
    abstract static class BaseLine implements Line
    {
        protected boolean mOpen;

        public void open() { mOpen = true; }
        public void close() { mOpen = false; }
        public boolean isOpen() { return mOpen; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type type) { return false; }
        public Control getControl(Control.Type type) { throw new IllegalArgumentException("none"); }
        /**
         * Listeners are ignored, so no open, close, start or stop events are sent, as real lines
         * would send them.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }
}
