package repairbase;

/**
 * The column headings above the rows of the batch dialog.
 */
public interface IJobHeader
{
    /**
     * Let the batch dialog hear clicks on the header.
     * @param batchDialog the batch dialog
     */
    void addListener(BatchDialog batchDialog);

    /**
     * Display language has changed.
     */
    void setLanguage();

    /**
     * Release the labels.
     */
    void dispose();
}
