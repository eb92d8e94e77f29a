package repairbase;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A round button that a click turns on or off; every change of its state, by a click or by
 * setSelected, is told to its listener.
 */
public class RButton extends Toggle
{
    /** The listener */
    private RListener mListener;

    /**
     * Constructor.
     * @param listener the listener told of each change
     * @param selected the first state
     * @param focusable <CODE>true</CODE> if the button takes the keyboard focus
     */
    public RButton(RListener listener, boolean selected, boolean focusable)
    {
        super(selected, focusable);
        mListener = listener;
    }

    /**
     * Tell the listener of a change.
     */
    final void changed()
    {
        mListener.radioButtonClicked(this);
    }

    /**
     * Paint the button.
     * @param g the graphics context
     */
    public void paint(Graphics g)
    {
        int x = getSize().width / 2 - 6;
        int y = getSize().height / 2 - 6;
        g.setColor(Color.white);
        g.fillOval(x, y, 12, 12);
        g.setColor(isEnabled() ? Color.black : Color.gray);
        g.drawOval(x, y, 12, 12);
        if (isSelected())
            g.fillOval(x + 3, y + 3, 7, 7);
    }
}
