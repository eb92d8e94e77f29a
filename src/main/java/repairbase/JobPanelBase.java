package repairbase;

import java.awt.Choice;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * One row of the batch dialog: the file's name, which selects the row when clicked, and the
 * settings menu; the program's row adds its own controls and writes them into the job in
 * finalizeJob.
 */
public abstract class JobPanelBase extends Panel implements ItemListener
{
    /** The controller */
    protected Controller mController;
    /** The job of the row */
    protected Job mJob;
    /** The batch dialog */
    protected BatchDialog mBatchDialog;
    /** The settings menu */
    protected Choice mSettingsMenu;
    /** The name of the setting chosen in the menu */
    protected String mSettings;
    /** The name of the file */
    protected Label mFileNameLabel;

    /**
     * Constructor.
     * @param controller the controller
     * @param batchDialog the batch dialog
     * @param job the job
     */
    public JobPanelBase(Controller controller, BatchDialog batchDialog, Job job)
    {
        mController = controller;
        mBatchDialog = batchDialog;
        mJob = job;
        setBackground(Controller.fillColor);

        mFileNameLabel = new Label(job.getIOStream().getFileName());
        mFileNameLabel.addMouseListener(batchDialog);
        add(mFileNameLabel);

        mSettingsMenu = new Choice();
        mSettingsMenu.setFocusable(!controller.isMacOS());
        controller.populateSettingsMenu(mSettingsMenu, false);
        mSettingsMenu.addItemListener(this);
        add(mSettingsMenu);
    }

    /**
     * Handle the settings menu.
     */
    protected abstract void processSettingsMenu();

    /**
     * Write the row's values into its job.
     */
    protected abstract void finalizeJob();

    /**
     * A menu of the row changed.
     * @param event the event
     */
    public void itemStateChanged(ItemEvent event)
    {
        if (event.getSource() == mSettingsMenu)
        {
            processSettingsMenu();
            mSettings = mSettingsMenu.getSelectedItem();
        }
    }

    /**
     * Release the references.
     */
    public void dispose()
    {
        mFileNameLabel.removeMouseListener(mBatchDialog);
        mBatchDialog = null;
        mController = null;
    }
}
