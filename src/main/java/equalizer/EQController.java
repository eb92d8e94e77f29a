/*
 * Drives an audio equalizer tool. It keeps the current filter choice: an input curve, an output
 * curve, a lo-cut slider and state, a hi-cut table index and order, a gain step, a merge mode and
 * a balance. It builds the AWT and Swing controls that edit that choice and saves it through
 * java.util.prefs. Control callbacks update the fields, copy each change into the current job's
 * UserSetting, and call computeGain to push everything to GainDisplay. processActionButton steps
 * mStatus through its states and hands the shared sample buffers to a Process thread. The Latent
 * fields hold snapshots that prepareBatchSetup takes and that restoreSettings or finishProcessing
 * put back.
 */
package equalizer;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import repairbase.Alert;
import repairbase.BatchDialog;
import repairbase.ContentPanelBase;
import repairbase.Controller;
import repairbase.IOStreamBase;
import repairbase.IShortcuts;
import repairbase.IUserSetting;
import repairbase.Job;
import repairbase.JobPanelBase;
import repairbase.RButton;
import repairbase.Strings;
import repairbase.UCheckBox;

/**
 * Controller
 */

public class EQController extends Controller implements LayoutManager {

      /**
       * Build number passed to readCommonPreferences and writeCommonPreferences; the stored
       * version that readPreferences gets back is handed to each user setting's readSetting.
       */
      public static final int BUILD = 16;
      /**
       * getApplicationBuild reports this string, while the integer BUILD is the one used for
       * preferences.
       */
      public static final String SUB_BUILD = "16a";
      
      public static final String VERSION = "2.0";
      public static final String TITLE = "Equalizer " + VERSION; 

      /**
       * Merge modes held in mMode. Only STEREO and MERGE are chosen by the checkbox or restored
       * from preferences. MONO_IO is forced by processActionButton when the input file is not
       * stereo, and the previous mode is kept in mModeLatent.
       */
      public static final int STEREO = 0;
      public static final int MERGE = 1;
      public static final int MONO_IO = 2;
      
      /**
       * Built-in presets created in initDefaults. getSettingByName matches them by name before any
       * user setting. The four INV presets below feed the input (pre) menu.
       */
      private EqualizerSetting mDefaultFLAT;
      
      private EqualizerSetting mDefaultINV_RIAA;       
      private EqualizerSetting mDefaultINV_RIAA4578;
      private EqualizerSetting mDefaultINV_RIAA3345;
      private EqualizerSetting mDefaultINV_RIAA3378;
      
      /**
       * Presets for the output (settings) menu, listed under the LP and 78 headings in
       * populateSettingsMenu.
       */
      private EqualizerSetting mDefaultRIAA;   
      private EqualizerSetting mDefaultWESTREX;
      private EqualizerSetting mDefaultBLUMLEIN;
      private EqualizerSetting mDefaultFFRR_78;
      private EqualizerSetting mDefaultDECCA_78;
      private EqualizerSetting mDefaultCOLUMBIA;
      private EqualizerSetting mDefaultRCA_38_47;
      private EqualizerSetting mDefaultBSI;
      private EqualizerSetting mDefaultUS_MID30;

      private EqualizerSetting mDefaultFFRR_LP;
      private EqualizerSetting mDefaultEMI_LP;
      private EqualizerSetting mDefaultNAB;
      private EqualizerSetting mDefaultCCIR;
      
      /**
       * Working and original sample buffers for left and right, each mBufferLength long.
       * initMainArrays allocates them, and Display and Process share them by reference.
       */
      private int[] mLsamples, mRsamples;
      private int[] mLoriginal, mRoriginal;
      /**
       * Second buffer set, allocated on demand by initExtraArrays and cleared each time
       * initMainArrays runs.
       */
      private int[] mLoddSamples,   mRoddSamples;
      private int[] mLoddOriginal, mRoddOriginal;

      private boolean mMonoIO = false;   
      
      /**
       * Right-to-left ratio derived from mBalance in setBalanceLabel and read elsewhere through
       * getBalanceRatio.
       */
      private double mBalanceRatio;
      
      /**
       * Table of 23 hi-cut frequencies in Hz. mHiCutFreq and the hi-cut slider hold an index 0..22
       * into it, not a frequency.
       */
      private int[] mHiCutFreqs;
            
      /**
       * Snapshot taken by prepareBatchSetup and put back by restoreSettings, so batch setup can
       * change the live controls and later return them to their earlier state.
       */
      private EqualizerSetting mPreEqualizerLatent;
      private EqualizerSetting mPostEqualizerLatent;
      private int mLoCutFreqLatent, mLoCutStateLatent;
      private int mHiCutFreqLatent, mHiCutOrderLatent;
      private int mGainLatent;
      private int mModeLatent;
      private boolean mInvertRightLatent;
      
      /**
       * Live settings read by the processing threads and by computeGain. After readPreferences
       * creates the two equalizer objects, the shown code changes them only through copySettings,
       * so their references stay the same.
       */
      private EqualizerSetting mPreEqualizer;
      private EqualizerSetting mPostEqualizer;
      /**
       * mLoCutFreq is in Hz (25..75), but mHiCutFreq is a table index. The state and order fields
       * take GainDisplay filter constants.
       */
      private int mLoCutFreq, mLoCutState;
      private int mHiCutFreq, mHiCutOrder;
      /**
       * Gain slider position 0..24; setGainLabel shows mGain-12, so 12 means 0 dB.
       */
      private int mGain;

      private int mMode;
      /**
       * Balance slider position 0..60 with 30 as the centre; setBalanceLabel converts it to
       * mBalanceRatio.
       */
      private int mBalance;
      private boolean mInvertRight;
      
      /**
       * Chooses which of the two sound-out radio buttons is on; the buttons are only active while
       * the mode is MERGE.
       */
      private boolean mVertSoundOut;
      
      private boolean mShowGain;

      // controls
  
      private Label mMergeGroupLabel;
      private RButton mHorizSoundOutRdbtn;
      private Label mHorizSoundOutLabel;
      private RButton mVertSoundOutRdbtn;
      private Label mVertSoundOutLabel;
    
      private Label mFiltersGroupLabel;
  
      private Choice mPreEqualizerMenu;
      private Label mPreEqualizerLabel;
      private Label mPostEqualizerLabel;
      private JSlider mLoCutControl;     
      private Label mLoCutLabel;         
      private JSlider mHiCutControl; 
      private Label mHiCutLabel;         
      private JSlider mGainControl;
      private Label mGainLabel;         

      private RButton mLoCutOffRdbtn;
      private Label mLoCutOffLabel;
      private RButton mLoCutOnRdbtn;
      private Label mLoCutOnLabel;
      private RButton mHiCutOffRdbtn;
      private Label mHiCutOffLabel;
      private RButton mFirstOrderRdbtn;
      private Label mFirstOrderLabel;
      private RButton mSecondOrderRdbtn;
      private Label mSecondOrderLabel;
       
      private UCheckBox mShowGainCkbx;
      private Label mShowGainLabel;

      private UCheckBox mModeCkbx;
      private UCheckBox mInvertRightCkbx;
      private Label mInvertRightLabel;
      private JSlider mBalanceControl;  
      private Label mLeftLabel;
      private Label mBalanceLabel;         
      private Label mRightLabel;

      /** constructs the class */
  
      public EQController() {
          // Passes TITLE to the base Controller.
          super(TITLE);
      }
	
      /**
      * returns the pre-equalize setting - used by the pre thread
      *
      * @return the pre-equalize setting
      */
      
      public final EqualizerSetting getPreEqualizer() {
      
          // Returns the live object rather than a copy, so callers see later copySettings changes
          // made by the menu handlers.
          return mPreEqualizer;
      }

      /**
      * returns the post-equalize setting - used by the post thread
      *
      * @return the post-equalize setting
      */
      
      public final EqualizerSetting getPostEqualizer() {
      
          return mPostEqualizer;
      }
	
      /**
      * get the low-cut frequency in Hz - used by the pre thread
      *
      * @return the low-cut frequency in Hz
      */
      
      public final int getLoCutFrequency() {
	
          return mLoCutFreq;
      }
	
      /**
      * get the low-cut state - used by the pre thread
      *
      * @return the low-cut state
      */
      
      public final int getLoCutState() {
	
          return mLoCutState;
      }
	
      /**
      * get the hi-cut order - used by the pre thread
      *
      * @return the hi-cut order
      */
      
      public final int getHiCutOrder() {
	
          return mHiCutOrder;
      }
	
      /**
      * get the hi-cut frequency in Hz - used by the pre thread
      *
      * @return the hi-cut frequency in Hz
      */
      
      public final int getHiCutFrequency() {
	
          // Translates the stored slider index through mHiCutFreqs; the default index 22 yields
          // 12000 Hz. An index outside 0..22 would throw ArrayIndexOutOfBoundsException.
          return mHiCutFreqs[mHiCutFreq];
      }

      /**
      * get the hi-cut frequency in Hz - used by the equalizer setting
      *
      * @param the frequency control setting
      * @return the hi-cut frequency in Hz
      */
      
      public final int getHiCutFrequency(int m) {
	
          // Same table lookup for an arbitrary index, so an equalizer setting can convert its own
          // stored slider value.
          return mHiCutFreqs[m];
      }

      /**
      * get the gain in dB - used by the post thread
      *
      * @return the gain in dB
      */
      
      public final int getGain() {
	
          // Returns the slider position 0..24, not decibels. Callers that log or label it subtract
          // 12, so 18 means +6 dB.
          return mGain;
      }
	
      /**
      * returns the merge mode
      *
      * @return the merge mode
      */
      
      public final int getMode() {
      
          return mMode;
      }
	
      public final double getBalanceRatio() {
	
          // Valid once setBalanceLabel has run, which createInterface does; before that the field
          // holds the default 0.0.
          return mBalanceRatio;
      }
	
