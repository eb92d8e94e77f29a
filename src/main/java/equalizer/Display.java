/*
 * Paints a waveform panel that overlays processed left and right samples on the unprocessed
 * originals, centred on mDisplayFrame, with progress, marker, pause, zoom and statistics text on
 * top. paintPanel works out a pixel-per-sample factor for each channel and hands both factors to
 * drawCurves. The factor comes either from the peak over the visible window, in which case the
 * resulting dB scale is written back to the controller, or from the dB scale the controller
 * already holds. processScroll moves the centre frame and repaints, and resetDisplay returns the
 * view to the frame count reported by the process. Most state, such as sizes, axes and mode flags,
 * is inherited from DisplayBase.
 */
package equalizer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import repairbase.DisplayBase;
import repairbase.Strings;

public final class Display
  extends DisplayBase
{
  /**
   * Controller that supplies the stereo mode, the auto-scale flag and the stored dB scales, and
   * that receives the scales computed while auto-scaling.
   */
  private EQController mEqualizer;
  /**
   * The constructor keeps the caller's arrays rather than copies, so the caller's later writes
   * show on the next repaint. The length of mLsamples sets the wrap mask for all four arrays.
   */
  private int[] mLsamples;
  private int[] mRsamples;
  private int[] mLoriginal;
  private int[] mRoriginal;

  public Display(EQController equalizer, int[] lSamples, int[] rSamples, int[] lOriginal, int[] rOriginal)
  {
    super(equalizer);
    this.mEqualizer = equalizer;
    this.mLsamples = lSamples;
    this.mRsamples = rSamples;
    this.mLoriginal = lOriginal;
    this.mRoriginal = rOriginal;
  }

  public final void setDisplayState(int state)
  {
  }

  /**
   * Returns false for every key, reporting it as unhandled.
   */
  public final boolean processKeyPressed(KeyEvent event)
  {
    return false;
  }

  public final void processKeyReleased(KeyEvent event)
  {
  }

  /**
   * Stereo in MERGE mode and mono each get their own label, and any other stereo mode gets an
   * empty one.
   */
  public final void setModeString()
  {
    if ((this.mStereo) && (this.mEqualizer.getMode() == EQController.MERGE))
      this.mModeString = Strings.getString(29);
    else if (!this.mStereo)
      this.mModeString = Strings.getString(31);
    else
      this.mModeString = "";
  }

  /**
   * Clears progress, stats and mode text. An mModeStringPos of 0 keeps paintPanel from drawing the
   * mode string.
   */
  public final void resetDisplay()
  {
    this.mProgressMode = false;
    this.mProgressFract = 0.0D;
    if (this.mProcessBase == null)
      this.mDisplayFrame = 0;
    else
      this.mDisplayFrame = this.mProcessBase.getFrameCount();
    this.mStatsMode = false;
    this.mModeString = "";
    this.mModeStringPos = 0;
  }

  public final void paintPanel(Graphics graphics)
  {
    double leftFactor = 0.0D;
    double rightFactor = 0.0D;
    // With mWidth 400 and mHorizontalScale 4 the panel covers 1600 frames, so startFrame lies 800
    // frames before mDisplayFrame and the current frame sits in the centre; startFrame may be
    // negative.
    this.mDisplayLength = (this.mWidth * this.mHorizontalScale);
    int startFrame = this.mDisplayFrame - this.mDisplayLength / 2;
    graphics.setColor(getBackground());
    graphics.fillRect(0, 0, this.mWidth, this.mHeight);
    if ((!this.mProgressMode) && (this.mProcessBase != null))
    {
      // Masking wraps frame numbers into the arrays as a ring, which equals a modulo only when the
      // length is a power of two; for example, frame -1 & 1023 gives 1023.
      int mask = this.mLsamples.length - 1;
      // Stops at the last processed frame. If startFrame is already past it, count is zero or
      // negative and drawCurves draws nothing.
      int count = Math.min(this.mProcessBase.getFrameCount() - startFrame, this.mDisplayLength);
      if (this.mEqualizer.getAutoScale())
      {
        // Scale in dB relative to the 24-bit full range (8.686 = 20 / ln 10)
        double leftPeak = setPeak(this.mLsamples, startFrame, count);
        leftFactor = this.mLimit / leftPeak;
        // A peak of 8388608 gives 8.686 * ln 2 ≈ 6.02, which rounds to 6 and is stored as -6.
        int leftScale = -(int)(8.686D * Math.log(16777216.0D / leftPeak) + 0.5D);
        this.mEqualizer.setLeftScale(leftScale);
        if (this.mStereo)
        {
          // The right factor stays 0 in mono. drawCurves reads it only when mStereo is
          // set.
          double rightPeak = setPeak(this.mRsamples, startFrame, count);
          rightFactor = this.mLimit / rightPeak;
          int rightScale = -(int)(8.686D * Math.log(16777216.0D / rightPeak) + 0.5D);
          this.mEqualizer.setRightScale(rightScale);
        }
      }
      else
      {
        // Inverts the auto-scale formula: a stored -6 gives exp(-6 / 8.686) * 16777216 ≈ 8.41
        // million, close to the 8388608 peak that produced it.
        double leftPeak = Math.exp(this.mEqualizer.getLeftScale() / 8.686D) * 16777216.0D;
        leftFactor = this.mLimit / leftPeak;
        if (this.mStereo)
        {
          double rightPeak = Math.exp(this.mEqualizer.getRightScale() / 8.686D) * 16777216.0D;
          rightFactor = this.mLimit / rightPeak;
        }
      }
      drawCurves(graphics, startFrame, mask, count, leftFactor, rightFactor);
    }
    if (this.mProgressMode)
    {
      graphics.setColor(progressColor);
      // The bar fills the strip between mLeftBottom and mRightTop in proportion to mProgressFract;
      // with mWidth 403 and 0.5 it is 200 pixels wide.
      graphics.fillRect(1, this.mLeftBottom + 1, (int)((this.mWidth - 3) * this.mProgressFract), this.mRightTop - this.mLeftBottom - 1);
      graphics.setColor(Color.black);
      graphics.drawString(Strings.getString(114) + this.mTime, 5, (this.mLeftBottom + this.mRightTop) / 2 + 6);
    }
    if (this.mModeStringPos > 0)
    {
      graphics.setColor(Color.red);
      graphics.drawString(this.mModeString, this.mModeStringPos, (this.mLeftBottom + this.mRightTop) / 2 + 6);
    }
    if ((!this.mProgressMode) && (!this.mStatsMode) && (this.mProcessBase != null))
    {
      graphics.setColor(Color.black);
      int textX = 5;
      int textY = (this.mLeftBottom + this.mRightTop) / 2 + 6;
      // The marker name takes priority over the pause notice, and when neither applies no time
      // text is drawn.
      if (this.mAtMarker)
        graphics.drawString(Strings.getString(114) + this.mTime + Strings.getString(115) + this.mProcessBase.getMarkerName() + "\"", textX, textY);
      else if (this.mAtPause)
        graphics.drawString(Strings.getString(114) + this.mTime + Strings.getString(116), textX, textY);
      FontMetrics fontMetrics = graphics.getFontMetrics();
      String scaleText = Strings.getString(53) + this.mHorizontalScale + ":1";
      int textWidth = fontMetrics.stringWidth(scaleText);
      graphics.setColor(EQController.fillColor);
      // Clears a box at the right edge as wide as the scale text plus 89 pixels, writes the text 4
      // pixels inside it and draws a divider just left of it.
      graphics.fillRect(this.mWidth - textWidth - 90, this.mLeftBottom + 1, textWidth + 89, this.mRightTop - this.mLeftBottom - 1);
      graphics.setColor(Color.black);
      graphics.drawString(scaleText, this.mWidth - textWidth - 86, textY);
      graphics.drawLine(this.mWidth - textWidth - 91, this.mLeftBottom, this.mWidth - textWidth - 91, this.mRightTop);
    }
    if (this.mStatsMode)
    {
      graphics.setColor(Color.black);
      int textX = 5;
      int textY = (this.mLeftBottom + this.mRightTop) / 2 + 6;
      if (this.mTotal == 0)
        graphics.drawString(Strings.getString(120), textX, textY);
      else
        graphics.drawString(Strings.getString(119) + this.mTotal, textX, textY);
    }
    // The border, strip lines and channel axes are drawn last so that curves and text cannot cover
    // them.
    graphics.setColor(Color.black);
    graphics.drawRect(0, 0, this.mWidth - 1, this.mHeight - 1);
    graphics.drawLine(0, this.mLeftBottom, this.mWidth - 1, this.mLeftBottom);
    graphics.drawLine(0, this.mRightTop, this.mWidth - 1, this.mRightTop);
    graphics.setColor(Color.darkGray);
    graphics.drawLine(0, this.mLeftAxis, this.mWidth - 1, this.mLeftAxis);
    graphics.drawLine(0, this.mRightAxis, this.mWidth - 1, this.mRightAxis);
  }

  // Draws the original curves in light red, then the processed curves in dark gray over them
  private void drawCurves(Graphics graphics, int startFrame, int mask, int count, double leftFactor, double rightFactor)
  {
    graphics.setColor(lightRed);
    int step = 0;
    int x = 0;
    // Each value is scaled, clamped to ±mLeftAxis and subtracted from its axis, so positive
    // samples rise above the line. Both channels use the mLeftAxis bound.
    int y = Math.max(Math.min((int)(leftFactor * this.mLoriginal[(startFrame & mask)]), this.mLeftAxis), -this.mLeftAxis);
    for (int frame = startFrame + 1; step < count; frame++)
    {
      step++;
      int prevY = y;
      y = Math.max(Math.min((int)(leftFactor * this.mLoriginal[(frame & mask)]), this.mLeftAxis), -this.mLeftAxis);
      int prevX = x;
      // Integer division packs mHorizontalScale frames into each column. With a scale of 4, steps
      // 1 to 3 stay at x 0 and draw vertical segments, and step 4 moves to x 1.
      x = step / this.mHorizontalScale;
      graphics.drawLine(prevX, this.mLeftAxis - prevY, x, this.mLeftAxis - y);
    }
    if (this.mStereo)
    {
      step = 0;
      x = 0;
      y = Math.max(Math.min((int)(rightFactor * this.mRoriginal[(startFrame & mask)]), this.mLeftAxis), -this.mLeftAxis);
      for (int frame = startFrame + 1; step < count; frame++)
      {
        step++;
        int prevY = y;
        y = Math.max(Math.min((int)(rightFactor * this.mRoriginal[(frame & mask)]), this.mLeftAxis), -this.mLeftAxis);
        int prevX = x;
        x = step / this.mHorizontalScale;
        graphics.drawLine(prevX, this.mRightAxis - prevY, x, this.mRightAxis - y);
      }
    }
    graphics.setColor(Color.darkGray);
    step = 0;
    x = 0;
    y = Math.max(Math.min((int)(leftFactor * this.mLsamples[(startFrame & mask)]), this.mLeftAxis), -this.mLeftAxis);
    for (int frame = startFrame + 1; step < count; frame++)
    {
      step++;
      int prevY = y;
      y = Math.max(Math.min((int)(leftFactor * this.mLsamples[(frame & mask)]), this.mLeftAxis), -this.mLeftAxis);
      int prevX = x;
      x = step / this.mHorizontalScale;
      graphics.drawLine(prevX, this.mLeftAxis - prevY, x, this.mLeftAxis - y);
    }
    if (this.mStereo)
    {
      step = 0;
      x = 0;
      y = Math.max(Math.min((int)(rightFactor * this.mRsamples[(startFrame & mask)]), this.mLeftAxis), -this.mLeftAxis);
      for (int frame = startFrame + 1; step < count; frame++)
      {
        step++;
        int prevY = y;
        y = Math.max(Math.min((int)(rightFactor * this.mRsamples[(frame & mask)]), this.mLeftAxis), -this.mLeftAxis);
        int prevX = x;
        x = step / this.mHorizontalScale;
        graphics.drawLine(prevX, this.mRightAxis - prevY, x, this.mRightAxis - y);
      }
    }
  }

  public final void processScroll(int displayFrame)
  {
    this.mDisplayFrame = displayFrame;
    // The time text is recomputed from the new frame before the repaint, so the label matches the
    // scrolled position.
    this.mTime = this.mEqualizer.sample2Time(displayFrame, this.mFrameRate);
    repaint();
  }
}
