/*
 * Declares the palette feature's user-visible strings as public static String fields and asks the
 * inherited initializeMessages to populate them, passing it the bundle name and this class. The
 * fields have no initializers, so a static initializer placed after them makes that call the only
 * assignment this class performs. Callers read the fields directly, for example Messages.OK. Java
 * initializes the class the first time any of these static fields is read, so the static block has
 * always run before that read returns.
 */
package com.ibm.collaboration.realtime.palettes.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Holds only static state. The private constructor keeps instances from being created, so every
 * value lives once per class loader and is shared by all palette code.
 */
public class Messages extends RtcMessages
{
    /**
     * The bundle name is passed unchanged to initializeMessages together with Messages.class.
     * Renaming the properties resource means changing this string too, because nothing else in
     * this class refers to that resource.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.palettes.strings.messages";
    /**
     * Each public static String below is left unassigned here. It stays null unless
     * initializeMessages gives it a value, so a field name that is added here but has no value
     * supplied stays null.
     */
    public static String 			AppTitle;
    public static String 			MsgNotRichMsging;
    public static String 			OK;
    public static String 			Edit;
    public static String 			PaletteName;
    public static String 			Cancel;
    public static String 			Palettes;
    public static String 			PalGroup;
    public static String 			PalNamePrompt;
    public static String 			Preview;
    public static String 			NewEllipses;
    public static String 			ImportEllipses;
    public static String 			ExportEllipses;
    public static String 			Rename;
    public static String 			Remove;
    public static String 			PalContents;
    public static String 			AddPicture;
    public static String 			AddText;
    public static String 			RemAmp;
    public static String 			MoveTo;
    public static String 			MoveUp;
    public static String 			MoveDown;
    public static String 			ItemGrp;
    public static String 			NamePrompt;
    public static String 			TypePrompt;
    public static String 			AltTxtPrompt;
    public static String 			KbrdPrompt;
    public static String 			SamplePrompt;
    public static String 			PageTitle;
    public static String 			TypePicture;
    public static String 			TypeText;
    public static String 			PrevPal;
    public static String 			NewPal;
    public static String 			PalName;
    public static String 			ImpPal;
    public static String 			PalFile;
    public static String 			PalFolder;
    public static String 			NBPalFile;
    public static String 			NBPalFolder;
    public static String 			AllFiles;
    public static String 			MsgNoLoadPal;
    public static String 			ExpPal;
    public static String 			MsgNoExport;
    public static String 			RenPal;
    public static String 			RenPalPrompt;
    public static String 			RemPal;
    public static String 			AddPictFile;
    public static String 			AddTxtItem;
    public static String 			AddTxtItemPrompt;
    public static String 			MoveToPal;
    public static String 			MsgPalExists;
    public static String 			MsgRemPalOK;
    public static String 			MsgSavePal;
    public static String 			MsgNoKybrd;
    public static String 			AddToPal;
    
    /* Default palette name */
	public static String DefPalName;
	    
    /* Default palette item names */
    public static String PalItmSmile;
    public static String PalItmLove;
    public static String PalItmLaugh;
    public static String PalItmWink;
    public static String PalItmGrin;
    public static String PalItmCool;
    public static String PalItmAngry;
    public static String PalItmHalf;
    public static String PalItmEyebrow;
    public static String PalItmFrown;
    public static String PalItmShy;   
    public static String PalItmGoofy;
    public static String PalItmOops;
    public static String PalItmTongue;
    public static String PalItmIdea;
    public static String PalItmYes;
    public static String PalItmNo;
    public static String PalItmAngel;
    public static String PalItmCrying;  
    public static String PalItmLaughRoll; 
    
    /* Default palette emoticons */
    public static String PalItmEmotSmile;
    public static String PalItmEmotLove;
    public static String PalItmEmotLaugh;
    public static String PalItmEmotWink;
    public static String PalItmEmotGrin;
    public static String PalItmEmotCool;
    public static String PalItmEmotAngry;
    public static String PalItmEmotHalf;
    public static String PalItmEmotEyebrow;
    public static String PalItmEmotFrown;
    public static String PalItmEmotShy;   
    public static String PalItmEmotGoofy;
    public static String PalItmEmotOops;
    public static String PalItmEmotTongue;
    public static String PalItmEmotIdea;
    public static String PalItmEmotYes;
    public static String PalItmEmotNo;
    public static String PalItmEmotAngel;
    public static String PalItmEmotCrying;
    public static String PalItmEmotLaughRoll;
    
    
    /**
     * These fields use the same twenty suffixes, Smile through LaughRoll, as the two groups above.
     * Changing one default palette item therefore usually means touching the matching field in all
     * three groups.
     */
    public static String PalItmRESmile;
    public static String PalItmRELove;
    public static String PalItmRELaugh;
    public static String PalItmREWink;
    public static String PalItmREGrin;
    public static String PalItmRECool;
    public static String PalItmREAngry;
    public static String PalItmREHalf;
    public static String PalItmREEyebrow;
    public static String PalItmREFrown;
    public static String PalItmREShy;   
    public static String PalItmREGoofy;
    public static String PalItmREOops;
    public static String PalItmRETongue;
    public static String PalItmREIdea;
    public static String PalItmREYes;
    public static String PalItmRENo;
    public static String PalItmREAngel;
    public static String PalItmRECrying; 
    public static String PalItmRELaughRoll; 
    
    /**
     * These four fields follow the same unassigned pattern and get their values only through the
     * static initializer below.
     */
    public static String NewEmoticon;
    public static String AddEmoticonTitle;
    public static String SupportImageTypeMsg;
    public static String pref_label;
    
    /**
     * These seven names use the same suffixes, ClapBlue through Womp, as the two groups that
     * follow. A new default item added in one group usually needs matching entries in the other
     * two.
     */
    public static String PalItemClapBlue;
    public static String PalItemClapYellow; 
    public static String PalItemClock; 
    public static String PalItemCoffee; 
    public static String PalItemScream; 
    public static String PalItemStar; 
    public static String PalItemWomp;
        
    /* Default palette emoticons */
    public static String PalItmEmotClapBlue;
    public static String PalItmEmotClapYellow;
    public static String PalItmEmotClock;
    public static String PalItmEmotCoffee;
    public static String PPalItmEmotScream;
    public static String PalItmEmotStar;
    public static String PalItmEmotWomp;
    
    public static String PalItmREClapBlue;
    public static String PalItmREClapYellow;
    public static String PalItmREClock;
    public static String PalItmRECoffee;
    public static String PalItmREScream;
    public static String PalItmREStar;
    public static String PPalItmREWomp;
        /**
         * Runs once, when the class is initialized, after every field above has been declared.
         * Because the fields have no initializers, nothing written in textual order can overwrite
         * what this call sets. If a field with an initializer were placed after this block, its
         * initializer would run later and replace the loaded value.
         */
        static 
	{
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private and empty, so no code outside this class can create an instance. Every field is
	 * static, so an instance would carry no state.
	 */
	private Messages() {
	}   
}
