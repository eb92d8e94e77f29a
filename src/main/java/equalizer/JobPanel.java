/*
 * One row of the batch dialog that lets a single job carry its own pre and post equalizer, low-cut
 * frequency and state, high-cut frequency and order, and gain. The row starts from the batch
 * dialog's user setting and keeps the edited values in its own fields. Each slider, radio button
 * or menu change updates those fields and passes the full set to GainDisplay.setParameters.
 * finalizeJob then writes the fields into the job's user setting, and every user event also calls
 * disableRemoveJobPanel on the dialog.
 */
package equalizer;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import repairbase.BatchDialog;
import repairbase.Controller;
import repairbase.Job;
import repairbase.JobPanelBase;
import repairbase.RButton;
import repairbase.RListener;

public final class JobPanel extends JobPanelBase implements RListener, ChangeListener, LayoutManager
{
	private EQController mEQController;

	private Choice mPreEqualizerMenu;
	private JSlider mLoCutControl;
	private RButton mLoCutOffRdbtn, mLoCutOnRdbtn;
	private JSlider mHiCutControl;
	private RButton mHiCutOffRdbtn, mFirstOrderRdbtn, mSecondOrderRdbtn;
	private JSlider mGainControl;

	/**
	 * Equalizer objects held by this row and filled through copySettings; menu changes copy into
	 * them rather than replacing the references.
	 */
	private EqualizerSetting mPreEqualizer;
	private EqualizerSetting mPostEqualizer;
	/**
	 * Low cut is stored in Hz (slider 20 to 80). mHiCutFreq is a slider index from 0 to 22 that
	 * getHiCutFrequency turns into Hz, and mGain runs from 0 to 24, with 12 meaning 0 dB.
	 */
	private int mLoCutFreq;
	/**
	 * Filter states use GainDisplay constants: FILTER_OFF or FILTER_ON for the low cut, and
	 * FILTER_OFF, FILTER_1 or FILTER_2 for the high-cut order.
	 */
	private int mLoCutState;
	private int mHiCutFreq;
	private int mHiCutOrder;
	private int mGain;
	private int mSampleRate;

	/**
	 * True while setLoCutButtons or setHiCutOrderButtons update the radio buttons, so
	 * radioButtonClicked ignores any callback raised in the meantime.
	 */
	private boolean mSettingsAdjusting = false;

