/*
 * Holds one table of indexed interface strings and fills it in one of three languages. setLanguage
 * picks the filler method, and getString reads the table by index. Each filler method writes the
 * same set of indices, so switching language overwrites every filled entry and leaves nothing of
 * the previous language behind. Indices that no filler writes stay null, and so does every entry
 * until setLanguage is first called.
 */
package repairbase;

import java.util.Locale;

/**
 * The indexed strings of the base and of the program, filled in one of three languages.
 */
public final class Strings
{
    /** The strings of the current language */
    private static String[] sStrings = new String[198];

    /**
     * Matches the English name of the language, such as "French" or "German"; any other name
     * gives English.
     * @param language the language
     */
    public static void setLanguage(String language)
    {
        // The names are taken from the JDK in English, so only the exact strings "French" and
        // "German" match. The comparison is case-sensitive: "french" gives English, and so does a
        // null argument, because equals(null) is false.
        if (Locale.FRENCH.getDisplayLanguage(Locale.UK).equals(language))
            setFrenchStrings();
        else if (Locale.GERMAN.getDisplayLanguage(Locale.UK).equals(language))
            setGermanStrings();
        else
            setEnglishStrings();
    }

    /**
     * Get a string.
     * @param index the index
     * @return the string in the current language
     */
    public static String getString(int index)
    {
        // An index outside 0 to 197 throws ArrayIndexOutOfBoundsException. Any index in range that
        // the fillers skip, such as 56 or 117, returns null.
        return sStrings[index];
    }

    /**
     * Writes indices 0 to 55 and a sparse set above 113; the other two fillers must write exactly
     * this set, or a string from the language used before would survive a switch.
     */
    private static void setEnglishStrings()
    {
        sStrings[0] = "Open";
        sStrings[1] = "Start";
        sStrings[2] = "Abort";
        sStrings[3] = "Play";
        sStrings[4] = "Stop";
        sStrings[5] = "Pause";
        sStrings[6] = "Resume";
        sStrings[7] = "Auto scale";
        sStrings[8] = "Main";
        sStrings[9] = "Sound";
        sStrings[10] = "Sound Out";
        sStrings[11] = "Sound In";
        sStrings[12] = "No Sound";
        sStrings[13] = "Sound Diff";
        sStrings[14] = "Loop";
        sStrings[15] = "File";
        sStrings[16] = "Batch...";
        sStrings[17] = "Exit";
        sStrings[18] = "Options";
        sStrings[19] = "Output into the input's folder";
        sStrings[20] = "Log file";
        sStrings[21] = "Restore defaults";
        sStrings[22] = "Language";
        sStrings[23] = "Help";
        sStrings[24] = "Keyboard shortcuts...";
        sStrings[25] = "About...";
        sStrings[26] = "Web site...";
        sStrings[27] = "Check for update...";
        // The text ends with a space because the caller appends a file name to it; the same holds
        // for the other entries ending in ": " or a space.
        sStrings[28] = "This is not a 16 or 24 bit PCM WAV file: ";
        sStrings[29] = "Merge";
        sStrings[30] = "The sample rate is too high: ";
        sStrings[31] = "Mono";
        sStrings[32] = "Keyboard Shortcuts";
        sStrings[33] = "Key";
        sStrings[34] = "Action (when paused)";
        sStrings[35] = "Up / Down";
        sStrings[36] = "Zoom the display in / out";
        sStrings[37] = "with Shift: level up / down (auto scale off)";
        sStrings[38] = "Left / Right";
        sStrings[39] = "Scroll the display by a quarter";
        sStrings[40] = "with Shift: scroll by a whole display";
        sStrings[41] = "Play / stop the sound";
        sStrings[42] = "No browser could be opened. The web site is at ";
        sStrings[43] = "A newer build is available: ";
        sStrings[44] = "This is the latest build.";
        sStrings[45] = "The update information could not be read.";
        sStrings[46] = "Batch";
        sStrings[47] = "Add...";
        sStrings[48] = "Remove";
        sStrings[49] = "Cancel";
        sStrings[50] = "The file could not be opened: ";
        sStrings[51] = "Open a WAV file";
        sStrings[52] = "Edit...";
        sStrings[53] = "Scale ";
        sStrings[54] = "Save the output as";
        sStrings[55] = "Do not show this again";
        // The gap from 56 to 113 stays null in every language, and so do 117, 118, 124, 154, 159
        // and 162 to 195.
        sStrings[114] = "Time: ";
        // Meant to sit between other text and a marker name; the opening quote here is closed by
        // text that this table does not supply.
        sStrings[115] = " at marker \"";
        sStrings[116] = " paused";
        sStrings[119] = "Finished. Clipped samples: ";
        sStrings[120] = "Finished.";
        sStrings[121] = "Yes";
        sStrings[122] = "No";
        sStrings[123] = "OK";
        sStrings[125] = "Close";
        sStrings[126] = "Delete";
        sStrings[127] = "Save";
        sStrings[153] = "The output file is: ";
        sStrings[155] = "Delete a setting";
        // Indices 156 and 157 wrap a setting name, as 156 + name + 157, giving for example Delete
        // the setting "Bass"?. Splitting the sentence into two entries lets each language put its
        // words on either side of the name.
        sStrings[156] = "Delete the setting \"";
        sStrings[157] = "\"?";
        sStrings[158] = "Save the setting";
        // The limit of 32 characters appears only as text here; nothing in this class checks a
        // name's length.
        sStrings[160] = "The name must have 1 to 32 characters.";
        sStrings[161] = "A setting of this name exists. Replace it?";
        // Index 196 ends with a space so that 197 can follow it directly as a second sentence.
        sStrings[196] = "Not enough memory. ";
        sStrings[197] = "Close other programs and try again.";
    }