      /**
      * returns the invert right channel state
      *
      * @return true if inverting right channel
      */
      
      public final boolean getInvertRight() {
      
          return mInvertRight;
      }
    
      /**
      * returns the vertical sound scope setting
      *
      * @return true if in the vertical position
      */
      
      public final boolean getVertSoundOut() {
      
          return mVertSoundOut;
      }

      /**
      * returns the show gain window parameter 
      *
      * @return true if window visible
      */
      
      public final boolean getShowGain() {
      
          return mShowGain;
      }
	
      /**
      * returns the application name
      *
      * @return the application name
      */
      
      public final String getApplicationName() {
      
          return "Equalizer";
      }

      /**
      * returns the version string
      *
      * @return the version string
      */
      
      protected final String getApplicationVersion() {
		  
          return VERSION;
      }
      
      /**
      * returns the build
      * 
      * @return the build
      */

      protected final String getApplicationBuild() {
	    
          return SUB_BUILD;
      }

      /**
      * returns the default append string
      *
      * @return the default append string
      */
	
      protected final String getDefaultAppendString() {
	    
          return "eq";
      }

      /**
      * returns the web site URL
      *
      * @return the web site URL
      */
      
      protected final String getWebsiteURL() {
	    
          return "http://www.audio-tools.example/software_info/equalizer.html";
      }
        
      /**
      * returns the update URL
      *
      * @return the update URL
      */

      protected final String getUpdateURL() {
	
          return "http://www.audio-tools.example/downloads/eqv.txt";
      }
      
      /**
      * initilize various defaults (except for nodes)
      */
      
      public final void initDefaults() {

          // Sets fields inherited from Controller to their starting values, including the default
          // window position and size used by the base class.
          mRegTime = -1;
    
          mUser = null;
    
          mDefaultLeft = 90;
          mDefaultTop = 60;
          mDefaultWidth = 820;
          mDefaultHeight = 470;
      
          // Entries rise from 1800 to 12000 Hz with coarser steps at the top. The length 23 must
          // match the hi-cut slider range 0..22 and the bounds readPreferences applies.
          mHiCutFreqs = new int[23]; 
          
          mHiCutFreqs[0] = 1800;
          mHiCutFreqs[1] = 1900;
          mHiCutFreqs[2] = 2000;
          mHiCutFreqs[3] = 2200;
          mHiCutFreqs[4] = 2400;
          mHiCutFreqs[5] = 2600;
          mHiCutFreqs[6] = 2800;
          mHiCutFreqs[7] = 3000;
          mHiCutFreqs[8] = 3300;
          mHiCutFreqs[9] = 3600;
          mHiCutFreqs[10] = 4000;
          mHiCutFreqs[11] = 4500;
          mHiCutFreqs[12] = 5000;
          mHiCutFreqs[13] = 5500;
          mHiCutFreqs[14] = 6000;
          mHiCutFreqs[15] = 6500;
          mHiCutFreqs[16] = 7000;
          mHiCutFreqs[17] = 7500;
          mHiCutFreqs[18] = 8000;
          mHiCutFreqs[19] = 9000;
          mHiCutFreqs[20] = 10000;
          mHiCutFreqs[21] = 11000;
          mHiCutFreqs[22] = 12000;
          
          // Each preset passes a name, the PRESET type and three numbers unchanged to
          // EqualizerSetting, which interprets them; Flat passes -1 for all three.
          mDefaultFLAT = new EqualizerSetting("Flat",EqualizerSetting.PRESET,-1,-1,-1);
              
          mDefaultINV_RIAA = new EqualizerSetting("RIAA",EqualizerSetting.PRESET,2121,500,50);
          mDefaultINV_RIAA4578 = new EqualizerSetting("RIAA + 45>78",EqualizerSetting.PRESET,3677,868,88);
          mDefaultINV_RIAA3345 = new EqualizerSetting("RIAA + 33>45",EqualizerSetting.PRESET,2893,683,118); 
          mDefaultINV_RIAA3378 = new EqualizerSetting("RIAA + 33>78",EqualizerSetting.PRESET,5015,1183,50);
          
          mDefaultWESTREX = new EqualizerSetting("Westrex",EqualizerSetting.PRESET,-1,200,-1);
          mDefaultBLUMLEIN = new EqualizerSetting("Blumlein",EqualizerSetting.PRESET,-1,250,50);
          mDefaultFFRR_78 = new EqualizerSetting("ffrr 78",EqualizerSetting.PRESET,6360,300,40);
          mDefaultDECCA_78 = new EqualizerSetting("Decca 78",EqualizerSetting.PRESET,3400,150,-1);
          mDefaultCOLUMBIA = new EqualizerSetting("Columbia",EqualizerSetting.PRESET,1600,300,-1);
          mDefaultRCA_38_47 = new EqualizerSetting("RCA 1938-47",EqualizerSetting.PRESET,5000,500,50);
          mDefaultBSI = new EqualizerSetting("BSI",EqualizerSetting.PRESET,3180,353,50);
          mDefaultUS_MID30 = new EqualizerSetting("US Mid 30",EqualizerSetting.PRESET,-1,400,70);
      
          // Shares its name and values with the first input preset. getSettingByName tests that
          // one first, so a lookup by this name returns the input preset object.
          mDefaultRIAA    = new EqualizerSetting("RIAA",EqualizerSetting.PRESET,2121,500,50);
          mDefaultFFRR_LP = new EqualizerSetting("ffrr LP",EqualizerSetting.PRESET,3000,500,100);
          mDefaultEMI_LP  = new EqualizerSetting("EMI LP",EqualizerSetting.PRESET,2500,500,70);
          mDefaultNAB     = new EqualizerSetting("NAB",EqualizerSetting.PRESET,1600,500,-1);
          mDefaultCCIR    = new EqualizerSetting("CCIR",EqualizerSetting.PRESET,3180,500,50);
      
          // Blank holders for the batch snapshot; prepareBatchSetup copies into them rather than
          // replacing them.
          mPreEqualizerLatent = new EqualizerSetting(null);
          mPostEqualizerLatent = new EqualizerSetting(null);
      }

      /**
      * initializes the main arrays
      */
      
      protected final boolean initMainArrays() {
 
          boolean allocated = false;       
      
          // Drops every buffer reference, the second set included, before allocating. The old
          // arrays can then be collected, and initExtraArrays will allocate afresh at the new
          // mBufferLength.
          mLsamples = null;
          mRsamples = null;
      
          mLoriginal = null;
          mRoriginal = null;
 
          mLoddSamples = null;
          mRoddSamples = null;
      
          mLoddOriginal = null;
          mRoddOriginal = null;
              
          // Requests a collection before four large allocations; the JVM may ignore the request.
          System.gc();

          try {
          
              // Four int arrays of mBufferLength each; a length of 1,000,000 takes about 16 MB in
              // total.
              mLsamples = new int[mBufferLength];
              mRsamples = new int[mBufferLength];
    
              mLoriginal = new int[mBufferLength];
              mRoriginal = new int[mBufferLength];
        
              allocated = true;  
          } catch (Error e) {
              // Error includes OutOfMemoryError. All eight references are left null so no
              // half-allocated set is used, and the false return tells the caller that allocation
              // failed.
              mLsamples = null;
              mRsamples = null;
      
              mLoriginal = null;
              mRoriginal = null;
 
              mLoddSamples = null;
              mRoddSamples = null;
      
              mLoddOriginal = null;
              mRoddOriginal = null;
              
              System.gc();
          }

          return allocated;      
      }

      /**
      * initializes the extra arrays
      */
      
      protected final boolean initExtraArrays() {

          boolean allocated = false;       

          // Only mLoddSamples is tested, because the four extra arrays are set or cleared together
          // here and in initMainArrays, so one null check stands for all.
          if (mLoddSamples != null) {
              return true;
          }

          try {
 
              // Uses the current mBufferLength. Because initMainArrays clears this set, a changed
              // length leads to reallocation on the next call.
              mLoddSamples = new int[mBufferLength];
              mRoddSamples = new int[mBufferLength];      
 
              mLoddOriginal = new int[mBufferLength];
              mRoddOriginal = new int[mBufferLength];     
              
              allocated = true;  
          } catch (Error e) {
 
              // A failure here leaves the main buffers intact; only this set becomes null.
              mLoddSamples = null;
              mRoddSamples = null;
      
              mLoddOriginal = null;
              mRoddOriginal = null;
              
              System.gc();
          }

          return allocated;      
      }

      /**
      * locates the setting name and returns it
      *
      * @return the user setting
      */
            
