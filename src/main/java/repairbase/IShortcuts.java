package repairbase;

/**
 * The window that lists the keyboard shortcuts.
 */
public interface IShortcuts
{
    /**
     * Display language has changed.
     */
    void setLanguage();

    /**
     * Close the window.
     */
    void dispose();
}
