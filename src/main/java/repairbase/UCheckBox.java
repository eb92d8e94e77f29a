package repairbase;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A check box that tells the controller of every change of its state, by a click or by
 * setSelected.
 */
public class UCheckBox extends Toggle
{
    /** The controller */
    private Controller mController;

    /**
     * Constructor.
     * @param controller the controller told of each change
     * @param selected the first state
     * @param focusable <CODE>true</CODE> if the box takes the keyboard focus
     */
    public UCheckBox(Controller controller, boolean selected, boolean focusable)
    {
        super(selected, focusable);
        mController = controller;
    }

    /**
     * Tell the controller of a change.
     */
    final void changed()
    {
        mController.checkBoxChanged(this);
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
        if (isSelected())
        {
            g.drawLine(x + 3, y + 6, x + 5, y + 9);
            g.drawLine(x + 5, y + 9, x + 9, y + 3);
        }
    }
}