      public final IUserSetting getSettingByName(String name) {
    
          EqualizerSetting setting;
          
          // Built-in presets are tested first in a fixed order, then user settings in list order,
          // and the first match wins. A user setting that reuses a preset name is therefore never
          // returned, and a null argument matches nothing.
          if (mDefaultFLAT.getName().equals(name)) {
              return mDefaultFLAT;
          }

          if (mDefaultINV_RIAA.getName().equals(name)) {
              return mDefaultINV_RIAA;
          }

          if (mDefaultINV_RIAA4578.getName().equals(name)) {
              return mDefaultINV_RIAA4578;
          }

          if (mDefaultINV_RIAA3345.getName().equals(name)) {
              return mDefaultINV_RIAA3345;
          }

          if (mDefaultINV_RIAA3378.getName().equals(name)) {
              return mDefaultINV_RIAA3378;
          }

          if (mDefaultWESTREX.getName().equals(name)) {
              return mDefaultWESTREX;
          }
          
          if (mDefaultBLUMLEIN.getName().equals(name)) {
              return mDefaultBLUMLEIN;
          }
          
          if (mDefaultFFRR_78.getName().equals(name)) {
              return mDefaultFFRR_78;
          }

          if (mDefaultDECCA_78.getName().equals(name)) {
              return mDefaultDECCA_78;
          }

          if (mDefaultCOLUMBIA.getName().equals(name)) {
              return mDefaultCOLUMBIA;
          }

          if (mDefaultRCA_38_47.getName().equals(name)) {
              return mDefaultRCA_38_47;
          }

          if (mDefaultBSI.getName().equals(name)) {
              return mDefaultBSI;
          }

          if (mDefaultUS_MID30.getName().equals(name)) {
              return mDefaultUS_MID30;
          }
       
          if (mDefaultRIAA.getName().equals(name)) {
              return mDefaultRIAA;
          }

          if (mDefaultFFRR_LP.getName().equals(name)) {
              return mDefaultFFRR_LP;
          }
          
          if (mDefaultEMI_LP.getName().equals(name)) {
              return mDefaultEMI_LP;
          }
          
          if (mDefaultNAB.getName().equals(name)) {
              return mDefaultNAB;
          }

          if (mDefaultCCIR.getName().equals(name)) {
              return mDefaultCCIR;
          }
          
          // getUserSettingsCount is read on every pass, and every element is cast to
          // EqualizerSetting.
          for (int j=0; j<getUserSettingsCount(); j++) {
              setting = (EqualizerSetting)getUserSettingsAt(j);
              
              if (setting.getName().equals(name)) {
                  return setting;
              }
          }

          // Returns null when no name matches. updateEqualizerSetting dereferences the result, so
          // it expects an existing name.
          return null;     
      }          
      
     /**
      * reads the preferences
      */
      
      protected void readPreferences() {

          int i, prefVer;
          Preferences node;
      
          // Preferences live under the node for this class's package.
          mPrefs = Preferences.userNodeForPackage(EQController.class);

          // On Windows the native look and feel is tried; any exception leaves the default one in
          // place.
          if (isWindows()) {
        
              try {
                  UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
              } catch (Exception evt) {}
          }
      
          mUser = null;
 
          // The returned stored version is used below to read each user setting node.
          prefVer = readCommonPreferences(1, BUILD, null); 

          // Removes two keys that nothing in this class reads.
          mPrefs.remove("32bitalert");
          mPrefs.remove("settings");
      
          // read settings
       
          mPreEqualizer = new EqualizerSetting(mPrefs.get("preequalizer",mDefaultFLAT.getName()));
          // Each equalizer is built from its stored name, falling back to the flat preset's name.
          mPostEqualizer = new EqualizerSetting(mPrefs.get("postequalizer",mDefaultFLAT.getName()));
      
          mLoCutFreq = mPrefs.getInt("locutfreq",25);
          // Each numeric value goes through limitValue with bounds equal to its control's range,
          // here the lo-cut slider's 25..75.
          mLoCutFreq = limitValue(mLoCutFreq, 25, 75);
          
          mLoCutState = mPrefs.getInt("locutstate",GainDisplay.FILTER_OFF);
          mLoCutState = limitValue(mLoCutState, GainDisplay.FILTER_OFF, GainDisplay.FILTER_ON);
          
          mHiCutFreq = mPrefs.getInt("hicutfreq",22);
          mHiCutFreq = limitValue(mHiCutFreq, 0, 22);
          
          mHiCutOrder = mPrefs.getInt("hicutorder",GainDisplay.FILTER_OFF);
          mHiCutOrder = limitValue(mHiCutOrder, GainDisplay.FILTER_OFF, GainDisplay.FILTER_2);

          mGain = mPrefs.getInt("gain",12);
          mGain = limitValue(mGain, 0, 24);

          mMode = mPrefs.getInt("mode",STEREO);
          // The bounds 0..1 leave out MONO_IO, so a forced mono mode is never restored from
          // preferences.
          mMode = limitValue(mMode, 0, 1);
          
          mBalance = mPrefs.getInt("balance",30);
          mBalance = limitValue(mBalance, 0, 60);
          
          mInvertRight = mPrefs.getBoolean("invertright",false);
          
          mShowGain = mPrefs.getBoolean("showgain",true);
      
          // The gain window position goes straight to GainDisplay, and writePreferences reads it
          // back from there.
          GainDisplay.setGainDisplayLocation(
          mPrefs.getInt("gainleft",300), 
          mPrefs.getInt("gaintop",300));
          
          mVertSoundOut = mPrefs.getBoolean("vertsoundout",false);
      
          // read settings nodes
      
          try {
              // Each child node is one user setting named after the node and read with the stored
              // version. Any exception ends the scan quietly and keeps the settings read so far.
              String[] keys = mPrefs.childrenNames();
	  
              if (keys.length > 0) {
                  for (i=0;i<keys.length;i++) {
                      node = mPrefs.node(keys[i]);
                      EqualizerSetting equalizerSetting = new EqualizerSetting(keys[i]);
                      equalizerSetting.readSetting(node,prefVer);
                      mUserSettings.addElement(equalizerSetting);
                  }
              }
          } catch (Exception evt) {}
  
          // Applies mLanguage to this module's string table.
          EQStrings.setLanguage(mLanguage);
      }

      /**
      * writes the preferences
      */
    
      protected void writePreferences() {

          int i;
      
          // write pre and post equalizer
                  
          mPrefs.put("preequalizer", mPreEqualizer.getName());
          // Equalizers are saved by name only; hi-cut is saved as its table index and gain as its
          // slider position.
          mPrefs.put("postequalizer", mPostEqualizer.getName());
          
          mPrefs.putInt("locutfreq",mLoCutFreq);
          mPrefs.putInt("locutstate",mLoCutState);
          mPrefs.putInt("hicutfreq",mHiCutFreq);
          mPrefs.putInt("hicutorder",mHiCutOrder);
          mPrefs.putInt("gain",mGain);
          mPrefs.putInt("mode",mMode);
          mPrefs.putInt("balance",mBalance);
          mPrefs.putBoolean("invertright",mInvertRight);
      
          mPrefs.putBoolean("showgain",mShowGain);
          // Mirrors the GainDisplay location call in readPreferences.
          mPrefs.putInt("gainleft",GainDisplay.getGainDisplayLocation().x);
          mPrefs.putInt("gaintop",GainDisplay.getGainDisplayLocation().y);
      
          mPrefs.putBoolean("vertsoundout",mVertSoundOut);  
      
          // write settings nodes
      
          if (mUserSettings.size() > 0) {
              try {
                  Preferences node;
                  // Each user setting gets a child node at an absolute path named after it, the
                  // same names readPreferences enumerates. An exception stops the remaining
                  // writes.
                  String path = mPrefs.absolutePath() + "/";
                  EqualizerSetting equalizerSetting;
              
                  for (i=0;i<mUserSettings.size();i++) {                  
                      equalizerSetting = (EqualizerSetting)mUserSettings.elementAt(i);					  
                      node = mPrefs.node(path + equalizerSetting.getName());
                      equalizerSetting.writeSetting(node);
                  }
              
                  node = null;
              } catch (Exception evt) {}
          }
 
          // Common preferences are written last, with the BUILD value.
          writeCommonPreferences(BUILD, false);
      }
      
      /**
      * populates the pre-equalizer menu and selects the current pre-equalizer
      *
      * @param the Choice
      * @param true if adding the dialog entry and processing the selection
      */
        
      protected final void populatePreEqualizerMenu(Choice m, boolean selectFlag) {
	    
          int itemCount, i;
          boolean firstType = true;
          EqualizerSetting equalizerSetting;
	
          // The menu is rebuilt from scratch on each call. Item order matters because
          // processPreEqualizerMenu treats the last item as the dialog entry.
          m.removeAll();
      	        
          m.addItem(mDefaultFLAT.getName());

          // Headings like this are ordinary entries. Choosing one finds no setting in
          // getSettingByName, so processPreEqualizerMenu reselects the current equalizer.
          m.addItem("--- LP ---");
          m.addItem(mDefaultINV_RIAA.getName());
          m.addItem(mDefaultINV_RIAA4578.getName());
          m.addItem(mDefaultINV_RIAA3345.getName());
          m.addItem(mDefaultINV_RIAA3378.getName());
      
          itemCount = getUserSettingsCount();
          if (itemCount > 0) {
              for (i=0; i< itemCount; i++) {
                  equalizerSetting = (EqualizerSetting)getUserSettingsAt(i);
                  // User settings appear only when their type has the CUSTOM_IN bit, and a single
                  // separator is added before the first of them.
                  if ((equalizerSetting.getType() & EqualizerSetting.CUSTOM_IN) != 0) {
                      if (firstType == true) {

                          m.addItem("---");  

                          firstType = false;
                      }
                  
                      m.addItem(equalizerSetting.getName());
                  }
              }
          }
          // With selectFlag the dialog entry is added last, which the processing method relies on.
          // Every call shown passes true.
          if (selectFlag == true) {
              m.addItem("---");
              m.addItem(Strings.getString(52));
          }  
          m.select(mPreEqualizer.getName());

          // Processing the selection copies the chosen setting into mPreEqualizer again and
          // refreshes GainDisplay.
          if (selectFlag == true) {
              processPreEqualizerMenu(m); 
          }
      }

      /**
      * populates the settings menu and selects the current post-equalizer
      *
      * @param the Choice
      * @param true if adding the dialog entry and processing the selection
      */
        