	public JobPanel(Controller controller, BatchDialog batchDialog, Job job)
	{
		super(controller, batchDialog, job);

		mEQController = (EQController)controller;

		// A fresh UserSetting is attached to the job here; finalizeJob later fills the job's user
		// setting from this row.
		mJob.addIUserSetting(new UserSetting());
		mSampleRate = mJob.getIOStream().getSampleRate();

		// Initial values come from the batch dialog's setting, not from the job.
		UserSetting userSetting = (UserSetting)mBatchDialog.getIUserSetting();

		mPreEqualizer = new EqualizerSetting(null);
		mPreEqualizer.copySettings(userSetting.getPreEqualizer());
		mPostEqualizer = new EqualizerSetting(null);
		mPostEqualizer.copySettings(userSetting.getPostEqualizer());

		mPreEqualizerMenu = new Choice();
		// The menu is kept out of keyboard focus on macOS only.
		if (controller.isMacOS())
			mPreEqualizerMenu.setFocusable(false);
		else
			mPreEqualizerMenu.setFocusable(true);
		mEQController.populatePreEqualizerMenu(mPreEqualizerMenu, false);
		// The menu shows the row's own pre equalizer, not the main window's.
		mPreEqualizerMenu.select(mPreEqualizer.getName());
		mPreEqualizerMenu.addItemListener(this);
		this.add(mPreEqualizerMenu);

		// The inherited settings menu selects the post equalizer by name, while mPreEqualizerMenu
		// shows the pre equalizer.
		mSettings = mPostEqualizer.getName();
		mSettingsMenu.select(mSettings);

		mLoCutFreq = userSetting.getLoCutFreq();
		// The low-cut slider value is the frequency itself, in Hz.
		mLoCutControl = new JSlider(JSlider.HORIZONTAL, 20, 80, mLoCutFreq);
		mLoCutControl.setBackground(Controller.fillColor);
		mLoCutControl.setFocusable(true);
		mLoCutControl.setToolTipText(new StringBuffer().append(mLoCutFreq).append(" Hz").toString());
		mLoCutControl.addChangeListener(this);
		this.add(mLoCutControl);

		mLoCutState = userSetting.getLoCutState();
		// Each radio button starts selected only when its constant matches the stored state.
		mLoCutOffRdbtn = new RButton(this, mLoCutState == GainDisplay.FILTER_OFF, true);
		mLoCutOffRdbtn.setBackground(Controller.fillColor);
		this.add(mLoCutOffRdbtn);
		mLoCutOnRdbtn = new RButton(this, mLoCutState == GainDisplay.FILTER_ON, true);
		mLoCutOnRdbtn.setBackground(Controller.fillColor);
		this.add(mLoCutOnRdbtn);

		mHiCutFreq = userSetting.getHiCutFreq();
		// The high-cut slider holds an index; its tooltip shows the Hz value mapped by
		// getHiCutFrequency.
		mHiCutControl = new JSlider(JSlider.HORIZONTAL, 0, 22, mHiCutFreq);
		mHiCutControl.setBackground(Controller.fillColor);
		mHiCutControl.setFocusable(true);
		mHiCutControl.setToolTipText(this.getHiCutLabel(mEQController.getHiCutFrequency(mHiCutFreq)));
		mHiCutControl.addChangeListener(this);
		this.add(mHiCutControl);

		mHiCutOrder = userSetting.getHiCutOrder();
		mHiCutOffRdbtn = new RButton(this, mHiCutOrder == GainDisplay.FILTER_OFF, true);
		mHiCutOffRdbtn.setBackground(Controller.fillColor);
		this.add(mHiCutOffRdbtn);
		mFirstOrderRdbtn = new RButton(this, mHiCutOrder == GainDisplay.FILTER_1, true);
		mFirstOrderRdbtn.setBackground(Controller.fillColor);
		this.add(mFirstOrderRdbtn);
		mSecondOrderRdbtn = new RButton(this, mHiCutOrder == GainDisplay.FILTER_2, true);
		mSecondOrderRdbtn.setBackground(Controller.fillColor);
		this.add(mSecondOrderRdbtn);

		mGain = userSetting.getGain();
		// The gain slider is shown as its value minus 12 dB: 0 reads -12 dB, 12 reads 0 dB and 24
		// reads +12 dB.
		mGainControl = new JSlider(JSlider.HORIZONTAL, 0, 24, mGain);
		mGainControl.setBackground(Controller.fillColor);
		mGainControl.setFocusable(true);
		mGainControl.setToolTipText(new StringBuffer().append(mGain - 12).append(" dB").toString());
		mGainControl.addChangeListener(this);
		this.add(mGainControl);

		// GainDisplay gets the whole parameter set at once, with the high cut passed as Hz rather
		// than as its slider index.
		GainDisplay.setParameters(
			mEQController,
			mPreEqualizer, mPostEqualizer,
			mLoCutFreq, mLoCutState,
			mEQController.getHiCutFrequency(mHiCutFreq), mHiCutOrder,
			mGain, mSampleRate, mEQController.getShowGain());

		this.setLayout(this);
	}

	/**
	 * Clears control references before the base class disposes; handlers, layout and paint
	 * dereference these fields, so they must not run afterwards.
	 */
	public final void dispose()
	{
		mPreEqualizerMenu = null;
		mLoCutControl = null;
		mLoCutOffRdbtn = null;
		mLoCutOnRdbtn = null;
		mHiCutControl = null;
		mHiCutOffRdbtn = null;
		mFirstOrderRdbtn = null;
		mSecondOrderRdbtn = null;
		mGainControl = null;

		mEQController = null;

		super.dispose();
	}

	public final void addLayoutComponent(String name, Component comp) {}
	public final void removeLayoutComponent(Component comp) {}

	public final Dimension preferredLayoutSize(Container parent)
	{
		return new Dimension(0, 0);
	}

	public final Dimension minimumLayoutSize(Container parent)
	{
		return new Dimension(0, 0);
	}

	/**
	 * Places every control at fixed x positions, subtracting the platform spacings from Controller
	 * from some coordinates.
	 */
	public final void layoutContainer(Container parent)
	{
		int h = this.getSize().height;
		int w = this.getSize().width;
		int spc1 = Controller.getSpc1();
		int spc4 = Controller.getSpc4();

		mFileNameLabel.setBounds(10, 4, 180, 20);
		mPreEqualizerMenu.setBounds(195, 0, 90, 24);
		mSettingsMenu.setBounds(295, 0, 90, 24);
		mLoCutControl.setBounds(390, 3 - spc4, 80, 20);
		mLoCutOffRdbtn.setBounds(473 - spc1, 4, 24, 20);
		mLoCutOnRdbtn.setBounds(495 - spc1, 4, 24, 20);
		mHiCutControl.setBounds(525, 3 - spc4, 80, 20);
		mHiCutOffRdbtn.setBounds(608 - spc1, 4, 24, 20);
		mFirstOrderRdbtn.setBounds(630 - spc1, 4, 24, 20);
		mSecondOrderRdbtn.setBounds(652 - spc1, 4, 24, 20);
		mGainControl.setBounds(680, 3 - spc4, 80, 20);
	}

