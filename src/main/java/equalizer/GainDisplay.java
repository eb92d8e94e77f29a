package equalizer;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Display the frequency response of the Equalizer.
 */
public final class GainDisplay extends Frame implements MouseListener, KeyListener {

	// Constants unique to GainDisplay
	public static final int FFT_LENGTH = 32768;
	public static final int FFT_LENGTH2 = FFT_LENGTH/2;
	/**
	 * WINDOW_LENGTH is half of FFT_LENGTH, so a packed real spectrum holds bins 0..WINDOW_LENGTH,
	 * and design arrays need WINDOW_LENGTH + 1 entries to include the Nyquist bin. Bin spacing is
	 * rate/32768, about 1.35 Hz at 44100 Hz.
	 */
	public static final int WINDOW_LENGTH = 16384;
	public static final int WINDOW_LENGTH2 = WINDOW_LENGTH/2;

	// Phono equalization curves supported.
	public static final int CUSTOM      = -1;
	public static final int FLAT        = 0;
	public static final int INV_RIAA      = 1;
	public static final int INV_RIAA4578  = 2;
	public static final int INV_RIAA3345  = 3;
	public static final int INV_RIAA3378  = 4;
	public static final int WESTREX       = 2;
	public static final int BLUMLEIN      = 3;
	public static final int FFRR_78       = 4;
	public static final int DECCA_78      = 5;
	public static final int COLUMBIA      = 6;
	public static final int RCA_38_47     = 7;
	public static final int BSI           = 8;
	public static final int US_MID30      = 9;
	public static final int RIAA          = 11;
	public static final int FFRR_LP       = 12;
	public static final int EMI_LP        = 13;
	public static final int NAB           = 14;
	public static final int CCIR          = 15;

	// Filter states
	public static final int FILTER_OFF = 0;
	public static final int FILTER_ON = 1;
	public static final int FILTER_1 = 1;
	public static final int FILTER_2 = 2;

	// Transform directions
	private static final int FORWARD = -1;
	/**
	 * Sign of the twiddle exponent passed down to ComplexDLA; RealFFT always uses FORWARD and
	 * InvRealFFT always uses INVERSE.
	 */
	private static final int INVERSE = 1;
	
	// Other filter lengths
	private static final int HICUT_LENGTH = 192;
	private static final int LOCUT_LENGTH = 5024;
	private static final int PRE_EQ_LENGTH = WINDOW_LENGTH/4;
	private static final int EQ_LENGTH = 7072;

	private static final double pi = 4.0*Math.atan(1.0);
	private static final boolean printerrors = false;

	private static EQController sEQController = null;	// Access to EQController methods
	private static GainDisplay sGainDisplay = null;		// Reference to only GainDisplay

	// Location of GainDisplay window
	private static int sGainLeft = 100;			// Left and top position of GainDisplay
	private static int sGainTop = 50;

	// Zero padding lengths, which depend on the sample rate
	private static int sPreEqZpLength, sEqZpLength, sHiCutZpLength;

	// Cached values to avoid recalculating equalizes in every call.
	private static int sSampleRate = -1;
	private static EqualizerSetting sPreEqualizer = new EqualizerSetting("");
	private static EqualizerSetting sPostEqualizer = new EqualizerSetting("");
	/**
	 * The -1 sentinels differ from any real state, so the first full setParameters call recomputes
	 * every filter.
	 */
	private static int sLoCutFrequency = -1;
	private static int sLoCutState = -1;
	private static int sHiCutFrequency = -1;
	private static int sHiCutOrder = -1;
	/**
	 * -100 makes the first call with any other gain compute sGainFactor, which stays 0 until then.
	 */
	private static int sGain = -100;			// Approximate gain in dB

	// Display gains and cached data
	private static double sGainFactor;
	private static boolean sDisplayAll, sDisplayPre, sDisplayPost;
	private static double[] sPreEqData = new double[FFT_LENGTH];
	private static double[] sPostEqData = new double[FFT_LENGTH];
	private static double[] sLoCutData = new double[FFT_LENGTH];
	private static double[] sHiCutData = new double[FFT_LENGTH];
	private static double[] sFFTTemp = new double[FFT_LENGTH];

