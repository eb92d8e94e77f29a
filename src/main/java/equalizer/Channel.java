package equalizer;

import repairbase.Barrier;

// *******************************************************************
// Single-Channel FFT Equalization Thread Class

public final class Channel extends Thread
{

	/* **
	 * Class Definition
	 */
	
	// Progress Notification Callback
	private Process mProcess;
	
	// Thread Synchronization Objects
	private Barrier mBarrier1;
	private Barrier mBarrier2;
	/**
	 * True at 48000 Hz or below; above that, input comes as two half-length arrays that are
	 * interleaved even/odd into one stream.
	 */
	private boolean mSingleStream;

	// Output Overlap Buffer & Input Sample Buffers (Even & Optional Odd)
	private double[] mOutSamples;
	private int[] mEvenOriginal;
	private int[] mOddOriginal;

	// FFT Work Areas
	private double[] mFFTData = new double[32768];
	private double[] mFFTTemp = new double[32768];
	
	
	// FFT Constants
	private static final double pi = 4.0*Math.atan(1.0);
	private static final int FORWARD = -1;
	private static final int INVERSE = 1;

	// Instance Control Data.
	private int mChannel;
	/**
	 * Indices are wrapped with this mask, so the input arrays need a power-of-two length, and in
	 * two-stream mode the odd array must be at least as long.
	 */
	private int mSuperBufferMask;
	private int mSampleCount;
	private int mSampleTotal;
	private int mLoopTotal;
	private int mBlockCount;
	private int mOutputCount;
	private int mFFTCount;
	
	// Instance Filter Gain Control Data
	private double mCurrentGain;

	
	// Static Session Control Data
	private static int sSampleRate = -1;

	// Static User Applied Filter Data
	private static double sNormalizedGainFactor;
	/**
	 * Shared by every channel. The layout matches RealFFT output: [0] DC and [1] Nyquist as reals,
	 * then re/im pairs for bins 1 to 16383.
	 */
	private static double[] sFFTGain = new double[32768];
	private static int sFilterLength;
	private static int sFrameAdvance;
	private static int sFrameDelay;
	
	// Static Gain-Transition Filter Data
	private static double sGainAlpha;
	private static double sGainBeta;

	
	/* **.
	 * Static Accessor Methods
	 */
	
	// Method to Retrieve Filter Length
	public static int getFilterLength() {
		return(sFilterLength);
	}
	
	// Method to Retrieve Frame Advance
	public static int getFrameAdvance() {
		return(sFrameAdvance);
	}
	
	// Method to Retrieve Frame Delay
	public static int getFrameDelay() {
		return(sFrameDelay);
	}
	
	// Method to Update Gain-Multiplier
	public static void setNormalizedGainFactor(double factor) {
		final double Gain = 16384.0;
		// Stored pre-divided, so a factor of 16384 gives a unit multiplier on the filtered output.
		sNormalizedGainFactor = factor/Gain;
	}
	
	// Method to Retrieve FFT Normalized Gain
	public static double[] getFFTGain() {
		return(sFFTGain);
	}

	
	/* **
	 * Constructor Method.
	 */
	
	// Channel Constructor
	public Channel (
			Process process, int channel, Barrier barrier1, Barrier barrier2,
			int samples, int[] evenOriginal, int[] oddOriginal,	int rate) {
		
		// Save Constructor Input Parameters
		mProcess = process;
		mChannel = channel;

		// Save Static Reference to Instance Sample Rate
		mBarrier1 = barrier1;
		mBarrier2 = barrier2;
		// Static fields are overwritten by each new channel, so all channels must share one rate.
		sSampleRate = rate;
		
		// Determine Number of Sample Streams
		if (sSampleRate <= 48000) {
			mSingleStream = true;
			sFrameAdvance = 16384;
			sFilterLength = 32768;
			sFrameDelay = GainDisplay.getLatency();
		} else {
			mSingleStream = false;
			sFrameAdvance = 8192;
			sFilterLength = 16384;
			sFrameDelay = GainDisplay.getLatency()/2;
		}
		
		// Compute Total Sample Count
		if (mSingleStream) {
			mSampleTotal = samples;
		} else {
			// Counts interleaved samples, so each array holds half of them.
			mSampleTotal = samples*2;
		}
		
		// Save Samples into Even/Odd Buffers
		mEvenOriginal = evenOriginal;
		mOddOriginal = oddOriginal;
		
		// Construct End-of-Buffer Mask
		mSuperBufferMask = mEvenOriginal.length - 1;
		
		// Initialize Sample Counts & Miscellaneous Control Data
		mSampleCount = 0;
		mBlockCount = 0;
		// The extra 32768 flushes the overlap buffer tail, and the latency covers the skipped
		// leading outputs. For example, 100000 samples with latency 1000 loop 133768 times.
		mLoopTotal = mSampleTotal + 32768 + GainDisplay.getLatency();
		mFFTCount = 0;
		// The first increment makes this -latency, so exactly latency outputs are skipped before
		// output 0 is exported.
		mOutputCount = -GainDisplay.getLatency()-1;
		
		// Gain Transitioning Filter Control Parameters
		sGainBeta = 10.0/sSampleRate;
		sGainAlpha = 1.0 - sGainBeta;
		
		// Create Output Sample Buffer
		mOutSamples = new double[32768];
		
		// Initialize Output Store to 0
		for (int i = 0; i < mOutSamples.length; ++i) {
			mOutSamples[i] = 0;
		}
	}