	/**
	 * Copies the row's background to every control on each paint, so a new row background
	 * recolours the whole row.
	 */
	public final void paint(Graphics g)
	{
		mFileNameLabel.setBackground(this.getBackground());
		mPreEqualizerMenu.setBackground(this.getBackground());
		mSettingsMenu.setBackground(this.getBackground());
		mLoCutControl.setBackground(this.getBackground());
		mLoCutOffRdbtn.setBackground(this.getBackground());
		mLoCutOnRdbtn.setBackground(this.getBackground());
		mHiCutControl.setBackground(this.getBackground());
		mHiCutOffRdbtn.setBackground(this.getBackground());
		mFirstOrderRdbtn.setBackground(this.getBackground());
		mSecondOrderRdbtn.setBackground(this.getBackground());
		mGainControl.setBackground(this.getBackground());

		super.paint(g);
	}

	public final void stateChanged(ChangeEvent event)
	{
		boolean settingsChanged = false;

		// Each block acts only if its own slider fired and its value differs from the stored one.
		// The new value updates the field and tooltip before GainDisplay is refreshed. setGainInfo
		// then runs once if any block changed something.
		if (event.getSource() == mLoCutControl)
		if (mLoCutFreq != mLoCutControl.getValue())
		{
			settingsChanged = true;
			mLoCutFreq = mLoCutControl.getValue();
			mLoCutControl.setToolTipText(new StringBuffer().append(mLoCutFreq).append(" Hz").toString());

			GainDisplay.setParameters(mEQController,
				mPreEqualizer, mPostEqualizer,
				mLoCutFreq, mLoCutState,
				mEQController.getHiCutFrequency(mHiCutFreq), mHiCutOrder,
				mGain, mSampleRate, mEQController.getShowGain());
		}

		if (event.getSource() == mHiCutControl)
		if (mHiCutFreq != mHiCutControl.getValue())
		{
			settingsChanged = true;
			mHiCutFreq = mHiCutControl.getValue();
			mHiCutControl.setToolTipText(this.getHiCutLabel(mEQController.getHiCutFrequency(mHiCutFreq)));

			GainDisplay.setParameters(mEQController,
				mPreEqualizer, mPostEqualizer,
				mLoCutFreq, mLoCutState,
				mEQController.getHiCutFrequency(mHiCutFreq), mHiCutOrder,
				mGain, mSampleRate, mEQController.getShowGain());
		}

		if (event.getSource() == mGainControl)
		if (mGain != mGainControl.getValue())
		{
			settingsChanged = true;
			mGain = mGainControl.getValue();
			mGainControl.setToolTipText(new StringBuffer().append(mGain - 12).append(" dB").toString());

			GainDisplay.setParameters(mEQController,
				mPreEqualizer, mPostEqualizer,
				mLoCutFreq, mLoCutState,
				mEQController.getHiCutFrequency(mHiCutFreq), mHiCutOrder,
				mGain, mSampleRate, mEQController.getShowGain());
		}

		if (settingsChanged)
			this.setGainInfo();

		// Runs for every change event, even when no value changed.
		mBatchDialog.disableRemoveJobPanel();
	}

	public final void radioButtonClicked(RButton source)
	{
		// Clicks are ignored while the row itself sets button states. Otherwise the clicked
		// button's state is applied and the gain display is refreshed.
		if (!mSettingsAdjusting)
		{
			if (source == mLoCutOffRdbtn)
				this.setLoCutButtons(GainDisplay.FILTER_OFF);
			if (source == mLoCutOnRdbtn)
				this.setLoCutButtons(GainDisplay.FILTER_ON);
			if (source == mHiCutOffRdbtn)
				this.setHiCutOrderButtons(GainDisplay.FILTER_OFF);
			if (source == mFirstOrderRdbtn)
				this.setHiCutOrderButtons(GainDisplay.FILTER_1);
			if (source == mSecondOrderRdbtn)
				this.setHiCutOrderButtons(GainDisplay.FILTER_2);

			this.setGainInfo();
		}

		mBatchDialog.disableRemoveJobPanel();
	}

	/**
	 * The pre-equalizer menu is handled here, and the event is then passed to the inherited
	 * handler in every case.
	 */
	public final void itemStateChanged(ItemEvent event)
	{
		if (event.getSource() == mPreEqualizerMenu)
			this.processPreEqualizerMenu();

		super.itemStateChanged(event);
		mBatchDialog.disableRemoveJobPanel();
	}

