import equalizer.EQController;

// *******************************************************************
// Equalizer Application API Startup Routine
// *******************************************************************

public final class Equalizer extends EQController
{
	// Standalone Program Dispatch
	public static void main(String[] argv) {
		// Startup happens in the constructor alone; the instance reference is not kept.
		new Equalizer();
	}
}
