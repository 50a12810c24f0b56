/*
 * Holds only public static final String constants and has no methods or mutable state, so values
 * are read straight from the class. The constants fall into five groups: the delimiters, the
 * parameter names, the default and allowed values for those parameters, the property keys, and the
 * type values allowed for each key. Several groups share the same literal, so a bare string such
 * as "HOME" or "URL" cannot tell which group it came from without knowing where it was read.
 */
package com.sap.mobile.lib.sdmparser;

/**
 * Deprecated.
 * 
 * class SDMSemantics. This class defines the identifiers or keys for the known
 * sdm key/value pair semantics: each semantic has a key, and a set of
 * attributes (e.g. type) and one or more values.
 */
@Deprecated
public class SDMSemantics {
	/** the grouping delimiter. */
	public static final String DELIMITER_GROUPING = ".";
	/**
	 * Like the grouping delimiter, each delimiter is a one-character String rather than a char.
	 * When one is passed to String.split, which takes a regular expression, ";" and ":" match
	 * literally. The "." grouping delimiter must be quoted, otherwise it matches any character.
	 */
	public static final String DELIMITER_PARAMETER = ";";
	/**
	 * ":" differs from the ";" parameter delimiter by one character, so swapping the two constants
	 * would quietly change how a line splits instead of failing to compile.
	 */
	public static final String DELIMITER_VALUE = ":";

	/**
	 * the default charset of the parameter (note that this isn't really a valid
	 * IANA character set).
	 */
	public static final String PARAMETER_CHARSET_DEFAULT = "ASCII";

	// ----------------------------------------------------------------------------------------------------------
	// ENCODING (ENCODING) parameters;
	/** the 7 bit (default) encoding. */
	public static final String PARAMETER_ENCODING_7BIT = "7BIT";
	/** 8 bit encoding. */
	public static final String PARAMETER_ENCODING_8BIT = "8BIT";
	/** BASE64 encoding. */
	public static final String PARAMETER_ENCODING_BASE64 = "BASE64";
	/** the default encoding. */
	public static final String PARAMETER_ENCODING_DEFAULT = PARAMETER_ENCODING_7BIT;
	/** quoted/printable encoding. */
	public static final String PARAMETER_ENCODING_QUOTED_PRINTABLE = "QUOTED-PRINTABLE";

	/** the default language. */
	public static final String PARAMETER_LANGUAGE_DEFAULT = "en-US";

	// ----------------------------------------------------------------------------------------------------------
	// VALUELOCATION (VALUE) parameters;
	/** the CONTENT-ID value location. */
	public static final String PARAMETER_VALUELOCATION_CONTENT_ID = "CONTENT-ID";
	/** the inline (default) value location. */
	public static final String PARAMETER_VALUELOCATION_DEFAULT = "INLINE";
	/** the URL or URI VALUE format/location. */
	public static final String PARAMETER_VALUELOCATION_URL = "URL";

	// ----------------------------------------------------------------------------------------------------------
	// PARAMETER - keys/names;
	/** the character encoding e.g. ASCII. */
	public static final String PROPERTY_PARAMETER_CHARSET = "CHARSET";
	/** the encoding information e.g. BASE64. */
	public static final String PROPERTY_PARAMETER_ENCODING = "ENCODING";
	/** the language information e.g. en-US. */
	public static final String PROPERTY_PARAMETER_LANGUAGE = "LANGUAGE";
	/** the type information e.g. home. */
	public static final String PROPERTY_PARAMETER_TYPE = "TYPE";
	/** the value information e.g. URL. */
	public static final String PROPERTY_PARAMETER_VALUELOCATION = "VALUE";

	// ----------------------------------------------------------------------------------------------------------
	// SIMPLE Property string name keys;
	/** the simple ADR semantic/key. */
	public static final String PROPERTY_SEMANTIC_ADDRESS = "ADR";

	// ----------------------------------------------------------------------------------------------------------
	// ADR - address types/attributes values;
	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_DOMESTIC = "DOM";

	/**
	 * "HOME" here is the same literal as PROPERTY_SEMANTIC_TEL_TYPE_HOME and
	 * PROPERTY_SEMANTIC_TYPE_HOME. Because they are equal compile-time constants, they compare
	 * equal even with ==.
	 */
	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_HOME = "HOME";

