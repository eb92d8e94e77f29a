/*
 * Decimates inputs above 96 kHz to half their rate for processing, then brings the processed audio
 * back to the full rate. readLeftSample reads full-rate frames into ring buffers and low-pass
 * filters every second position. writeSamplePair places each processed pair in every other output
 * slot and rebuilds the full rate through a second filter. The ring buffers, their positions and
 * the two tap arrays are shared state that initResampling sets up, and mSampleRate must already
 * hold the file's rate when it runs. Without resampling every call passes samples straight to the
 * base stream.
 */
package equalizer;

import repairbase.Alert;
import repairbase.Controller;
import repairbase.IOStreamBase;
import repairbase.Strings;

public final class IOStream extends IOStreamBase
{
	private static final int MAX_RATE			= 192000;

	/**
	 * Ring length; it must stay a power of two so that ANDing a position with BUFFER_MASK wraps
	 * it. It must also exceed the span from 26 slots behind a position to about 54 slots ahead of
	 * it.
	 */
	private static final int BUFFER_SIZE		= 256;
	private static final int BUFFER_MASK		= BUFFER_SIZE - 1;
	/**
	 * Half the filter length, so each filter has 53 taps centred on index 26.
	 */
	private static final int FILTER_LENGTH2		= 26;
	private static final int FILTER_LENGTH		= 2 * FILTER_LENGTH2 + 1;
	/**
	 * Cut-off as a fraction of the full sample rate; 0.2 lies below 0.25, the Nyquist limit of the
	 * halved rate.
	 */
	private static final double FILTER_FREQ		= 0.2;

	// resampling data
	private boolean mResample;
	/**
	 * Input side: mInSamplePos is the full-rate centre of the next decimated sample and steps by
	 * 2; mInFilterPos is the last frame stored in the input rings.
	 */
	private int mInSamplePos, mLInSamples[], mRInSamples[];
	/**
	 * Output side: mOutSamplePos is the last full-rate position written out; mOutFilterPos is the
	 * last ring slot advanced by writeSamplePair.
	 */
	private int mOutSamplePos, mLOutSamples[], mROutSamples[];
	private int mInFilterPos;
	/**
	 * Taps built by initLoPassFilter: the input taps sum to 1 and the output taps sum to 2.
	 */
	private double mInFilterCoeffs[];
	private int mOutFilterPos;
	private double mOutFilterCoeffs[];

	public IOStream(Controller controller)
	{
		super(controller);
	}

	public final int getMaxRate() { return MAX_RATE; }

	public final boolean getResample() { return this.mResample; }
	/**
	 * Frame count at the processing rate, rounded up: 5 full-rate frames give 3, taken at
	 * positions 0, 2 and 4.
	 */
	public final int getNumberOfFrames()
	{
		if (mResample)
			return (mNumberOfFrames + 1) / 2;
		else
			return mNumberOfFrames;
	}

	public final int getSampleRate()
	{
		if (mResample)
			return mSampleRate / 2;
		else
			return mSampleRate;
	}

	/**
	 * Turns resampling on only above 96 kHz, so 192000 is processed at 96000. If allocation throws
	 * an Error, the partly built arrays are dropped, an alert is shown and false is returned.
	 */
	public final boolean initResampling()
	{
		mResample = (this.mSampleRate > 96000);

		if (!this.mResample)
			return true;

		try
		{
			this.mLInSamples = new int[BUFFER_SIZE];
			this.mRInSamples = new int[BUFFER_SIZE];
			this.mLOutSamples = new int[BUFFER_SIZE];
			this.mROutSamples = new int[BUFFER_SIZE];
			this.mInFilterCoeffs = new double[FILTER_LENGTH];
			this.mOutFilterCoeffs = new double[FILTER_LENGTH];
		}
		catch (Error e)
		{
			this.disposeResampling();
			System.gc();
			new Alert(this.mController, Strings.getString(196), false);
			return false;
		}

		// Positions start one step early, so the first readLeftSample centres on frame 0 and the
		// first pre-increments fill slot 0.
		this.mInSamplePos = - 2;
		this.mInFilterPos = -1;
		this.mOutSamplePos = -1;
		this.mOutFilterPos = -1;

		for (int i = 0; i < BUFFER_SIZE; i++)
		{
			this.mLInSamples[i] = 0;
			this.mRInSamples[i] = 0;
			this.mLOutSamples[i] = 0;
			this.mROutSamples[i] = 0;
		}

		// The output filter gets gain 2 because half of the upsampled slots are never read, which
		// would otherwise halve the level.
		this.initLoPassFilter(this.mInFilterCoeffs, 1.0D);
		this.initLoPassFilter(this.mOutFilterCoeffs, 2.0D);

		return true;
	}