	/* **
	 * Instance Cleanup Method.
	 */
	
    // Instance Resource Cleanup
    public final void dispose() {
        mBarrier1 = null;
        mBarrier2 = null;
        mEvenOriginal = null;
        mOddOriginal = null;
        mOutSamples = null;
        mFFTData = null;
        mFFTTemp = null;
        mProcess = null;
    }

    
    /* ***
     * Channel Equalizer Execution Thread
     */

	// Channel Procedure
    public final void run() {
		// Each pass is one barrier handshake with the controller. It ends when the count reaches
		// mLoopTotal or terminate() is called.
		while (mSampleCount < mLoopTotal) {

			// Wait for Thread to be Dispatched
			mBarrier1.threadWaiting(false);
			
			// Process Input Sample Set
			try {
				// Exceptions are swallowed so the thread still reaches mBarrier2 and the
				// controller is not left waiting.
				int count = processSamples();
				if (mSingleStream) {
					mProcess.noteProgress(mChannel, count);
				} else {
					// count is in interleaved samples; halving gives the per-stream position.
					mProcess.noteProgress(mChannel, count/2);
				}
			} catch (Exception e) {
				// Eat Any Unanticipated Channel Exceptions
			}

			// Signal End of Processing to Controller
			if (mBarrier2 != null) {
				// Passing true tells the controller this was the final block.
				mBarrier2.threadWaiting(mSampleCount == mLoopTotal);
			}
		}
		
		// Signal Termination to Controller
		if (mBarrier1 != null) {
			mBarrier1.threadWaiting(true);
		}
	}

    // Thread Termination
    public final void terminate() {
    	// Both loops exit at their next check, and the thread then signals mBarrier2 and mBarrier1
    	// with true.
    	mSampleCount = mLoopTotal;
    }
    
    
    /* **
     * Channel Sample Filtering Method.
     */
	