    /**
     * Writes the same indices as the English filler, with French text in the same order.
     */
    private static void setFrenchStrings()
    {
        sStrings[0] = "Ouvrir";
        sStrings[1] = "Démarrer";
        sStrings[2] = "Abandonner";
        sStrings[3] = "Écouter";
        sStrings[4] = "Arrêter";
        sStrings[5] = "Pause";
        sStrings[6] = "Reprendre";
        sStrings[7] = "Échelle auto";
        sStrings[8] = "Principal";
        sStrings[9] = "Son";
        sStrings[10] = "Sortie";
        sStrings[11] = "Entrée";
        sStrings[12] = "Sans son";
        sStrings[13] = "Différence";
        sStrings[14] = "Boucle";
        sStrings[15] = "Fichier";
        sStrings[16] = "Lot...";
        sStrings[17] = "Quitter";
        sStrings[18] = "Options";
        sStrings[19] = "Sortie dans le dossier de l'entrée";
        sStrings[20] = "Journal";
        sStrings[21] = "Rétablir les défauts";
        sStrings[22] = "Langue";
        sStrings[23] = "Aide";
        sStrings[24] = "Raccourcis clavier...";
        sStrings[25] = "À propos...";
        sStrings[26] = "Site web...";
        sStrings[27] = "Rechercher une mise à jour...";
        // French typography puts a space before the colon, so the appended file name follows " : "
        // rather than ": ".
        sStrings[28] = "Ce n'est pas un fichier WAV PCM de 16 ou 24 bits : ";
        sStrings[29] = "Fusion";
        sStrings[30] = "La fréquence d'échantillonnage est trop haute : ";
        sStrings[31] = "Mono";
        sStrings[32] = "Raccourcis clavier";
        sStrings[33] = "Touche";
        sStrings[34] = "Action (en pause)";
        sStrings[35] = "Haut / Bas";
        sStrings[36] = "Agrandir / réduire l'affichage";
        sStrings[37] = "avec Maj : niveau plus / moins (échelle auto désactivée)";
        sStrings[38] = "Gauche / Droite";
        sStrings[39] = "Défiler d'un quart d'affichage";
        sStrings[40] = "avec Maj : défiler d'un affichage entier";
        sStrings[41] = "Écouter / arrêter le son";
        sStrings[42] = "Aucun navigateur n'a pu être ouvert. Le site web est à ";
        sStrings[43] = "Une version plus récente est disponible : ";
        sStrings[44] = "Ceci est la dernière version.";
        sStrings[45] = "Les informations de mise à jour n'ont pu être lues.";
        sStrings[46] = "Lot";
        sStrings[47] = "Ajouter...";
        sStrings[48] = "Retirer";
        sStrings[49] = "Annuler";
        sStrings[50] = "Le fichier n'a pu être ouvert : ";
        sStrings[51] = "Ouvrir un fichier WAV";
        sStrings[52] = "Modifier...";
        sStrings[53] = "Échelle ";
        sStrings[54] = "Enregistrer la sortie sous";
        sStrings[55] = "Ne plus afficher";
        sStrings[114] = "Temps : ";
        sStrings[115] = " au marqueur \"";
        sStrings[116] = " en pause";
        sStrings[119] = "Terminé. Échantillons écrêtés : ";
        sStrings[120] = "Terminé.";
        sStrings[121] = "Oui";
        sStrings[122] = "Non";
        sStrings[123] = "OK";
        sStrings[125] = "Fermer";
        sStrings[126] = "Supprimer";
        sStrings[127] = "Enregistrer";
        sStrings[153] = "Le fichier de sortie est : ";
        sStrings[155] = "Supprimer un réglage";
        sStrings[156] = "Supprimer le réglage \"";
        // Here the closing part is a quote, a space and a question mark, following the French
        // habit of spacing before "?".
        sStrings[157] = "\" ?";
        sStrings[158] = "Enregistrer le réglage";
        sStrings[160] = "Le nom doit avoir de 1 à 32 caractères.";
        sStrings[161] = "Un réglage de ce nom existe. Le remplacer ?";
        sStrings[196] = "Mémoire insuffisante. ";
        sStrings[197] = "Fermez d'autres programmes et réessayez.";
    }