	public final void disposeResampling()
	{
		this.mLInSamples = null;
		this.mRInSamples = null;
		this.mLOutSamples = null;
		this.mROutSamples = null;
		this.mInFilterCoeffs = null;
		this.mOutFilterCoeffs = null;
	}

	public final int readLeftSample()
	{
		// no resampling - pass through sample
		if (!this.mResample)
			return this.readSample();

		// Each call advances two full-rate frames. The loop then reads frames until the rings hold
		// 53 past that centre, and it pads with zeros beyond the end of the file. Both channels of
		// a stereo frame are read here.
		mInSamplePos += 2;
		while (mInFilterPos < mInSamplePos + FILTER_LENGTH)
		{
			mInFilterPos++;

			// inside of input file - read the next frame
			if (mInFilterPos < mNumberOfFrames)
			{
				mLInSamples[mInFilterPos & BUFFER_MASK] = this.readSample();
				if (mStereoFile)
					mRInSamples[mInFilterPos & BUFFER_MASK] = this.readSample();
			}
			// beyond input file - insert zero
			else
			{
				mLInSamples[mInFilterPos & BUFFER_MASK] = 0;
				if (mStereoFile)
					mRInSamples[mInFilterPos & BUFFER_MASK] = 0;
			}
		}

		return filterIn(mLInSamples, mInSamplePos);
	}

	/**
	 * Reuses the frames and centre already loaded by readLeftSample, so it must follow that call
	 * for the same frame; it reads nothing itself when resampling.
	 */
	public final int readRightSample()
	{
		// no resampling - pass through sample
		if (!mResample)
			return this.readSample();

		return filterIn(mRInSamples, mInSamplePos);
	}

	public final void writeSamplePair(int left, int right)
	{
		// no resampling - pass through samples
		if (!this.mResample)
		{
			this.writeSample(left);
			if (mStereoFile)
				this.writeSample(right);
		}
		else
		{
			// Each pair fills an even slot. filterOut reads only even slots, so the skipped odd
			// slots act as zeros.
			mOutFilterPos++;
			mLOutSamples[mOutFilterPos & BUFFER_MASK] = left;
			mROutSamples[mOutFilterPos & BUFFER_MASK] = right;

			// odd slots are skipped by filterOut
			mOutFilterPos++;

			// Output starts once the ring is more than 53 slots past the last written position.
			// From the start values this first happens on the 27th pair, when slot 53 exceeds -1 +
			// 53 and positions 0 and 1 are written. After that, each pair yields two full-rate
			// samples.
			if (mOutFilterPos > mOutSamplePos + FILTER_LENGTH)
			{
				mOutSamplePos++;
				this.writeSample(filterOut(mLOutSamples, mOutSamplePos));
				if (mStereoFile)
					this.writeSample(filterOut(mROutSamples, mOutSamplePos));

				mOutSamplePos++;
				this.writeSample(filterOut(mLOutSamples, mOutSamplePos));
				if (mStereoFile)
					this.writeSample(filterOut(mROutSamples, mOutSamplePos));
			}

			// Near the end of the full-rate frame count the remaining samples are flushed at once.
			// Each flushed sample also zeroes one slot ahead of the window, so the window moving
			// past the last pair reads silence rather than older ring contents.
			if (mOutSamplePos >= mNumberOfFrames - FILTER_LENGTH)
			{
				for (mOutSamplePos++; mOutSamplePos < mNumberOfFrames; mOutSamplePos++)
				{
					this.writeSample(filterOut(mLOutSamples, mOutSamplePos));
					if (mStereoFile)
						this.writeSample(filterOut(mROutSamples, mOutSamplePos));

					mOutFilterPos++;
					mLOutSamples[mOutFilterPos & BUFFER_MASK] = 0;
					mROutSamples[mOutFilterPos & BUFFER_MASK] = 0;
				}
			}
		}
	}