	private int processSamples() {
		// Initialize Averaging Filter
		if (mBlockCount++ == 0) {
			// Starting at the target avoids ramping up from zero on the first block.
			mCurrentGain = sNormalizedGainFactor;
		}
		
		// Number of Samples to Process in This Block
		int todo = 16384*mBlockCount - mSampleCount;
		
		// Process All Input Samples
		while (mSampleCount < mLoopTotal) {
			++mOutputCount;
			
			// Skip 1st Latency Samples
			if (mOutputCount >= 0) {
				// Apply Gain-Transitioning Filter
				mCurrentGain = sGainAlpha * mCurrentGain +
							sGainBeta * sNormalizedGainFactor;
				
				// Retrieve Output Data from Overlap Buffer Index
				int index = mSampleCount & 0x7FFF;
				int sample;
				// Rounds half away from zero.
				if (mOutSamples[index] > 0) {
					sample = (int)(mCurrentGain * mOutSamples[index] + 0.5);
				} else {
					sample = (int)(mCurrentGain * mOutSamples[index] - 0.5);
				}
				
				// Send Data to Calling Process Listeners
				mProcess.exportSample(mChannel, mOutputCount, sample);
				// Cleared after export so the overlap-add that may follow in this same pass starts
				// this slot from zero.
				mOutSamples[index] = 0;
			}

			// Performed FFT-DLA When Impulse Filter Frame-Count is Zero
			if (mFFTCount == 0) {
				// Incremented once per sample, so a frame is taken every 16384 interleaved samples
				// (8192 per stream in two-stream mode).
				mFFTCount = -16384;

				// Fill FFT Data Input Buffer Elements
				if (mSingleStream) {
					
					// Fill 1st Half of FFT Buffer
					int index = mSampleCount;
					for (int i = 0; i < 16384; ++i) {
						mFFTData[i] = mEvenOriginal[
								index++ & mSuperBufferMask];
					}

				} else {
					
					// Interleave Even/Odd Samples into 1st Half of FFT Buffer
					int i = 0;
					// mSampleCount is a multiple of 16384 here, so halving gives an exact
					// per-stream index.
					int index = mSampleCount/2;
					for (int j = 0; j < 8192; ++j) {
						mFFTData[i++] = mEvenOriginal[index & mSuperBufferMask];
						mFFTData[i++] = mOddOriginal[
							       index++ & mSuperBufferMask];
					}
				}
				
				// Zero-Pad Upper Half of FFT Buffer
				for (int j = 16384; j < 32768; ++j) {
					mFFTData[j] = 0;
				}

				// Transform Samples into Frequency Domain
				RealFFT(mFFTData, mFFTTemp, 32768);
		
				// Multiply Frequency Spectrums Together
				int elem1 = 0;
				int elem2 = 1;
				int elem3 = 2;
				int elem4 = 3;

				//  1st Two Elements Must be Manually Multiplied Together
				mFFTData[elem1] *= sFFTGain[elem1];
				mFFTData[elem2] *= sFFTGain[elem2];

				// Remaining Elements Multiplied as Complex Values
				for (int j = 1; j < 16384; ++j) {
					// The imaginary part is saved first because the next line overwrites the real
					// part it needs.
					double temp = mFFTData[elem3] * sFFTGain[elem4] + 
								mFFTData[elem4] * sFFTGain[elem3];
					mFFTData[elem3] = mFFTData[elem3] * sFFTGain[elem3] -
							mFFTData[elem4] * sFFTGain[elem4];
					mFFTData[elem4] = temp;
					elem3 += 2;
					elem4 += 2;
				}
				
				// Transform Spectrum-Multiplied Data Back to Time Domain
				InvRealFFT(mFFTData, mFFTTemp, 32768);

				// Add Multiplied FFT-DLA Filtered Samples to Overlap Buffer
				int index = mSampleCount-32768;
				for (int j=0; j < 32768; ++j) {
					// Overlap-Add Function.
					mOutSamples[index++ & 0x7FFF] += mFFTData[j];
				}
			}

			// Increment Sample & Frame Counts
			++mSampleCount;
			++mFFTCount;

			// Stop When Block Is Complete
			if (--todo <= 0) {
				break;
			}
		}
		
		if (mSampleCount == mLoopTotal) {
			// The final call reports the total without the latency term.
			return(mSampleTotal + 32768);
		}
		return(mSampleCount);
	}

	
	/* ***
	 * FFT/DLA Calculation Methods
	 */
	
	// Method to Conduct a Real-Valued Fast Fourier Transform
	private void RealFFT(double[] data, double[] temp, int N) {

		// N reals are transformed as N/2 complex values, then bin k is combined with bin N/2-k.
		// Theta advances by recurrence (sr = cos theta - 1) instead of calling sin per bin.
		ComplexFFT(data, temp, N/2, FORWARD);

		double theta = 2*pi/N;
		double sr = -2 * Math.sin(0.5*theta) * Math.sin(0.5*theta);
		double si = Math.sin(theta);
		double cr = 1 + sr;
		double ci = si;
		int i1, i2, i3, i4;

		double h1r, h1i, h2r, h2i;

		i1 = 0;
		int N3p1 = N+1;
		while (i1 < N/2) {
			i1 += 2;
			i2 = i1 + 1;
			i3 = N3p1 - i2;
			i4 = i3 + 1;
			h1r = 0.5 * (data[i1] + data[i3]); /* Even */
			h1i = 0.5 * (data[i2] - data[i4]); /* Odd */
			h2r = 0.5 * (data[i2] + data[i4]);
			h2i = 0.5 * (data[i3] - data[i1]);
			data[i1] = h1r + cr * h2r + ci * h2i;
			data[i2] = h1i + cr * h2i - ci * h2r;
			data[i3] = h1r - cr * h2r - ci * h2i;
			data[i4] = -h1i + cr * h2i - ci * h2r;

			double cold = cr;
			cr += (cr * sr - ci * si);
			ci += (ci * sr + cold * si);
		}

		// DC and Nyquist are both real and are packed into elements 0 and 1.
		double r0 = data[0];
		data[0] = r0 + data[1];
		data[1] = r0 - data[1];
	}

