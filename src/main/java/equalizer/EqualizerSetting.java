/*
 * Holds one named equalizer setting: a type, three turnover frequencies in Hz where -1 marks an
 * empty value, and four filter frequencies derived from them. copySettings, updateSetting and
 * readSetting each end in setFrequencyData(), so the getFr values stay in step with the turnovers.
 * The name-only constructor leaves all four at 0.0. Preferences hold the type and turnovers under
 * fixed keys, without the name.
 */
package equalizer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.prefs.Preferences;

import repairbase.Controller;
import repairbase.IUserSetting;

public final class EqualizerSetting implements IUserSetting
{
	/**
	 * Types above PRESET are user settings; the dialog lets those be overwritten or deleted, while
	 * a PRESET name keeps both Save and Delete disabled.
	 */
	public static final int PRESET = 0;
	public static final int CUSTOM_IN = 1;
	public static final int CUSTOM_OUT = 2;
	public static final int CUSTOM_BOTH = 3;

//========================================
//  data definitions
//========================================
	private String mName = null;  // name for this settings preset
	private int mType = PRESET;  // one of the types listed above
	private int mTrebleTurnover = 0;
	private int mBassTurnover = 0;
	private int mLowerBassTurnover = 0;

	private double mFr1 = 0.0;
	private double mFr2 = 0.0;
	private double mFr3 = 0.0;
	private double mFr4 = 0.0;

//========================================
//  EqualizerSetting() - constructor
//========================================
	public EqualizerSetting(String name)
		{ mName = name; }
	public EqualizerSetting(String name, int type, int trebleTurnover,
		int bassTurnover, int lowerBassTurnover)
	{
		mName = name;
		updateSetting(type, trebleTurnover, bassTurnover, lowerBassTurnover);
	}

	public final void dispose()
		{ mName = null; }

//========================================
//  compare settings values to a new setting
//========================================
	public final boolean sameAs(EqualizerSetting frame)
	{
		// Compares only the stored fields, not the derived frequencies, which follow from them.
		return (mName.equals(frame.getName()) &&
			mType == frame.getType() &&
			mTrebleTurnover == frame.getTrebleTurnover() &&
			mBassTurnover == frame.getBassTurnover() &&
			mLowerBassTurnover == frame.getLowerBassTurnover());
	}
//========================================
//  update all settings to a modified setting
//========================================
	public final void copySettings(EqualizerSetting frame)
	{
		mName = frame.getName();
		mType = frame.getType();
		mTrebleTurnover = frame.getTrebleTurnover();
		mBassTurnover = frame.getBassTurnover();
		mLowerBassTurnover = frame.getLowerBassTurnover();

		setFrequencyData();
	}
//========================================
//  overridden interface implementation update
//========================================
	public final void updateSetting(IUserSetting setting)
	{
		copySettings((EqualizerSetting) setting);
	}
//========================================
//  public method to update values
//========================================
	public final void updateSetting(int type, int treble, int bass, int lowerBass)
	{
		mType = type;
		mTrebleTurnover = treble;
		mBassTurnover = bass;
		mLowerBassTurnover = lowerBass;

		setFrequencyData();
	}

	public final void readSetting(Preferences prefs, int currentIndex)
			throws Exception
	{
		// The bounds CUSTOM_IN..CUSTOM_BOTH leave PRESET outside the accepted range; a missing key
		// reads as CUSTOM_OUT.
		mType = Controller.limitValue(prefs.getInt("type", CUSTOM_OUT), CUSTOM_IN, CUSTOM_BOTH);
		mBassTurnover = prefs.getInt("bass", 500);
		// An empty bass turnover (-1) stays, as a setting saved with every frequency empty.
		if (mBassTurnover >= 0)
			mBassTurnover = Controller.limitValue(mBassTurnover, 100, 5000);
		// The lower turnover is bounded between -1 and the bass value, so it has to be read after
		// bass.
		mLowerBassTurnover = Controller.limitValue(prefs.getInt("lower", -1), -1, mBassTurnover);
		mTrebleTurnover = Controller.limitValue(prefs.getInt("treble",1500), -1, 12000);

		// A treble below 1500 becomes empty, and a kept treble is raised to at least the bass
		// value: bass 2000 with treble 1600 reads back as treble 2000.
		if (mTrebleTurnover < 1500)
			mTrebleTurnover = -1;
		if (mTrebleTurnover > 0)
			mTrebleTurnover = Math.max(mBassTurnover, mTrebleTurnover);

		setFrequencyData();
	}
	public final void readSetting(DataInputStream in, int currentIndex)
			throws IOException
		{ }

	public final void writeSetting(Preferences prefs) throws Exception
	{
		// Keys match those readSetting() uses; values are written as they are, and readSetting()
		// applies its limits when reading them back.
		prefs.putInt("type", mType);
		prefs.putInt("treble", mTrebleTurnover);
		prefs.putInt("bass", mBassTurnover);
		prefs.putInt("lower", mLowerBassTurnover);
	}
	public final void writeSetting(DataOutputStream out) throws IOException
		{ }

//========================================
//  accessor methods
//========================================
	public final String getName()
		{ return mName; }
	public final int getType()
		{ return mType; }
	public final int getTrebleTurnover()
		{ return mTrebleTurnover; }
	public final int getBassTurnover()
		{ return mBassTurnover; }
	public final int getLowerBassTurnover()
		{ return mLowerBassTurnover; }

	public final double getFr1()
		{ return mFr1; }
	public final double getFr2()
		{ return mFr2; }
	public final double getFr3()
		{ return mFr3; }
	public final double getFr4()
		{ return mFr4; }

//========================================
//  derive the filter frequencies from the turnovers
//========================================
	private void setFrequencyData()
	{
		// A negative bass is the flat set, so all four values take fixed constants whatever the
		// other turnovers hold.
		if (mBassTurnover < 0)
		{
			mFr1 = 1e+6;
			mFr2 = 1e-6;
			mFr3 = 1e-6;
			mFr4 = 1e+3;
		}
		else
		{
			// Without a treble, mFr1 and mFr4 get fixed values; otherwise mFr1 is the treble
			// turnover itself.
			if (mTrebleTurnover < 0)
			{
				mFr1 = 1e+6;
				mFr4 = 1e+4;
			}
			else
			{
				mFr1 = mTrebleTurnover;
				mFr4 = 1e+3;
			}

			// Lower turnovers of 20 or less, including -1 for empty, become 20.
			mFr2 = (mLowerBassTurnover <= 20 ? 20 : mLowerBassTurnover);
			mFr3 = mBassTurnover;
		}
	}  // end setFrequencyData()
	
}  // end EqualizerSetting class
