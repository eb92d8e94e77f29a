/*
 * Menu set built by MenuBase with two extra false flags; disableEditMenu does nothing.
 */
package equalizer;

import repairbase.Controller;
import repairbase.MenuBase;

public final class Menus extends MenuBase
{
	public Menus(Controller controller, int file, boolean audio)
	{
		super(controller, file, audio, false, false);
	}
	public void disableEditMenu() {}
}
