package repairbase;

/**
 * A setting that a job carries or the user saves under a name.
 */
public interface IUserSetting
{
    /**
     * Get the name of the setting.
     * @return the name
     */
    String getName();
}