      protected final void populateSettingsMenu(Choice m, boolean selectFlag) {
	    
          int itemCount, i;
          boolean firstType = true;
          EqualizerSetting equalizerSetting;
	
          // Same scheme as populatePreEqualizerMenu, but with the output presets, the CUSTOM_OUT
          // bit and mPostEqualizer as the selection.
          m.removeAll();
      	        
          m.addItem(mDefaultFLAT.getName());

          m.addItem("--- LP ---");
          m.addItem(mDefaultRIAA.getName());

          m.addItem(mDefaultFFRR_LP.getName());
          m.addItem(mDefaultEMI_LP.getName());
          m.addItem(mDefaultNAB.getName());
          m.addItem(mDefaultCCIR.getName());
      
          // Second heading; like the first, it matches no setting when chosen.
          m.addItem("--- 78 ---");
          
          m.addItem(mDefaultWESTREX.getName());
          m.addItem(mDefaultBLUMLEIN.getName());
          m.addItem(mDefaultFFRR_78.getName());
          m.addItem(mDefaultDECCA_78.getName());
          m.addItem(mDefaultCOLUMBIA.getName());
          m.addItem(mDefaultRCA_38_47.getName());
          m.addItem(mDefaultBSI.getName());
          
          m.addItem(mDefaultUS_MID30.getName());

          itemCount = getUserSettingsCount();
          if (itemCount > 0) {
              for (i=0; i< itemCount; i++) {
                  equalizerSetting = (EqualizerSetting)getUserSettingsAt(i);                
                  if ((equalizerSetting.getType() & EqualizerSetting.CUSTOM_OUT) != 0) {
                      if (firstType == true) {

                          m.addItem("---");  

                          firstType = false;
                      }
                  
                      m.addItem(equalizerSetting.getName());
                  }
              }
          }
          if (selectFlag == true) {
              m.addItem("---");
              m.addItem(Strings.getString(52));
          }  
          m.select(mPostEqualizer.getName());

          if (selectFlag == true) {
              // Handled through processPostEqualizerMenu on mSettingsMenu.
              processSettingsMenu(); 
          }
      }

      /**
      * finishProcessing
      *
      * @param the max sample
      * @param the total number of error frames
      * @param the total number of clip frames
      */
      
      public final void finishProcessing(int max, int error, int clip) {
        
          String message;
                        
          // Logging happens only when a log is open; an aborted run records just the file name.
          if (mLog != null) {
              if (mAbortProcess == true) {
                  message = "aborted: " + mCurrentJob.getIOStream().getFileName();
                  mLog.println(message);
              } else {
                  Date endDate = new Date();
                  long stopTime = endDate.getTime();
                  // Milliseconds since mStartTime, rounded to the nearest second: 2499 ms gives 2
                  // and 2500 ms gives 3. processActionButton sets mStartTime only when a log is
                  // open, which is also the only case in which this runs.
                  long elapsedTime = (stopTime - mStartTime + 500)/1000;
                  message = "finished: " + mCurrentJob.getIOStream().getFileName() + 
                  " time " + currentTime() +
                  " elapsed time " + elapsedTime + " sec" +
                  " samples: " + max;
                  mLog.println(message);    
              }
          }
                
          // A run forced into MONO_IO for a non-stereo file gets the previous mode back before the
          // base class finishes.
          if (mMode == MONO_IO) {
              setMergeControls(mModeLatent);
          }

          super.finishProcessing(max, error, clip);  
      }
        
      /**
      * save User Setting
      *
      * @param the setting name
      */
      
      public final void saveUserSetting(String name) {
      }
    
      /**
      * update User Setting
      *
      * @param the setting
      */
      
      public final void updateUserSetting(IUserSetting setting) {
      }

      /**
      * saveEqualizerSetting
      *
      * @param the setting name
      * @param the setting type
      * @param the first equalizer value
      * @param the second equalizer value
      * @param the third equalizer value
      */
    
      protected final void saveEqualizerSetting(String name, int type,
                                                int pre, int post, int flt) {

          // Bit values 1 and 2 of type decide which menu is rebuilt. Rebuilding also re-processes
          // that menu's current selection.
          EqualizerSetting newSetting = 
          new EqualizerSetting(name, type, pre, post, flt);

          // Appended without a duplicate-name check, so getSettingByName will return the earliest
          // match.
          mUserSettings.addElement(newSetting);
  
          if ((type & 1) != 0) {

              populatePreEqualizerMenu(mPreEqualizerMenu, true);
          }
      
          if ((type & 2) != 0) {

              populateSettingsMenu(mSettingsMenu, true);
          }
      }

      /** updateEqualizerSetting
      *
      * @param the setting name
      * @param the setting type, added to the existing type
      * @param the first equalizer value
      * @param the second equalizer value
      * @param the third equalizer value
      */

      protected final void updateEqualizerSetting(String name, int type,
                                                  int pre, int post, int flt) {
                
          int oldType;
      
          EqualizerSetting equalizerSetting = 
          (EqualizerSetting)getSettingByName(name);

          // The new type is ORed into the old one, so a setting can join a menu here but never
          // leave one; an old type 1 with a new type 2 becomes 3.
          oldType = equalizerSetting.getType();
      
          type = type | oldType;
      
          equalizerSetting.updateSetting(type, pre, post, flt);
      
          // Menus are chosen by the merged type, so both may be rebuilt even when only one
          // changed.
          if ((equalizerSetting.getType() & EqualizerSetting.CUSTOM_IN) != 0) {

              populatePreEqualizerMenu(mPreEqualizerMenu, true);
          }
      
          if ((equalizerSetting.getType() & EqualizerSetting.CUSTOM_OUT) != 0) {

              populateSettingsMenu(mSettingsMenu, true);
          }
      }

      /** remove the Equalizer setting
      *
      * @param the setting
      */

      protected final void removeEqualizerSetting(EqualizerSetting setting) {  

          try {
              // The matching preferences node is deleted first, so it is not left behind for the
              // next readPreferences. Exceptions are ignored, and the setting is still removed
              // from the list.
              String[] keys = mPrefs.childrenNames();
              for (int i=0;i<keys.length;i++) {
                  if (setting.getName().equals(keys[i])) {
                      Preferences node = mPrefs.node(setting.getName());
                      node.removeNode();
                  }
              }  
          } catch (Exception evt) {}

          mUserSettings.removeElement(setting);
  
          // The type is read before dispose so the menus that held the setting are rebuilt without
          // it.
          if ((setting.getType() & EqualizerSetting.CUSTOM_IN) != 0) {

              populatePreEqualizerMenu(mPreEqualizerMenu, true);
          }
      
          if ((setting.getType() & EqualizerSetting.CUSTOM_OUT) != 0) {

              populateSettingsMenu(mSettingsMenu, true);
          }
    
          setting.dispose();
          setting = null;
      }

      /** processActionButton
      */
      
      public final void processActionButton() {
    	
          boolean success = false;
          IOStream ioStream;
          UserSetting userSetting;
		
          if (mStatus == 1) {	// start multiple

              // Status 1 becomes 2 while the files are opened, and on failure it returns to 1 so
              // the button works again.
              mStatus = 2;
        
              if (mLog != null) {
                  mLog.println("----");
              }
	        
              ioStream = new IOStream(this);
        
              // With no dropped file, openSoundFiles takes only mSameFolder. A dropped file is
              // opened directly and may show a notice about the output path, which the user can
              // turn off.
              if (mDragAndDropFile == null) {
                  success = ioStream.openSoundFiles(mSameFolder);
              } else {
                  success = ioStream.openSoundFiles(mDragAndDropFile, mSameFolder, false);  // mBatchMode is false
                  if (success == true && mShowFilePathAlert == true) {
                      String errorString;
              
                      errorString = Strings.getString(153) + shortenString(ioStream.getOutputPath());

                      Alert myAlert = new Alert(this, errorString, true);
                      int response = myAlert.getDialogResponse();
              
                      if ((response & Alert.DO_NOT_SHOW) != 0) {
                          mShowFilePathAlert = false;
                      }
                  }
              }

              if (success == true) {
            
                  // A non-stereo input forces MONO_IO and saves the current mode in mModeLatent
                  // for finishProcessing to restore.
                  if (ioStream.getStereoFile() == false) {
            
                      mModeLatent = mMode;
                      mMode = MONO_IO;
                      setMergeControls(mMode); // sets mModeCkbx
                  }
                      
                  mCurrentJob = new Job(ioStream);
                         
                  // The job gets a fresh UserSetting filled from the live controls; later control
                  // changes reach it through mCurrentJob.
                  userSetting = new UserSetting();
                  userSetting.updateSetting(mPreEqualizer, mPostEqualizer, 
                  mLoCutFreq, mLoCutState, 
                  mHiCutFreq, mHiCutOrder,
                  mGain);
          
                  mCurrentJob.addIUserSetting(userSetting);
                 
                  addToJobList(mCurrentJob);
                     
                  mBatchMode = false;
            
                  setWindowTitle(ioStream);
			
                  // Recomputed now that mCurrentJob exists, so GainDisplay uses the file's sample
                  // rate instead of 44100.
                  computeGain(); 
			
                  setStartMode();
              } else {
                  ioStream = null;
            
                  mStatus = 1;
              }
        
              mDragAndDropFile = null;
                
              toFront();
              mDisplay.requestFocus(); 
		
          } else if (mStatus == 3) {	// start
		
              mStatus = 4;

              // Processing takes the first job in the list.
              mCurrentJob = getJobAt(0);
            
              // The MONO_IO test keeps a second start from overwriting mModeLatent with MONO_IO
              // itself.
              if (mCurrentJob.getIOStream().getStereoFile() == false && mMode != MONO_IO) {
                  mModeLatent = mMode;
                  mMode = MONO_IO;
                  setMergeControls(mMode); // sets mModeCkbx
              }
            
              userSetting = (UserSetting)mCurrentJob.getIUserSetting();
					
              // The job's stored values are loaded back into the live equalizers and controls.
              // Each slider setValue that changes the value fires stateChanged, which updates the
              // field, the label and the job.
              mPreEqualizer.copySettings(userSetting.getPreEqualizer());
              mPreEqualizerMenu.select(mPreEqualizer.getName());
	  
              mPostEqualizer.copySettings(userSetting.getPostEqualizer());	

              mSettingsMenu.select(mPostEqualizer.getName()); 

              computeGain(); 

              mLoCutControl.setValue(userSetting.getLoCutFreq());
              setLoCutButtons(userSetting.getLoCutState());
		
              mHiCutControl.setValue(userSetting.getHiCutFreq());
              setHiCutOrderButtons(userSetting.getHiCutOrder());

              mGainControl.setValue(userSetting.getGain());
	
              if (mLog != null) {
                  String outString;
                
                  if (mLog != null) {
                      mLog.println("----");
                  }
                
                  // The log line records both menu selections, the filter states and the gain in
                  // dB; the lo-cut figure comes from the slider, which now matches mLoCutFreq.
                  outString = " previous " + mPreEqualizerMenu.getSelectedItem() + 
                  " new " + mSettingsMenu.getSelectedItem();
          
                  if (mLoCutState == GainDisplay.FILTER_OFF) {
                      outString = outString + " lo-cut off";
                  } else {
                      outString = outString + " lo-cut 18dB " + mLoCutControl.getValue() + " Hz";
                  }

                  if (mHiCutOrder == GainDisplay.FILTER_OFF) {
                      outString = outString + " hi-cut off";
                  } else if (mHiCutOrder == GainDisplay.FILTER_1) {
                      // 6dB and 12dB name the first- and second-order choices, matching the radio
                      // button labels.
                      outString = outString + " hi-cut 6dB " + hiCutString();		
                  } else {
                      outString = outString + " hi-cut 12dB " + hiCutString();
                  }
                
                  // Subtracting 12 turns the slider position into dB, so 9 logs -3dB.
                  outString = outString + " gain " + (getGain() - 12) + "dB";
                
                  Date startDate = new Date();
                  // Start time for the elapsed figure in finishProcessing, set only when logging.
                  mStartTime = startDate.getTime();
                                                    
                  mLog.println("start processing: " + mCurrentJob.getIOStream().getFileName() +
                  " time " + currentTime() + outString);
              }
	
              setWindowTitle(mCurrentJob.getIOStream());

              // Process receives the same buffer references as Display plus the second set, which
              // is null unless initExtraArrays succeeded.
              mProcess = new Process(this, mCurrentJob.getIOStream(), mDisplay, mSoundBar,
              mLsamples, mRsamples, mLoriginal, mRoriginal,
              mLoddSamples, mRoddSamples, mLoddOriginal, mRoddOriginal);
            
              // The merge and invert controls are disabled while a run is active.
              enableControls(false);
            
              mMenus.setStartLabel(false);
              mDisplay.resetDisplay();
            
              mAbortButton.setEnabled(true);
              mProcess.start();
   		
          } else if (mStatus == 5) {	// pause
	  
              // Only sets the flag; mStatus changes later through setProcessState.
              mPauseProcess = true;
	  	
          } else if (mStatus == 6 || mStatus == 7) {  
		// resume or start fresh
			
              if (mPlayButton.isEnabled() && mStatus == 7) {
                  processPlayButton();
              }
	  					  
              // Resuming clears the pause flag, turns auto-scale on and unlocks the Process when
              // one exists.
              mMenus.enableStartMenu(false);
                 
              mPauseProcess = false;
          	
              mPlayButton.setEnabled(false);
	  	
              mAutoScaleCkbx.setSelected(true);
	  
              if (mProcess != null) { 
                  mProcess.unLock();
              }
          }
      }
    