    /**
     * Writes the same indices as the English filler. Several German entries differ in word order,
     * which the split pairs around a name allow for.
     */
    private static void setGermanStrings()
    {
        sStrings[0] = "Öffnen";
        sStrings[1] = "Start";
        // Abort (2) and Cancel (49) share the German text "Abbrechen"; they remain separate
        // indices, so callers must not tell them apart by text.
        sStrings[2] = "Abbrechen";
        sStrings[3] = "Abspielen";
        sStrings[4] = "Stopp";
        sStrings[5] = "Pause";
        sStrings[6] = "Fortsetzen";
        sStrings[7] = "Auto-Skala";
        sStrings[8] = "Haupt";
        sStrings[9] = "Ton";
        sStrings[10] = "Ausgang";
        sStrings[11] = "Eingang";
        sStrings[12] = "Kein Ton";
        sStrings[13] = "Differenz";
        sStrings[14] = "Schleife";
        sStrings[15] = "Datei";
        sStrings[16] = "Stapel...";
        sStrings[17] = "Beenden";
        sStrings[18] = "Optionen";
        sStrings[19] = "Ausgabe in den Ordner der Eingabe";
        sStrings[20] = "Protokolldatei";
        sStrings[21] = "Standardwerte";
        sStrings[22] = "Sprache";
        sStrings[23] = "Hilfe";
        sStrings[24] = "Tastenkürzel...";
        sStrings[25] = "Über...";
        sStrings[26] = "Webseite...";
        sStrings[27] = "Nach Update suchen...";
        sStrings[28] = "Dies ist keine 16- oder 24-Bit-PCM-WAV-Datei: ";
        sStrings[29] = "Mischen";
        sStrings[30] = "Die Abtastrate ist zu hoch: ";
        sStrings[31] = "Mono";
        sStrings[32] = "Tastenkürzel";
        sStrings[33] = "Taste";
        sStrings[34] = "Aktion (bei Pause)";
        sStrings[35] = "Auf / Ab";
        sStrings[36] = "Anzeige vergrößern / verkleinern";
        sStrings[37] = "mit Umschalt: Pegel auf / ab (ohne Auto-Skala)";
        sStrings[38] = "Links / Rechts";
        sStrings[39] = "Anzeige um ein Viertel verschieben";
        sStrings[40] = "mit Umschalt: um eine ganze Anzeige verschieben";
        sStrings[41] = "Ton abspielen / stoppen";
        sStrings[42] = "Es konnte kein Browser geöffnet werden. Die Webseite ist ";
        sStrings[43] = "Eine neuere Version ist verfügbar: ";
        sStrings[44] = "Dies ist die neueste Version.";
        sStrings[45] = "Die Update-Information konnte nicht gelesen werden.";
        sStrings[46] = "Stapel";
        sStrings[47] = "Hinzufügen...";
        sStrings[48] = "Entfernen";
        sStrings[49] = "Abbrechen";
        sStrings[50] = "Die Datei konnte nicht geöffnet werden: ";
        sStrings[51] = "WAV-Datei öffnen";
        sStrings[52] = "Bearbeiten...";
        sStrings[53] = "Skala ";
        sStrings[54] = "Ausgabe speichern unter";
        sStrings[55] = "Nicht mehr anzeigen";
        sStrings[114] = "Zeit: ";
        sStrings[115] = " bei Marke \"";
        sStrings[116] = " angehalten";
        sStrings[119] = "Fertig. Übersteuerte Samples: ";
        sStrings[120] = "Fertig.";
        sStrings[121] = "Ja";
        sStrings[122] = "Nein";
        sStrings[123] = "OK";
        sStrings[125] = "Schließen";
        sStrings[126] = "Löschen";
        sStrings[127] = "Speichern";
        sStrings[153] = "Die Ausgabedatei ist: ";
        sStrings[155] = "Einstellung löschen";
        sStrings[156] = "Die Einstellung \"";
        // In German the verb comes after the name, so it moves into the closing entry: 156 +
        // "Bass" + 157 reads Die Einstellung "Bass" löschen?.
        sStrings[157] = "\" löschen?";
        sStrings[158] = "Einstellung speichern";
        sStrings[160] = "Der Name muss 1 bis 32 Zeichen haben.";
        sStrings[161] = "Eine Einstellung dieses Namens existiert. Ersetzen?";
        sStrings[196] = "Nicht genug Speicher. ";
        sStrings[197] = "Schließen Sie andere Programme und versuchen Sie es erneut.";
    }
}