	// Method to Conduct an Inverse Real-Valued Fast Fourier Transform
	private void InvRealFFT(double[] data, double[] temp, int N) {
		double theta = 2*pi/N;
		double sr = -2 * Math.sin(0.5*theta) * Math.sin(0.5*theta);
		double si = Math.sin(theta);
		double cr = 1 + sr;
		double ci = si;
		int i1, i2, i3, i4;
		double h1r, h1i, h2r, h2i;

		int N3p1 = N+1;
		i1 = 0;
		while (i1 < N/2) {
			i1 += 2;
			i2 = i1 + 1;
			i3 = N3p1 - i2;
			i4 = i3 + 1;
			h1r = 0.5 * (data[i1] + data[i3]); /* Even */
			h1i = 0.5 * (data[i2] - data[i4]); /* Odd */
			h2r = 0.5 * (data[i1] - data[i3]);
			h2i = 0.5 * (data[i2] + data[i4]);
			data[i1] = h1r - cr * h2i - ci * h2r;
			data[i2] = h1i + cr * h2r - ci * h2i;
			data[i3] = h1r + cr * h2i + ci * h2r;
			data[i4] = -h1i + cr * h2r - ci * h2i;

			double cold = cr;
			cr += (cr * sr - ci * si);
			ci += (cold * si + ci * sr);
		}

		double r0 = data[0];
		// Unpacks elements 0 and 1 as RealFFT packed them. Neither transform divides by N, so
		// overall scaling rests on sFFTGain and sNormalizedGainFactor.
		data[0] = 0.5 * (r0 + data[1]);
		data[1] = 0.5 * (r0 - data[1]);

		ComplexFFT(data, temp, N/2, INVERSE);
	}

	// Method to Conduct a Complex Fast Fourier Transform
	private void ComplexFFT(double[] data, double[] temp, int N, int iSign) {
		int i, ji;
		int nTemp = N;
		int nfft = 0;
		while (nTemp > 2) {
			nTemp /= 4;
			++nfft;
		}
		nTemp = N;
		int nff = 0;
		// nTemp ends at 1 when N is a power of four and at 0 otherwise, and 0 selects an initial
		// radix-2 stage below. For example, N 16384 gives nff 7, six FFTSort passes and seven
		// radix-4 stages.
		while (nTemp > 1) {
			if (nTemp > 4) {
				if ((nff % 2) == 0) {
					FFTSort(data, temp, N, nTemp);
				} else {
					FFTSort(temp, data, N, nTemp);
				}
			}
			++nff;
			nTemp /= 4;
		}

		// FFTSort alternates between data and temp nff-1 times, so an even nff leaves the result
		// in temp.
		if ((nff % 2) == 0)
			for (i = 0; i < 2*N; ++i) {
				data[i] = temp[i];
			}

		for (ji = 0; ji < nff; ++ji) {
			if (nTemp == 0) {
				nTemp = 2;
				ComplexDLA(data, N, nTemp, 2, iSign);
			} else {
				nTemp *= 4;
				ComplexDLA(data, N, nTemp, 4, iSign);
			}
		}
	}

	// Method to Reorder Complex Data for the FFT Stages
	private void FFTSort(double[] ri, double[] ro, int len, int length) {
		// Within each block of length complex values, gathers every 4th value into four
		// consecutive groups. offset moves 8 doubles: one complex value plus three skipped.
		int stride = length / 4;
		int itrs = len / length;

		int index = 0;
		int offset = 0;
		for (int i = 0; i < itrs; ++i) {
			for (int j = 0; j < 4; ++j) {
				for (int m = 0; m < stride; ++m) {
					ro[index++] = ri[offset++];
					ro[index++] = ri[offset];
					offset += 7;
				}
				offset -= 2*length - 2;
			}
			offset += 2*length - 8;
		}
	}
	
