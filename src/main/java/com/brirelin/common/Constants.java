/*
 * Shared compile-time constants: debug and logging switches, ad publisher ids, reward and
 * notification numbers, and enums that map short string ids to typed values. Several flags are
 * built with && from others, so a derived flag is false whenever its base is false. With the
 * values shown every KEEP_* flag is false. Enums with a lookup method scan values() one by one:
 * some match ignoring case and fall back to a given default, others match exactly and return null
 * when nothing matches.
 */
package com.brirelin.common;

public interface Constants {
	String AM_PUB_ID_TEST = "pub-3940256099942544";
	String AM_PUB_ID_FAKE = "pub-1234567890123456";

	boolean PRINT_LOGS = false;
	boolean PRINT_LOCALE = false;
	/**
	 * The trailing && false keeps this false even if PRINT_LOGS is switched on; the next flag
	 * works the same way.
	 */
	boolean PRINT_CONFIGS = PRINT_LOGS && false;
	boolean PRINT_SERVER_RESPONSES = PRINT_LOGS && false;

	boolean IS_DEBUG = false;
	boolean IS_RELEASE = true;
	boolean ___USE_FAKE_BASE64_APP_PUBLIC_KEY = false;
	boolean ___USE_ADVAR_FAKE_DATA = false;
	/** Will ignore data from server */
	boolean ___USE_GAME_CONFIG_FAKE_DATA = false;
	boolean ___DBG_PREVENT_STAT_NEW = false;
	boolean ___DBG_DO_NOT_INIT_ADMOB = false;

	/** For debugging release version set packageId app. */
	String ___DBG_PACKAGE_ID = null;

	String LOG_TAG = "varrav_cmn";

	/** to see all trace logs of on_download_completed events */
	boolean __DBG_TRACE_ON_DOWNLOAD = false;
	/** to see all trace logs of on_update_completed event */
	boolean __DBG_TRACE_ON_UPDATE = false;

	/** to see all trace logs of on_event */
	boolean __DBG_TRACE_ON_EVENT = false;

	/** Show different types of data for ads. Same for all services. */
	boolean __DBG_TRACE_ADS = false;
	/** Show different types of data for banners. Same for all services. */
	boolean __DBG_TRACE_ADS_BANNER = false;
	/** Show different types of data for interstitals. Same for all services. */
	boolean __DBG_TRACE_ADS_INTERSTITIAL = false;

	boolean __DBG_TRACE_REST = false;

	boolean __DBG_UPDATE_SYSTEM_DELAY_1_MIN = false;
	int __DBG_UPDATE_SYSTEM_DELAY_1_MIN_DEVIDER = 1;
	boolean __DBG_UPDATE_SYSTEM_ADD_ODD_LEVELS = false;

	boolean __DBG_CONSENT_SET_IS_EEA = false;

	boolean __DBG_INACTIVITY_NOTIFICATIONS_DELAY_1_MIN = false;
	boolean __DBG_NOTIFICATIONS_IGNORE_SNOOSE = false;

	boolean __DBG_IGNORE_SERVER_ADVAR_DATA_AND_USE_INITIAL = false;
	boolean KEEP_CRITICAL_LOGS_W_STACKTRACE_IN_BYTECODE = false;
	/**
	 * False while its base flag is false, and the trailing && false keeps it false even if that
	 * base is true.
	 */
	boolean KEEP_STANDALONE_STACKTRACES_IN_BYTECODE = KEEP_CRITICAL_LOGS_W_STACKTRACE_IN_BYTECODE && false;

	/**
	 * Needs both IS_RELEASE and standalone stack traces; with the base flag false the chain gives
	 * false, false, false.
	 */
	boolean KEEP_CRITICAL_LOGS_IN_BYTECODE = IS_RELEASE && KEEP_STANDALONE_STACKTRACES_IN_BYTECODE;
	boolean KEEP_TOSTRING_IN_BYTECODE = KEEP_CRITICAL_LOGS_W_STACKTRACE_IN_BYTECODE && KEEP_STANDALONE_STACKTRACES_IN_BYTECODE;
	/**
	 * Ends with && false, so it is false whatever the other flags hold.
	 */
	boolean KEEP_LOGS_IN_BYTECODE = KEEP_CRITICAL_LOGS_IN_BYTECODE && KEEP_TOSTRING_IN_BYTECODE && false;


	String APP_VERSION_XK = "App version";

