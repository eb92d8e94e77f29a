package repairbase;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A small control that a click turns on or off; every change of its state, by a click or by
 * setSelected, is told through changed.
 */
abstract class Toggle extends Component
{
    /** The state */
    private boolean mSelected;

    /**
     * Constructor.
     * @param selected the first state
     * @param focusable <CODE>true</CODE> if the control takes the keyboard focus
     */
    Toggle(boolean selected, boolean focusable)
    {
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
     * Tell the listener of a change.
     */
    abstract void changed();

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
        changed();
    }

    /**
     * Enable or disable the control.
     * @param enabled the new state
     */
    public final void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        repaint();
    }
}
