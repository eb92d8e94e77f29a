package repairbase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A check box that tells the controller of every change of its state, by a click or by
 * setSelected.
 */
public class UCheckBox extends Component
{
    /** The controller */
    private Controller mController;
    /** The state */
    private boolean mSelected;

    /**
     * Constructor.
     * @param controller the controller told of each change
     * @param selected the first state
     * @param focusable <CODE>true</CODE> if the box takes the keyboard focus
     */
    public UCheckBox(Controller controller, boolean selected, boolean focusable)
    {
        mController = controller;
        mSelected = selected;
        setFocusable(focusable);
        addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    if (isEnabled())
                        setSelected(!mSelected);
                }
            });
    }

    /**
     * Get the state.
     * @return <CODE>true</CODE> if ticked
     */
    public final boolean isSelected()
    {
        return mSelected;
    }

    /**
     * Set the state, telling the controller when it changes.
     * @param selected the new state
     */
    public final void setSelected(boolean selected)
    {
        if (mSelected == selected)
            return;
        mSelected = selected;
        repaint();
        mController.checkBoxChanged(this);
    }

    /**
     * Enable or disable the box.
     * @param enabled the new state
     */
    public final void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        repaint();
    }

    /**
     * Paint the box.
     * @param g the graphics context
     */
    public void paint(Graphics g)
    {
        int x = getSize().width / 2 - 6;
        int y = getSize().height / 2 - 6;
        g.setColor(Color.white);
        g.fillRect(x, y, 12, 12);
        g.setColor(isEnabled() ? Color.black : Color.gray);
        g.drawRect(x, y, 12, 12);
        if (mSelected)
        {
            g.drawLine(x + 3, y + 6, x + 5, y + 9);
            g.drawLine(x + 5, y + 9, x + 9, y + 3);
        }
    }
}
