/*
 * Central holder for the app's fixed values: XMPP and account identifiers, broadcast action names,
 * storage paths, server defaults, numeric state codes, resource id tables and emoticon lookup
 * tables, grouped by topic into static nested classes. Nothing here runs logic; other classes read
 * these fields directly, e.g. Constant.ConLineState.ONLINE. Any static final field holding a
 * primitive or String literal is a compile-time constant and is copied into each class that reads
 * it, so changing one requires rebuilding all of its readers. The non-final statics and the array
 * elements are mutable state shared across the process: a write is seen by every reader, and
 * nothing here synchronizes access.
 */
package com.belterix;

import java.io.File;

/**
 * Holds only static members, so an instance would carry nothing; the nested classes are static and
 * are reached through the outer name.
 */
public class Constant {

	/** XMPP resource name */
	public static final String XMPP_RESOURCE = "iphone-feedback";
	
	/**
	 * A final flag, so javac treats it as a constant and can drop code guarded by an if on it;
	 * toggling it takes effect only after rebuilding the classes that test it.
	 */
	public static final boolean isTree = true;
	
	/**
	 * Not final, unlike the flags around it: it starts false, can be reassigned at runtime, and
	 * every class sees the new value because there is only one static field.
	 */
	public static boolean isMessage = false;
	
	/**
	 * Also mutable and shared; it defaults to true and keeps its last written value until the
	 * process ends.
	 */
	public static boolean isNoticeBack = true;
	
	/**
	 * Mutable like isMessage, defaulting to false.
	 */
	public static boolean isSetingBack = false;
	
	/**
	 * An int, not a boolean: it holds 202, so it can only be compared with ==, not tested directly
	 * in an if.
	 */
	public static final int isOneToOneBack = 202;
	/**
	 * Build-time switches of the same kind as isTree; because they are final, branches on them are
	 * settled at compile time. Of these three, only isYun is true.
	 */
	public static final boolean isDaxing = false;
	public static final boolean isYun = true;
	public static final boolean isFangzhuang = false;
	
	/** ACCOUNT TYPE*/
	public static final String ACCOUNT_TYPE = "user.com.belterix.im";
	
	/** ACCOUNT AUTHORITY*/
	public static final String ACCOUNT_PROVIDER_AUTHORITY = 
    		"user.com.belterix.im.datasync.provider";
	
	/**
	 * Intent action names, matched by exact string equality, so an edit must reach every sender
	 * and receiver together. BROADCAST_REC_RELOGIN is a separate action even though its text
	 * begins with that of BROADCAST_REC.
	 */
	public static final class Action {
		
		/** broadcast*/
		public static final String BROADCAST_RECEIVE_ONETOONE_MESSAGE =
				"com.belterix.broadcast.action.receiveonetoonemessage";
		/** broadcast*/
		public static final String BROADCAST_RECEIVE_ONETOGROUP_MESSAGE = 
				"com.belterix.broadcast.action.receiveonetogroupmessage";
		/** broadcast*/
		public static final String BROADCAST_RECEIVE_ADDFRIEND_MESSAGE = 
				"com.belterix.broadcast.action.receiveaddfriendmessage";
		/** broadcast*/
		public static final String BROADCAST_START_SERVICE = 
				"com.belterix.broadcast.action.restart";
		/** broadcast*/
		public static final String BROADCAST_REC = 
				"com.belterix.broadcast.action.rec";
		/** broadcast*/
		public static final String BROADCAST_REC_RELOGIN = 
				"com.belterix.broadcast.action.rec.relogin";
		
		/** broadcast*/
		public static final String BROADCAST_RECHAT = "com.belterix.broadcast.action.rechat";
		
		/** broadcast*/
		public static final String BROADCAST_SEND_MESSAGE_FAIL = 
				"com.belterix.broadcast.action.sendmessagefail";
		
		/** broadcast*/
		public static final String BROADCAST_SEND_MESSAGE_SUCCESS = 
				"com.belterix.broadcast.action.sendmessagesuccess";
		
	}
	
	/**
	 * Key names for extras; writers and readers must spell them identically.
	 */
	public static final class ActionKey {
		/** broadcast*/
		public static final String SEND_MESSAGE_SUCCESS_ID = "successId";
		
		/** broadcast*/
		public static final String SEND_MESSAGE_FAIL_ID = "failId";
		
	}
	