	protected final void processSettingsMenu()
	{
		String newSetting = mSettingsMenu.getSelectedItem();
		String oldSetting = mPostEqualizer.getName();

		// Choosing the current name does nothing. A name that the controller cannot resolve puts
		// the menu back on the old name and leaves the post equalizer unchanged.
		if (newSetting.equals(oldSetting))
			return;

		EqualizerSetting settings = (EqualizerSetting)mEQController.getSettingByName(newSetting);
		if (settings == null)
		{
			mSettingsMenu.select(oldSetting);
			return;
		}

		// Copies into the row's own post equalizer instead of replacing the reference.
		mPostEqualizer.copySettings(settings);

		this.setGainInfo();
	}

	/**
	 * Writes the row's state into the job's user setting; the high cut is stored as its slider
	 * index, not as Hz.
	 */
	protected final void finalizeJob()
	{
		UserSetting userSetting = (UserSetting)mJob.getIUserSetting();
		userSetting.getPreEqualizer().copySettings(mPreEqualizer);
		userSetting.getPostEqualizer().copySettings(mPostEqualizer);
		userSetting.setLoCutFreq(mLoCutFreq);
		userSetting.setLoCutState(mLoCutState);
		userSetting.setHiCutFreq(mHiCutFreq);
		userSetting.setHiCutOrder(mHiCutOrder);
		userSetting.setGain(mGain);
	}

	/**
	 * Stores the new low-cut state and mirrors it on both buttons under the mSettingsAdjusting
	 * guard, so any click callback that setSelected raises is ignored.
	 */
	private void setLoCutButtons(int state)
	{
		mSettingsAdjusting = true;
		mLoCutState = state;

		mLoCutOffRdbtn.setSelected(mLoCutState == GainDisplay.FILTER_OFF);
		mLoCutOnRdbtn.setSelected(mLoCutState == GainDisplay.FILTER_ON);

		GainDisplay.setParameters(mEQController,
			mPreEqualizer, mPostEqualizer,
			mLoCutFreq, mLoCutState,
			mEQController.getHiCutFrequency(mHiCutFreq), mHiCutOrder,
			mGain, mSampleRate, mEQController.getShowGain());

		mSettingsAdjusting = false;
	}

	/**
	 * Same guard as setLoCutButtons, here for the three high-cut order buttons.
	 */
	private void setHiCutOrderButtons(int order)
	{
		mSettingsAdjusting = true;
		mHiCutOrder = order;

		mHiCutOffRdbtn.setSelected(mHiCutOrder == GainDisplay.FILTER_OFF);
		mFirstOrderRdbtn.setSelected(mHiCutOrder == GainDisplay.FILTER_1);
		mSecondOrderRdbtn.setSelected(mHiCutOrder == GainDisplay.FILTER_2);

		GainDisplay.setParameters(mEQController,
			mPreEqualizer, mPostEqualizer,
			mLoCutFreq, mLoCutState,
			mEQController.getHiCutFrequency(mHiCutFreq), mHiCutOrder,
			mGain, mSampleRate, mEQController.getShowGain());

		mSettingsAdjusting = false;
	}

	/**
	 * Formats Hz as kHz with one truncated decimal. For 15750, the kHz part is 15 and the
	 * remainder is 75 tens of hertz; 100 + 75 = 175, character 1 is 7, so the label is 15.7 kHz,
	 * and 8000 gives 8.0 kHz. Adding 100 gives a three-digit string for any remainder from 0 to
	 * 99, so character 1 is always its tens digit.
	 */
	private String getHiCutLabel(int HiCutFreq)
	{
		int HiCutKiloHertz = HiCutFreq / 1000;
		int HiCutHertz2 = HiCutFreq / 10 - 100 * HiCutKiloHertz;

		return new StringBuffer().append(Integer.toString(HiCutKiloHertz))
			.append(".")
			.append(Integer.toString(100 + HiCutHertz2).substring(1, 2))
			.append(" kHz").toString();
	}

	private void processPreEqualizerMenu()
	{
		String newSetting = mPreEqualizerMenu.getSelectedItem();
		String oldSetting = mPreEqualizer.getName();

		// Same rules as processSettingsMenu, applied to the pre equalizer.
		if (newSetting.equals(oldSetting))
			return;

		EqualizerSetting settings = (EqualizerSetting)mEQController.getSettingByName(newSetting);
		if (settings == null)
		{
			mPreEqualizerMenu.select(oldSetting);
			return;
		}

		mPreEqualizer.copySettings(settings);

		this.setGainInfo();
	}

	/**
	 * Pushes the current row state to GainDisplay after an edit.
	 */
	private final void setGainInfo()
	{
		GainDisplay.setParameters(mEQController,
			mPreEqualizer, mPostEqualizer,
			mLoCutFreq, mLoCutState,
			mEQController.getHiCutFrequency(mHiCutFreq), mHiCutOrder,
			mGain, mSampleRate, mEQController.getShowGain());

	}
}