	/**
	 * "INTL" and the other address types except HOME and WORK repeat the strings of the LABEL_TYPE
	 * constants below. A match on the value alone does not show whether it came from an ADR or a
	 * LABEL property.
	 */
	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_INTERNATIONAL = "INTL";

	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_PARCEL = "PARCEL";

	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_POSTAL = "POSTAL";

	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_WORK = "WORK";

	/**
	 * AGENT sits after the ADR type block, but it is a property key, not an address type.
	 */
	public static final String PROPERTY_SEMANTIC_AGENT = "AGENT";

	/** the simple birthday semantic VALUE. */
	public static final String PROPERTY_SEMANTIC_BIRTHDAY = "BDAY";

	/**
	 * The email key comes before its section banner; the type values that follow apply to this
	 * key.
	 */
	public static final String PROPERTY_SEMANTIC_EMAIL = "EMAIL";

	// ----------------------------------------------------------------------------------------------------------
	// EMAIL - email types / attributes values;
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_AOL = "AOL";

	/**
	 * Several email types are in mixed case ("AppleLink", "ATTMail", "eWorld", "IBMMail",
	 * "MCIMail"). String.equals is case-sensitive, so "APPLELINK" would not match this constant.
	 */
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_APPLELINK = "AppleLink";

	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_ATTMAIL = "ATTMail";

	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_CIS = "CIS";

	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_EWORLD = "eWorld";

	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_IBMMAIL = "IBMMail";

	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_INTERNET = "INTERNET";

	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_MCIMAIL = "MCIMail";

	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_POWERSHARE = "POWERSHARE";

	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_PRODIGY = "PRODIGY";

	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_TLX = "TLX";

	/**
	 * "X400" is an email type and differs from the "X509" key type further down; the two are easy
	 * to mistake for each other.
	 */
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_X400 = "X400";

	/**
	 * "FN" (formatted name) is a separate key from "N" in PROPERTY_SEMANTIC_NAME, so code that
	 * looks up one will not find the other.
	 */
	public static final String PROPERTY_SEMANTIC_FORMATTED_NAME = "FN";

	public static final String PROPERTY_SEMANTIC_GEOLOCATION = "GEO";

	// ----------------------------------------------------------------------------------------------------------
	// KEY - key types / attributes values;
	public static final String PROPERTY_SEMANTIC_KEY = "KEY";

	/**
	 * Only two key types are defined, "PGP" and "X509"; any other TYPE value for a KEY property
	 * has no constant here.
	 */
	public static final String PROPERTY_SEMANTIC_KEY_TYPE_PGP = "PGP";

	public static final String PROPERTY_SEMANTIC_KEY_TYPE_X509 = "X509";

	// ----------------------------------------------------------------------------------------------------------
	// LABEL;
	public static final String PROPERTY_SEMANTIC_LABEL = "LABEL";

	/**
	 * The label types are the same four strings as the ADR types DOM, INTL, PARCEL and POSTAL.
	 * HOME and WORK have no LABEL counterpart.
	 */
	public static final String PROPERTY_SEMANTIC_LABEL_TYPE_DOMESTIC = "DOM";

	public static final String PROPERTY_SEMANTIC_LABEL_TYPE_INTERNATIONAL = "INTL";

	public static final String PROPERTY_SEMANTIC_LABEL_TYPE_PARCEL = "PARCEL";

	public static final String PROPERTY_SEMANTIC_LABEL_TYPE_POSTAL = "POSTAL";

	/**
	 * The LOGO key is declared before the LOGO section banner.
	 */
	public static final String PROPERTY_SEMANTIC_LOGO = "LOGO";

	/**
	 * The AVI logo type sits above the banner too, so the logo types run from AVI to WMF across
	 * the banner.
	 */
	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_AVI = "AVI";

	// ----------------------------------------------------------------------------------------------------------
	// LOGO - logo types / attributes values;
	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_BMP = "BMP";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_CGM = "CGM";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_DIB = "DIB";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_GIF = "GIF";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_JPEG = "JPEG";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_MET = "MET";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_MPEG = "MPEG";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_MPEG2 = "MPEG2";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_PDF = "PDF";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_PICT = "PICT";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_PS = "PS";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_QTIME = "QTIME";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_TIFF = "TIFF";

	public static final String PROPERTY_SEMANTIC_LOGO_TYPE_WMF = "WMF";

	public static final String PROPERTY_SEMANTIC_MAILER = "MAILER";

	// ----------------------------------------------------------------------------------------------------------
	// N;
	public static final String PROPERTY_SEMANTIC_NAME = "N";