      /**
      * process the Pre-Equalizer menu
      *
      * @param the Choice
      */

      protected final void processPreEqualizerMenu(Choice m) {
	
          int j, itemCount;
          boolean pauseFlag;
		  
          EqualizerDialog equalizerDialog;
          EqualizerSetting mSelectedSetting = null;
          UserSetting userSetting;
                        
          // The dialog entry is last because the menu is built with selectFlag true.
          itemCount = m.getItemCount();

          // the last entry opens the equalizer dialog
          if (m.getSelectedIndex() == itemCount - 1) {

              toFront();
              
              // pauseForDialog reports whether a run was paused for the dialog. If it was,
              // processActionButton is called afterwards so the run goes on.
              pauseFlag = pauseForDialog();
              
              // Opened on the current input equalizer with 1 as its mode argument; the output path
              // passes 2.
              equalizerDialog = new EqualizerDialog(this, mPreEqualizer, 1);
                  
              mPauseForDialog = false;
                    
              // A returned name is looked up among user settings only. If none matches,
              // mSelectedSetting ends null and the menu falls back to the current equalizer.
              if (equalizerDialog.getNewSetting() != null) {
                  m.select(equalizerDialog.getNewSetting());
              
                  // get new setting
              
                  for (j=0; j<getUserSettingsCount(); j++) {
                      mSelectedSetting = (EqualizerSetting)getUserSettingsAt(j);
                      if (mSelectedSetting.getName().equals(equalizerDialog.getNewSetting())) {
                          break;
                      }
                      mSelectedSetting = null;
                  }
              } else {
                  m.select(mPreEqualizer.getName());
                  // On cancel the current equalizer is reselected and used as the selection.
                  mSelectedSetting = mPreEqualizer;
              }  
              equalizerDialog = null;
            
              if (pauseFlag == true) {
                  processActionButton();
              }
          } else {
              // Headings and unknown names give null here.
              mSelectedSetting = (EqualizerSetting)getSettingByName(m.getSelectedItem()); 
          }
      
          if (mSelectedSetting == null) {
             m.select(mPreEqualizer.getName());
    
          } else {

              // copySettings is applied to the live object and to the job's setting rather than
              // assigning the preset reference, so neither becomes the menu's preset object.
              mPreEqualizer.copySettings(mSelectedSetting);
              
              if (mCurrentJob != null) {
                  userSetting = (UserSetting)mCurrentJob.getIUserSetting();
                  userSetting.getPreEqualizer().copySettings(mSelectedSetting);
              }
              
              computeGain();         
  
          }        
      }

      /**
      * process the Settings menu
      */

      protected final void processSettingsMenu() {
        
          processPostEqualizerMenu(mSettingsMenu);
      }

      /**
      * process the Post-Equalizer menu
      *
      * @param the Choice
      */

      protected final void processPostEqualizerMenu(Choice m) {
	
          int j, itemCount;
          boolean pauseFlag;
		  
          EqualizerDialog equalizerDialog;
          EqualizerSetting mSelectedSetting = null;
          UserSetting userSetting;
        	 
          // Mirrors processPreEqualizerMenu for the output equalizer, with dialog mode 2 and
          // mPostEqualizer.
          itemCount = m.getItemCount();

          // the last entry opens the equalizer dialog
          if (m.getSelectedIndex() == itemCount - 1) {

              toFront();
              
              pauseFlag = pauseForDialog();
              
              equalizerDialog = new EqualizerDialog(this, mPostEqualizer, 2);
                  
              mPauseForDialog = false;
                    
              if (equalizerDialog.getNewSetting() != null) {
                  m.select(equalizerDialog.getNewSetting());
              
                  // get new setting
              
                  for (j=0; j<getUserSettingsCount(); j++) {
                      mSelectedSetting = (EqualizerSetting)getUserSettingsAt(j);
                      if (mSelectedSetting.getName().equals(equalizerDialog.getNewSetting())) {
                          break;
                      }
                      mSelectedSetting = null;
                  }
              } else {
                  m.select(mPostEqualizer.getName());
                  mSelectedSetting = mPostEqualizer;
              }  
              equalizerDialog = null;
            
              if (pauseFlag == true) {
                  processActionButton();
              }
          } else {
              mSelectedSetting = (EqualizerSetting)getSettingByName(m.getSelectedItem()); 
          }
      
          if (mSelectedSetting == null) {
             m.select(mPostEqualizer.getName());
    
          } else {
              mPostEqualizer.copySettings(mSelectedSetting);
                      
              if (mCurrentJob != null) {
                  userSetting = (UserSetting)mCurrentJob.getIUserSetting();
                  userSetting.getPostEqualizer().copySettings(mSelectedSetting);
              }
              
              computeGain();          
          }        
      }

      /**
      * prepareBatchSetup
      */
      
      public final IUserSetting prepareBatchSetup() {
         
          // Starts a new job header, then snapshots the live settings into the Latent fields;
          // mBalance is not part of the snapshot.
          mIJobHeader = new JobHeader();
    
          mPreEqualizerLatent.copySettings(mPreEqualizer);
          mPostEqualizerLatent.copySettings(mPostEqualizer);
          
          mLoCutFreqLatent = mLoCutFreq; 
          mLoCutStateLatent = mLoCutState;
          mHiCutFreqLatent = mHiCutFreq;
          mHiCutOrderLatent = mHiCutOrder;
          mGainLatent = mGain;
      
          mModeLatent = mMode;
          mInvertRightLatent = mInvertRight;
      
          // The returned UserSetting carries the live values as the batch's initial setting.
          UserSetting setting = new UserSetting();
          
          setting.updateSetting(mPreEqualizer, mPostEqualizer,
          mLoCutFreq, mLoCutState,
          mHiCutFreq, mHiCutOrder,
          mGain);

          return setting;
      }
    
      /**
      * restore current settings
      */
    
      protected void restoreSettings() {
     
          // Puts the snapshot back through the controls. Slider setValue calls trigger
          // stateChanged, which copies the values into the fields and into any current job.
          mPreEqualizer.copySettings(mPreEqualizerLatent);
          mPreEqualizerMenu.select(mPreEqualizerLatent.getName());
     
          mPostEqualizer.copySettings(mPostEqualizerLatent);
          mSettingsMenu.select(mPostEqualizerLatent.getName());
     
          mLoCutControl.setValue(mLoCutFreqLatent); 
          setLoCutButtons(mLoCutStateLatent);
        
          mHiCutControl.setValue(mHiCutFreqLatent); 
          setHiCutOrderButtons(mHiCutOrderLatent);

          mGainControl.setValue(mGainLatent);
                 
          computeGain(); 
        
          // mInvertRight is assigned before setMergeControls, which copies it into the checkbox
          // when the restored mode is MERGE.
          mInvertRight = mInvertRightLatent;
           
          setMergeControls(mModeLatent);
      }

