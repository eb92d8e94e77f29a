package repairbase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A round button that a click turns on or off; every change of its state, by a click or by
 * setSelected, is told to its listener.
 */
public class RButton extends Component
{
    /** The listener */
    private RListener mListener;
    /** The state */
    private boolean mSelected;

    /**
     * Constructor.
     * @param listener the listener told of each change
     * @param selected the first state
     * @param focusable <CODE>true</CODE> if the button takes the keyboard focus
     */
    public RButton(RListener listener, boolean selected, boolean focusable)
    {
        mListener = listener;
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
     * @return <CODE>true</CODE> if on
     */
    public final boolean isSelected()
    {
        return mSelected;
    }

    /**
     * Set the state, telling the listener when it changes.
     * @param selected the new state
     */
    public final void setSelected(boolean selected)
    {
        if (mSelected == selected)
            return;
        mSelected = selected;
        repaint();
        mListener.radioButtonClicked(this);
    }

    /**
     * Enable or disable the button.
     * @param enabled the new state
     */
    public final void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        repaint();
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
        if (mSelected)
            g.fillOval(x + 3, y + 3, 7, 7);
    }
}