	/**
	 * Registers the close handler and sizes the frame; sEQController is only assigned here, so the
	 * static methods that use it need this constructor to have run.
	 */
	public GainDisplay(EQController eqcontroller, int graphleft, int graphtop) {
		setBackground(EQController.fillColor);
		setResizable(false);
		addNotify();
		setTitle(EQStrings.getString(EQStrings.GAIN_CURVES));

		// Respond to close button
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				sEQController.closeGainWindow();
			}
		});

		// If run on Mac OS X with a Java version newer than 1.6, ensure
		// interactive Java components respond to the Mac Look & Feel
		String version = System.getProperty("java.version");
		// A version such as "1.8.0_x" is read from its third character, giving 8; "11.0.2" is read
		// from its first field, giving 11.
		if (eqcontroller.isMacOS() &&
			(version.startsWith("1.") ? Integer.parseInt(version.substring(2, 3))
				: Integer.parseInt(version.split("[.\\-+_]")[0])) > 6) {

			addMouseListener(this);
			addKeyListener(this);
		}

		sEQController = eqcontroller;

		// The plot area is 600 x 350 pixels inside the frame insets.
		setSize(600 + getInsets().left + getInsets().right, 350 + getInsets().top + getInsets().bottom);

		setLocation(graphleft, graphtop);
	}

	public final void mousePressed(MouseEvent e) {repaint();}
	public final void mouseClicked(MouseEvent e) {;}
	public final void mouseReleased(MouseEvent e) {;}
	public final void mouseEntered(MouseEvent e) {;}
	public final void mouseExited(MouseEvent e) {;}

	public void keyReleased(KeyEvent e) {;}
	public void keyTyped(KeyEvent e) {;}
	public void keyPressed(KeyEvent e) {repaint();}

	/**
	 * sGainDisplay exists only after setParameters has recalculated once, and these methods
	 * dereference it without a check.
	 */
	public static void setLanguage() {
		sGainDisplay.setTitle(EQStrings.getString(EQStrings.GAIN_CURVES)); }

	/** Return the location of the GainDisplay window */
	public static Point getGainDisplayLocation() {
		return sGainDisplay.getLocation(); }

	/** Set location for the GainDisplay window */
	public static void setGainDisplayLocation(int left, int top) {
		// Only used when the window is created, so it does not move a window that already exists.
		sGainLeft = left;
		sGainTop = top;
	}

	/** Update the display */
	public final void paint(Graphics g) {
		// Bins 1..N-2 are plotted. DC is skipped because its log is undefined, and Nyquist is
		// skipped too.
		int N = WINDOW_LENGTH + 1;
		int height = getSize().height - getInsets().top - getInsets().bottom;
		int width = getSize().width - getInsets().left - getInsets().right;
		int top = 25 + getInsets().top;
		int left = 25 + getInsets().left;
		int right = getSize().width - 25 - getInsets().right;
		int bottom, span, n;
		int x, y, yp, xp;
		int j, ji;
		double rt, rf, db;
		double gainFactor = sGainFactor;
		// The gain factor is squared because the curves below use squared magnitudes.
		double norm = gainFactor * gainFactor;

		g.setColor(Color.white);
		g.fillRect(left, top, width-50, height-50);
		g.setColor(Color.black);
		g.drawRect(left, top, width-50, height-50);
		bottom = top + height-50;
		span = width-50;		// Now handle x axis

		// The log-frequency axis starts at 20 Hz and ends at 20 kHz, or at Nyquist when that is
		// lower: ln(1000) = ln(20000/20), and 0.025*rate = (rate/2)/20.
		rt = Math.min(Math.log(0.025*sSampleRate), Math.log(1000.0));
		// n*rf is close to f/20 for bin n. At 44100 Hz, bin 1000 is 1346 Hz and n*rf is 67.3.
		rf = (0.025*sSampleRate)/N;

		// Complex FFT gains of the complete filter chain
		double[] fftGain = Channel.getFFTGain();

		// Reference lines
		g.setColor(Color.lightGray);
		// bottom-150 is the 0 dB line. The scale is 50 pixels per 10 dB.
		g.drawLine(left, bottom-150, right, bottom-150);

		// Display pre equalizer data
		if (sDisplayAll || sDisplayPre) {
			yp = 0;
			xp = 0;
			j = 2;
			ji = 3;
			g.setColor(Color.red);
			for (n=1; n < N-1; n++) {
				// Bins below 20 Hz give x < left and are not drawn, apart from the clipped segment
				// that enters the plot.
				x = left + (int) (span*Math.log(n*rf)/rt);
				if (x > right) break;
				// 21.715 = 5 * 10/ln(10) turns a squared magnitude into pixels at 5 pixels per dB.
				// For example, |H|^2 = 10 gives 50 pixels (+10 dB).
				db = 21.715*Math.log(sPreEqData[j]*sPreEqData[j] + sPreEqData[ji]*sPreEqData[ji]);
				// The cast truncates toward zero, so adding ±0.5 by sign rounds half away from
				// zero. The result is clamped to ±150 pixels (±30 dB).
				if (db > 0) y = Math.min(Math.max((int) (db+0.5), -150), 150);
				else y = Math.min(Math.max((int) (db-0.5), -150), 150);
				if (x >= left) {
					if (xp < left) {
						// Interpolates the first visible segment back to the left edge, so the
						// curve starts exactly at left.
						yp = ((x-left)*yp + (left-xp)*y)/(x-xp);
						xp = left;
					}
					g.drawLine(xp, bottom-yp-150, x, bottom-y-150);
				}
				xp = x;
				j += 2;
				ji += 2;
				yp = y;
			}

			// Legend
			g.drawLine(left+140, top+15, left+170, top+15);
			g.setColor(Color.black);
			g.drawString(EQStrings.getString(EQStrings.ORIG_EQ), left+175, top+20);
		}

		// Display post equalizer data
		if (sDisplayAll || sDisplayPost) {
			yp = 0;
			xp = 0;
			j = 2;
			ji = 3;
			g.setColor(Color.green);
			for (n=1; n < N-1; n++) {
				// Here x is clamped at left, so bins below 20 Hz collapse onto the left edge
				// instead of being interpolated.
				x = left + Math.max((int) (span*Math.log(n*rf)/rt), 0);
				if (x > right) break;
				db = 21.715*Math.log(sPostEqData[j]*sPostEqData[j] + sPostEqData[ji]*sPostEqData[ji]);
				if (db > 0) y = Math.min(Math.max((int) (db+0.5), -150), 150);
				else y = Math.min(Math.max((int) (db-0.5), -150), 150);
				if (x >= left) {
					if (xp < left) {
						yp = ((x-left)*yp + (left-xp)*y)/(x-xp);
						xp = left;
					}
					g.drawLine(xp, bottom-yp-150, x, bottom-y-150);
				}
				xp = x;
				j += 2;
				ji += 2;
				yp = y;
			}

			// Legend
			g.drawLine(left+310, top+15, left+340, top+15);
			g.setColor(Color.black);
			g.drawString(EQStrings.getString(EQStrings.NEW_EQ), left+345, top+20);
		}

		if (sDisplayAll) {
			// Display low frequency cut filter transform
			yp = 0;
			xp = 0;
			j = 2;
			ji = 3;
			g.setColor(Color.cyan);
			for (n=1; n < N-1; n++) {
				x = left + Math.max((int) (span*Math.log(n*rf)/rt), 0);
				if (x > right) break;
				db = 21.715*Math.log(sLoCutData[j]*sLoCutData[j] + sLoCutData[ji]*sLoCutData[ji]);
				if (db > 0) y = Math.min(Math.max((int) (db+0.5), -150), 150);
				else y = Math.min(Math.max((int) (db-0.5), -150), 150);
				if (x >= left) {
					if (xp < left) {
						yp = ((x-left)*yp + (left-xp)*y)/(x-xp);
						xp = left;
					}
					g.drawLine(xp, bottom-yp-150, x, bottom-y-150);
				}
				xp = x;
				j += 2;
				ji += 2;
				yp = y;
			}

			// Legend
			g.drawLine(left+140, top+35, left+170, top+35);
			g.setColor(Color.black);
			g.drawString(EQStrings.getString(EQStrings.LOW), left+175, top+40);

			// Display high frequency cut filter transform
			yp = 0;
			xp = 0;
			j = 2;
			ji = 3;
			g.setColor(Color.orange);
			for (n=1; n < N-1; n++) {
				x = left + Math.max((int) (span*Math.log(n*rf)/rt), 0);
				if (x > right) break;
				db = 21.715*Math.log(sHiCutData[j]*sHiCutData[j] + sHiCutData[ji]*sHiCutData[ji]);
				if (db > 0) y = Math.min(Math.max((int) (db+0.5), -150), 150);
				else y = Math.min(Math.max((int) (db-0.5), -150), 150);
				if (x >= left) {
					if (xp < left) {
						yp = ((x-left)*yp + (left-xp)*y)/(x-xp);
						xp = left;
					}
					g.drawLine(xp, bottom-yp-150, x, bottom-y-150);
				}
				xp = x;
				j += 2;
				ji += 2;
				yp = y;
			}

			// Legend
			g.drawLine(left+310, top+35, left+340, top+35);
			g.setColor(Color.black);
			g.drawString(EQStrings.getString(EQStrings.HIGH), left+345, top+40);

			// Display gain
			yp = 0;
			xp = 0;
			j = 2;
			ji = 3;
			g.setColor(Color.blue);
			for (n=1; n < N-1; n++) {
				x = left + Math.max((int) (span*Math.log(n*rf)/rt), 0);
				if (x > right) break;
				// Only the combined curve includes the output gain factor.
				db = 21.715*Math.log(norm*(fftGain[j]*fftGain[j] + fftGain[ji]*fftGain[ji]));
				if (db > 0) y = Math.min(Math.max((int) (db+0.5), -150), 150);
				else y = Math.min(Math.max((int) (db-0.5), -150), 150);
				if (x >= left) {
					if (xp < left) {
						yp = ((x-left)*yp + (left-xp)*y)/(x-xp);
						xp = left;
					}
					g.drawLine(xp, bottom-yp-150, x, bottom-y-150);
				}
				xp = x;
				j += 2;
				ji += 2;
				yp = y;
			}

			// Legend
			g.drawLine(left+250, top+55, left+280, top+55);
			g.setColor(Color.black);
			g.drawString(EQStrings.getString(EQStrings.TOTAL), left+285, top+60);
		}

		// Finish drawing box and adding gainlabels along y axis.
		g.setColor(Color.black);
		g.drawRect(left, top, width-50, height-50);
		g.drawLine(left, bottom, left+width-50, bottom);
		g.drawLine(left, top, left+width-50, top);

		g.drawLine(left, bottom-50, left+6, bottom-50);
		g.drawLine(right, bottom-50, right-6, bottom-50);
		g.drawString("-20dB", right - 50, bottom - 45);

		g.drawLine(left, bottom-100, left+6, bottom-100);
		g.drawLine(right, bottom-100, right-6, bottom-100);
		g.drawString("-10dB", right - 50, bottom - 95);

		g.drawLine(left, bottom-150, left+6, bottom-150);
		g.drawLine(right, bottom-150, right-6, bottom-150);

		g.drawLine(left, bottom-200, left+6, bottom-200);
		g.drawLine(right, bottom-200, right-6, bottom-200);
		g.drawString("10dB", left + 10, bottom - 195);

		g.drawLine(left, bottom-250, left+6, bottom-250);
		g.drawLine(right, bottom-250, right-6, bottom-250);
		g.drawString("20dB", left+10, bottom - 245);

		g.drawLine(right, bottom-300, right-6, bottom-300);
		g.drawString("20Hz", left-14, bottom+18);

		// Finish tick marks along x axis.
		n = left + (int) (span*(Math.log(2.5)/rt));
		g.drawLine(n, bottom, n, bottom-6);
		n = left + (int) (span*(Math.log(5.0)/rt));
		g.drawLine(n, bottom, n, bottom-10);
		g.drawString("100Hz", n-22, bottom+18);
		n = left + (int) (span*(Math.log(10.0)/rt));
		g.drawLine(n, bottom, n, bottom-6);
		n = left + (int) (span*(Math.log(25.0)/rt));
		g.drawLine(n, bottom, n, bottom-6);
		n = left + (int) (span*(Math.log(50.0)/rt));
		g.drawLine(n, bottom, n, bottom-10);
		g.drawString("1kHz", n-16, bottom+18);
		n = left + (int) (span*(Math.log(100.0)/rt));
		g.drawLine(n, bottom, n, bottom-6);
		n = left + (int) (span*(Math.log(250.0)/rt));
		g.drawLine(n, bottom, n, bottom-6);
		g.drawString("5kHz", n-16, bottom+18);
		n = left + (int) (span*(Math.log(500.0)/rt));
		g.drawLine(n, bottom, n, bottom-10);

		g.drawString("20kHz", right - 24, bottom+18);
	}

	/** Set up the parameters, updating the filters as necessary. */
	public static void setParameters(EqualizerSetting equalizer, int channel) {
		sEQController.openGainWindow();

		if (channel == 1) {
			sDisplayPre = true;
			sDisplayPost = false;
			setParameters(sEQController, equalizer, sPostEqualizer, sLoCutFrequency, sLoCutState,
	 					  sHiCutFrequency, sHiCutOrder, sGain, sSampleRate, true, false);
		}
		else {
			sDisplayPre = false;
			sDisplayPost = true;
			setParameters(sEQController, sPreEqualizer, equalizer, sLoCutFrequency, sLoCutState,
	 					  sHiCutFrequency, sHiCutOrder, sGain, sSampleRate, true, false);
		}
	}

	/** Return latency length */
	public static int getLatency() {
		// Half of each zero-padding length, in samples. Below 96000 Hz this is 17/2 + 15/2 + 15/2
		// = 22; at 96000 Hz or higher it is 15/2 + 13/2 + 13/2 = 19.
		return sPreEqZpLength/2 + sEqZpLength/2 + sHiCutZpLength/2;
	}

	/** Set up the parameters, updating the filters as necessary. */
	public static void setParameters(EQController eqcontroller,
									 EqualizerSetting preequalizer,
									 EqualizerSetting postequalizer,
									 int locutfreq,
									 int locutstate,
									 int hicutfreq,
									 int hicutorder,
									 int gain,
									 double rate,
									 boolean visible) {
		setParameters(eqcontroller, preequalizer, postequalizer, locutfreq, locutstate, hicutfreq, hicutorder,
					  gain, rate, visible, true);
	}

	/** Set up the parameters, updating the filters as necessary. */
	public static void setParameters(EQController eqcontroller,
									 EqualizerSetting preequalizer,
									 EqualizerSetting postequalizer,
									 int locutfreq,
									 int locutstate,
									 int hicutfreq,
									 int hicutorder,
									 int gain,
									 double rate,
									 boolean visible,
									 boolean displayAll) {
		boolean recalculate, recalc_rate;
		int n, j, ji, samprate = (int) rate;
		double[] fft_gain = Channel.getFFTGain();

		sDisplayAll = displayAll;

		// Shorter zero padding used for sample rates of 96000Hz or higher
		if (samprate < 96000) {
			sPreEqZpLength = WINDOW_LENGTH/960;
			sEqZpLength = WINDOW_LENGTH/1080;
			sHiCutZpLength = WINDOW_LENGTH/1080;
		} else {
			sPreEqZpLength = WINDOW_LENGTH/1080;
			sEqZpLength = WINDOW_LENGTH/1260;
			sHiCutZpLength = WINDOW_LENGTH/1260;
		}

		// Each stage is redesigned only when its inputs or the rate change. A rate change forces
		// all of them, because bin frequencies depend on it.
		if ((recalc_rate = samprate != sSampleRate)) {
			sSampleRate = samprate;
			recalculate = true;
		} else recalculate = false;

		if (recalc_rate || !preequalizer.sameAs(sPreEqualizer)) {
			sPreEqualizer.copySettings(preequalizer);
			calculatePreEqualizerData(preequalizer);
			recalculate = true;
		}

		if (recalc_rate || !postequalizer.sameAs(sPostEqualizer)) {
			sPostEqualizer.copySettings(postequalizer);
			calculatePostEqualizerData(postequalizer);
			recalculate = true;
		}

		// A frequency change is ignored while the cached state is off.
		if (recalc_rate || locutstate != sLoCutState ||
			(sLoCutState != FILTER_OFF && locutfreq != sLoCutFrequency)) {
			calculateLoCutData(locutfreq, locutstate);
			sLoCutFrequency = locutfreq;
			sLoCutState = locutstate;
			recalculate = true;
		}

		if (recalc_rate || hicutorder != sHiCutOrder ||
			(sHiCutOrder != FILTER_OFF && hicutfreq != sHiCutFrequency)) {
			calculateHiCutData(hicutfreq, hicutorder);
			sHiCutFrequency = hicutfreq;
			sHiCutOrder = hicutorder;
			recalculate = true;
		}

		if (gain != sGain) {
			// 8.686 = 20/ln(10), so this is 10^((gain-12)/20). A gain of 12 gives a factor of 1.0,
			// and 18 gives about 2.0.
			sGainFactor = Math.exp((gain - 12)/8.686);
			Channel.setNormalizedGainFactor(sGainFactor);
			sGain = gain;
			recalculate = true;
		}

		// The combined response is the complex product pre × post × locut × hicut, written into
		// the array returned by Channel.getFFTGain(), which paint reads back.
		if (recalculate) {
			for (n=0; n < FFT_LENGTH; n++) fft_gain[n] = sPreEqData[n];
			// DC and Nyquist are purely real in the packed layout, so they are multiplied on their
			// own, not as complex pairs.
			fft_gain[0] *= sPostEqData[0];  fft_gain[1] *= sPostEqData[1];
			for (n=1, j=2, ji=3; n < FFT_LENGTH/2; n++, j+=2, ji+=2) {
				double tw = fft_gain[j]*sPostEqData[ji] + fft_gain[ji]*sPostEqData[j];
				fft_gain[j] = fft_gain[j]*sPostEqData[j] - fft_gain[ji]*sPostEqData[ji];
				fft_gain[ji] = tw;
			}
			fft_gain[0] *= sLoCutData[0];  fft_gain[1] *= sLoCutData[1];
			for (n=1, j=2, ji=3; n < FFT_LENGTH/2; n++, j+=2, ji+=2) {
				double tw = fft_gain[j]*sLoCutData[ji] + fft_gain[ji]*sLoCutData[j];
				fft_gain[j] = fft_gain[j]*sLoCutData[j] - fft_gain[ji]*sLoCutData[ji];
				fft_gain[ji] = tw;
			}
			fft_gain[0] *= sHiCutData[0];  fft_gain[1] *= sHiCutData[1];
			for (n=1, j=2, ji=3; n < FFT_LENGTH/2; n++, j+=2, ji+=2) {
				double tw = fft_gain[j]*sHiCutData[ji] + fft_gain[ji]*sHiCutData[j];
				fft_gain[j] = fft_gain[j]*sHiCutData[j] - fft_gain[ji]*sHiCutData[ji];
				fft_gain[ji] = tw;
			}

			// Create GainDisplay window if it doesn't already exist
			if (sGainDisplay == null) sGainDisplay = new GainDisplay(eqcontroller, sGainLeft, sGainTop);
		}

		// sSampleRate starts at -1, so the first call with a real rate recalculates and creates
		// the window before it is used here.
		if (visible != sGainDisplay.isVisible()) sGainDisplay.setVisible(!sGainDisplay.isVisible());

		if (visible) sGainDisplay.repaint();
	}

	/** Calculate the pre-equalization data */
	private static void calculatePreEqualizerData(EqualizerSetting eqsetting) {
		double tr, ti, c, s;
		double[] reequalizer = new double[WINDOW_LENGTH + 1];
		double[] imequalizer = new double[WINDOW_LENGTH + 1];
		double[] impulse = new double[FFT_LENGTH];

		// Generate frequency response for pre-equalizer
		initEqualizer(eqsetting.getFr1(), eqsetting.getFr2(), eqsetting.getFr3(), eqsetting.getFr4(),
					  reequalizer, imequalizer, impulse, PRE_EQ_LENGTH, sPreEqZpLength);

		// Calculate the frequency response of the inverse pre-equalizer (i.e. 1/reim_pre),
		// delayed by the zero padding length
		impulse[0] = 1.0/impulse[0];
		impulse[1] = 1.0/impulse[1];
		// Takes the reciprocal of each complex bin and delays it by sPreEqZpLength samples, so the
		// padding around sample zero stays causal.
		for (int n=1, j=2, ji=3; n < WINDOW_LENGTH; n++, j+=2, ji+=2) {
			tr = impulse[j]*impulse[j] + impulse[ji]*impulse[ji];
			impulse[j] /= tr;
			impulse[ji] = -impulse[ji]/tr;
			// Phase of a d-sample delay at bin n: 2*pi*n*d/FFT_LENGTH. Multiplying by cos - i*sin
			// applies it.
			tr = sPreEqZpLength*2.0*pi*n/FFT_LENGTH;
			c = Math.cos(tr);  s = -Math.sin(tr);
			ti = c*impulse[ji] + s*impulse[j];
			impulse[j] = c*impulse[j] - s*impulse[ji];
			impulse[ji] = ti;
		}

		// Invert the equalizer frequency response
		for (int n=0; n < WINDOW_LENGTH; n++) {
			// The target curve is inverted as well, so that finaliseFilter corrects toward 1/H.
			tr = reequalizer[n]*reequalizer[n] + imequalizer[n]*imequalizer[n];
			reequalizer[n] /= tr;
			imequalizer[n] = -imequalizer[n]/tr;
		}

		// Finish filter design
		finaliseFilter(reequalizer, imequalizer, impulse, sPreEqData, sPreEqZpLength,
					   "pre " + eqsetting.getName());
	}

	/** Calculate the post-equalization data */
	private static void calculatePostEqualizerData(EqualizerSetting eqsetting) {
		double[] reequalizer = new double[WINDOW_LENGTH + 1];
		double[] imequalizer = new double[WINDOW_LENGTH + 1];
		double[] impulse = new double[FFT_LENGTH];

		// Generate frequency response of post-equalizer
		initEqualizer(eqsetting.getFr1(), eqsetting.getFr2(), eqsetting.getFr3(), eqsetting.getFr4(),
					  reequalizer, imequalizer, impulse, EQ_LENGTH, sEqZpLength);

		// Finish filter design
		finaliseFilter(reequalizer, imequalizer, impulse, sPostEqData, sEqZpLength,
			   		   "post " + eqsetting.getName());
	}

	/** Calculate the high frequency cut filter data */
	private static void calculateHiCutData(double frequency, int state) {
		double[] reequalizer = new double[WINDOW_LENGTH + 1];
		double[] imequalizer = new double[WINDOW_LENGTH + 1];
		double[] impulse = new double[FFT_LENGTH];

		switch (state) {
			case FILTER_OFF:
				// Set gain to 1.0 (i.e 0dB) at all frequencies
				initEqualizer(1.0E+6, 1.0E-6, 1.0E-6, 1.0E+3, reequalizer, imequalizer,
							  impulse, HICUT_LENGTH, sHiCutZpLength);
				break;

			case FILTER_1:
				// Simple high frequency cut using the equalizer curve
				initEqualizer(frequency, 100.0, 100.0, 10.0, reequalizer, imequalizer,
							  impulse, HICUT_LENGTH, sHiCutZpLength);
				break;

			case FILTER_2:
				// Do more stringent high frequency cut with a low pass filter
				initHiCutFilter(frequency, reequalizer, imequalizer, impulse, HICUT_LENGTH,
						   		sHiCutZpLength);
				break;

			default:
				break;
		}

		// Finish filter design
		finaliseFilter(reequalizer, imequalizer, impulse, sHiCutData, sHiCutZpLength, "hicut");
	}

	/** Calculate the low frequency cut filter data */
	private static void calculateLoCutData(double frequency, int state) {
		double norm;
		double[] reequalizer = new double[WINDOW_LENGTH + 1];
		double[] imequalizer = new double[WINDOW_LENGTH + 1];
		double[] impulse  = new double[FFT_LENGTH];

		switch (state) {
			case FILTER_OFF:
				// Set gain to 1.0 (i.e 0dB) at all frequencies
				initEqualizer(1.0E+6, 1.0E-6, 1.0E-6, 1.0E+3, reequalizer, imequalizer,
							  impulse, LOCUT_LENGTH, 0);
				break;

			case FILTER_ON:
				initLoCutFilter(frequency, reequalizer, imequalizer, impulse, LOCUT_LENGTH);
				break;

			default:
				break;
		}

		// Scale impulse to match the equalizer gain at the Nyquist frequency
		norm = Math.sqrt(reequalizer[WINDOW_LENGTH]*reequalizer[WINDOW_LENGTH] +
		 				 imequalizer[WINDOW_LENGTH]*imequalizer[WINDOW_LENGTH])/Math.abs(impulse[1]);
		for (int n=0; n < FFT_LENGTH; n++) impulse[n] *= norm;

		// Finish filter design
		finaliseFilter(reequalizer, imequalizer, impulse, sLoCutData, 1, "locut");
	}

	/** Initialise the data for the equalizer, pre-emphasis and standard curves */
	private static void initEqualizer(double fr1,
							   		  double fr2,
							   		  double fr3,
							   		  double fr4,
							   		  double[] reequalizer,
							   		  double[] imequalizer,
							   		  double[] impulse,
							   		  int impulse_length,
							   		  int pad_length) {
		// The curve is a first-order lowpass at fr1 times a first-order lowpass at fr2 times (1 +
		// j f/fr3). It is normalised to 0 dB at fr4, and the result is a time-domain impulse
		// transformed into impulse.
		int n, l;
		double f, ft, t, ar, ai, br, bi, tr, ti, re, im, norm = 0;
		double rt = sSampleRate;

		// Calculate frequency response of the equalizer for each point in FFT array
		for (n=0; n <= WINDOW_LENGTH; n++) {
			// Frequency of bin n. At 44100 Hz, bin 16384 is 22050 Hz.
			f = n*rt/FFT_LENGTH;
			ft = f/fr1;
			t = 1.0 + ft*ft;
			ar = 1.0/t;
			ai = -ft/t;
			ft = f/fr2;
			t = 1.0 + ft*ft;
			br = 1.0/t;
			bi = -ft/t;
			tr = br - bi*f/fr3;
			ti = br*f/fr3 + bi;
			im = tr*ai + ti*ar;
			re = tr*ar - ti*ai;
			reequalizer[n] = re;
			imequalizer[n] = im;
			// Normalises on the first bin at or above fr4. If no bin reaches fr4, norm stays 0 and
			// the whole response becomes zero.
			if (f >= fr4 && norm == 0)
				norm = 1.0/Math.sqrt(re*re + im*im);
		}

		// Scale the gain to 0dB at frequency fr4 and calculate time domain impulse response
		for (n=0; n <= WINDOW_LENGTH; n++) {
			reequalizer[n] *= norm;
			imequalizer[n] *= norm;
		}
		// Partial-fraction weights of the two exponential decays that form the impulse response of
		// this curve.
		double g1 = norm*(1.0/fr3 - 1.0/fr1)/(1.0/fr2 - 1.0/fr1);
		double g2 = norm*(1.0/fr2 - 1.0/fr3)/(1.0/fr2 - 1.0/fr1);
		// 0.125/atan(1) = 1/(pi/2), so c1 = 1/(2*pi*fr1) is the time constant. alpha is the decay
		// per sample; fr1 = 1000 Hz at 44100 Hz gives about 0.1425.
		double c1 = 0.125/(Math.atan(1.0)*fr1);
		double c2 = 0.125/(Math.atan(1.0)*fr2);
		double alpha = 1.0/(c1*rt);
		double beta = 1.0/(c2*rt);
		double r = 1.0 - Math.exp(-alpha);
		double s = 1.0 - Math.exp(-beta);
		for (n=0; n < FFT_LENGTH; n++) impulse[n] = 0.0;
		l = 0;
		// The impulse starts pad_length/2 samples late and ends the same distance before
		// impulse_length, leaving room for the correction taps. The last quarter is then tapered
		// linearly, from 4/impulse_length at the final sample up to 1.
		for (n=pad_length/2; n < impulse_length-pad_length/2; n++) {
			impulse[n] = r*g1*Math.exp(-l*alpha) + s*g2*Math.exp(-l*beta);
			l++;
		}

		// Taper the end of the time domain impulse response to reduce impact of ripples.
		for (n=impulse_length-pad_length/2-1, l=0; l < impulse_length/4; l++, n--)
			impulse[n] *= (4*l + 4.0)/impulse_length;

		// Overwrites impulse with its packed spectrum: [0] is DC, [1] is Nyquist, and bin n sits
		// at 2n and 2n+1.
		RealFFT(impulse, sFFTTemp, FFT_LENGTH);
	}

	/** Initialise the data for the low frequency cut filter */
	private static void initLoCutFilter(double fr,
								 	    double[] reequalizer,
								 	    double[] imequalizer,
								 	    double[] impulse,
								 	    int impulse_length) {
		// Third-order Butterworth high-pass built as a delta minus a low-pass impulse.
		// impulse_length starts at sample zero, with no padding.
		int n, l;
		double tr, ti, t, r2, f2;
		double r = fr/Math.sqrt(2.0);
		double rt = sSampleRate;

		// Generate frequency response of low cut filter using third order butterworth polynomial,
		// Calculate corresponding time domain filter impulse response.
		for (n=0; n <= WINDOW_LENGTH; n++) {
			t = fr/(n*rt/FFT_LENGTH);
			ti = 1.0 - 2.0*t*t;
			tr = -t*(2.0 - t*t);
			f2 = ti*ti + tr*tr;
			reequalizer[n] = ti/f2;
			imequalizer[n] = tr/f2;
		}

		double fr2 = fr/2.0;
		double fr3 = fr*Math.sqrt(3.0)/2.0;
		double beta = 1.0/(0.125/(Math.atan(1.0)*fr)*rt);
		double gamma = 1.0/(0.125/(Math.atan(1.0)*fr2)*rt);
		double delta = 1.0/(0.125/(Math.atan(1.0)*fr3)*rt);
		double phi = 1.0/Math.sqrt(3.0);
		for (n=0; n < FFT_LENGTH; n++) impulse[n] = 0.0;
		l = 0;
		for (n=0; n < impulse_length; n++) {
			// A real pole at fr and a complex pair at fr/2 ± j*fr*sqrt(3)/2.
			impulse[n] = Math.exp(-l*beta) + Math.exp(-l*gamma)*(Math.cos(l*delta) - phi*Math.sin(l*delta));
			l++;
		}

		// Taper the end of the time domain impulse response to reduce impact of ripples.
		for (n=impulse_length-1, l=0; l < impulse_length/4; l++, n--)
			impulse[n] *= (4*l + 4.0)/impulse_length;

		// Scales the taps to sum to -1, then adds 1 at sample zero. The taps then sum to 0, so the
		// DC gain is exactly zero.
		r2 = 0;
		for (n=0; n < impulse_length; n++) r2 += impulse[n];
		r2 = -r2;  for (n=0; n < impulse_length; n++) impulse[n] /= r2;
		impulse[0] += 1.0;

		RealFFT(impulse, sFFTTemp, FFT_LENGTH);
	}

	/** Initialise the data for the high frequency cut filter */
	private static void initHiCutFilter(double fr,
								 	    double[] reequalizer,
								 	    double[] imequalizer,
								 	    double[] impulse,
								 	    int impulse_length,
								 	    int pad_length) {
		int n, l;
		double tr, ti, t, r2, f2;
		double r = fr/Math.sqrt(2.0);
		double rt = sSampleRate;

		// Generate frequency response of high cut filter using second order butterworth
		// polynomial. Calculate corresponding time domain filter impulse response.
		for (n=0; n <= WINDOW_LENGTH; n++) {
			f2 = n*rt/FFT_LENGTH;
			t = f2/fr;
			ti = 1.0 - t*t;
			tr = -f2/r;
			f2 = ti*ti + tr*tr;
			reequalizer[n] = ti/f2;
			imequalizer[n] = tr/f2;
		}

		// Damped sinusoid whose decay and frequency both equal 2*pi*(fr/sqrt(2))/rate per sample.
		double beta = 1.0/(0.125/(Math.atan(1.0)*r)*rt);
		for (n=0; n < FFT_LENGTH; n++) impulse[n] = 0.0;
		l = 0;
		for (n=pad_length/2; n < impulse_length-pad_length/2; n++) {
			impulse[n] = Math.exp(-l*beta)*Math.sin(l*beta);
			l++;
		}

		// Taper the end of the time domain impulse response to reduce impact of ripples.
		for (n=impulse_length-pad_length/2-1, l=0; l < impulse_length/4; l++, n--)
			impulse[n] *= (4*l + 4.0)/impulse_length;

		// Unit tap sum gives a DC gain of exactly 1.
		r2 = 0;
		for (n=pad_length/2; n < impulse_length-pad_length/2; n++) r2 += impulse[n];
		for (n=pad_length/2; n < impulse_length-pad_length/2; n++) impulse[n] /= r2;

		RealFFT(impulse, sFFTTemp, FFT_LENGTH);
	}

	/**
	 * Finish the filter design: window the correction to the padding length and
	 * calculate the final frequency response into wfmequalizer.
	 */
	private static void finaliseFilter(double[] reequalizer,
							    	   double[] imequalizer,
							    	   double[] impulse,
							    	   double[] wfmequalizer,
							    	   int pad_length,
							    	   String text) {
		// Adds a short zero-phase correction of at most pad_length taps around sample zero, so the
		// impulse's magnitude follows the designed curve. Output is the packed spectrum of
		// correction × impulse.
		int n, j, ji;
		double r, t, ti, norm;
		double rmin = 1.0, rmax = 1.0, rmin2 = 1.0, rmax2 = 1.0;
		double[] wind;

		// With pad_length of 0 or 1 the correction is flat 1.0, and the result is just the impulse
		// spectrum.
		if (pad_length > 1) {
			// Calculate Hanning window for impulse length being used
			wind = new double[(pad_length+1)/2];
			for (n=1; n <= wind.length; n++)
				wind[n-1] = Math.sin(n*pi/(pad_length+1));

			// Scale impulse response to match the equalizer gain at zero frequency.
			// The correction keeps only the magnitude, with zero phase.
			t = reequalizer[0]/Math.abs(impulse[0]);
			// Matches DC first, so the correction at DC is 1.0.
			for (n=0; n < FFT_LENGTH; n++) impulse[n] *= t;
			wfmequalizer[0] = 1.0;  wfmequalizer[1] = 0.0;
			// The correction is |design / impulse| per bin. Phase is dropped, so the correction is
			// symmetric about sample zero.
			for (n=1, j=2, ji=3; n < WINDOW_LENGTH; n++, j+=2, ji+=2) {
				r = impulse[j]*impulse[j] + impulse[ji]*impulse[ji];
				t = impulse[j]/r;  ti = -impulse[ji]/r;
				r = t*imequalizer[n] + ti*reequalizer[n];
				ti = t*reequalizer[n] - ti*imequalizer[n];
				wfmequalizer[j] = Math.sqrt(ti*ti + r*r);
				wfmequalizer[ji] = 0;
			}

			// The correction becomes a circular time response centred on index 0, with negative
			// times at the end of the array.
			InvRealFFT(wfmequalizer, sFFTTemp, FFT_LENGTH);

			// Zero the end of the impulse response and apply window to data remaining.
			// Return FFT to calculate frequency response of the final waveform.
			for (n=pad_length/2+1; n < FFT_LENGTH-pad_length/2; n++) wfmequalizer[n] = 0.0;
			// Hann-tapers the kept taps on both sides. The division by WINDOW_LENGTH undoes the
			// m/2 scale left by InvRealFFT.
			for (n=0, j=pad_length/2, ji=FFT_LENGTH-pad_length/2; n < pad_length/2; n++, j--, ji++) {
				wfmequalizer[j] *= wind[n]/WINDOW_LENGTH;
				wfmequalizer[ji] *= wind[n]/WINDOW_LENGTH;
			}
			// For odd pad_length, wind[pad_length/2] is sin(pi/2) = 1, so the centre tap is
			// unscaled.
			wfmequalizer[0] *= wind[pad_length/2]/WINDOW_LENGTH;
			RealFFT(wfmequalizer, sFFTTemp, FFT_LENGTH);
		} else {
			// Flat unity correction in packed form.
			wfmequalizer[0] = 1.0;  wfmequalizer[1] = 0.0;
			for (n=1, j=2, ji=3; n < WINDOW_LENGTH; n++, j+=2, ji+=2) {
				wfmequalizer[j] = 1.0;  wfmequalizer[ji] = 0.0;
			}
		}

		// Calculate min, max gain data for frequency response excluding filter gain...
		wfmequalizer[0] = impulse[0]*wfmequalizer[0];
		wfmequalizer[1] = impulse[1]*wfmequalizer[1];
		norm = wfmequalizer[0]*wfmequalizer[0]/(reequalizer[0]*reequalizer[0]);
		// Complex product bin by bin, leaving the final response in wfmequalizer.
		for (n=1, j=2, ji=3; n < WINDOW_LENGTH; n++, j+=2, ji+=2) {
			r = wfmequalizer[j]*impulse[ji] + wfmequalizer[ji]*impulse[j];
			t = wfmequalizer[j]*impulse[j] - wfmequalizer[ji]*impulse[ji];
			wfmequalizer[j] = t;  wfmequalizer[ji] = r;
			
			r = (wfmequalizer[j]*wfmequalizer[j] + wfmequalizer[ji]*wfmequalizer[ji])/
				(reequalizer[n]*reequalizer[n] + imequalizer[n]*imequalizer[n]);
			rmin = Math.min(rmin, r);
			rmax = Math.max(rmax, r);

			// Save gain deviation over human hearing range (20Hz to 20kHz)
			if (n*sSampleRate > 20*FFT_LENGTH && n*sSampleRate < 20000*FFT_LENGTH) {
				rmin2 = Math.min(rmin2, r);
				rmax2 = Math.max(rmax2, r);
			}
		}
	}

	/**
	 * Real Fast Fourier Transform of m points, using an m/2 point complex transform.
	 */
	private static void RealFFT(double[] a, double[] t, int m) {
		// In-place forward transform of m real values in a packed layout: [0] is DC, [1] is the
		// real Nyquist value, and bin n is at 2n and 2n+1. t is workspace of at least m values,
		// and m must be a power of two.
		double theta = 2.0*pi/m;
		double alpha = Math.sin(0.5*theta);  alpha = -2.0*alpha*alpha;
		double beta = Math.sin(theta);
		// w starts at e^(i*theta): 1 + alpha = cos(theta), since alpha = -2 sin²(theta/2).
		double wr = 1.0 + alpha;
		double wi = beta;
		double wm, x0;
		double Lr, Li, ar, ai;
		int j, ji, k, ki;
	
		// Perform m/2 point complex FFT
		ComplexFFT(a, t, m/2, FORWARD);
	
		// Separate the transforms of the even and odd samples and merge them
		j = 0;
		// Pairs bin j/2 with its mirror (m-j)/2. At j = m/2 the middle bin pairs with itself.
		while (j < m/2) {
			j += 2;
			ji = j + 1;
			k = m - j;
			ki = k + 1;
			Lr = 0.5*(a[j] + a[k]);
			Li = 0.5*(a[ji] - a[ki]);
			ar = 0.5*(a[ji] + a[ki]);
			ai = 0.5*(a[k] - a[j]);
			a[j] = Lr + wr*ar + wi*ai;
			a[ji] = Li + wr*ai - wi*ar;
			a[k] = Lr - wr*ar - wi*ai;
			a[ki] = -Li + wr*ai - wi*ar;
			// Recurrence relations for sin(x) and cos(x)
			wm = wr;
			wr += wr*alpha - wi*beta;
			wi += wi*alpha + wm*beta;
		}

		// Zero and Nyquist frequency terms
		x0 = a[0];
		// DC and Nyquist are both real, so they share the first complex slot.
		a[0] = x0 + a[1];
		a[1] = x0 - a[1];
	}

	/**
	 * Inverse version of RealFFT.
	 */
	private static void InvRealFFT(double[] a, double[] t, int m) {
		// Undoes RealFFT, but the output is scaled by m/2, which callers must divide out.
		double theta = 2.0*pi/m;
		double alpha = Math.sin(0.5*theta);  alpha = -2.0*alpha*alpha;
		double beta = Math.sin(theta);
		double wr = 1.0 + alpha;
		double wi = beta;
		double wm, x0;
		double Lr, Li, ar, ai;
		int j, ji, k, ki;
	
		// Split the spectrum into the transforms of the even and odd samples
		j = 0;
		while (j < m/2) {
			j += 2;
			ji = j + 1;
			k = m - j;
			ki = k + 1;
			Lr = 0.5*(a[j] + a[k]);
			Li = 0.5*(a[ji] - a[ki]);
			ar = 0.5*(a[j] - a[k]);
			ai = 0.5*(a[ji] + a[ki]);
			a[j] = Lr - wr*ai - wi*ar;
			a[ji] = Li + wr*ar - wi*ai;
			a[k] = Lr + wr*ai + wi*ar;
			a[ki] = -Li + wr*ar - wi*ai;
			// Recurrence relations for sin(x) and cos(x)
			wm = wr;
			wr += wr*alpha - wi*beta;
			wi += wi*alpha + wm*beta;
		}

		// Zero and Nyquist frequency terms
		x0 = a[0];
		// The halving here mirrors the 0.5 factors above, so that the complex inverse then
		// restores the samples scaled by m/2.
		a[0] = 0.5*(x0 + a[1]);
		a[1] = 0.5*(x0 - a[1]);

		ComplexFFT(a, t, m/2, INVERSE);
	}

	/**
	 * Complex Fast Fourier Transform of M points using radix 4 stages.
	 * B is used as work space.
	 */
	private static void ComplexFFT(double[] A, double[] B, int M, int D) {
		// Transforms M complex values stored interleaved in A (length 2M), with B of the same size
		// as workspace. M must be a power of two.
		int k, a, r, stages;

		// Calculate number of radix 4 stages to be performed
		stages = 0;
		for (r=M; r > 2; r /= 4) stages++;

		// Perform Digital Reordering of Data, alternating between A and B
		a = 0;
		// One reordering pass per radix-4 level above 4, alternating direction. The passes number
		// a-1.
		for (r=M; r > 1; r /= 4) {
			if (r > 4) {
				if ((a & 1) == 0)
				  FFTSort(A, B, M, r);
				else
				  FFTSort(B, A, M, r);
			}
			a++;
		}

		// Move data from B to A when the stage count is even
		if ((a & 1) == 0) {
			// An odd number of passes leaves the data in B.
			for (k=0; k < 2*M; k++) A[k] = B[k];
		}

		// Perform the Discrete Linear Algebra on Sorted Data
		for (k=0; k < a; k++) {
			// After the loop, r is 1 when M is a power of 4 and 0 when M is twice one. In the
			// second case, one radix-2 stage runs first.
			if (r == 0) {
				r = 2;
				ComplexDLA(A, M, r, 2, D);
			} else {
				r *= 4;
				ComplexDLA(A, M, r, 4, D);
			}
		}
	}

	/**
	 * Reorder data from FFTData into WFMData for one radix 4 stage of the transform.
	 */
	private static void FFTSort(double[] FFTData, double[] WFMData, int M, int r) {
		int m = M/r;
		int q = r/4;
		int aa = 0, bb = 0;

		// Splits each block of r complex values into its four decimated subsequences.
		for (int a=0; a < m; a++) {
			for (int z=0; z < 4; z++) {
				for (int k=0; k < q; k++) {
					WFMData[bb++] = FFTData[aa++];
					WFMData[bb++] = FFTData[aa];
					// Advancing 1 and then 7 doubles skips four complex entries, taking every
					// fourth value.
					aa += 7;
				}
				aa -= 2*r - 2;
			}
			aa += 2*r - 8;
		}
	}

	/**
	 * Discrete Linear Algebra Code used for performing the recombination
	 * of the DFT. Called once the digit reversal is completed. The
	 * operation performed by this part of the algorithm is simplified
	 * by the noting the recurrance relation:
	 *
	 *              Wr(k+1,r) = Wr(k,r)*(cos(D*theta) + i sin(D*theta))
	 */
	private static void ComplexDLA(double[] L,
							  	   int M,
							  	   int k,
							  	   int r,
							  	   int D) {
		int a, z, E, F, G, H;
		// Distance in doubles between the inputs of one butterfly. k is the sub-transform size and
		// r is the radix.
		int step = 2*(k/r);
		int k2 = 2*k;
		int m2 = 2*M;
		double alpha, beta, Wr, Wi, t;

		if (r == 2) {
			// Perform radix 2 FFT
			double ar, ai, br, bi;
			// Recurrence for w(k+1) = w(k) * e^(i*D*2pi/k) without calling sin and cos in the
			// loop. The radix-4 branch keeps three such recurrences.
			alpha = Math.sin(D*pi/k);
			alpha = -2.0*alpha*alpha;
			beta = Math.sin(2.0*D*pi/k);
	
			Wr = 1.0;  Wi = 0.0;
			for (a=0; a < step; a += 2) {
				for (z=0; z < m2; z += k2) {
					E = a + z;
					F = E + step;
	
					ar = L[E];
					ai = L[E+1];
					br = Wr*L[F] - Wi*L[F+1];
					bi = Wi*L[F] + Wr*L[F+1];
	
					L[E] = ar + br;
					L[E+1] = ai + bi;
					L[F] = ar - br;
					L[F+1] = ai - bi;
				}
				t = Wr;
				Wr += Wr*alpha - Wi*beta;
				Wi += Wi*alpha + t*beta;
			}
		} else if (r == 4) {
			// Perform radix 4 FFT, with recurrence relations for the three twiddle factors
			double x0r, x0i, x1r, x1i, x2r, x2i, x3r, x3i;
			alpha = Math.sin(D*pi/k);
			alpha = -2.0*alpha*alpha;
			beta = Math.sin(2.0*D*pi/k);
			Wr = 1.0;  Wi = 0.0;
			double alpha2 = Math.sin(2.0*D*pi/k);
			alpha2 = -2.0*alpha2*alpha2;
			double beta2 = Math.sin(4.0*D*pi/k);
			double W2r = 1.0, W2i = 0.0;
			double alpha3 = Math.sin(3.0*D*pi/k);
			alpha3 = -2.0*alpha3*alpha3;
			double beta3 = Math.sin(6.0*D*pi/k);
			double W3r = 1.0, W3i = 0.0;

			for (a=0; a < step; a += 2) {
				for (z=0; z < m2; z += k2) {
					E = a + z;
					F = E + step;
					G = F + step;
					H = G + step;

					x0r = L[E];
					x0i = L[E+1];
					x1r = Wr*L[F] - Wi*L[F+1];
					x1i = Wi*L[F] + Wr*L[F+1];
					x2r = W2r*L[G] - W2i*L[G+1];
					x2i = W2i*L[G] + W2r*L[G+1];
					x3r = W3r*L[H] - W3i*L[H+1];
					x3i = W3i*L[H] + W3r*L[H+1];

					L[E] = x0r + x1r + x2r + x3r;
					L[E+1] = x0i + x1i + x2i + x3i;
					L[G] = x0r - x1r + x2r - x3r;
					L[G+1] = x0i - x1i + x2i - x3i;
					// D sets the sign of the quarter-turn (±i) rotation on the F and H outputs, so
					// one routine serves both directions.
					if (D > 0) {
						L[F] = x0r - x1i - x2r + x3i;
						L[F+1] = x0i + x1r - x2i - x3r;
						L[H] = x0r + x1i - x2r - x3i;
						L[H+1] = x0i - x1r - x2i + x3r;
					} else {
						L[F] = x0r + x1i - x2r - x3i;
						L[F+1] = x0i - x1r - x2i + x3r;
						L[H] = x0r - x1i - x2r + x3i;
						L[H+1] = x0i + x1r - x2i - x3r;
					}
				}
				// Pre-calculate multiplier factors
				t = Wr;
				Wr += Wr*alpha - Wi*beta;
				Wi += Wi*alpha + t*beta;
				t = W2r;
				W2r += W2r*alpha2 - W2i*beta2;
				W2i += W2i*alpha2 + t*beta2;
				t = W3r;
				W3r += W3r*alpha3 - W3i*beta3;
				W3i += W3i*alpha3 + t*beta3;
			}
		}
	}
}