      /**
      * used by createJob
      *
      * @return IOStream
      */
      
      protected final IOStreamBase getNewIOStream() {
          
          // Factory methods called by the base class, each returning this module's concrete type.
          return new IOStream(this);
      }
    
      /**
      * gets a new content panel
      */
      
      protected final ContentPanelBase getNewContentPanel() {
      
          return new ContentPanel(this);
      }
    
      /**
      * gets a new job panel
      *
      * @return JobPanel
      */
    
      protected final JobPanelBase getNewJobPanel(BatchDialog batchDialog, Job job) {
          
          return new JobPanel(this, batchDialog, job);
      }
    
      /**
      * gets a new user setting
      *
      * @return UserSetting 
      */
    
      protected final IUserSetting getNewUserSetting(String name) {
          
          return new EqualizerSetting(name);
      }
    
      /**
      * gets a new shortcut display
      *
      * @return IShortcuts
      */
      
      protected final IShortcuts getNewShortcuts(int instance, int width) {
          
          return new Shortcuts(this, instance, width);
      }

      /**
      * creates the interface
      */
      
      protected void createInterface() {
    
          // The menus are built from getSoundSetting and mLoop.
          mMenus = new Menus(this, getSoundSetting(), mLoop);
          setMenuBar(mMenus.getMenuBar());

          // cast content pane
          ContentPanel pane = (ContentPanel)mContentPanel;
      
          // Display and SoundBar send key input to this controller and are linked to each other
          // once both exist.
          mDisplay = new Display(this, mLsamples, mRsamples, mLoriginal, mRoriginal);
          mDisplay.addKeyListener(this);
          pane.addDisplay(mDisplay);
	        		 
          mSoundBar = new SoundBar(this, mDisplay);
          mSoundBar.addKeyListener(this);
          pane.addSoundBar(mSoundBar);

          mDisplay.setSoundBar(mSoundBar);

          mPreEqualizerMenu = new Choice();
          // On macOS the menu is kept out of focus traversal.
          if (isMacOS()) {
              mPreEqualizerMenu.setFocusable(false);
          } else {
              mPreEqualizerMenu.setFocusable(true);  	
          }
          // Populating with selectFlag also processes the current selection, which calls
          // computeGain before the sliders exist. computeGain reads only fields, so the missing
          // controls are not touched.
          populatePreEqualizerMenu(mPreEqualizerMenu,true);
          mPreEqualizerMenu.addItemListener(this);
          mPreEqualizerMenu.select(mPreEqualizer.getName());
          pane.addPreEqualizerMenu(mPreEqualizerMenu);

          createSettingsMenu();
      
          mFiltersGroupLabel = new Label(EQStrings.getString(EQStrings.FILTERS));
          pane.addFiltersGroupLabel(mFiltersGroupLabel);
    
          // pre equalizer
      
          mPreEqualizerLabel = new Label(EQStrings.getString(EQStrings.ORIG_EQ));
          pane.addPreEqualizerLabel(mPreEqualizerLabel);
      
          mPostEqualizerLabel = new Label(EQStrings.getString(EQStrings.NEW_EQ));
          pane.addEqualizerLabel(mPostEqualizerLabel);
      
          // The slider ranges 25..75, 0..22, 0..24 and 0..60 are the same bounds readPreferences
          // gives limitValue.
          mLoCutControl = new JSlider(JSlider.HORIZONTAL, 25, 75, mLoCutFreq);   

          mLoCutControl.setBackground(fillColor);
          mLoCutControl.setFocusable(true);
          mLoCutControl.addChangeListener(this);
          mLoCutControl.addKeyListener(this);
          pane.addLoCutControl(mLoCutControl);
    
          mLoCutLabel = new Label();
          pane.addLoCutLabel(mLoCutLabel);
 
          // Each radio button starts selected from the stored state, and setLoCutButtons sets them
          // again after the base interface is built.
          mLoCutOffRdbtn = new RButton(this, mLoCutState == GainDisplay.FILTER_OFF, true);
          pane.addLoCutOffRdbtn(mLoCutOffRdbtn);
    
          mLoCutOffLabel = new Label(EQStrings.getString(EQStrings.OFF));
          pane.addLoCutOffLabel(mLoCutOffLabel);
      
          mLoCutOnRdbtn = new RButton(this, mLoCutState == GainDisplay.FILTER_ON, true);
          pane.addLoCutOnRdbtn(mLoCutOnRdbtn);
    
          mLoCutOnLabel = new Label("18dB");
          pane.addLoCutOnLabel(mLoCutOnLabel);
      
          mHiCutControl = new JSlider(JSlider.HORIZONTAL, 0, 22, mHiCutFreq);   

          mHiCutControl.setBackground(fillColor);
          mHiCutControl.setFocusable(true);
          mHiCutControl.addChangeListener(this);
          mHiCutControl.addKeyListener(this);
          pane.addHiCutControl(mHiCutControl);
    
          mHiCutLabel = new Label();
          pane.addHiCutLabel(mHiCutLabel);
      
          mHiCutOffRdbtn = new RButton(this, mHiCutOrder == GainDisplay.FILTER_OFF, true);
          pane.addHiCutOffRdbtn(mHiCutOffRdbtn);
    
          mHiCutOffLabel = new Label(EQStrings.getString(EQStrings.OFF));
          pane.addHiCutOffLabel(mHiCutOffLabel);
    
          mFirstOrderRdbtn = new RButton(this, mHiCutOrder == GainDisplay.FILTER_1, true);
          pane.addFirstOrderRdbtn(mFirstOrderRdbtn);
            
          mFirstOrderLabel = new Label("6dB");
          pane.addFirstOrderLabel(mFirstOrderLabel);
      
          mSecondOrderRdbtn = new RButton(this, mHiCutOrder == GainDisplay.FILTER_2, true);
          pane.addSecondOrderRdbtn(mSecondOrderRdbtn);
    
          mSecondOrderLabel = new Label("12dB");
          pane.addSecondOrderLabel(mSecondOrderLabel);
              
          // show gain

          mShowGainCkbx = new UCheckBox(this, mShowGain, false);
          mShowGainCkbx.addKeyListener(this);
          pane.addShowGainCkbx(mShowGainCkbx);
            
          mShowGainLabel = new Label(EQStrings.getString(EQStrings.DISPLAY));
          pane.addShowGainLabel(mShowGainLabel);
      
          // merge
      
          if (mInvertRight == true) {
              // The merge heading shows L-R or L+R by the invert flag; checkBoxChanged,
              // setLanguage and setMergeControls keep the same rule.
              mMergeGroupLabel = new Label(Strings.getString(29) + " (L-R)");
          } else {
              mMergeGroupLabel = new Label(Strings.getString(29) + " (L+R)");
          }
          pane.addMergeGroupLabel(mMergeGroupLabel);
      
          mModeCkbx = new UCheckBox(this, mMode == MERGE, false);
          mModeCkbx.addKeyListener(this);
          pane.addModeCkbx(mModeCkbx);
      
          mInvertRightCkbx = new UCheckBox(this, mInvertRight, false);
          mInvertRightCkbx.addKeyListener(this);
          pane.addInvertRightCkbx(mInvertRightCkbx);
      
          mInvertRightLabel = new Label("-R");
          pane.addInvertRightLabel(mInvertRightLabel);
      
          mLeftLabel = new Label("L");
          pane.addLeftLabel(mLeftLabel);
      
          mBalanceLabel = new Label("0dB");
          pane.addBalanceLabel(mBalanceLabel);
      
          mRightLabel = new Label("R");
          pane.addRightLabel(mRightLabel);
      
          mBalanceControl = new JSlider(JSlider.HORIZONTAL, 0, 60, mBalance);   

          mBalanceControl.setBackground(fillColor);
          mBalanceControl.setFocusable(true);
          mBalanceControl.addChangeListener(this);
          mBalanceControl.addKeyListener(this);
          pane.addBalanceControl(mBalanceControl);
              
          mHorizSoundOutRdbtn = new RButton(this, mVertSoundOut == false, false) ;
          pane.addHorizSoundOutRdbtn(mHorizSoundOutRdbtn);
    
          mHorizSoundOutLabel = new Label("+");
          pane.addHorizSoundOutLabel(mHorizSoundOutLabel);            
    
          mVertSoundOutRdbtn = new RButton(this, mVertSoundOut == true, false) ;
          pane.addVertSoundOutRdbtn(mVertSoundOutRdbtn);
    
          mVertSoundOutLabel = new Label("-");
          pane.addVertSoundOutLabel(mVertSoundOutLabel);
                    
          mGainControl = new JSlider(JSlider.HORIZONTAL, 0, 24, mGain);   

          mGainControl.setBackground(fillColor);
          mGainControl.setFocusable(true);
          mGainControl.addChangeListener(this);
          mGainControl.addKeyListener(this);
          pane.addGainControl(mGainControl);
    
          mGainLabel = new Label();
          pane.addGainLabel(mGainLabel);
           
          // Runs only the option defaults with nodes false, so the merge and balance branch of
          // setDefaults does not run here.
          if (mSetInitialDefaults == true) {
              setDefaults(false, true, false);
          }
          
          super.createInterface(); 

          // Buttons, labels and merge state are applied after the base class finishes building the
          // interface.
          setLoCutButtons(mLoCutState);
          setHiCutOrderButtons(mHiCutOrder);
              
          setLoCutLabel();
          setHiCutLabel();
              
          setMergeControls(mMode);
              
          setGainLabel();
              
          setBalanceLabel();
       
          setSoundOutState();
              
          // Final push of the full state to GainDisplay, using 44100 Hz when no job exists.
          computeGain();
          
          toFront();
      }

