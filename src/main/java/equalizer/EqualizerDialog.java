/*
 * Shows a modal AWT dialog for creating, overwriting or deleting equalizer settings held by an
 * EQController. The constructor copies the passed setting into a private working copy and builds
 * every component. Because the dialog is modal, the constructor then blocks in setVisible(true)
 * until dispose() runs, after which the caller reads getNewSetting(). The dialog is its own layout
 * manager and its own listener for keys, buttons and the settings menu. Every key release re-runs
 * setSaveState(), which parses the three turnover fields into shared fields, refreshes the working
 * copy and GainDisplay, and enables Save only for a valid name and frequency set;
 * processSaveButton() then stores those parsed values.
 */
package equalizer;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import repairbase.Alert;
import repairbase.Controller;
import repairbase.Strings;

public final class EqualizerDialog extends Dialog
	implements LayoutManager, ActionListener, ItemListener, KeyListener
{
	/**
	 * Fallback values that checkInput() writes back into a field whose text fails to parse; TREBLE
	 * (-1) is also the result for an empty field.
	 */
	private static final int TREBLE = -1;
	private static final int BASS = 500;
	private static final int LOWER = -1;

	// global references/objects
	private EQController mEQController = null;
	/**
	 * Working copy edited by the dialog, a separate object from the setting passed to the
	 * constructor, so edits reach the controller only through its save, update and remove calls.
	 */
	private EqualizerSetting mEqualizerSetting = null;

	// components
	private Label mSaveGroupLabel = null;
	private Button mSaveButton = null;
	private Button mCloseButton = null;
	private Label mDeleteGroupLabel = null;
	private Button mDeleteButton = null;
	private Choice mSettingsMenu = null;
	/**
	 * Chooses which menu populator fills mSettingsMenu and is the type passed when saving; taken
	 * from the constructor's type argument.
	 */
	private int mCustomType = EqualizerSetting.PRESET;
	private Label mNameLabel = null;
	private TextArea mNameField = null;
	private Label mHertzLabel1 = null;
	private Label mTrebleLabel = null;
	private TextArea mTrebleField = null;
	private Label mTrebleDBLabel = null;
	private Label mHertzLabel2 = null;
	private Label mBassLabel = null;
	private TextArea mBassField = null;
	private Label mHertzLabel3 = null;
	private Label mLowerLabel = null;
	private TextArea mLowerField = null;

	/**
	 * Name stored by the last successful save, reset to null after a rejected save, so
	 * getNewSetting() returns null unless the dialog closed through a save.
	 */
	private String mNewSetting = null;
	/**
	 * Last values parsed by setSaveState(), -1 for empty fields; processSaveButton() saves these
	 * rather than re-reading the text.
	 */
	private int mTrebleTurnover = 0;
	private int mBassTurnover = 0;
	private int mLowerBassTurnover = 0;
	/**
	 * Makes paint() move focus to Close only on the first paint, so later repaints leave focus
	 * where the user put it.
	 */
	private boolean mFocusSet = false;

//------------------------------------------------------------------------------
//  EqualizerDialog() -  constructor
//------------------------------------------------------------------------------
	public EqualizerDialog(EQController eqController, EqualizerSetting frame, int type)
	{
		super(eqController);

		// set the dialog's title
		if (type == EqualizerSetting.CUSTOM_IN)
			setTitle(EQStrings.getString(EQStrings.ORIG_EQ));
		else
			setTitle(EQStrings.getString(EQStrings.NEW_EQ));

		// global references
		mEQController = eqController;
		mEqualizerSetting = new EqualizerSetting("");
		mEqualizerSetting.copySettings(frame);
		mCustomType = type;

		setBackground(mEQController.getBackground());
		setResizable(false);
		setModal(true);  // do not allow further interaction w/ other windows until this window is served!

		// Creating the peer first lets getInsets() report the real decoration sizes that the
		// window sizing at the end of the constructor adds in.
		addNotify();  // make peer

		addKeyListener(this);
		setLayout(this);
		mFocusSet = false;

		addWindowListener(new WindowAdapter()
			{	public void windowClosing(WindowEvent e)
				{
					dispose();
				}
		});

		//----------------------------------------
		// the close/delete/save buttons
		//----------------------------------------
		mCloseButton = new Button(Strings.getString(125));
		mCloseButton.addActionListener(this);
		mCloseButton.addKeyListener(this);
		add(mCloseButton);

		mDeleteGroupLabel = new Label(Strings.getString(155));
		add(mDeleteGroupLabel);
		mDeleteButton = new Button(Strings.getString(126));
		mDeleteButton.addActionListener(this);
		mDeleteButton.addKeyListener(this);
		add(mDeleteButton);

		mSaveGroupLabel = new Label(Strings.getString(158));
		add(mSaveGroupLabel);
		mSaveButton = new Button(Strings.getString(127));
		mSaveButton.addActionListener(this);
		mSaveButton.addKeyListener(this);
		mSaveButton.setEnabled(false);
		add(mSaveButton);

		//----------------------------------------
		// the equalizer settings menu
		//----------------------------------------
		mSettingsMenu = new Choice();
		if (mEQController.isMacOS())
			mSettingsMenu.setFocusable(false);
		else
			mSettingsMenu.setFocusable(true);

		// The dialog type picks between the two menu populators; processDeleteButton() repeats
		// this same choice when it refills the menu.
		if (mCustomType == EqualizerSetting.CUSTOM_IN)
			mEQController.populatePreEqualizerMenu(mSettingsMenu, false);
		else
			mEQController.populateSettingsMenu(mSettingsMenu, false);
		mSettingsMenu.addItemListener(this);
		mSettingsMenu.addKeyListener(this);
		add(mSettingsMenu);

		//----------------------------------------
		// the name and its label
		//----------------------------------------
		mNameLabel = new Label(EQStrings.getString(EQStrings.DLG_NAME));
		add(mNameLabel);
		mNameField = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
		mNameField.addKeyListener(this);
		add(mNameField);

		//----------------------------------------
		// treble frequency and label
		//----------------------------------------
		mHertzLabel1 = new Label("Hz");
		add(mHertzLabel1);
		mTrebleLabel = new Label(EQStrings.getString(EQStrings.DLG_TREBLE));
		add(mTrebleLabel);
		mTrebleField = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
		mTrebleField.addKeyListener(this);
		add(mTrebleField);
		mTrebleDBLabel = new Label("");
		add(mTrebleDBLabel);

		//----------------------------------------
		// bass frequency and label
		//----------------------------------------
		mHertzLabel2 = new Label("Hz");
		add(mHertzLabel2);
		mBassLabel = new Label(EQStrings.getString(EQStrings.DLG_BASS));
		add(mBassLabel);
		mBassField = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
		mBassField.addKeyListener(this);
		add(mBassField);

		//----------------------------------------
		// lower frequency and label
		//----------------------------------------
		mHertzLabel3 = new Label("Hz");
		add(mHertzLabel3);
		mLowerLabel = new Label(EQStrings.getString(EQStrings.DLG_LOWER));
		add(mLowerLabel);
		mLowerField = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
		mLowerField.addKeyListener(this);
		add(mLowerField);

		//----------------------------------------
		// set up fields, button label
		//----------------------------------------
		setFields();
		// Runs validation once so Save, the label colours and GainDisplay match the copied setting
		// before the user types anything.
		setSaveState();

		//----------------------------------------
		// position window
		//----------------------------------------
		int x = mEQController.getLocation().x;
		int y = mEQController.getLocation().y;
		int w = mEQController.getSize().width;
		// The client area is fixed at 320 by 345 pixels, the space layoutContainer() places
		// components into; insets are added so window decorations don't eat into it.
		int dlgW = 320 + getInsets().left + getInsets().right;
		int dlgH = 345 + getInsets().top + getInsets().bottom;
		// Centres the dialog over the controller: a controller at x=100 that is 600 wide, with no
		// side insets, gives dlgX = 100 + (600 - 320) / 2 = 240.
		int dlgX = x + ((w - dlgW) / 2);

		setSize(dlgW, dlgH);
		setLocation(dlgX, y + (2 * getInsets().top));
		// Modal, so this call returns only after dispose(); the whole edit session runs inside the
		// constructor.
		setVisible(true);
	}

//------------------------------------------------------------------------------
//  dispose() - deallocate instance
//------------------------------------------------------------------------------
	public final void dispose()
	{
		// release references
		mSaveButton = null;
		mCloseButton = null;
		mDeleteButton = null;
		mSettingsMenu = null;
		mNameField = null;
		mEQController = null;
		super.dispose();
	}

	/**
	 * Meaningful once the constructor has returned: the saved name, or null when the dialog closed
	 * without a save.
	 */
	public final String getNewSetting()
		{ return mNewSetting; }

	// -----
	// interface implementation
	// -----
	public final void addLayoutComponent(String name, Component comp)
		{ }
	public final void removeLayoutComponent(Component comp)
		{ }
	/**
	 * Both size queries return Controller.DIM0; the dialog's size comes from the explicit
	 * setSize() in the constructor instead.
	 */
	public final Dimension preferredLayoutSize(Container parent)
		{ return Controller.DIM0; }
	public final Dimension minimumLayoutSize(Container parent)
		{ return Controller.DIM0; }

	// define the sizes for the various components in this dialog
	// according to the dialog's current size
	public final void layoutContainer(Container parent)
	{
		// Places everything at fixed pixel offsets from the top-left inset; only the menu width
		// and the right-hand buttons depend on the width, through w.
		int w = getSize().width - getInsets().right;
		int x = 0 + getInsets().left;
		int y = 0 + getInsets().top;
		int h = 20;  // default height for text fields

		// The menu height is its preferred height capped at 24 pixels, and the menu's bottom edge
		// stays at y + 60 minus spc4.
		int settingH = Math.min(mSettingsMenu.getPreferredSize().height, 24);
		int spc3 = Controller.getSpc3();
		int spc4 = Controller.getSpc4();
		int spc5 = Controller.getSpc5();

		mDeleteButton.setBounds(x + 30, (y + 35 - spc5), 100, (27 + spc5));
		// Delete's enabled state is refreshed on each layout pass, so every doLayout() call
		// elsewhere also updates it.
		setDeleteButton();

		// equalizer setting menu
		mSettingsMenu.setBounds(
				x + 145,
				y + 60 - settingH - spc4,
				(w - 175),
				settingH
		);

		// name of preset
		//----------------
		int labW = mNameLabel.getPreferredSize().width;
		mNameLabel.setBounds((x + 30), (y + 110), labW, 18);
		mNameField.setBounds(x + 100, (y + 117 + spc3 - (h / 2)), 195, h);

		// treble
		//-------
		labW = mTrebleLabel.getPreferredSize().width;
		mTrebleLabel.setBounds((x + 30), (y + 140), labW, 18);
		mTrebleField.setBounds(x + 165, (y + 147 + spc3 - (h / 2)), 100, h);

		labW = mTrebleDBLabel.getPreferredSize().width;
		// Centred on x + 215 under the treble field, so the label's start moves as the gain text
		// changes width; setFields() and setSaveState() call doLayout() for this.
		mTrebleDBLabel.setBounds(x + 215 - (labW / 2), y + 160, labW, 18);

		labW = mHertzLabel1.getPreferredSize().width;
		mHertzLabel1.setBounds((x + 275), (y + 140), labW, 18);

		// bass
		//-----
		labW = mBassLabel.getPreferredSize().width;
		mBassLabel.setBounds((x + 30), (y + 190), labW, 18);
		mBassField.setBounds(x + 165, (y + 197 + spc3 - (h / 2)), 100, h);

		labW = mHertzLabel2.getPreferredSize().width;
		mHertzLabel2.setBounds((x + 275), (y + 190), labW, 18);

		// lower
		//------
		labW = mLowerLabel.getPreferredSize().width;
		mLowerLabel.setBounds((x + 30), (y + 220), labW, 18);
		mLowerField.setBounds(x + 165, (y + 227 + spc3 - (h / 2)), 100, h);

		labW = mHertzLabel3.getPreferredSize().width;
		mHertzLabel3.setBounds((x + 275), (y + 220), labW, 18);

		// buttons
		//--------
		mSaveButton.setBounds((w - 130), (y + 253 - spc5), 100, (27 + spc5));
		mCloseButton.setBounds((w - 130), (y + 303 - spc5), 100, (27 + spc5));
	}

//------------------------------------------------------------------------------
//  paint() - draw groups and fields (superclass draws the text fields)
//------------------------------------------------------------------------------
	public final void paint(Graphics g)
	{
		int w = getSize().width;
		int x = 0 + getInsets().left;
		int y = 0 + getInsets().top;
		int r = getInsets().right;

		// The group boxes are drawn before super.paint() so the child components paint on top of
		// them.
		mEQController.paintBox(g, x + 15, (y + 20), (w - 15 - r), (y + 70), mDeleteGroupLabel);
		mEQController.paintBox(g, x + 15, (y + 90), (w - 15 - r), (y + 90 + 200), mSaveGroupLabel);
		super.paint(g);

		if (!mFocusSet)
		{
			mFocusSet = true;
			mCloseButton.requestFocus();
		}
	}

	/**
	 * Revalidates after every key release in any field, button or the menu, so Save tracks the
	 * text as it is typed.
	 */
	public final void keyReleased(KeyEvent e)
		{ setSaveState(); }

	public final void keyTyped(KeyEvent e)
		{ }

	public final void keyPressed(KeyEvent e)
	{
		// Escape closes from any component, since each one carries this listener; Enter on a
		// focused button acts like clicking it.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE || (e.getSource() == mCloseButton && e.getKeyCode() == KeyEvent.VK_ENTER))
			dispose();

		else if (e.getSource() == mDeleteButton && e.getKeyCode() == KeyEvent.VK_ENTER)
			processDeleteButton();

		else if (e.getSource() == mSaveButton && e.getKeyCode() == KeyEvent.VK_ENTER)
			processSaveButton();
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == mCloseButton)
			dispose();

		if (e.getSource() == mDeleteButton)
			processDeleteButton();

		if (e.getSource() == mSaveButton)
			processSaveButton();
	}

	public final void itemStateChanged(ItemEvent e)
	{
		if (e.getSource() == mSettingsMenu)
		{
			// Looks up the chosen menu entry by name; when no setting matches, the menu is put
			// back on the working copy's name and the fields keep their values.
			EqualizerSetting frame =
				(EqualizerSetting) mEQController.getSettingByName(mSettingsMenu.getSelectedItem());

			if (frame == null)
				mSettingsMenu.select(mEqualizerSetting.getName());
			else
			{
				mEqualizerSetting.copySettings(frame);
				setFields();
			}
			// Validation and the Delete button are refreshed in both branches.
			setSaveState();
			setDeleteButton();
		}
	}

	private void setFields()
	{
		mNameField.setText(mEqualizerSetting.getName());

		// Turnovers of zero or below show as an empty field, which checkInput() reads back as -1.
		if (mEqualizerSetting.getTrebleTurnover() > 0)
			mTrebleField.setText(Integer.toString(mEqualizerSetting.getTrebleTurnover()));
		else
			mTrebleField.setText("");
		// The gain label follows the stored treble even when it is negative, which gives the flat
		// text.
		mTrebleDBLabel.setText(getHFGainInfo(mEqualizerSetting.getTrebleTurnover()));

		if (mEqualizerSetting.getLowerBassTurnover() > 0)
			mLowerField.setText(Integer.toString(mEqualizerSetting.getLowerBassTurnover()));
		else
			mLowerField.setText("");

		if (mEqualizerSetting.getBassTurnover() > 0)
			mBassField.setText(Integer.toString(mEqualizerSetting.getBassTurnover()));
		else
			mBassField.setText("");
		// Relayout re-centres the gain label for its new text width.
		doLayout();
	}

	private void processDeleteButton()
	{
		String name = mSettingsMenu.getSelectedItem();
		// The response is tested for the CONFIRMED bit; any other response leaves the setting in
		// place.
		int stat = (new Alert(this,
				Strings.getString(156) + name + Strings.getString(157),
				Strings.getString(121),
				Strings.getString(122),
				false)).getDialogResponse();

		if (((stat & Alert.CONFIRMED) != 0x0000))
		{
			EqualizerSetting frame = (EqualizerSetting) mEQController.getSettingByName(name);
			mEQController.removeEqualizerSetting(frame);

			if (mCustomType == EqualizerSetting.CUSTOM_IN)
				mEQController.populatePreEqualizerMenu(mSettingsMenu, false);
			else
				mEQController.populateSettingsMenu(mSettingsMenu, false);

			setDeleteButton();
		}
		// Focus returns to the name field whether or not the delete went ahead.
		mNameField.requestFocus();
	}

	private void processSaveButton()
	{
		mNewSetting = mNameField.getText();

		//----- check for unique name -----
		boolean uniqueName = true;
		boolean exit = false;
		int stat = 0;

		// Names must be 1 to 32 characters; an empty or longer name shows the alert with message
		// 160 and keeps the dialog open.
		if (!mNewSetting.equals("") && mNewSetting.length() <= 32)
		{
			// Uniqueness is checked only against user settings; a clash with a preset name is
			// already blocked, because setSaveState() leaves Save disabled for it.
			for (int i=0; i<mEQController.getUserSettingsCount(); i++)
			{
				EqualizerSetting frame = (EqualizerSetting) mEQController.getUserSettingsAt(i);
				if ((frame.getName()).equals(mNewSetting))
				{
					uniqueName = false;
					break;
				}
			}

			if (uniqueName)
			{
				// Saves the turnovers parsed on the last key release, where -1 marks an empty
				// field.
				mEQController.saveEqualizerSetting(
						mNewSetting, mCustomType, mTrebleTurnover, mBassTurnover, mLowerBassTurnover
				);
				exit = true;
			}
			else
			{
				// An existing user setting with this name is overwritten only when the user
				// confirms.
				stat = (new Alert(this,
						Strings.getString(161),
						Strings.getString(121),
						Strings.getString(122),
						false)).getDialogResponse();
				if (((stat & Alert.CONFIRMED) != 0))
				{
					mEQController.updateEqualizerSetting(
							mNewSetting, mCustomType, mTrebleTurnover, mBassTurnover, mLowerBassTurnover
					);
					exit = true;
				}
			}
			setDeleteButton();
		}
		else
		{
			new Alert(this,
					Strings.getString(160),
					false);
		}

		// Only a save or a confirmed overwrite closes the dialog; otherwise mNewSetting is cleared
		// so getNewSetting() cannot report an unsaved name.
		if (exit)
			dispose();
		else
		{
			mNameField.requestFocus();
			mNewSetting = null;
		}
	}

	//  - name must be present and must not collide with a preset
	//  - bass turnover 100..3000 Hz, or all frequencies empty
	//  - lower turnover below bass, and empty or at least 20 Hz
	//  - treble empty, or 1500..12000 Hz and above bass
	private void setSaveState()
	{
		boolean validName = false;
		boolean validFrequencies = false;

		// name
		String name = mNameField.getText();
		if (name != null && name.length() > 0)
		{
			// A name is acceptable when no setting has it or the one that has it is not a preset;
			// only an empty name turns the label red, so a preset clash just leaves Save disabled.
			EqualizerSetting es = (EqualizerSetting) mEQController.getSettingByName(name);
			if (es == null)
				validName = true;
			else if (es.getType() > EqualizerSetting.PRESET)
				validName = true; // no collision with preset
			mNameLabel.setForeground(this.getForeground());
		}
		else
			mNameLabel.setForeground(Color.red);

		// frequencies
		int tFr = mTrebleTurnover = checkInput(mTrebleField, TREBLE);
		int bFr = mBassTurnover = checkInput(mBassField, BASS);
		int lFr = mLowerBassTurnover = checkInput(mLowerField, LOWER);

		mSaveButton.setEnabled(false);
		// A bass outside 100..3000 passes only when all three values are negative, the flat set:
		// three empty fields give -1, -1, -1 and pass, while an empty bass with treble 2000 fails.
		if (bFr > 3000 || bFr < 100)
		{
			if (tFr >= 0 || bFr >= 0 || lFr >= 0)
			{
				mBassLabel.setForeground(Color.red);
			}
			else
			{
				// default sets
				mBassLabel.setForeground(this.getForeground());
				validFrequencies = true;
			}
		}
		else
		{
			mBassLabel.setForeground(this.getForeground());
			// Example: bass 500 with lower 50 and treble 2000 passes; lower 500 or 10 fails the
			// lower check, and treble 400 fails the treble check.
			if (lFr >= bFr || (lFr >= 0 && lFr < 20))
				mLowerLabel.setForeground(Color.red);
			else
			{
				mLowerLabel.setForeground(this.getForeground());
				if (tFr < 0 || (tFr >= 1500 && tFr > bFr && tFr <= 12000))
				{
					mTrebleLabel.setForeground(this.getForeground());
					mTrebleDBLabel.setText(getHFGainInfo(tFr));
					validFrequencies = true;
				}
				else
					mTrebleLabel.setForeground(Color.red);
			}
		}

		// The working copy takes only valid values, but GainDisplay is refreshed every time, so
		// after an invalid edit it keeps showing the last valid set.
		doLayout();
		if (validFrequencies)
			mEqualizerSetting.updateSetting(mCustomType, tFr, bFr, lFr);

		GainDisplay.setParameters(mEqualizerSetting, mCustomType);

		// save button
		if (validName && validFrequencies)
			mSaveButton.setEnabled(true);
	}

	private void setDeleteButton()
	{
		// Looks up the working copy's name, which follows the menu selection rather than the name
		// field; no match or a preset disables Delete.
		EqualizerSetting s = (EqualizerSetting) mEQController.getSettingByName(mEqualizerSetting.getName());

		if (s == null || s.getType() == EqualizerSetting.PRESET)
			mDeleteButton.setEnabled(false);
		else
			mDeleteButton.setEnabled(true);
	}

	// empty field gives -1, unparsable input falls back to the default
	private int checkInput(TextArea field, int defaultTurnover)
	{
		// Negative numbers parse normally and pass through, so typing -5 counts as empty in
		// setSaveState()'s checks.
		int tRet = TREBLE;
		if (field.getText().equals(""))
			tRet = TREBLE;
		else
		{
			try
			{
				tRet = Integer.parseInt(field.getText());
			}
			catch (NumberFormatException pe)
			{
				tRet = defaultTurnover;
				// Writing the fallback back into the field shows the user the value that was
				// actually used.
				field.setText(Integer.toString(tRet));
			}
		}
		return tRet;
	}

	private String getHFGainInfo(int userFreq)
	{
		// A negative turnover means no treble cut and yields the flat text.
		if (userFreq < 0)
			return EQStrings.getString(EQStrings.FLAT);
		double fPeak = 10000.0;
		// The gain is 4.343 * ln(1 + R^2), which equals 10 * log10(1 + R^2), with R the ratio of
		// 10 kHz to the turnover; at userFreq = 10000, R = 1 and dB is about 3.01.
		double R = fPeak / userFreq;
		double dB = 4.343 * Math.log(1.0 + R * R);
		// Builds one decimal by hand, with the whole part from (int)(dB + 0.05) and the tenths
		// from ((int)(10 * dB + 0.5)) % 10, so 3.01 gives "(-3.0dB @ 10kHz)".
		String str = new StringBuffer().append("(-")
			.append((int) (dB + 0.05)).append(".")
			.append(((int) (10.0 * dB + 0.5)) % 10).append("dB @ 10kHz)").toString();
		return str;
	}
}