	// Method to Conduct a Complex DLA Fast Fourier Transform Stage
	private void ComplexDLA(double[] data, int len, int span,
			int type, int iSign) {
		// stride3 is the distance in doubles between butterfly legs. Twiddle factors advance by
		// recurrence once per i.
		int stride = span / type;
		int stride2 = 2*span;
		int stride3 = 2*stride;
		int stride4 = 2 * len;

		if (type == 2) {
			double theta0 = iSign*pi / span;
			double sr0 = -2 * Math.sin(theta0) * Math.sin(theta0);
			double si0 = Math.sin(2 * theta0);
			double cr0 = 1.0;
			double ci0 = 0.0;
			for (int i = 0; i < stride3; i+=2) {
				for (int j = 0; j < stride4; j+=stride2) {
					int i1 = i + j;
					int i2 = i1 + 1;
					int i3 = i1 + stride3;
					int i4 = i3 + 1;
					double t1 = data[i1];
					double t2 = data[i2];
					double t3=cr0 * data[i3]-ci0 * data[i4];
					double t4=ci0 * data[i3]+cr0 * data[i4];
					data[i1] = t1 + t3;
					data[i2] = t2 + t4;
					data[i3] = t1 - t3;
					data[i4] = t2 - t4;
				}

				double cold = cr0;
				cr0 += cold*sr0 - ci0*si0;
				ci0 += ci0*sr0 + cold*si0;
			}
		} else if (type == 4) {
			double theta0 = iSign*pi / span;
			double sr0;
			double si0;
			sr0 = -2 * Math.sin(theta0) * Math.sin(theta0);
			si0 = Math.sin(2 * theta0);

			double cr0 = 1.0;
			double ci0 = 0.0;

			double theta;
			theta = 2 * iSign*pi / span;
			double sr1 = -2 * Math.sin(theta) * Math.sin(theta);
			double si1 = Math.sin(2 * theta);
			double cr1 = 1;
			double ci1 = 0;

			theta = 3 * iSign*pi / span;
			double sr2 = -2 * Math.sin(theta) * Math.sin(theta);
			double si2 = Math.sin(2 * theta);
			double cr2 = 1;
			double ci2 = 0;

			for (int i = 0; i < stride3; i+=2) {
				for (int j = 0; j < stride4; j+=stride2) {
					int i1 = i + j;
					int i2 = i1 + 1;
					int i3 = i1 + stride3;
					int i4 = i3 + stride3;
					int i5 = i4 + stride3;
					int i6 = i3 + 1;
					int i7 = i4 + 1;
					int i8 = i5 + 1;

					double t1 = data[i1];
					double t2 = data[i2];
					double t3 = cr0 * data[i3] - ci0 * data[i6];
					double t4 = ci0 * data[i3] + cr0 * data[i6];
					double t5 = cr1 * data[i4] - ci1 * data[i7];
					double t6 = ci1 * data[i4] + cr1 * data[i7];
					double t7 = cr2 * data[i5] - ci2 * data[i8];
					double t8 = ci2 * data[i5] + cr2 * data[i8];

					data[i1] = t1 + t3 + t5 + t7;
					data[i2] = t2 + t4 + t6 + t8;
					data[i4] = t1 - t3 + t5 - t7;
					data[i7] = t2 - t4 + t6 - t8;
					// The direction of the ±i rotation on the middle outputs depends on the
					// transform sign.
					if (iSign > 0) {
						data[i3] = t1 - t4 - t5 + t8;
						data[i6] = t2 + t3 - t6 - t7;
						data[i5] = t1 + t4 - t5 - t8;
						data[i8] = t2 - t3 - t6 + t7;
					} else {
						data[i3] = t1 + t4 - t5 - t8;
						data[i6] = t2 - t3 - t6 + t7;
						data[i5] = t1 - t4 - t5 + t8;
						data[i8] = t2 + t3 - t6 - t7;
					}
				}

				double cold = cr0;
				cr0 += cold*sr0 - ci0*si0;
				ci0 += ci0*sr0 + cold*si0;

				cold = cr1;
				cr1 += cold*sr1 - ci1*si1;
				ci1 += ci1*sr1 + cold*si1;

				cold = cr2;
				cr2 += cold*sr2 - ci2*si2;
				ci2 += ci2*sr2 + cold*si2;
			}
		}
	}
}
