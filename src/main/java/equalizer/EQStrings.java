/*
 * Holds the equalizer's interface labels in one static table, indexed by the constants below, with
 * a complete set in English, French and German. setLanguage compares its argument with the English
 * names of French and German ("French", "German") and fills the table with that set, falling back
 * to English for any other name. getString then reads entries by index. Every entry stays null
 * until one of the setters has run. The table is shared by all callers, so a later setLanguage
 * call changes labels everywhere.
 */
package equalizer;

import java.util.Locale;

public final class EQStrings
{
  /**
   * setLanguage chooses by display name, not by these values.
   */
  public static final int ENGLISH = 0;
  public static final int FRENCH = 1;
  public static final int GERMAN = 2;
  /**
   * Indices into strings. Every setter must fill each index from 0 to NUM_STRINGS - 1. Adding a
   * string means raising NUM_STRINGS and all three setters together.
   */
  public static final int FILTERS = 0;
  public static final int BALANCED = 1;
  public static final int OFF = 2;
  public static final int LO_CUT = 3;
  public static final int HI_CUT = 4;
  public static final int GAIN = 5;
  public static final int DISPLAY = 6;
  public static final int GAIN_CURVES = 7;
  public static final int LOW = 8;
  public static final int HIGH = 9;
  public static final int TOTAL = 10;
  public static final int ORIG_EQ = 11;
  public static final int NEW_EQ = 12;
  public static final int FLAT = 13;
  public static final int DLG_NEW = 14;
  public static final int DLG_NAME = 15;
  public static final int DLG_TREBLE = 16;
  public static final int DLG_BASS = 17;
  public static final int DLG_LOWER = 18;
  public static final int BATCH_ORIG_EQ = 19;
  public static final int BATCH_NEW_EQ = 20;
  public static final int BATCH_LO_CUT = 21;
  public static final int BATCH_HI_CUT = 22;
  public static final int BATCH_GAIN = 23;
  public static final int NUM_STRINGS = 24;
  /**
   * Each setter overwrites every slot, so switching language leaves no entries from the previous
   * one.
   */
  public static String[] strings = new String[NUM_STRINGS];

  public static void setLanguage(String language)
  {
    // Matching is exact and case-sensitive on the English name, so "french" or "Français" selects
    // English. A null argument throws NullPointerException.
    if (language.equals(Locale.FRANCE.getDisplayLanguage(Locale.UK)))
      setFrenchStrings();
    else if (language.equals(Locale.GERMANY.getDisplayLanguage(Locale.UK)))
      setGermanStrings();
    else
      setEnglishStrings();
  }

  /**
   * Returns null before any setter has run. An index outside 0 to NUM_STRINGS - 1 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String getString(int index)
  {
    return strings[index];
  }

  public static void setEnglishStrings()
  {
    strings[0] = "Filters";
    strings[1] = "Balanced";
    strings[2] = "Off";
    strings[3] = "Lo-cut: ";
    strings[4] = "Hi-cut: ";
    strings[5] = "Gain: ";
    strings[6] = "Display";
    strings[7] = "Gain Curves";
    strings[8] = "Lo-cut";
    strings[9] = "Hi-cut";
    strings[10] = "Total";
    strings[11] = "Original Equalizer";
    strings[12] = "New Equalizer";
    strings[13] = "Flat";
    // DLG_NEW repeats the English text of NEW_EQ but keeps its own slot, because the French forms
    // differ ("Nouveau" and "Nouvel").
    strings[14] = "New Equalizer";
    strings[15] = "Name";
    strings[16] = "High Frequency";
    strings[17] = "Middle Frequency";
    strings[18] = "Low Frequency";
    // Batch labels carry a leading and a trailing space, unlike their panel counterparts.
    strings[19] = " Original ";
    strings[20] = " New ";
    strings[21] = " Lo-cut ";
    strings[22] = " Hi-cut ";
    strings[23] = " Gain ";
  }

  public static void setFrenchStrings()
  {
    strings[0] = "Filtres";
    strings[1] = "Équilibré";
    strings[2] = "Sans";
    strings[3] = "Plancher: ";
    strings[4] = "Plafond: ";
    strings[5] = "Gain: ";
    strings[6] = "Affichage";
    strings[7] = "Courbes de gain";
    strings[8] = "Plancher";
    strings[9] = "Plafond";
    strings[10] = "Total";
    strings[11] = "Original Equalizer";
    strings[12] = "Nouveau Equalizer";
    strings[13] = "Plat";
    strings[14] = "Nouvel Equalizer";
    strings[15] = "Nom";
    strings[16] = "Haute fréquence";
    strings[17] = "Moyenne fréquence";
    strings[18] = "Basse fréquence";
    strings[19] = " Original ";
    strings[20] = " Nouveau ";
    strings[21] = " Plancher ";
    strings[22] = " Plafond ";
    strings[23] = " Gain ";
  }

  public static void setGermanStrings()
  {
    strings[0] = "Filter";
    strings[1] = "Ausgewogen";
    strings[2] = "Aus";
    strings[3] = "Tiefen: ";
    strings[4] = "Höhen: ";
    strings[5] = "Verstärkung: ";
    strings[6] = "Anzeige";
    strings[7] = "Verstärkungskurven";
    strings[8] = "Tiefen";
    strings[9] = "Höhen";
    strings[10] = "Ingesamt";
    strings[11] = "Original Equalizer";
    strings[12] = "Neuer Equalizer";
    strings[13] = "Flach";
    strings[14] = "Neuer Equalizer";
    strings[15] = "Name";
    strings[16] = "Hochfrequenz";
    strings[17] = "Mittefrequenz";
    strings[18] = "Tieffrequenz";
    strings[19] = " Original ";
    strings[20] = " Neuer ";
    strings[21] = " Tiefen ";
    strings[22] = " Höhen ";
    strings[23] = " Ver. ";
  }
}
