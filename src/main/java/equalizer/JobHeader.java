/*
 * Column header strip for the batch job list, acting as its own layout manager with a fixed 580 by
 * 18 size. Five labels are each centred on a fixed x position over a short horizontal rule that
 * paint draws. setLanguage reloads the texts and lays the labels out again. addListener routes
 * mouse events from the labels and from the strip itself to the batch dialog.
 */
package equalizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;

import repairbase.BatchDialog;
import repairbase.Controller;
import repairbase.IJobHeader;

public final class JobHeader extends Panel implements IJobHeader, LayoutManager
{
	/**
	 * Reported as both the preferred and the minimum size.
	 */
	private static Dimension DIM0 = new Dimension(580, 18);

	private Label		mPreEqLabel;
	private Label		mPostEqLabel;
	private Label		mLoCutLabel;
	private Label		mHiCutLabel;
	private Label		mGainLabel;

	public JobHeader()
	{
		this.setBackground(Controller.fillColor);

		mPreEqLabel = new Label(EQStrings.getString(EQStrings.BATCH_ORIG_EQ));
		this.add(mPreEqLabel);
		mPostEqLabel = new Label(EQStrings.getString(EQStrings.BATCH_NEW_EQ));
		this.add(mPostEqLabel);
		mLoCutLabel = new Label(EQStrings.getString(EQStrings.BATCH_LO_CUT));
		this.add(mLoCutLabel);
		mHiCutLabel = new Label(EQStrings.getString(EQStrings.BATCH_HI_CUT));
		this.add(mHiCutLabel);
		mGainLabel = new Label(EQStrings.getString(EQStrings.BATCH_GAIN));
		this.add(mGainLabel);

		this.setLayout(this);
	}

	/**
	 * Drops the label references; layout, addListener and setLanguage all dereference them, so
	 * none of these may run afterwards.
	 */
	public final void dispose()
	{
		mPreEqLabel = null;
		mPostEqLabel = null;
		mLoCutLabel = null;
		mHiCutLabel = null;
		mGainLabel = null;
	}

	public final void addLayoutComponent(String name, Component comp) {}
	public final void removeLayoutComponent(Component comp) {}

	public final Dimension preferredLayoutSize(Container parent)
	{
		return DIM0;
	}

	public final Dimension minimumLayoutSize(Container parent)
	{
		return DIM0;
	}

	/**
	 * Centres each label on a fixed x, e.g. a 50-pixel label at centre 60 spans 35 to 85. These
	 * centres are the midpoints of the rules drawn in paint, such as 20 to 100 for the first.
	 */
	public final void layoutContainer(Container parent)
	{
		int w;

		w = mPreEqLabel.getPreferredSize().width;
		mPreEqLabel.setBounds(60 - w / 2, 0, w, 18);

		w = mPostEqLabel.getPreferredSize().width;
		mPostEqLabel.setBounds(160 - w / 2, 0, w, 18);

		w = mLoCutLabel.getPreferredSize().width;
		mLoCutLabel.setBounds(277 - w / 2, 0, w, 18);

		w = mHiCutLabel.getPreferredSize().width;
		mHiCutLabel.setBounds(422 - w / 2, 0, w, 18);

		w = mGainLabel.getPreferredSize().width;
		mGainLabel.setBounds(540 - w / 2, 0, w, 18);
	}

	public final void paint(Graphics g)
	{
		// Rules are drawn at y 10 before the base class paints the children.
		g.setColor(this.getForeground());
		g.drawLine(20, 10, 100, 10);
		g.drawLine(120, 10, 200, 10);
		g.drawLine(220, 10, 335, 10);
		g.drawLine(355, 10, 490, 10);
		g.drawLine(510, 10, 570, 10);

		super.paint(g);
	}

	public final void addListener(BatchDialog batchDialog)
	{
		mPreEqLabel.addMouseListener(batchDialog);
		mPostEqLabel.addMouseListener(batchDialog);
		mLoCutLabel.addMouseListener(batchDialog);
		mHiCutLabel.addMouseListener(batchDialog);
		mGainLabel.addMouseListener(batchDialog);
		this.addMouseListener(batchDialog);
	}

	/**
	 * Label widths change with the text, so layout is redone before the repaint.
	 */
	public final void setLanguage()
	{
		mPreEqLabel.setText(EQStrings.getString(EQStrings.BATCH_ORIG_EQ));
		mPostEqLabel.setText(EQStrings.getString(EQStrings.BATCH_NEW_EQ));
		mLoCutLabel.setText(EQStrings.getString(EQStrings.BATCH_LO_CUT));
		mHiCutLabel.setText(EQStrings.getString(EQStrings.BATCH_HI_CUT));
		mGainLabel.setText(EQStrings.getString(EQStrings.BATCH_GAIN));
		this.doLayout();
		this.repaint();
	}
}