      /**
      * sets the labels and help to the appropriate language
      */

      protected void setLanguage(String language) {
      
          // Both string tables switch before any label text is read again.
          mLanguage = language;
      
          Strings.setLanguage(mLanguage);
          EQStrings.setLanguage(mLanguage); 
 
          if (mBatchMode == true) {
              mBatchDialog.setLanguage();
          }

          mMenus.setLanguage(getSoundSetting(), mStatus < 5, mLoop);
     
          GainDisplay.setLanguage();
        
          mFiltersGroupLabel.setText(EQStrings.getString(EQStrings.FILTERS));
        
          if (mInvertRight == true) {
              mMergeGroupLabel.setText(Strings.getString(29) + " (L-R)");
          } else {
              mMergeGroupLabel.setText(Strings.getString(29) + " (L+R)");
          }
        
          mPreEqualizerLabel.setText(EQStrings.getString(EQStrings.ORIG_EQ));
          mPostEqualizerLabel.setText(EQStrings.getString(EQStrings.NEW_EQ));
        
          mLoCutOffLabel.setText(EQStrings.getString(EQStrings.OFF));
          mHiCutOffLabel.setText(EQStrings.getString(EQStrings.OFF));
           
          mShowGainLabel.setText(EQStrings.getString(EQStrings.DISPLAY));         
        
          // The slider labels are rebuilt because their prefixes come from EQStrings.
          setLoCutLabel(); 
          setHiCutLabel();
          setGainLabel();
    
          super.setLanguage(language);
      }

      /**
      * used by createJob
      */
      
      public final void setStartMode() {
    
          super.setStartMode();
      }

      /**
      * checkBoxChanged
      *
      * @param the check box
      */
        
      public final void checkBoxChanged(UCheckBox ckBx) {
 
          if (ckBx == mModeCkbx) {
              // mResetButtons is true while this class sets controls itself, so those changes are
              // not treated as user input.
              if (mResetButtons == false) {
                  if (mModeCkbx.isSelected() == true) {
                      setMergeControls(MERGE); 
                  } else {
                      setMergeControls(STEREO); 
                  }
              }
          }
          
          if (ckBx == mShowGainCkbx) {
              // Window visibility reaches GainDisplay through computeGain.
              mShowGain = mShowGainCkbx.isSelected();
              computeGain();
          }
          
          if (ckBx == mInvertRightCkbx) {
              if (mResetButtons == false) {
                  mInvertRight = mInvertRightCkbx.isSelected();
              
                  if (mInvertRight == true) {
                      mMergeGroupLabel.setText(Strings.getString(29) + " (L-R)");
                  } else {
                      mMergeGroupLabel.setText(Strings.getString(29) + " (L+R)");
                  }
                  mContentPanel.repaint();
              }
          }
          
          super.checkBoxChanged(ckBx);
      }
 
      /**
      * stateChanged
      *
      * @param the event
      */
    
      public final void stateChanged(ChangeEvent evt) {  
      
          int lastLoCutFreq;
      
          // Each slider is handled only when its value differs from the field, so setValue calls
          // that change nothing cause no work.
          if (evt.getSource() == mLoCutControl) {
        
              lastLoCutFreq = mLoCutFreq;
              // The lo-cut slider value is the frequency in Hz, unlike the hi-cut slider, which
              // holds an index.
              mLoCutFreq = mLoCutControl.getValue();
         
              if (lastLoCutFreq != mLoCutFreq) {
            
                  setLoCutLabel(); 
                  computeGain();
                  
                  if (mCurrentJob != null) {
                      ((UserSetting)mCurrentJob.getIUserSetting()).setLoCutFreq(mLoCutFreq);
                  }
              }
          }
      
          if (evt.getSource() == mHiCutControl) {
         
              if (mHiCutControl.getValue() != mHiCutFreq) {
              
                  // Stored as an index that setHiCutLabel converts; index 10 shows 4.0 kHz.
                  mHiCutFreq = mHiCutControl.getValue();
                               
                  setHiCutLabel(); 
                  computeGain();
                  
                  if (mCurrentJob != null) {
                      ((UserSetting)mCurrentJob.getIUserSetting()).setHiCutFreq(mHiCutFreq);
                  }
              }
          }

          if (evt.getSource() == mGainControl) {
        
              if (mGainControl.getValue() != mGain) {
            
                  mGain = mGainControl.getValue();
        
                  setGainLabel();        
                  computeGain(); 
                  
                  if (mCurrentJob != null) {
                      ((UserSetting)mCurrentJob.getIUserSetting()).setGain(mGain);
                  }
              }
          }
      
          // Balance changes update the ratio and label but not GainDisplay or the job setting.
          if (evt.getSource() == mBalanceControl) {
        
              if (mBalanceControl.getValue() != mBalance) {
            
                  mBalance = mBalanceControl.getValue();
              
                  setBalanceLabel(); 
              }       
          }
            
          super.stateChanged(evt);
      }
 
      /**
      * setProcessState
      *
      * @param the state
      */
      
      public final void setProcessState(int state, int newLevel) {
	    
          // State 5 moves to status 5 and relabels the action button. Any other state sets status
          // 6, unless an abort is in progress.
          if (state == 5) {
    
              if (mStatus != 5) {
                  mStatus = 5;
                  mActionButton.setLabel(Strings.getString(5));
              }
          } else {
      	  
              if (mAbortProcess == true) {
                  return;
              }
        
              mStatus = 6;
 
              mDisplay.setDisplayState(state, newLevel);
        
              mSoundBar.refresh(true, true); 
          
              // While a dialog has paused the run, the button label, start menu and focus are left
              // as they are.
              if (mPauseForDialog == false) {
                  mActionButton.setLabel(Strings.getString(6));               
                  mMenus.enableStartMenu(true);

                  setFocus();
              }
          }
      }
    
      /**
      * radioButtonClicked
      *
      * @param the radio button
      */
    
      public final void radioButtonClicked(RButton rdbtn) {
   
          // Clicks arriving while mResetButtons is true are ignored.
          if (mResetButtons == false) {
    
              if (rdbtn == mLoCutOffRdbtn) {
                  setLoCutButtons(GainDisplay.FILTER_OFF); 
              }
              if (rdbtn == mLoCutOnRdbtn) {
                  setLoCutButtons(GainDisplay.FILTER_ON);
              }
                      
              if (rdbtn == mHiCutOffRdbtn) {
                  setHiCutOrderButtons(GainDisplay.FILTER_OFF); 
              }
              if (rdbtn == mFirstOrderRdbtn) {
                  setHiCutOrderButtons(GainDisplay.FILTER_1); 
              }
              if (rdbtn == mSecondOrderRdbtn) {
                  setHiCutOrderButtons(GainDisplay.FILTER_2);
              }           

              if (rdbtn == mHorizSoundOutRdbtn) {
                  // The guard is raised around setSelected so the resulting callbacks skip this
                  // logic. Clicking the selected horizontal button again reselects it, so both
                  // buttons are never left off.
                  mResetButtons = true;
                  if (mHorizSoundOutRdbtn.isSelected() == true) {
                      mVertSoundOut = false;
                      mVertSoundOutRdbtn.setSelected(false);		
                  } else {
                      mHorizSoundOutRdbtn.setSelected(true);		// one must be true
                  }
                  mResetButtons = false;
              }
              if (rdbtn == mVertSoundOutRdbtn) {
                  mResetButtons = true;
                  // Clicking vertical while horizontal is on switches to vertical; otherwise
                  // vertical was already on and is reselected.
                  if (mHorizSoundOutRdbtn.isSelected() == true) {
                      mVertSoundOut = true; 		
                      mHorizSoundOutRdbtn.setSelected(false);
                  } else {
                      mVertSoundOutRdbtn.setSelected(true);		// one must be true
                  }
                  mResetButtons = false;
              }
          }	
      	
          super.radioButtonClicked(rdbtn); 

          // Runs for every click and re-derives both sound-out buttons from mMode and
          // mVertSoundOut.
          setSoundOutState();
      }
      
      /**
      * itemStateChanged
      *
      * @param the item event
      */
	
      public final void itemStateChanged(ItemEvent evt) {    

          // Only the input menu is handled here, before the base class sees the event.
          if (evt.getSource() == mPreEqualizerMenu) {
              processPreEqualizerMenu(mPreEqualizerMenu);
          }

          super.itemStateChanged(evt); 
      }
    
      /**   
      * sets the balance label
      */
 
      public final void setBalanceLabel() {
	    
          int gainError;
          String outString;       
      
          // The end stops use fixed ratios of 1e-6 and 1e6 instead of the formula.
          if (mBalance == 0) {
              mBalanceRatio = 1.0e-6;
          } else if (mBalance == 60) {
              mBalanceRatio = 1.0e6;
          } else {
              // atan(1.0) is pi/4, so the ratio is exp(tan(pi/4*(b-30)/18)/1.38). At b=48 the
              // tangent is 1 and the ratio is about 2.06; at b=30 the ratio is 1; at b=59 it is
              // about 10, as the tangent climbs steeply.
              mBalanceRatio = Math.exp(Math.tan(Math.atan(1.0)*(mBalance - 30.0)/18.0)/1.38);
          }
      
          // 86.86 times the natural log equals 20*log10 expressed in tenths of a dB, rounded. A
          // ratio of 2.06 gives 63.
          gainError = (int)(86.86*Math.abs(Math.log(mBalanceRatio)) + .5);
       
          if (mBalance == 0) {
              outString = "L";
          } else if (mBalance == 60) {
              outString = "R";
          } else if (mBalance > 30) {
              // Above the centre the label reads R/L, below it L/R, with the tenths split into
              // whole and decimal digits (63 shows 6.3). The exact centre uses the translated
              // balanced text.
              outString = (gainError/10) + "." + (gainError%10) + " dB R/L";
          } else if (mBalance < 30) {
              outString = (gainError/10) + "." + (gainError%10) + " dB L/R";
          } else {
              outString = EQStrings.getString(EQStrings.BALANCED);
          }
     
          mBalanceLabel.setText(outString);
          positionLabel(mBalanceLabel, mBalanceControl);
      }
   