	/**
	 * Most of these are relative strings with no leading slash, and callers must join them onto a
	 * storage directory. STORAGE_CRASH_PATH is the exception: it begins with a slash.
	 * STORAGE_HEADICON_DIR uses File.separator, which is not a compile-time constant, so that
	 * field alone is computed when the class loads; on Android, where the separator is "/", it
	 * yields the path in its comment.
	 */
	public static final class SdCardConstant {
		/** Android/data/com.belterix/ */
		public static final String STORAGE_DATA = "Android/data/com.belterix/";

		/** Android/data/com.belterix/IM_PIC */
		public static final String STORAGE_PIC_DIR = STORAGE_DATA + "IM_PIC";

		/** /belterix/log/ */
		public static final String STORAGE_CRASH_PATH = "/belterix/log/";

		/** IM_CARD */
		public static final String STORAGE_DIR = "IM_CARD";
		
		/** Android/data/com.belterix/IM_CARD/headicon*/
		public static final String STORAGE_HEADICON_DIR = STORAGE_DATA + STORAGE_DIR + File.separator +"headicon";
	}
	
	/**
	 * All defaults here are Strings, so ports such as "5222" must be parsed before use, and flags
	 * such as OPEN_SOUND hold "1" rather than true. The six arrays at the end form key/value pairs
	 * matched by index: index 1 of imserversettingsArrayKey is the text "IM_SERVER_URI", and index
	 * 1 of imserversettingsArray is that field's value. The key texts are literals, so renaming a
	 * field does not change its key. The arrays are not final, so code can replace or edit them at
	 * runtime.
	 */
	public static final class SetConfigConstant {
		/** SERVER TYPE */
		public static final String IM_SERVER_TYPE = "XMPP";
		/** SERVER URI */
		public static final String IM_SERVER_URI = "im.chat-server.example";
		/** SERVER PORT */
		public static final String IM_SERVER_PORT = "5222";
		
		/** SERVER TYPE */
		public static final String APP_SERVER_TYPE = "HTTP";
		/** SERVER URI */
		public static final String APP_SERVER_URI = "192.168.12.217";
		
		/** SERVER PORT */
		public static final String APP_SERVER_PORT = "80";
			
		/**
		 * remember the account
		 */
		public static final String REMEMBER_ACCOUNT = "1";

		/**
		 * remeber the password
		 */
		public static final String REMEMBER_PASSWOED = "1";

		/** open sound*/
		public static final String OPEN_SOUND = "1";
		
		/** open vibrate*/
		public static final String OPEN_VIBRATE = "1";
		
		/**
		 * Final false, so it works as a build-time switch like the top-level flags.
		 */
		public static final boolean isAllShown = false;
		
		/**XML--Account Tag */
		public static final String ACCOUNT = "im_account";
		
		/** basic setting keys */
		public static String[] basicsettingsArrayKey = {"OPEN_SOUND","OPEN_VIBRATE"};
		
		/** basic setting key value */
		public static String[] basicsettingsArray = {OPEN_SOUND,OPEN_VIBRATE};
		
		/** IM server setting keys */
		public static String[] imserversettingsArrayKey = {"IM_SERVER_TYPE","IM_SERVER_URI","IM_SERVER_PORT"};
		
		/** IM server setting key value */
		public static String[] imserversettingsArray = {IM_SERVER_TYPE,IM_SERVER_URI,IM_SERVER_PORT};
		
		/** app server setting keys */
		public static String[] appserversettingsArrayKey = {"APP_SERVER_TYPE","APP_SERVER_URI","APP_SERVER_PORT"};
		
		/** app server setting key value */
		public static String[] appserversettingsArray = {APP_SERVER_TYPE,APP_SERVER_URI,APP_SERVER_PORT};
	}	
	
	/**
	 * Integer status and event codes whose values are not all distinct. UPDATE_ADAPTER and ONLINE
	 * are both 1, ONLINE_STATUS and SEND_MESSAGE_FAIL are both -11, and PC_ONLINE and
	 * RECEIVE_MESSAGE are both -12. One switch therefore cannot list both names of a pair as case
	 * labels, and a receiver cannot tell them apart by value.
	 */
	public static final class ConLineState {
		/**
		 * Same value as ONLINE.
		 */
		public static final int UPDATE_ADAPTER = 1;
		/** user online*/
		public static final int ONLINE = 1;
		
		/** user offline*/
		public static final int OFFLINE = 2;
		
		/** information*/
		public static final int INFORMATION = 3;
		
		/** IM reconnecting*/
		public static final int RECONNECTING = 6;
		
		/** IM reconnect error*/
		public static final int ERROR_RECONN = -21;
				
