package repairbase;

/**
 * One file to be processed with its own setting.
 */
public class Job
{
    /** The audio stream of the job */
    private IOStreamBase mIOStream;
    /** The setting of the job */
    private IUserSetting mUserSetting;

    /**
     * Constructor.
     * @param ioStream the opened audio stream
     */
    public Job(IOStreamBase ioStream)
    {
        mIOStream = ioStream;
    }

    /**
     * Get the audio stream.
     * @return the audio stream
     */
    public final IOStreamBase getIOStream()
    {
        return mIOStream;
    }

    /**
     * Set the setting of the job; a later call replaces an earlier one.
     * @param setting the setting
     */
    public final void addIUserSetting(IUserSetting setting)
    {
        mUserSetting = setting;
    }

    /**
     * Get the setting of the job.
     * @return the setting
     */
    public final IUserSetting getIUserSetting()
    {
        return mUserSetting;
    }
}