	/**
	 * Three distinct reward kinds, numbered 0 to 2.
	 */
	int FOR_WHAT_REWARD_COINS = 0;
	int FOR_WHAT_REWARD_HINT = 1;
	int FOR_WHAT_REWARD_SKIP = 2;

	/**
	 * Day thresholds rise in order: 3, then 8, then 20.
	 */
	int INACTIVITY_NOTIFICATION_FIRST_OVER_DAYS = 3;
	int INACTIVITY_NOTIFICATION_SECOND_OVER_DAYS = 8;
	int INACTIVITY_NOTIFICATION_LAST_OVER_DAYS = 20;

	/**
	 * Has string ids but no lookup by id; callers read id or getId directly.
	 */
	enum SystemPermission {
		USE_EXTERNAL_STORAGE("use_external_storage"),
		POST_NOTIFICATIONS("post_notification");

		public String id;
		SystemPermission(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	enum PrivacyEvent {
		PLAY_BUTTON_PRESSED(1, "play_v2"),
		LEVEL_STARTED(2, "lvl_start_v2"),
		CONTINUE_PRESSED(3, "continue_v2"),
		LEVEL_FINISHED(4, "lvl_finish_v2"),
		/**
		 * Shares numeric id 4 with LEVEL_FINISHED, so getId alone cannot tell these two apart;
		 * getName can.
		 */
		LEVEL_SKIPED(4, "lvl_skip_v2");

		public int id;
		/**
		 * This field is separate from Enum.name(): getName returns "lvl_finish_v2", while name()
		 * returns "LEVEL_FINISHED".
		 */
		public String name;
		PrivacyEvent(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
	}

	enum InterstitialManagerType {
		WITH_PRELOAD("withPreload"),
		AUTO_CACHE("autoCache");

		public String id;
		InterstitialManagerType(String id) {
			this.id = id;
		}
		/**
		 * Matches ignoring case, so "AutoCache" gives AUTO_CACHE. A null or unknown id returns
		 * defaultValue, because equalsIgnoreCase(null) is false.
		 */
		public static InterstitialManagerType getValue(String id, InterstitialManagerType defaultValue) {
			for (InterstitialManagerType pt : values())
				if (pt.getId().equalsIgnoreCase(id))
					return pt;
			return defaultValue;
		}
		public String getId() {
			return id;
		}
	}

	/**
	 * Has no string ids, so it can only be looked up by its constant names.
	 */
	enum NOT_REWARDABLE_PROCESS {
		SKIP, DEVIDE,
		USE_AS_IS
	}

	enum AppsForCoinsListType {
		ANCLIX("anclix"),
		ADVAR("advar");

		public String id;
		AppsForCoinsListType(String id) {
			this.id = id;
		}
		/**
		 * Same lookup as in InterstitialManagerType: "ADVAR" gives ADVAR, and an unmatched id
		 * gives defaultValue.
		 */
		public static AppsForCoinsListType getValue(String id, AppsForCoinsListType defaultValue) {
			for (AppsForCoinsListType pt : values())
				if (pt.getId().equalsIgnoreCase(id))
					return pt;
			return defaultValue;
		}
		public String getId() {
			return id;
		}
	}

	enum IngamePromoDlgType {
		NONE("none"),
		ANCLIX("anclix"),
		ADVAR("advar");

		public String id;
		IngamePromoDlgType(String id) {
			this.id = id;
		}
		/**
		 * A null or unmatched id returns defaultValue rather than NONE unless the caller passes
		 * NONE as the default.
		 */
		public static IngamePromoDlgType getValue(String id, IngamePromoDlgType defaultValue) {
			for (IngamePromoDlgType pt : values())
				if (pt.getId().equalsIgnoreCase(id))
					return pt;
			return defaultValue;
		}
		public String getId() {
			return id;
		}
	}

	enum AD_PART_SUBTYPE {
		INTERSTITIAL("interstitial"),
		DIALOG("dialog"),

		IMAGE("image"),
		VIDEO("video"),

		/**
		 * These two ids are uppercase words, unlike the lowercase ones above.
		 */
		ANY("ANY"),
		NULL_OR_EMPTY("NULL_OR_EMPTY");

		public String id;
		AD_PART_SUBTYPE(String id) {
			this.id = id;
		}

		/**
		 * Exact, case-sensitive match: "video" gives VIDEO, "Video" gives null, and null gives
		 * null.
		 */
		public static AD_PART_SUBTYPE getValueById(String id) {
			for (AD_PART_SUBTYPE pt : values())
				if (pt.getId().equals(id))
					return pt;
			return null;
		}
		public String getId() {
			return id;
		}
	}

	enum AD_BLOCK_TYPE {
		INTERSTITIAL("interstitial"),
		REWARDED_VIDEO("rewarded_video"),
		BANNER("banner"),
		DIALOG("dialog"),


		LIST("list");

		public String id;
		AD_BLOCK_TYPE(String id) {
			this.id = id;
		}

		/**
		 * Exact match like AD_PART_SUBTYPE; unknown or null ids give null.
		 */
		public static AD_BLOCK_TYPE getValueById(String id) {
			for (AD_BLOCK_TYPE pt : values())
				if (pt.getId().equals(id))
					return pt;
			return null;
		}
		public String getId() {
			return id;
		}
	}

	/**
	 * SITE and SELF_GAME are the only constants with both flags false; every other constant sets
	 * both to true.
	 */
	enum AD_TYPE {
		SITE("si", false, false),// site
		SELF_GAME("sg", false, false),// selfgame
		//first online networks
		ADMOB("am", true, true),// admob
		FLURRY("fl", true, true),// flurry
		TAPJOY("tj", true, true),// tapjoy
		LEADBOLT("lb", true, true),// leadbolt
		APPFLOOD("af", true, true),// appflood
		INMOBI("im", true, true),// inmobi
        VUNGLE("vu", true, true),// vungle
        CHARTBOOST("cb", true, true),// chartboost
        REVMOB("rm", true, true),// revmob
        MOBFOX("mf", true, true),// mobfox
        MOPUB("mp", true, true),// mopub
        MOBCLIX("mc", true, true),// mobclix
        ADBUDDIZ("ab", true, true),// Adbuddiz
        STARTAPP("sa", true, true),// StartApp
        MMEDIA("mm", true, true),// mMedia
        APPLOVIN("al", true, true),// appLovin
        UPSIGHT("us", true, true),// upSight
        SMAATO("sm", true, true),// smaato
        OGURY("og", true, true),// ogury
        APPODEAL("ad", true, true),// appodeal
        ADTOAPP("at", true, true),// adtoapp
        AMAZON("az", true, true),// amazon
        MYTARGET("mt", true, true),// myTarget
        UNITY("un", true, true),// unity
		FACEBOOK("fb", true, true),// facebook
		IRONSOURCE("is", true, true),// ironSource
		FYBER("fy", true, true);// fyber


		public String id;
		public boolean requiredOnline;
		public boolean isMonetary;

		AD_TYPE(String id, boolean requiredOnline, boolean isMonetary) {
			this.id = id;
			this.requiredOnline = requiredOnline;
			this.isMonetary = isMonetary;
		}

		/**
		 * Case-sensitive: "fb" gives FACEBOOK, "FB" gives null.
		 */
		public static AD_TYPE getValueById(String id) {
			for (AD_TYPE pt : values()) {
				if (pt.getId().equals(id))
					return pt;
			}
			return null;
		}

		public String getId() {
			return id;
		}

		public boolean isMonetary() {
			return isMonetary;
		}
		public boolean isRequiredOnline() {
			return requiredOnline;
		}
	}

	/**
	 * Every constant whose name ends in BANNER has an id ending in _b.
	 */
	enum AD_WHERE {
		LEVEL_PACKS_LIST_BANNER("pl_b"),
		GAME_WIN_SCREEN_BANNER("ws_b"),
		GAME_WIN_SCREEN_INTERSTITIAL("ws_i"),
		GAME_DEFAULT_REWARDED_VIDEO("def_rv"),
		GAME_DEFAULT_BANNER("def_b"),
		IN_GAME_TEXT_DIALOG("ig_td"),
		END_PACK_TEXT_DIALOG("ep_td"),
		EXIT_GAME_TEXT_DIALOG("eg_td"),
		ADS_OFF_APPS_LIST("aoa_li"),
		COINS_FOR_APPS_LIST("cfa_li"),
		MAIN_MENU_NOTICE("mm_no"),
		NEW_VER_NOTICE("nv_no"),
		MORE_LEVELS_LIST_BUTTON("ml_lb"),
		MAIN_MENU_BANNER("mm_b");

		public String id;
		AD_WHERE(String id) {
			this.id = id;
		}

		/**
		 * Exact match; an id with no constant, such as null, returns null.
		 */
		public static AD_WHERE getValueById(String id) {
			for (AD_WHERE pt : values()) {
				if (pt.getId().equals(id))
					return pt;
			}
			return null;
		}

		public String getId() {
			return id;
		}
	}
}