		/** update UI*/
		public static final int UPDATE_UI = 4;
		
		/** update HEAD*/
		public static final int UPDATE_HEAD = 5;
		
		/**
		 * The error codes run from -3 to -9, with ERROR_RECONN at -21; a new code must take an
		 * unused value, or it will equal an existing one.
		 */
		public static final int ERROR = -9;
		
		public static final int ERROR_OTHER = -8;
		
		/** conn error*/
		public static final int ERROR_CONNECT = -7;
		
		/** user error*/
		public static final int ERROR_LOGINWRONG = -6;
		
		/** user error*/
		public static final int ERROR_USERANDPASSWORD = -5;
		
		/** internet timeout*/
		public static final int ERROR_INTERNET_TIMEOUT = -4;
		
		public static final int ERROR_NET = -3;
		
		public static final int LOGINFRAME = -10;
		
		
		public static final int ONLINE_STATUS = -11;
		
		
		/**
		 * The tree codes use -17 to -20 (UPDATE_TREE_UI is -17), next to CLOSE_DIALOG at -16.
		 */
		public static final int ONLINE_TREE_STATUS = -20;
		
		public static final int OFFLINE_TREE = -19;
		
		public static final int ONLINE_TREE = -18;
		
		/**
		 * The PC and IPHONE online/offline codes take -12 to -15; -12 is also RECEIVE_MESSAGE.
		 */
		public static final int PC_ONLINE = -12;
		
		public static final int PC_OFFLINE = -14;
		
		public static final int IPHONE_ONLINE = -13;

		public static final int IPHONE_OFFLINE = -15;
		
		public static final int UPDATE_TREE_UI = -17;
		
		public static final int CLOSE_DIALOG = -16;
		
		/**
		 * Equal to PC_ONLINE, so the two compare as the same code.
		 */
		public static final int RECEIVE_MESSAGE = -12;
		
		/**send message success */
		public final static int SEND_MESSAGE_SUCCESS = 11;
		
		/**send message fail */
		public final static int SEND_MESSAGE_FAIL = -11;
		
		/** incoming message*/
		public static final String MESSAGE_IN = "IN";
		
		/** outcoming message*/
		public static final String MESSAGE_OUT = "OUT";
		
		/** IM message can not be exceeded max length*/
		public final static float MAX_TEST_LENGTH = 84.0f;
		
		/** back from search dialog*/
		public final static int BACK_FROM_SEARCH_DIALOG = 403;
		
		/** login get groups*/
		public final static int LOGIN_GETGROUPS = 401;
		
		/** show title */
		public final static int SHOW_TITLE = 402;
		
		/** message need update title number*/
		public final static int UPDATE_MESSGAE_NUM = 404;
		
		/**
		 * group create or cut state code
		 */
		public final static int GROUP_CUT_OR_NEW = 99;
	
	}
	
	/**
	 * Mixes values that can change at runtime (firstId, ALL_MESSAGE, TEMP_USER and the non-final
	 * int arrays) with fixed codes and lookup tables.
	 */
	public static final class ConValue {
		
		/**
		 * Not final: it starts as the six-character text "000000" and may be overwritten at
		 * runtime for every reader.
		 */
		public static String firstId = "000000";
		
		/**
		 * Not final; it starts at 0 and is shared by every class that reads it.
		 */
		public static int ALL_MESSAGE = 0;
		
		/** type personal */
		public static final int TYPE_PERSONAL = 1;
	
		/** type group */
		public static final int TYPE_GROUP = 2;
		
		/** Tip */
		public static final String SpTo = " 〉  ";
		
		/**
		 * user id
		 */
		public static String TEMP_USER = "";
		
		/**
		 * setting group 
		 */
		public static final int SETTING = 1;
		
		/**
		 * setting sub child 
		 */
		public static final int SWITCHING = 2;
		
		/**
		 * refresh group btn
		 */
		public static final int REFRESH = 3;
		
		/**
		 * cencel group btn 
		 */
		public static final int CENCEL = 4;
		
		/**
		 * sync
		 */
		public static final int TONGBU = 5;
		
		/**
		 * SIGN_CHANGE through ABOUT_BIZ form the sequence 0 to 3. These overlap in value with
		 * SETTING through TONGBU (1 to 5), so the two sets cannot share one switch.
		 */
		public static final int SIGN_CHANGE = 0;

		/** 基础设置 */
		public static final int BASE_SETTING = 1;

		/** 消息业务 */
		public static final int PEOPLE_BIZ = 2;

		/** 关于业务 */
		public static final int ABOUT_BIZ = 3;

