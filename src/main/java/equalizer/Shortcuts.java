package equalizer;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import repairbase.Controller;
import repairbase.IShortcuts;
import repairbase.Strings;

/**
 * Dialog for the display of keyboard shortcuts.
 */
public final class Shortcuts extends Frame
    implements IShortcuts, LayoutManager, ActionListener
{
    /**
     * The controller.
     */
    private Controller mController;
    /**
     * The OK button.
     */
    private Button mOKButton;
    /**
     * Label for shortcut.
     */
    private Label mShortcut0;
    /**
     * Label for description of shortcut.
     */
    private Label mDescription0;
    /**
     * Label for shortcut.
     */
    private Label mShortcut1;
    /**
     * Label for description of shortcut.
     */
    private Label mDescription1;
    /**
     * Label for shortcut.
     */
    private Label mShortcut2;
    /**
     * Label for description of shortcut.
     */
    private Label mDescription2;
    /**
     * Label for shortcut.
     */
    private Label mShortcut3;
    /**
     * Label for description of shortcut.
     */
    private Label mDescription3;
    /**
     * Label for shortcut.
     */
    private Label mShortcut4;
    /**
     * Label for description of shortcut.
     */
    private Label mDescription4;
    /**
     * Label for shortcut.
     */
    private Label mShortcut8;
    /**
     * Label for description of shortcut.
     */
    private Label mDescription8;
    /**
     * Description width.
     */
    private int mMaxWidth;

    /**
     * Constructor.
     * @param controller the controller
     * @param x the x coordinate of the requester position
     * @param y the y coordinate of the requester position
     */
    public Shortcuts(Controller controller, int x, int y)
    {
        super(Strings.getString(32));
        setResizable(false);
        // The peer must exist before getInsets and getPreferredSize are used below. Without it,
        // AWT reports zero insets and sizes.
        addNotify();
        mController = controller;
        addKeyListener(controller);

        // Enable close button
        addWindowListener(new WindowAdapter()
            { public void windowClosing(WindowEvent e) { dispose(); } });

        // Create and add OK button
        mOKButton = new Button(Strings.getString(123));
        // The button does not take focus, so key presses go to the frame and reach the
        // controller's key listener.
        mOKButton.setFocusable(false);
        mOKButton.addActionListener(this);
        mOKButton.addKeyListener(controller);
        add(mOKButton);

        // Create and add labels
        mShortcut0 = new Label(Strings.getString(33));
        mShortcut0.setForeground(Color.blue);
        add(mShortcut0);
        mDescription0 = new Label(Strings.getString(34));
        mDescription0.setForeground(Color.blue);
        add(mDescription0);
        mShortcut1 = new Label(Strings.getString(35));
        add(mShortcut1);
        mDescription1 = new Label(Strings.getString(36));
        add(mDescription1);
        // This row and the row at 815 use literal text, so setLanguage leaves them unchanged.
        mShortcut2 = new Label("''");
        add(mShortcut2);
        mDescription2 = new Label(Strings.getString(37));
        add(mDescription2);
        mShortcut3 = new Label(Strings.getString(38));
        add(mShortcut3);
        mDescription3 = new Label(Strings.getString(39));
        add(mDescription3);
        mShortcut4 = new Label("''");
        add(mShortcut4);
        mDescription4 = new Label(Strings.getString(40));
        add(mDescription4);
        mShortcut8 = new Label(".");
        add(mShortcut8);
        mDescription8 = new Label(Strings.getString(41));
        add(mDescription8);

        // Save main window size
        int main_width = controller.getSize().width;

        // Determine required size
        mMaxWidth = Math.max(mDescription1.getPreferredSize().width,
                                mDescription2.getPreferredSize().width);
        // The first row is left out of the width check. It is only offset by 20, while the width
        // budget covers the description column.
        mMaxWidth = Math.max(mMaxWidth, mDescription3.getPreferredSize().width);
        mMaxWidth = Math.max(mMaxWidth, mDescription4.getPreferredSize().width);
        mMaxWidth = Math.max(mMaxWidth, mDescription8.getPreferredSize().width);
        // 180 covers the left margin and the shortcut column before the descriptions, which start
        // at x0 = 150 plus margin.
        int window_width = 180 + mMaxWidth + getInsets().left + getInsets().right;
        int window_height = 250 + getInsets().top + getInsets().bottom;

        // Determine location
        int window_x, window_y;
        // Zero for both coordinates means no saved position. The dialog is then centered
        // horizontally on the main window and placed just below its top.
        if (x == 0 && y == 0)
        {
            // Locate dialog at center of main window
            window_x = controller.getLocation().x + (main_width - window_width)/2;
            window_y = controller.getLocation().y + 2*getInsets().top;
        }
        else
        {
            // Use original location
            window_x = x;
            window_y = y;
        }

        // Set layout manager
        setLayout(this);

        // Size and show the dialog
        setSize(window_width, window_height); 
        setLocation(window_x, window_y);
        setVisible(true);
        requestFocus();
    }

    /**
     * Clean up.
     */
    public final void dispose()
    {
        // Save position of this dialog in controller
        mController.setShortcutsPos(getLocation().x, getLocation().y);
        
        // Remove references to prepare for Garbage Collection
        mController = null;
        mOKButton = null;
        mShortcut0 = null;
        mDescription0 = null;
        mShortcut1 = null;
        mDescription1 = null;
        mShortcut2 = null;
        mDescription2 = null;
        mShortcut3 = null;
        mDescription3 = null;
        mShortcut4 = null;
        mDescription4 = null;
        mShortcut8 = null;
        mDescription8 = null;

        super.dispose();
    }

    /**
     * Add layout component.
     * @param name component name
     * @param comp component to be added
     */
    public final void addLayoutComponent(String name, Component comp) { }

    /**
     * Remove layout component.
     * @param comp component to be removed
     */
    public final void removeLayoutComponent(Component comp) { }

    /**
     * Get preferred layout dimension of container.
     * @param parent container
     * @return dimension of container
     */
    public final Dimension preferredLayoutSize(Container parent)
        { return Controller.DIM0; }

    /**
     * Get minimum layout dimension of container.
     * @param parent container
     * @return dimension of container
     */
    public final Dimension minimumLayoutSize(Container parent)
        { return Controller.DIM0; }

    /**
     * Layout components.
     * @param parent container
     */
    public final void layoutContainer(Container parent)
    {
        int x = 30 + getInsets().left;
        int y = 30 + getInsets().top;
        int x0 = 150 + getInsets().left;
        int spc5 = Controller.getSpc5();

        // First row
        int w0 = mShortcut0.getPreferredSize().width;
        // Title row in blue, indented 20 past the other rows.
        mShortcut0.setBounds(x + 20, y, w0, 18);
        w0 = mDescription0.getPreferredSize().width;
        mDescription0.setBounds(x0 + 20, y, w0, 18);
        y += 30;

        // Remaining rows
        w0 = mShortcut1.getPreferredSize().width;
        mShortcut1.setBounds(x, y, w0, 18);
        w0 = mDescription1.getPreferredSize().width;
        mDescription1.setBounds(x0, y, w0, 18);
        y += 25;

        w0 = mShortcut2.getPreferredSize().width;
        mShortcut2.setBounds(x + 30, y, w0, 18);
        w0 = mDescription2.getPreferredSize().width;
        mDescription2.setBounds(x0, y, w0, 18);
        y += 25;

        w0 = mShortcut3.getPreferredSize().width;
        mShortcut3.setBounds(x, y, w0, 18);
        w0 = mDescription3.getPreferredSize().width;
        mDescription3.setBounds(x0, y, w0, 18);
        y += 25;

        w0 = mShortcut4.getPreferredSize().width;
        mShortcut4.setBounds(x + 30, y, w0, 18);
        w0 = mDescription4.getPreferredSize().width;
        mDescription4.setBounds(x0, y, w0, 18);
        y += 25;

        w0 = mShortcut8.getPreferredSize().width;
        mShortcut8.setBounds(x + 30, y, w0, 18);
        w0 = mDescription8.getPreferredSize().width;
        mDescription8.setBounds(x0, y, w0, 18);
        y += 25;

        // OK button
        mOKButton.setBounds(getSize().width - getInsets().right - 125,
                                getSize().height - getInsets().bottom - 57 - spc5, 95, 27 + spc5);
    }

    /**
     * Display language has changed.
     */
    public final void setLanguage()
    {
        setTitle(Strings.getString(32));
        mShortcut0.setText(Strings.getString(33));
        mDescription0.setText(Strings.getString(34));
        mShortcut1.setText(Strings.getString(35));
        mDescription1.setText(Strings.getString(36));
        mDescription2.setText(Strings.getString(37));
        mShortcut3.setText(Strings.getString(38));
        mDescription3.setText(Strings.getString(39));
        mDescription4.setText(Strings.getString(40));
        mDescription8.setText(Strings.getString(41));

        mMaxWidth = Math.max(mDescription1.getPreferredSize().width,
                                mDescription2.getPreferredSize().width);

        mMaxWidth = Math.max(mMaxWidth, mDescription3.getPreferredSize().width);
        mMaxWidth = Math.max(mMaxWidth, mDescription4.getPreferredSize().width);
        mMaxWidth = Math.max(mMaxWidth, mDescription8.getPreferredSize().width);
        // The same size formula as the constructor, recomputed because the translated descriptions
        // change width.
        setSize(180 + mMaxWidth + getInsets().left + getInsets().right,
            250 + getInsets().top + getInsets().bottom);
        doLayout();
    }

    /**
     * Paint the dialog.
     * @param g graphics context
     */
    public final void paint(Graphics g)
    {
        int w = getSize().width;
        int h = getSize().height;
        int top = getInsets().top;
        int bottom = getInsets().bottom;
        int left = getInsets().left;
        int right = getInsets().right;
        // The box is inset 15 from each inner edge, enclosing all rows and the button.
        mController.paintBox(g, 15 + left, 15 + top, w - right - 15,
            h - bottom - 15, null);
    }

    /**
     * Process action events.
     * @param event the event
     */
    public final void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == mOKButton)
            dispose();
    }
}
