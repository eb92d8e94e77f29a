package repairbase;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

/**
 * The batch dialog: the header above a row for each file, and the Add, Remove, Start and Cancel
 * buttons. Start writes each row into its job and runs the jobs one after another; Cancel runs
 * nothing.
 */
public class BatchDialog extends Dialog implements ActionListener, MouseListener
{
    /** Height of a row */
    private static final int ROW = 30;
    /** Width of a row */
    private static final int ROW_WIDTH = 770;

    /** The controller */
    private Controller mController;
    /** The setting that new rows start from */
    private IUserSetting mUserSetting;
    /** The header */
    private IJobHeader mJobHeader;
    /** The rows and the panel that holds them */
    private Vector<JobPanelBase> mJobPanels = new Vector<JobPanelBase>();
    private Panel mRowsPanel = new Panel(null);
    /** The selected row, or null */
    private JobPanelBase mSelected;
    /** Buttons */
    private Button mAddButton, mRemoveButton, mStartButton, mCancelButton;

    /**
     * Open the dialog.
     * @param controller the controller
     * @param setting the setting that new rows start from
     * @param header the header
     */
    public BatchDialog(Controller controller, IUserSetting setting, IJobHeader header)
    {
        super(controller, Strings.getString(46), false);
        mController = controller;
        mUserSetting = setting;
        mJobHeader = header;
        setLayout(null);
        setBackground(Controller.fillColor);
        setResizable(false);
        addNotify();

        Component headerPanel = (Component)header;
        header.addListener(this);
        add(headerPanel);
        ScrollPane scroll = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
        scroll.add(mRowsPanel);
        add(scroll);
        mAddButton = addButton(47);
        mRemoveButton = addButton(48);
        mRemoveButton.setEnabled(false);
        mStartButton = addButton(1);
        mStartButton.setEnabled(false);
        mCancelButton = addButton(49);

        int left = getInsets().left;
        int top = getInsets().top;
        headerPanel.setBounds(left + 180, top + 10, 580, 18);
        scroll.setBounds(left + 5, top + 35, ROW_WIDTH + 25, 8 * ROW + 5);
        Button[] buttons = { mAddButton, mRemoveButton, mStartButton, mCancelButton };
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setBounds(left + 15 + 110 * i, top + 8 * ROW + 55, 100, 27);
        setSize(ROW_WIDTH + 35 + left + getInsets().right, 8 * ROW + 95 + top + getInsets().bottom);
        setLocationRelativeTo(controller);

        addWindowListener(new WindowAdapter()
            { public void windowClosing(WindowEvent e) { cancel(); } });
        setVisible(true);
    }

    /**
     * Add a button.
     * @param label the index of its label
     * @return the button
     */
    private Button addButton(int label)
    {
        Button button = new Button(Strings.getString(label));
        button.addActionListener(this);
        add(button);
        return button;
    }

    /**
     * Get the setting that new rows start from.
     * @return the setting
     */
    public final IUserSetting getIUserSetting()
    {
        return mUserSetting;
    }

    /**
     * Clear the selection; Remove is disabled until a row is selected again.
     */
    public final void disableRemoveJobPanel()
    {
        if (mSelected != null)
            mSelected.setBackground(Controller.fillColor);
        mSelected = null;
        mRemoveButton.setEnabled(false);
        mRowsPanel.repaint();
    }

    /**
     * Display language has changed.
     */
    public final void setLanguage()
    {
        if (!isDisplayable())
            return;
        setTitle(Strings.getString(46));
        mAddButton.setLabel(Strings.getString(47));
        mRemoveButton.setLabel(Strings.getString(48));
        mStartButton.setLabel(Strings.getString(1));
        mCancelButton.setLabel(Strings.getString(49));
        mJobHeader.setLanguage();
    }

    /**
     * Add a row for each WAV file chosen.
     */
    private void addFiles()
    {
        FileDialog dialog = new FileDialog(this, Strings.getString(51), FileDialog.LOAD);
        dialog.setMultipleMode(true);
        dialog.setFile("*.wav");
        dialog.setVisible(true);
        File[] files = dialog.getFiles();
        for (int i = 0; i < files.length; i++)
            addFile(files[i]);
    }

    /**
     * Add a row for a file; a file that can't be opened gets none.
     * @param file the file
     */
    final void addFile(File file)
    {
        IOStreamBase ioStream = mController.getNewIOStream();
        if (!ioStream.openSoundFiles(file, true, true))
            return;
        JobPanelBase panel = mController.getNewJobPanel(this, new Job(ioStream));
        mJobPanels.addElement(panel);
        mRowsPanel.add(panel);
        layoutRows();
        mStartButton.setEnabled(true);
    }

    /**
     * Place the rows one below the other.
     */
    private void layoutRows()
    {
        mRowsPanel.setSize(ROW_WIDTH, Math.max(mJobPanels.size() * ROW, 1));
        for (int i = 0; i < mJobPanels.size(); i++)
            mJobPanels.elementAt(i).setBounds(0, i * ROW, ROW_WIDTH, ROW - 2);
        mRowsPanel.getParent().validate();
        mRowsPanel.repaint();
    }

    /**
     * Close the dialog and release the rows.
     */
    private void close()
    {
        for (int i = 0; i < mJobPanels.size(); i++)
            mJobPanels.elementAt(i).dispose();
        mJobPanels.removeAllElements();
        dispose();
    }

    /**
     * Close the dialog without running anything.
     */
    private void cancel()
    {
        close();
        mController.endBatch();
    }

    /**
     * A button was pressed.
     * @param event the event
     */
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        if (source == mAddButton)
            addFiles();
        else if (source == mRemoveButton && mSelected != null)
        {
            mJobPanels.removeElement(mSelected);
            mRowsPanel.remove(mSelected);
            mSelected.dispose();
            mSelected = null;
            mRemoveButton.setEnabled(false);
            mStartButton.setEnabled(mJobPanels.size() > 0);
            layoutRows();
        }
        else if (source == mStartButton)
        {
            Vector<Job> jobs = new Vector<Job>();
            for (int i = 0; i < mJobPanels.size(); i++)
            {
                mJobPanels.elementAt(i).finalizeJob();
                jobs.addElement(mJobPanels.elementAt(i).mJob);
            }
            close();
            mController.runBatch(jobs);
        }
        else if (source == mCancelButton)
            cancel();
    }

    /**
     * A click on a row's name selects the row; a click on the header clears the selection.
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e)
    {
        disableRemoveJobPanel();
        for (int i = 0; i < mJobPanels.size(); i++)
        {
            JobPanelBase panel = mJobPanels.elementAt(i);
            if (e.getSource() == panel.mFileNameLabel)
            {
                mSelected = panel;
                panel.setBackground(new Color(200, 215, 240));
                panel.repaint();
                mRemoveButton.setEnabled(true);
            }
        }
    }

    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
}