		public static final String CONNECTING_SERVICE = "com.belterix.service.ConnectingService:recon";
		/**
		 * The array reference is final but its elements are not, so code can still overwrite
		 * entries. The trailing comma adds no element, which leaves six entries.
		 */
		public static final int[] eMailBox = {R.string.app_inbox,R.string.app_sendbox,R.string.app_groupbox,R.string.app_star,
			R.string.app_draftbox,R.string.app_garbage,};  
		/**
		 * Four entries, the same length as mTabText; the array is not final and can be replaced at
		 * runtime.
		 */
		public static int [] mImageViewArray = {R.drawable.selector_btn_tab_news,R.drawable.selector_btn_tab_contacts,R.drawable.selector_btn_tab_oa,
										R.drawable.selector_btn_tab_set};
		public static int [] mTabText = {R.string.message,R.string.contact_persons,R.string.app_appname,R.string.setup,};
		/**
		 * Also four entries and also non-final.
		 */
		public static int [] mAppText = {R.string.app_friend,R.string.app_friends, R.string.app_friend_group,R.string.app_appname};
		/**
		 * Fixed application id texts; APP1_ID through APP8_ID are all distinct.
		 */
		public static final String APP1_ID = "schoolNotice";
		public static final String APP2_ID = "personEmail";
		public static final String APP3_ID = "calendar"; // 日程表
		public static final String APP4_ID = "library"; // 藏书阁
		public static final String APP5_ID = "zichan"; // 资产借用
		public static final String APP6_ID = "leave"; // 请假
		public static final String APP7_ID = "applyplace"; // 场地报修
		public static final String APP8_ID = "repair"; // 报修
		/**
		 * Fixed opaque identifiers; keep them exactly as written, because nothing in this class
		 * derives or checks them.
		 */
		public static final String isTobeMailMessageActivity = "defb6e7f908749bd97162ea3058c7b81";
		public static final String isTobeNoticeActivity = "92d216aec74647b6bf9ee54d51e42e24";
		public static final String isTobeSkyActivity = "44ebc2c78f6f4d2f9cfa7dc09624dbd4";
		public static final String APP_REPAIR_ID = "fc11b7f5577f4ac7a77876fc0085d299";// 报修
	      
		
		/**
		 * bq_first and bq_icon_first each hold 28 entries matched by index, e.g. "(smile)" at
		 * index 0 pairs with "smile_default.png". The second and third pairs hold 32 entries each,
		 * with the same index pairing. An insertion in one array must be mirrored at the same
		 * position in its partner, or every later tag maps to the wrong image. The references are
		 * final, but the elements can still be changed.
		 */
		public static final String[] bq_first = {"(smile)", "(tongue)", 
	    	"(titter)", "(laugh)", "(sad)", "(wronged)", "(fastcry)", "(cry)", 
	    	"(wail)", "(mad)", "(knock)", "(curse)", "(crazy)", "(angry)", 
	    	"(ohmy)", "(awkward)", "(panic)", "(shy)", "(cute)", "(envy)", 
	    	"(proud)", "(struggle)", "(quiet)", "(shutup)", "(doubt)", 
	    	"(despise)", "(sleep)", "(bye)"};
	    
	    /** 第一张表情图片名数组 */
	    public static final String[] bq_icon_first = {"smile_default.png", "tongue_default.png", 
	    	"titter_default.png", "laugh_default.png", "sad_default.png", "wronged_default.png", 
	    	"fastcry_default.png", "cry_default.png", "wail_default.png", "mad_default.png", 
	    	"knock_default.png", "curse_default.png", "crazy_default.png", "angry_default.png", 
	    	"ohmy_default.png", "awkward_default.png", "panic_default.png", "shy_default.png", 
	    	"cute_default.png", "envy_default.png", "proud_default.png", "struggle_default.png", 
	    	"quiet_default.png", "shutup_default.png", "doubt_default.png", "despise_default.png", 
	    	"sleep_default.png", "bye_default.png"};
	    
	    /** 第二张表情标签数组 */
	    public static final String[] bq_second = {"(smileipb)", "(joyfulipb)", "(laughipb)", "(biglaughipb)", "(w00tipb)", 
	    	"(wubipb)", "(depresipb)", "(sadipb)", "(cryipb)", "(angryipb)", "(devilipb)", "(blushipb)", "(kissipb)", 
	    	"(surprisedipb)", "(wonderingipb)", "(unsureipb)", "(tongueipb)", "(coolipb)", "(blinkipb)", "(whistlingipb)", 
	    	"(glareipb)", "(pinchipb)", "(sidewaysipb)", "(sleepipb)", "(sickipb)", "(ninjaipb)", "(banditipb)", 
	    	"(policeipb)", "(angelipb)", "(magicianipb)", "(alienipb)", "(heartipb)"};
	    