	// ----------------------------------------------------------------------------------------------------------
	// NICKNAME;
	public static final String PROPERTY_SEMANTIC_NICKNAME = "NICKNAME";

	// ----------------------------------------------------------------------------------------------------------
	// NOTE;
	public static final String PROPERTY_SEMANTIC_NOTE = "NOTE";

	// ----------------------------------------------------------------------------------------------------------
	// ORG;
	public static final String PROPERTY_SEMANTIC_ORG = "ORG";

	// ----------------------------------------------------------------------------------------------------------
	// PHOTO - photo types / attributes values;
	public static final String PROPERTY_SEMANTIC_PHOTO = "PHOTO";

	/**
	 * The photo types are the same 15 strings as the logo types, AVI through WMF. A change to one
	 * list has to be repeated by hand in the other to keep them alike.
	 */
	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_AVI = "AVI";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_BMP = "BMP";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_CGM = "CGM";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_DIB = "DIB";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_GIF = "GIF";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_JPEG = "JPEG";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_MET = "MET";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_MPEG = "MPEG";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_MPEG2 = "MPEG2";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_PDF = "PDF";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_PICT = "PICT";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_PS = "PS";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_QTIME = "QTIME";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_TIFF = "TIFF";

	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_WMF = "WMF";

	/**
	 * REV and the keys below it continue the alphabetical run of property keys with no section
	 * banner.
	 */
	public static final String PROPERTY_SEMANTIC_REVISION = "REV";

	public static final String PROPERTY_SEMANTIC_ROLE = "ROLE";

	/**
	 * "action" is the only property key written in lower case. A case-sensitive comparison against
	 * an upper-cased key such as "ACTION" will not match it.
	 */
	public static final String PROPERTY_SEMANTIC_SAP_EXTENSION_ACTION = "action";

	public static final String PROPERTY_SEMANTIC_SOUND = "SOUND";

	/**
	 * Sound has three types, AIFF, PCM and WAVE, which is far fewer than the photo and logo image
	 * lists.
	 */
	public static final String PROPERTY_SEMANTIC_SOUND_TYPE_AIFF = "AIFF";

	public static final String PROPERTY_SEMANTIC_SOUND_TYPE_PCM = "PCM";

	public static final String PROPERTY_SEMANTIC_SOUND_TYPE_WAVE = "WAVE";

	/**
	 * The TEL key is followed by its 13 type values, BBS through WORK.
	 */
	public static final String PROPERTY_SEMANTIC_TEL = "TEL";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_BBS = "BBS";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_CAR = "CAR";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_CELL = "CELL";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_FAX = "FAX";

	/**
	 * "HOME" and "WORK" among the phone types repeat the ADR and generic TYPE strings.
	 */
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_HOME = "HOME";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_ISDN = "ISDN";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_MODEM = "MODEM";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_MSG = "MSG";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_PAGER = "PAGER";

	/**
	 * "PREF" is defined only as a phone type; no other key in this class has a PREF value.
	 */
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_PREF = "PREF";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_VIDEO = "VIDEO";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_VOICE = "VOICE";

	public static final String PROPERTY_SEMANTIC_TEL_TYPE_WORK = "WORK";

	/**
	 * "TZ" is a short key like "N", "FN" and "GEO"; the keys are not spelled out in full.
	 */
	public static final String PROPERTY_SEMANTIC_TIMEZONE = "TZ";

	public static final String PROPERTY_SEMANTIC_TITLE = "TITLE";

	// ----------------------------------------------------------------------------------------------------------
	// TYPE - types / attributes values;
	public static final String PROPERTY_SEMANTIC_TYPE_HOME = "HOME";
	/**
	 * The generic TYPE values "HOME" and "WORK" are equal to the ADR and TEL values of the same
	 * names. Any of those constants can match them.
	 */
	public static final String PROPERTY_SEMANTIC_TYPE_WORK = "WORK";

	/**
	 * UID is a plain property key with no type values defined for it.
	 */
	public static final String PROPERTY_SEMANTIC_UID = "UID";

	/**
	 * The "URL" property key is the same string as PARAMETER_VALUELOCATION_URL. Whether "URL"
	 * means a property or a VALUE parameter setting depends on where it appears in the line.
	 */
	public static final String PROPERTY_SEMANTIC_URL = "URL";

	// ----------------------------------------------------------------------------------------------------------
	// VERSION;
	public static final String PROPERTY_SEMANTIC_VERSION = "VERSION";
}
