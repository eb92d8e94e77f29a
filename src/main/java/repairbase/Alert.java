package repairbase;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal message box with one button, or two for a question, and an optional "do not show again"
 * box. The constructor returns once the box is closed.
 */
public class Alert extends Dialog implements ActionListener
{
    /** Bit of the response set when the first button confirmed */
    public static final int CONFIRMED = 1;
    /** Bit of the response set when "do not show again" was ticked */
    public static final int DO_NOT_SHOW = 8;

    /** The first button */
    private Button mYesButton;
    /** The "do not show again" box, or null */
    private Checkbox mDoNotShowCkbx;
    /** The response */
    private int mResponse = 0;

    /**
     * Message with an OK button.
     * @param parent the parent frame or dialog
     * @param message the message
     * @param doNotShow <CODE>true</CODE> to show the "do not show again" box
     */
    public Alert(Window parent, String message, boolean doNotShow)
    {
        this(parent, message, Strings.getString(123), null, doNotShow);
    }

    /**
     * Question with two buttons.
     * @param parent the parent frame or dialog
     * @param message the question
     * @param yes the label of the confirming button
     * @param no the label of the other button, or null for none
     * @param doNotShow <CODE>true</CODE> to show the "do not show again" box
     */
    public Alert(Window parent, String message, String yes, String no, boolean doNotShow)
    {
        super(parent, parent instanceof java.awt.Frame ? ((java.awt.Frame)parent).getTitle()
            : ((Dialog)parent).getTitle(), Dialog.ModalityType.APPLICATION_MODAL);
        setBackground(Controller.fillColor);

        TextArea text = new TextArea(message, 4, 44, TextArea.SCROLLBARS_NONE);
        text.setEditable(false);
        add(text, "Center");

        Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
        if (doNotShow)
        {
            mDoNotShowCkbx = new Checkbox(Strings.getString(55));
            buttons.add(mDoNotShowCkbx);
        }
        mYesButton = new Button(yes);
        mYesButton.addActionListener(this);
        buttons.add(mYesButton);
        if (no != null)
        {
            Button noButton = new Button(no);
            noButton.addActionListener(this);
            buttons.add(noButton);
        }
        add(buttons, "South");

        addWindowListener(new WindowAdapter()
            { public void windowClosing(WindowEvent e) { dispose(); } });
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * Get the response: CONFIRMED when the first button was pressed, DO_NOT_SHOW when the box
     * was ticked.
     * @return the response
     */
    public final int getDialogResponse()
    {
        return mResponse;
    }

    /**
     * A button was pressed.
     * @param event the event
     */
    public final void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == mYesButton)
            mResponse |= CONFIRMED;
        if (mDoNotShowCkbx != null && mDoNotShowCkbx.getState())
            mResponse |= DO_NOT_SHOW;
        dispose();
    }
}