	    /** 第二张表情图片名数组 */
	    public static final String[] bq_icon_second = {"smile_ipb.png", "joyful_ipb.png", 
	    	"laugh_ipb.png", "biglaugh_ipb.png", "w00t_ipb.png", "wub_ipb.png", "depres_ipb.png", 
	    	"sad_ipb.png", "cry_ipb.png", "angry_ipb.png", "devil_ipb.png", "blush_ipb.png", 
	    	"kiss_ipb.png", "surprised_ipb.png", "wondering_ipb.png", "unsure_ipb.png", 
	    	"tongue_ipb.png", "cool_ipb.png", "blink_ipb.png", "whistling_ipb.png", "glare_ipb.png", 
	    	"pinch_ipb.png", "sideways_ipb.png", "sleep_ipb.png", "sick_ipb.png", "ninja_ipb.png", 
	    	"bandit_ipb.png", "police_ipb.png", "angel_ipb.png", "magician_ipb.png", "alien_ipb.png", 
	    	"heart_ipb.png"};
	    
	    /** 第三张表情标签数组 */
	    public static final String[] bq_third = {"(smilepidgin)", "(cutepidgin)", "(winkpidgin)", "(laughpidgin)", "(victorypidgin)", 
	    	"(sadpidgin)", "(crypidgin)", "(angrypidgin)", "(shoutpidgin)", "(cursepidgin)", "(devilpidgin)", "(blushpidgin)", 
	    	"(tonguepidgin)", "(envypidgin)", "(coolpidgin)", "(kisspidgin)", "(shockedpidgin)", "(sweatpidgin)", 
	    	"(sickpidgin)", "(byepidgin)", "(tiredpidgin)", "(sleepypidgin)", "(questionpidgin)", "(rosepidgin)", 
	    	"(giftpidgin)", "(coffeepidgin)", "(musicpidgin)", "(soccerpidgin)", "(goodpidgin)", "(badpidgin)", 
	    	"(lovepidgin)", "(brokenheartpidgin)"};
	    
	    /** 第三张表情图片名数组 */
	    public static final String[] bq_icon_third = {"smile_pid.png", "cute_pid.png", 
	    	"wink_pid.png", "laugh_pid.png", "victory_pid.png", "sad_pid.png", "cry_pid.png", 
	    	"angry_pid.png", "shout_pid.png", "curse_pid.png", "devil_pid.png", "blush_pid.png", 
	    	"tongue_pid.png", "envy_pid.png", "cool_pid.png", "kiss_pid.png", "shocked_pid.png", 
	    	"sweat_pid.png", "sick_pid.png", "bye_pid.png", "tired_pid.png", "sleepy_pid.png", 
	    	"question_pid.png", "rose_pid.png", "gift_pid.png", "coffee_pid.png", "music_pid.png", 
	    	"soccer_pid.png", "good_pid.png", "bad_pid.png", "love_pid.png", "brokenheart_pid.png",};
		
	}
	
	/** Notification ids*/
	public static final class ConfigConstant {
		
		/**
		 * The ids 0 and 1 differ. On Android, posting a notification with an id that is already
		 * showing replaces it, so the app and message notifications can coexist only while these
		 * values differ.
		 */
		public static final int APP_NOTIFICATION_ID = 0;
		
		public static final int MSG_NOTIFICATION_ID = 1;
		
	}
	
	/**
	 * Key literals; readers and writers must use the same text.
	 */
	public static final String KEY_CAPTURE_TYPE = "key_capture_type";

	public static final String KEY_USER_SCHOOL_IP = "schoolIp";

	public static final String KEY_USER_OWN_ID = "ownId";

	/**
	 * Version-check codes 10 to 12. UNUPDATE_APP shares the value 11 with
	 * ConLineState.SEND_MESSAGE_SUCCESS, so the two sets cannot share one switch.
	 */
	public static final class UpdateVersion {
		/**
		 * get version
		 */
		public final static int GET_VERSION = 10;
		
		/**
		 * app need not update
		 */
		public final static int UNUPDATE_APP = 11;
		
		/**
		 * The highest code in this set.
		 */
		public final static int LEXUE_VERSION_LOW = 12;
	}
	
}
