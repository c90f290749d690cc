/*
 * Exposes localized log message texts as public static String fields that are filled once, when
 * the class is first initialized. The static block at the end passes the bundle base name and this
 * class to Eclipse NLS.initializeMessages. That call loads the matching properties file for the
 * current locale and writes each key's text into the field with the same name. Callers just read a
 * field such as LogMessages.MessageFactory_12, and no instance can be created. The field names are
 * the contract with the properties file.
 */
package com.ibm.collaboration.realtime.messages.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Suppresses all compiler warnings for the class, including those about public static fields that
 * are neither final nor initialized. The fields must stay non-final because NLS assigns them
 * reflectively during class initialization.
 */
@SuppressWarnings("all")
/**
 * <p>A container that binds IBM RealTime SDK message strings. The behavior is specific to the NLS class.</p>
 * <br>
 * <p>Na contener ktery nastavuje vlastnost ke IBM RealTime SDK zprave. Tahle vlastnosti z tridy NLS</p>
 * @see NLS
 * 
 *
 */
public final class LogMessages extends NLS {
	
	/** 
	 * <p>BUNDLE_NAME names the resource bundle holding the localized log messages</p> 
	 * <br>
	 * <p>nazev balicku s lokalizovanymi zpravami</p>
	 * */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.messages.strings.logmessages"; //$NON-NLS-1$

	/** 
	 * <p>This class can't instantiate</p>
	 * <br>
	 * <p>Nelze vytvaret instance teto tridy</p> 
	 * */
	private LogMessages() {
	}

	/**
	 * Each field below is a key, and its exact name must match an entry in the logmessages
	 * properties file. Renaming a field here without renaming its key leaves that field without
	 * its text. Gaps in the numbering, such as DefaultMessageHandler_1 or _3, need no field.
	 */
	public static String DefaultMessageHandler_2;

	public static String DefaultMessageHandler_4;

	public static String DefaultMessageHandler_5;

	/**
	 * The fields are declared in string order (1, 11, 12, 16, 4, 5), not numeric order. This has
	 * no effect on binding, because NLS matches fields to keys by name, not by position.
	 */
	public static String ExtensionLoader_1;

	public static String ExtensionLoader_11;

	public static String ExtensionLoader_12;

	public static String ExtensionLoader_16;

	public static String ExtensionLoader_4;

	public static String ExtensionLoader_5;

	/**
	 * The MessageFactory_ group follows the same string order, so _1 is followed by _10 and _100
	 * before _2. To add a message, declare a field here and add a key with the same name to the
	 * bundle.
	 */
	public static String MessageFactory_1;

	public static String MessageFactory_10;

	public static String MessageFactory_100;

	public static String MessageFactory_101;

	public static String MessageFactory_102;

	public static String MessageFactory_103;

	public static String MessageFactory_104;

	public static String MessageFactory_105;

	public static String MessageFactory_106;

	public static String MessageFactory_107;

	public static String MessageFactory_108;

	public static String MessageFactory_109;

	public static String MessageFactory_11;

	public static String MessageFactory_110;

	public static String MessageFactory_111;

	public static String MessageFactory_112;

	public static String MessageFactory_113;

	public static String MessageFactory_114;

	/**
	 * The numbers jump from 114 to 117 here and later to 123. Only declared names are bound, so a
	 * bundle key with no field here cannot be reached through this class.
	 */
	public static String MessageFactory_117;

	public static String MessageFactory_12;

	public static String MessageFactory_123;

	public static String MessageFactory_125;

	public static String MessageFactory_126;

	public static String MessageFactory_127;

	public static String MessageFactory_128;

	public static String MessageFactory_129;

	public static String MessageFactory_13;

	public static String MessageFactory_14;

	public static String MessageFactory_15;

	public static String MessageFactory_16;

	public static String MessageFactory_17;

	public static String MessageFactory_18;

	public static String MessageFactory_19;

	public static String MessageFactory_2;

	public static String MessageFactory_20;

	public static String MessageFactory_21;

	public static String MessageFactory_22;

	public static String MessageFactory_23;

	public static String MessageFactory_24;

	public static String MessageFactory_25;

	public static String MessageFactory_26;

	public static String MessageFactory_27;

	public static String MessageFactory_28;

	public static String MessageFactory_29;

	public static String MessageFactory_3;

	public static String MessageFactory_30;

	public static String MessageFactory_31;

	public static String MessageFactory_32;

	public static String MessageFactory_33;

	public static String MessageFactory_34;

	public static String MessageFactory_35;

	public static String MessageFactory_36;

	public static String MessageFactory_37;

	public static String MessageFactory_38;

	public static String MessageFactory_39;

	public static String MessageFactory_4;

	public static String MessageFactory_40;

	public static String MessageFactory_41;

	public static String MessageFactory_42;

	public static String MessageFactory_43;

	public static String MessageFactory_44;

	public static String MessageFactory_45;

	public static String MessageFactory_46;

	public static String MessageFactory_47;

	public static String MessageFactory_48;

	public static String MessageFactory_49;

	public static String MessageFactory_5;

	public static String MessageFactory_50;

	public static String MessageFactory_51;

	public static String MessageFactory_52;

	public static String MessageFactory_53;

	public static String MessageFactory_54;

	public static String MessageFactory_55;

	public static String MessageFactory_56;

	public static String MessageFactory_57;

	public static String MessageFactory_58;

	public static String MessageFactory_59;

	public static String MessageFactory_6;

	public static String MessageFactory_60;

	public static String MessageFactory_61;

	public static String MessageFactory_62;

	public static String MessageFactory_63;

	public static String MessageFactory_64;

	public static String MessageFactory_65;

	public static String MessageFactory_66;

	public static String MessageFactory_67;

	public static String MessageFactory_68;

	public static String MessageFactory_69;

	public static String MessageFactory_7;

	public static String MessageFactory_70;

	public static String MessageFactory_71;

	public static String MessageFactory_72;

	public static String MessageFactory_73;

	public static String MessageFactory_74;

	public static String MessageFactory_75;

	public static String MessageFactory_76;

	public static String MessageFactory_77;

	public static String MessageFactory_78;

	public static String MessageFactory_79;

	public static String MessageFactory_8;

	public static String MessageFactory_80;

	public static String MessageFactory_81;

	public static String MessageFactory_82;

	public static String MessageFactory_83;

	public static String MessageFactory_84;

	public static String MessageFactory_85;

	public static String MessageFactory_86;

	public static String MessageFactory_87;

	public static String MessageFactory_88;

	public static String MessageFactory_89;

	public static String MessageFactory_9;

	public static String MessageFactory_90;

	public static String MessageFactory_91;

	public static String MessageFactory_92;

	public static String MessageFactory_93;

	public static String MessageFactory_94;

	public static String MessageFactory_95;

	public static String MessageFactory_96;

	public static String MessageFactory_97;

	public static String MessageFactory_98;

	/**
	 * This is the last field before the static block. No field has an initializer, so each one
	 * holds null until that block runs. Reading any field triggers class initialization first, so
	 * callers only see the values NLS has set.
	 */
	public static String MessageFactory_99;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
