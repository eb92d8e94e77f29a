package repairbase;

import java.awt.FileDialog;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads a PCM WAV file of 16 or 24 bits, mono or stereo, and writes the output WAV in the same
 * format. Samples are passed as 24-bit values: 16-bit samples are shifted up by 8 bits. The cue
 * points of the input, with their names, are its markers.
 */
public abstract class IOStreamBase
{
    /** The controller */
    protected Controller mController;
    /** Frames of the file */
    protected int mNumberOfFrames;
    /** Sample rate of the file */
    protected int mSampleRate;
    /** <CODE>true</CODE> for two channels */
    protected boolean mStereoFile;

    /** Input and output files */
    private File mInputFile, mOutputFile;
    /** Bits a sample and position of the samples in the input */
    private int mBitsPerSample;
    private long mDataOffset;
    /** Marker frames in ascending order and their names */
    private int[] mMarkerFrames = new int[0];
    private String[] mMarkerNames = new String[0];
    /** The open streams */
    private InputStream mInput;
    private OutputStream mOutput;
    /** Samples left to read and bytes written */
    private long mSamplesLeft, mBytesWritten;

    /**
     * Constructor.
     * @param controller the controller
     */
    public IOStreamBase(Controller controller)
    {
        mController = controller;
    }

    public abstract int getSampleRate();
    public abstract int getNumberOfFrames();
    public abstract int readLeftSample();
    public abstract int readRightSample();
    public abstract void writeSamplePair(int left, int right);
    public abstract boolean initResampling();
    public abstract void disposeResampling();
    public abstract int getMaxRate();

    /**
     * Ask for a WAV file and open it; the output goes into its folder, or where a save dialog
     * says.
     * @param sameFolder <CODE>true</CODE> to put the output beside the input
     * @return <CODE>true</CODE> if the files can be processed
     */
    public final boolean openSoundFiles(boolean sameFolder)
    {
        FileDialog dialog = new FileDialog(mController, Strings.getString(51), FileDialog.LOAD);
        dialog.setFile("*.wav");
        dialog.setVisible(true);
        if (dialog.getFile() == null)
            return false;
        return openSoundFiles(new File(dialog.getDirectory(), dialog.getFile()), sameFolder, false);
    }

    /**
     * Open a WAV file; the output goes into its folder, or where a save dialog says.
     * @param file the input
     * @param sameFolder <CODE>true</CODE> to put the output beside the input
     * @param batchMode <CODE>true</CODE> for a job of a batch, which writes beside its input
     * @return <CODE>true</CODE> if the files can be processed
     */
    public final boolean openSoundFiles(File file, boolean sameFolder, boolean batchMode)
    {
        if (!readHeader(file))
            return false;
        String name = file.getName().replaceAll("\\.[^.]*$", "") + "_"
            + mController.getDefaultAppendString() + ".wav";
        mOutputFile = new File(file.getAbsoluteFile().getParentFile(), name);
        if (!sameFolder && !batchMode)
        {
            FileDialog dialog = new FileDialog(mController, Strings.getString(54), FileDialog.SAVE);
            dialog.setDirectory(mOutputFile.getParent());
            dialog.setFile(name);
            dialog.setVisible(true);
            if (dialog.getFile() == null)
                return false;
            mOutputFile = new File(dialog.getDirectory(), dialog.getFile());
        }
        return initResampling();
    }

