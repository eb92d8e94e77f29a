package repairbase;

/**
 * Listener of the radio buttons.
 */
public interface RListener
{
    /**
     * A radio button was clicked or set.
     * @param rdbtn the radio button
     */
    void radioButtonClicked(RButton rdbtn);
}