	/**
	 * Builds a windowed-sinc low-pass filter. A four-term Blackman-Harris window, offset by one so
	 * that no tap is zero, is multiplied by sin(2πf·k)/k for k = i - 26, and its limit 2πf is used
	 * at the centre. The taps are then scaled to sum to amp, which gives that gain at DC.
	 */
	private void initLoPassFilter(double samples[], double amp) 
	{
		final double PI = 4.0D * Math.atan(1.0D);
		double sample;
		double sum;
		int i;

		for (i = 0; i < FILTER_LENGTH; i++)
		{
			sample = 2.0D * PI * (i + 1) / (FILTER_LENGTH + 1);
			samples[i] = 0.35875D
						- 0.48829D * Math.cos(sample)
						+ 0.14128D * Math.cos(2.0D * sample)
						- 0.01168D * Math.cos(3.0D * sample);
		}

		for (i = 0; i < FILTER_LENGTH; i++)
		{
			if (i == FILTER_LENGTH2)
				samples[i] *= 2.0D * PI * FILTER_FREQ;
			else
				samples[i] *= Math.sin(2.0D * PI * FILTER_FREQ * (i - FILTER_LENGTH2)) / (i - FILTER_LENGTH2);
		}

		sum = 0.0D;
		for (i = 0; i < FILTER_LENGTH; i++)
			sum += samples[i];

		for (i = 0; i < FILTER_LENGTH; i++)
		{
			samples[i] *= amp;
			samples[i] /= sum;
		}
	}

	/**
	 * Sums 53 taps over positions pos-26 to pos+26, then rounds half away from zero, e.g. 2.5
	 * gives 3 and -2.5 gives -3.
	 */
	private int filterIn(int samples[], int pos)
	{
		int i, n = (pos - FILTER_LENGTH2) & BUFFER_MASK;
		double sum = 0.0D;

		for (i = 0; i < FILTER_LENGTH; i++)
			sum += mInFilterCoeffs[i] * samples[n++ & BUFFER_MASK];

		if (sum >= 0.0D)
			return (int)(sum + 0.5D);
		else
			return (int)(sum - 0.5D);
	}

	private int filterOut(int samples[], int pos)
	{
		int i, m = (pos - FILTER_LENGTH2) & BUFFER_MASK;
		// The parity of the window start picks the polyphase branch. An even start uses the 27
		// even taps; an odd start moves to the next even slot and uses the 26 odd taps, so only
		// even slots are ever read.
		int n = m & 0x01;
		double sum = 0.0D;

		if (n == 0)
		{
			for (i = 0; i <= FILTER_LENGTH2; i++)
			{
				sum += mOutFilterCoeffs[n] * samples[m & BUFFER_MASK];
				m += 2;
				n += 2;
			}
		}
		else
		{
			m++;
			for (i = 0; i < FILTER_LENGTH2; i++)
			{
				sum += mOutFilterCoeffs[n] * samples[m & BUFFER_MASK];
				m += 2;
				n += 2;
			}
		}

		if (sum >= 0.0D)
			return (int)(sum + 0.5D);
		else
			return (int)(sum - 0.5D);
	}
}