    /**
     * Read the chunks of a WAV file.
     * @param file the file
     * @return <CODE>true</CODE> for a PCM WAV file that this program takes
     */
    private boolean readHeader(File file)
    {
        mInputFile = file;
        int format = 0, channels = 0;
        long dataSize = -1;
        HashMap<Integer, Integer> cues = new HashMap<Integer, Integer>();
        HashMap<Integer, String> labels = new HashMap<Integer, String>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
            new FileInputStream(file))))
        {
            byte[] id = new byte[4];
            in.readFully(id);
            readInt(in);
            byte[] wave = new byte[4];
            in.readFully(wave);
            if (!new String(id, "ISO-8859-1").equals("RIFF")
                || !new String(wave, "ISO-8859-1").equals("WAVE"))
                return notWav(file);
            long position = 12;
            while (position + 8 <= file.length())
            {
                in.readFully(id);
                String chunk = new String(id, "ISO-8859-1");
                long size = readInt(in) & 0xFFFFFFFFL;
                position += 8;
                long read = 0;
                if (chunk.equals("fmt "))
                {
                    format = readShort(in);
                    channels = readShort(in);
                    mSampleRate = readInt(in);
                    readInt(in);
                    readShort(in);
                    mBitsPerSample = readShort(in);
                    read = 16;
                    if (format == 0xFFFE && size >= 40)
                    {
                        readShort(in);
                        readShort(in);
                        readInt(in);
                        format = readShort(in);
                        read = 26;
                    }
                }
                else if (chunk.equals("data"))
                {
                    mDataOffset = position;
                    dataSize = Math.min(size, file.length() - position);
                }
                else if (chunk.equals("cue "))
                {
                    int count = readInt(in);
                    read = 4;
                    for (int i = 0; i < count && read + 24 <= size; i++)
                    {
                        int cueId = readInt(in);
                        readInt(in);
                        readInt(in);
                        readInt(in);
                        readInt(in);
                        cues.put(cueId, readInt(in));
                        read += 24;
                    }
                }
                else if (chunk.equals("LIST") && size >= 4)
                {
                    in.readFully(id);
                    read = 4;
                    if (new String(id, "ISO-8859-1").equals("adtl"))
                    {
                        while (read + 12 <= size)
                        {
                            in.readFully(id);
                            long subSize = readInt(in) & 0xFFFFFFFFL;
                            int cueId = readInt(in);
                            byte[] text = new byte[(int)Math.min(subSize - 4, size - read - 12)];
                            in.readFully(text);
                            if (new String(id, "ISO-8859-1").equals("labl"))
                                labels.put(cueId, new String(text, "ISO-8859-1").replaceAll("\0.*$", ""));
                            read += 12 + text.length;
                            if ((subSize & 1) != 0 && read < size)
                            {
                                in.skipBytes(1);
                                read++;
                            }
                        }
                    }
                }
                long skip = size + (size & 1) - read;
                in.skipNBytes(Math.min(skip, file.length() - position - read));
                position += read + skip;
            }
        }
        catch (IOException e)
        {
            if (dataSize < 0 || format == 0)
                return notWav(file);
        }

        if (format != 1 || (channels != 1 && channels != 2) || dataSize < 0
            || (mBitsPerSample != 16 && mBitsPerSample != 24) || mSampleRate <= 0)
            return notWav(file);
        if (mSampleRate > getMaxRate())
        {
            new Alert(mController, Strings.getString(30) + mSampleRate + " Hz", false);
            return false;
        }
        mStereoFile = (channels == 2);
        mNumberOfFrames = (int)(dataSize / (channels * mBitsPerSample / 8));

        // Markers in the order of their frames
        Integer[] ids = cues.keySet().toArray(new Integer[0]);
        Arrays.sort(ids, (a, b) -> Integer.compare(cues.get(a), cues.get(b)));
        mMarkerFrames = new int[ids.length];
        mMarkerNames = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            mMarkerFrames[i] = cues.get(ids[i]);
            mMarkerNames[i] = labels.containsKey(ids[i]) ? labels.get(ids[i]) : "" + ids[i];
        }
        return true;
    }

    /**
     * Tell the user that a file is no WAV file that this program takes.
     * @param file the file
     * @return <CODE>false</CODE>
     */
    private boolean notWav(File file)
    {
        new Alert(mController, Strings.getString(28) + mController.shortenString(file.getPath()),
            false);
        return false;
    }

    /**
     * @param in the stream
     * @return a little-endian 32-bit value
     */
    private static int readInt(DataInputStream in) throws IOException
    {
        return Integer.reverseBytes(in.readInt());
    }

    /**
     * @param in the stream
     * @return a little-endian 16-bit value, unsigned
     */
    private static int readShort(DataInputStream in) throws IOException
    {
        return Short.reverseBytes(in.readShort()) & 0xFFFF;
    }

    /**
     * Open the input at its samples and the output with a header whose sizes closeStreams sets.
     * @return <CODE>true</CODE> if both are open
     */
    final boolean openStreams()
    {
        try
        {
            mInput = new BufferedInputStream(new FileInputStream(mInputFile), 65536);
            mInput.skipNBytes(mDataOffset);
            mSamplesLeft = (long)mNumberOfFrames * (mStereoFile ? 2 : 1);
            mOutput = new BufferedOutputStream(new FileOutputStream(mOutputFile), 65536);
            int channels = mStereoFile ? 2 : 1;
            int blockAlign = channels * mBitsPerSample / 8;
            mOutput.write("RIFF\0\0\0\0WAVEfmt ".getBytes("ISO-8859-1"));
            writeLittleEndian(16, 4);
            writeLittleEndian(1, 2);
            writeLittleEndian(channels, 2);
            writeLittleEndian(mSampleRate, 4);
            writeLittleEndian(mSampleRate * blockAlign, 4);
            writeLittleEndian(blockAlign, 2);
            writeLittleEndian(mBitsPerSample, 2);
            mOutput.write("data\0\0\0\0".getBytes("ISO-8859-1"));
            mBytesWritten = 0;
            return true;
        }
        catch (IOException e)
        {
            new Alert(mController, Strings.getString(50) + e.getMessage(), false);
            closeStreams();
            return false;
        }
    }

    /**
     * Close both files, setting the sizes in the output's header.
     */
    final void closeStreams()
    {
        try
        {
            if (mInput != null)
                mInput.close();
            if (mOutput != null)
            {
                if ((mBytesWritten & 1) != 0)
                    mOutput.write(0);
                mOutput.close();
                RandomAccessFile file = new RandomAccessFile(mOutputFile, "rw");
                file.seek(4);
                file.writeInt(Integer.reverseBytes((int)(36 + mBytesWritten + (mBytesWritten & 1))));
                file.seek(40);
                file.writeInt(Integer.reverseBytes((int)mBytesWritten));
                file.close();
            }
        }
        catch (IOException e)
        {
            new Alert(mController, Strings.getString(50) + e.getMessage(), false);
        }
        mInput = null;
        mOutput = null;
        disposeResampling();
    }

    /**
     * Write a value of some bytes, low byte first.
     * @param value the value
     * @param bytes the number of bytes
     */
    private void writeLittleEndian(int value, int bytes) throws IOException
    {
        for (int i = 0; i < bytes; i++)
            mOutput.write(value >> (8 * i));
    }

    /**
     * Read the next sample of the input; past its end, 0.
     * @return the sample as a 24-bit value
     */
    public final int readSample()
    {
        if (mSamplesLeft <= 0)
            return 0;
        mSamplesLeft--;
        try
        {
            int value = mInput.read() | (mInput.read() << 8);
            if (mBitsPerSample == 16)
                return (short)value << 8;
            return (value | (mInput.read() << 16)) << 8 >> 8;
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    /**
     * Write the next sample of the output.
     * @param sample the sample as a 24-bit value
     */
    public final void writeSample(int sample)
    {
        try
        {
            if (mBitsPerSample == 16)
            {
                writeLittleEndian(to16Bit(sample), 2);
                mBytesWritten += 2;
            }
            else
            {
                writeLittleEndian(Controller.limitValue(sample, -8388608, 8388607), 3);
                mBytesWritten += 3;
            }
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Round a 24-bit value to 16 bits, clipping it.
     * @param sample the sample as a 24-bit value
     * @return the 16-bit sample
     */
    static int to16Bit(int sample)
    {
        return Controller.limitValue((sample + 128) >> 8, -32768, 32767);
    }

    /** @return <CODE>true</CODE> for a stereo file */
    public final boolean getStereoFile() { return mStereoFile; }
    /** @return the name of the input */
    public final String getFileName() { return mInputFile.getName(); }
    /** @return the path of the output */
    public final String getOutputPath() { return mOutputFile.getPath(); }
    /** @return the number of markers */
    final int getMarkerCount() { return mMarkerFrames.length; }
    /** @param index the marker @return its frame at the rate of getSampleRate */
    final int getMarkerFrame(int index)
    {
        return (int)((long)mMarkerFrames[index] * getSampleRate() / mSampleRate);
    }
    /** @param index the marker @return its name */
    final String getMarkerName(int index) { return mMarkerNames[index]; }
}