      /**   
      * sets the lo-cut label
      */
    
      public final void setLoCutLabel() {
       
          mLoCutLabel.setText(EQStrings.getString(EQStrings.LO_CUT) + Integer.toString(mLoCutFreq) + " Hz");
      
          positionLabel(mLoCutLabel, mLoCutControl);
      }

      /**   
      * sets the lo-cut buttons
      *
      * @param mode
      */
    
      private void setLoCutButtons(int mode) {
      
          // The guard is set so callbacks from the setSelected calls are ignored. The state is
          // then stored, GainDisplay refreshed and the job updated before the guard is cleared.
          mResetButtons = true;
    
          mLoCutState = mode;
      
          mLoCutOffRdbtn.setSelected(mLoCutState == GainDisplay.FILTER_OFF);		
          mLoCutOnRdbtn.setSelected(mLoCutState == GainDisplay.FILTER_ON);
	
          computeGain();
          
          if (mCurrentJob != null) {
              ((UserSetting)mCurrentJob.getIUserSetting()).setLoCutState(mLoCutState);
          }
          
          mResetButtons = false;
      }
    
      /**   
      * sets the hi-cut label
      */
    
      public final void setHiCutLabel() {
        
          int kHz = getHiCutFrequency()/1000;
          int Hz = getHiCutFrequency()/10-100*kHz;
        
          mHiCutLabel.setText(EQStrings.getString(EQStrings.HI_CUT) + hiCutString());
        
          positionLabel(mHiCutLabel, mHiCutControl);  
      }
 
      /**   
      * frequency string
      */
    
      private String hiCutString() {
          // kHz is the whole kilohertz and Hz the remaining tens of hertz; adding 100 and taking
          // the second character gives the first decimal. For 4500: kHz 4, Hz 50, "150" gives 5,
          // so 4.5 kHz. For 12000: kHz 12, Hz 0, "100" gives 0, so 12.0 kHz.
          int kHz = getHiCutFrequency()/1000;
          int Hz = getHiCutFrequency()/10-100*kHz;
        
          // first digit after the decimal point
          return Integer.toString(kHz) + "." + Integer.toString(Hz + 100).substring(1, 2) + " kHz";
      }
        
      /**   
      * sets the hi-cut order buttons
      *
      * @param order
      */
    
      private void setHiCutOrderButtons(int order) {
        
          // Same guard pattern as setLoCutButtons, for the three hi-cut order buttons.
          mResetButtons = true;
                
          mHiCutOrder = order;
      
          mHiCutOffRdbtn.setSelected(mHiCutOrder == GainDisplay.FILTER_OFF);		
          mFirstOrderRdbtn.setSelected(mHiCutOrder == GainDisplay.FILTER_1);
          mSecondOrderRdbtn.setSelected(mHiCutOrder == GainDisplay.FILTER_2);	

          computeGain();  
          
          if (mCurrentJob != null) {
              ((UserSetting)mCurrentJob.getIUserSetting()).setHiCutOrder(mHiCutOrder);
          }
                         
          mResetButtons = false;
      }
 
      /**   
      * sets the gain label
      */
 
      public final void setGainLabel() {
       
          // mGain 12 shows 0dB, 0 shows -12dB and 24 shows 12dB, with no plus sign.
          mGainLabel.setText(EQStrings.getString(EQStrings.GAIN) + (mGain-12) + "dB");       
          positionLabel(mGainLabel, mGainControl);
      }

      /**   
      * sets the merge controls
      *
      * @param mode
      */
    
      private void setMergeControls(int merge) {
      
          // Guard so checkbox and radio callbacks caused by the changes below are ignored.
          mResetButtons = true;
      
          mMode = merge;		
          mModeCkbx.setSelected(mMode == MERGE); 
      
          // MONO_IO greys the merge checkbox so a mono input cannot be switched. The box is
          // unchecked because only MERGE checks it.
          if (mMode == MONO_IO) {
              mModeCkbx.setEnabled(false); 
          } else {
              mModeCkbx.setEnabled(true);
          }

          // In MERGE the balance, invert and sound-out controls become active and take their
          // stored values. Any other mode greys them and shows both sound-out buttons off, while
          // mVertSoundOut keeps its value.
          if (mMode == MERGE) {
              mBalanceControl.setEnabled(true);
              mBalanceLabel.setForeground(Color.black);
        
              mInvertRightCkbx.setSelected(mInvertRight);
              mInvertRightCkbx.setEnabled(true);
              mInvertRightLabel.setForeground(Color.black);
          
              mHorizSoundOutRdbtn.setSelected(!mVertSoundOut);
              mHorizSoundOutRdbtn.setEnabled(true);
              mHorizSoundOutLabel.setForeground(Color.black);
              mVertSoundOutRdbtn.setSelected(mVertSoundOut);
              mVertSoundOutRdbtn.setEnabled(true);
              mVertSoundOutLabel.setForeground(Color.black);
        
              mLeftLabel.setForeground(Color.black);
              mRightLabel.setForeground(Color.black);
        
              if (mInvertRight == true) {
                  mMergeGroupLabel.setText(Strings.getString(29) + " (L-R)");
              } else {
                  mMergeGroupLabel.setText(Strings.getString(29) + " (L+R)");
              }
          } else {
              mBalanceControl.setEnabled(false);
              mBalanceLabel.setForeground(Color.gray);
          
              // Unchecking the invert box here leaves mInvertRight unchanged, because
              // checkBoxChanged ignores the box while the guard is set.
              mInvertRightCkbx.setSelected(false);
              mInvertRightCkbx.setEnabled(false);
              mInvertRightLabel.setForeground(Color.gray);
          
              mHorizSoundOutRdbtn.setSelected(false);
              mHorizSoundOutRdbtn.setEnabled(false);
              mHorizSoundOutLabel.setForeground(Color.gray);
              mVertSoundOutRdbtn.setSelected(false);
              mVertSoundOutRdbtn.setEnabled(false);
              mVertSoundOutLabel.setForeground(Color.gray);
         
              mLeftLabel.setForeground(Color.gray);
              mRightLabel.setForeground(Color.gray);
          
              mMergeGroupLabel.setText(Strings.getString(29));
          }
          
          mResetButtons = false;
      }
       
      /** 
      * enableControls
      *
      * @param true if enabling the controls
      */
      
      protected void enableControls(boolean state) {
     
          // Only the merge checkbox and the invert box and label change here.
          mModeCkbx.setEnabled(state);
          
          mInvertRightCkbx.setEnabled(state);
          
          if (state == true) {
              mInvertRightLabel.setForeground(Color.black);
          } else {
              mInvertRightLabel.setForeground(Color.gray);
          }
      }

      /**
      * setDefaults
      *
      * @param true if setting the size defaults
      * @param true if setting the options default
      * @param true if setting the node defaults
      */
      
      protected void setDefaults(boolean size, boolean options, boolean nodes) {

          // The base class handles size and options; the node branch resets the mode, the
          // sound-out orientation and the balance to its centre.
          super.setDefaults(size, options, nodes);
          
          if (nodes == true) {
      
              mMode = STEREO;

              mVertSoundOut = false;
    
              mBalance = 30;

              // Restoring defaults from the menu shows them on the controls at once.
              if (mModeCkbx != null) {
                  mBalanceControl.setValue(mBalance);
                  setBalanceLabel();
                  // For STEREO this also unchecks the merge box and greys the merge-only controls.
                  setMergeControls(mMode);
              }
          }
      }

      /**
      * setSoundOutState
      */

      private void setSoundOutState() {
        
          // The sound-out buttons follow the same rules as in setMergeControls.
          if (mMode == MERGE) {
              mHorizSoundOutRdbtn.setSelected(!mVertSoundOut);
              mHorizSoundOutRdbtn.setEnabled(true);
              mHorizSoundOutLabel.setForeground(Color.black);
              mVertSoundOutRdbtn.setSelected(mVertSoundOut);
              mVertSoundOutRdbtn.setEnabled(true);
              mVertSoundOutLabel.setForeground(Color.black);
      
          } else {
              mHorizSoundOutRdbtn.setSelected(false);
              mHorizSoundOutRdbtn.setEnabled(false);
              mHorizSoundOutLabel.setForeground(Color.gray);
              mVertSoundOutRdbtn.setSelected(false);
              mVertSoundOutRdbtn.setEnabled(false);
              mVertSoundOutLabel.setForeground(Color.gray);
          }
      }
          
      /**
      * compute the display numbers
      */
    
      private synchronized void computeGain() {
    
          int sampleRate; 
    
          // Without a job the display assumes 44100 Hz. The method is synchronized on this
          // controller, so concurrent calls run one at a time.
          if (mCurrentJob == null) {
              sampleRate = 44100;
          } else {
              sampleRate = mCurrentJob.getIOStream().getSampleRate();
          }
          
          GainDisplay.setParameters(this, 
          mPreEqualizer, mPostEqualizer,
          mLoCutFreq, mLoCutState,
          getHiCutFrequency(), mHiCutOrder,
          getGain(), sampleRate, mShowGain);
      }
     
      /**
      * open the GainDisplay window.
      */

      public final void openGainWindow() {
     
          // Keeps mShowGain and its checkbox in step.
          mShowGain = true;
          mShowGainCkbx.setSelected(true);
      }
     
      /**
      * close the GainDisplay window.
      */
      
      public final void closeGainWindow() {
      
          mShowGain = false;
          mShowGainCkbx.setSelected(false);
      }
 }
