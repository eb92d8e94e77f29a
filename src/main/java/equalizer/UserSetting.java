/*
 * Holds one user's equalizer state: a pre and a post EqualizerSetting, plus low-cut, high-cut and
 * gain integers. Both updateSetting overloads copy values into the two EqualizerSetting objects
 * built in the constructor rather than replacing them. sameAs compares every field against
 * candidate values. After dispose the two references are null, so updateSetting, sameAs and the
 * equalizer getters must not be called again.
 */
package equalizer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import repairbase.IUserSetting;

public final class UserSetting implements IUserSetting
{
	private EqualizerSetting mPreEqualizer;

	private EqualizerSetting mPostEqualizer;

	private int mLoCutFreq;

	private int mLoCutState;

	private int mHiCutFreq;

	private int mHiCutOrder;

	private int mGain;

	public UserSetting()
	{
		mPreEqualizer = new EqualizerSetting(null);
		mPostEqualizer = new EqualizerSetting(null);
	}

	public final void dispose()
	{
		mPreEqualizer = null;
		mPostEqualizer = null;
	}

	// Nothing is read from the stream.
	public final void readSetting(final DataInputStream dis, final int version) throws IOException
	{
	}

	// Nothing is written to the stream.
	public final void writeSetting(final DataOutputStream dos) throws IOException
	{
	}

	public final void updateSetting(final EqualizerSetting preEq, final EqualizerSetting postEq,
		final int loFreq, final int loState, final int hiFreq, final int hiOrder, final int gain)
	{
		// Copying into the held objects keeps references handed out by getPreEqualizer and
		// getPostEqualizer valid, and they see the new values.
		mPreEqualizer.copySettings(preEq);
		mPostEqualizer.copySettings(postEq);
		mLoCutFreq = loFreq;
		mLoCutState = loState;
		mHiCutFreq = hiFreq;
		mHiCutOrder = hiOrder;
		mGain = gain;
	}

	public final void updateSetting(final IUserSetting setting)
	{
		// The cast throws ClassCastException if setting is any other IUserSetting implementation.
		UserSetting userSetting = (UserSetting)setting;

		mPreEqualizer.copySettings(userSetting.getPreEqualizer());
		mPostEqualizer.copySettings(userSetting.getPostEqualizer());
		mLoCutFreq = userSetting.getLoCutFreq();
		mLoCutState = userSetting.getLoCutState();
		mHiCutFreq = userSetting.getHiCutFreq();
		mHiCutOrder = userSetting.getHiCutOrder();
		mGain = userSetting.getGain();
	}

	public final boolean sameAs(final EqualizerSetting preEq, final EqualizerSetting postEq,
		final int loFreq, final int loState, final int hiFreq, final int hiOrder, final int gain)
	{
		// Because && short-circuits, the int fields are compared only once both equalizers match,
		// and all seven values must match to return true.
		return mPreEqualizer.sameAs(preEq) && mPostEqualizer.sameAs(postEq)
			&& mLoCutFreq == loFreq && mLoCutState == loState && mHiCutFreq == hiFreq
			&& mHiCutOrder == hiOrder && mGain == gain;
	}

	public final String getName()
	{
		return "";
	}

	public final EqualizerSetting getPreEqualizer()
	{
		// Returns the held instance itself, so any change made through it alters this setting.
		return mPreEqualizer;
	}

	public final EqualizerSetting getPostEqualizer()
	{
		return mPostEqualizer;
	}

	public final int getLoCutFreq()
	{
		return mLoCutFreq;
	}

	public final void setLoCutFreq(final int x)
	{
		mLoCutFreq = x;
	}

	public final int getLoCutState()
	{
		return mLoCutState;
	}

	public final void setLoCutState(final int x)
	{
		mLoCutState = x;
	}

	public final int getHiCutFreq()
	{
		return mHiCutFreq;
	}

	public final void setHiCutFreq(final int x)
	{
		mHiCutFreq = x;
	}

	public final int getHiCutOrder()
	{
		return mHiCutOrder;
	}

	public final void setHiCutOrder(final int x)
	{
		mHiCutOrder = x;
	}

	public final int getGain()
	{
		return mGain;
	}

	public final void setGain(final int x)
	{
		mGain = x;
	}

}
