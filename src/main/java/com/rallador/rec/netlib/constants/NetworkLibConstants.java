/*
 * Named constants for a device-network library, grouped by topic into static nested classes that
 * hold only constant values and no methods or mutable state. Callers use them as plain int or
 * String values, for example to pick a server, tag a push event, mark a lock or sleep state, or
 * name a device type code. Two groups run in parallel: ApiDescription gives APIs a string name,
 * and ApiCmdID gives them a numeric ID under the same field name. These are static final
 * primitives and Strings, so Java inlines them into the classes that use them, and changing a
 * value means recompiling every one of those classes.
 */
package com.rallador.rec.netlib.constants;

public final class NetworkLibConstants {
	public final static String DEFAULT_DEVICE_COMPANY_CODE = "F1";
	/**
	 * 255 is the largest unsigned byte value. It is the same number as BrightLevel.OPEN,
	 * PushStatus.FAILED and several 0xFF flags, so a bare int does not show which of these
	 * meanings it carries.
	 */
	public final static int TIME_NO_SET = 255;
	
	/**
	 * <br>功能介绍: server 的类型
	 */
	public static final class ServerType {
		/**
		 * The three server choices are numbered 0 to 2, and an int outside that range matches none
		 * of them.
		 */
		public final static int AMAZON_TEST = 0;
		public final static int AMAZON_RELEASE = 1;
		public final static int ALI_TEST = 2;
	}
	
	/**
	 * Event kinds run from 1 to 8 with no 0, so a zero event value matches no entry here.
	 */
	public static final class PushEvent{
		public static final int TIMER = 1;           //定时器开关消息
		public static final int COUNT_DOWN = 2;      //倒记时消息
		public static final int ANTI_THEFT = 3;      //防盗消息
		public static final int OPEN_STATE = 4;      //亮度改变的事件
		public static final int ONLINE = 5;          //设备上线消息
		public static final int OFFLINE = 6;         //设备离线消息
		public static final int FIRMEARE = 7;        //固件升级消息
		public static final int RF_EVENT = 8;        //RF事件
	}
	
	/**
	 * The four values 0, 1, 0xFF (255) and 0x06 (6) all differ, so a single switch over a status
	 * value can tell them apart.
	 */
	public static final class PushStatus{
		public static final int CLOSE = 0;         //关闭
		public static final int OPEN = 1;          //开启
		public static final int FAILED = 0xFF;     //失败
		public static final int RF_EVENT_DOORTRIGGER = 0x06;     //门触发RF事件
	}
	
	public static final class LogLevel {
		public final static int CLOSE = 0;
		public final static int OPEN = 1;
	}
	
	/**
	 * <br>功能介绍: 00 表示设备从缓存中得到的信息，这个时候的数据是从本地文件中得到的。
	 */
	public static final class FromDevice {
		/**
		 * FROM_CACHE is 0, the default of an int, so an int field that was never assigned reads as
		 * cached data.
		 */
		public final static int FROM_CACHE = 0;
		public final static int FROM_DEVICE = 1;
	}
	
	public static final class CountDown {
		public final static int DEFAULT_NO_REPEAT = 0;         //倒记时默认重复的标志位
		public final static int DEFAULT_COUNT_DOWN_OPEN = 1;   //倒记时默认打开
		/**
		 * The default index is 1, not 0. An int field that is never set holds 0, so it does not
		 * pick up this default by itself.
		 */
		public final static int DEFAULT_INDEX = 1;
		
		/**
		 * The three operation flags 0x00, 0x01 and 0xFF are all distinct, and each fits in one
		 * unsigned byte.
		 */
		public final static int QUERY_ALL_COUNT_DOWN_FLAG = 0x00;	//获取所有的倒计时设备
		public final static int SET_NEW_COUNT_DOWN_FLAG   = 0x01;	//设置新的倒计时设备到倒计时设备中
		public final static int SET_COUNT_DOWN_LIMIT_FLAG = 0xFF;	//设置倒计时设备的上限值
	}
	
	public static final class AntiTheft {
		public final static int ANTI_THIEF_CLOSE = 0;
		public final static int ANTI_THIEF_OPEN = 1;
		
		public final static int QUERY_ALL_ANTI_THIEF_FLAG = 0x00;	//获取所有的防盗设置
		public final static int SET_NEW_ANTI_THIEF_FLAG   = 0xFF;	//设置新的防盗设置
		public final static int SET_ANTI_THIEF_LIMIT_FLAG = 0xFF;	//设置防盗设置的上限值
	}
	
	public static final class Alarm {
		public final static int ALARM_IS_UNACTIVE = 0;
		public final static int ALARM_IS_ACTIVE = 1;
		
		public final static int QUERY_ALL_ALARM_FLAG = 0x00;	//获取所有的定时器
		public final static int SET_NEW_ALARM_FLAG   = 0xFF;	//设置新的定时器
		public final static int SET_ALARM_LIMIT_FLAG = 0xFF;	//设置定时器的上限值
	}
	
	public static final class PinIndex {
		/**
		 * Pins are numbered from zero: the first pin is 0 and the second is 1.
		 */
		public final static int PIN_INDEX_ONE = 0;
		public final static int PIN_INDEX_TWO = 1;
	}
	public static final class NetworkType {
		/**
		 * NO_NETWORK is 2, not 0. Zero is MOBILE, so an int field that is never set reads as a
		 * mobile connection.
		 */
		public final static int MOBILE = 0;
		public final static int WIFI = 1;
		public final static int NO_NETWORK = 2;
	}
	public static final class BrightLevel {
		/**
		 * OPEN is 255, the top of the 0 to 255 range, and CLOSE is 0. Levels in between have no
		 * names here.
		 */
		public final static int OPEN = 255;
		public final static int CLOSE = 0;
	}
	
	public static final class LockStatus {
		/**
		 * UNLOCKED is 0, so an int field that is never set reads as unlocked.
		 */
		public final static int UNLOCKED = 0;
		public final static int LOCKED = 1;
	}
	
	public static final class PhoneSleepStatus {
		/**
		 * PHONE_WAKE_UP is 0, so an int field that is never set reads as awake.
		 */
		public final static int PHONE_WAKE_UP = 0;
		public final static int PHONE_SLEEP = 1;
	}
	
	public final static class FirmwareUpgrade{
		/**
		 * Both values equal 0xFF (255), so a check against either constant accepts the same
		 * number.
		 */
		public final static int RESULT_FIRMWARE_UPGRADING = 0xFF;
		public final static int PROGRESS_FIRMWARE_FAILED = 0xFF;
		
	}
	
	public final static class ResultCode{
		/**
		 * Success is 0, and this group defines no other result codes.
		 */
		public final static int RESULT_SUCCESSED = 0;
	}
	
	public static final class ExceptionCode {
		public final static int PORT_BOUND = 0;
	}
	
	
	/**
	 * Every field name in ApiCmdID also appears here. This group adds one more,
	 * API_ID_DELETE_DEVICE, which has no numeric counterpart.
	 */
	public static final class ApiDescription{
		/**
		 * Most values are lower camel case, but the values of API_ID_CMD_ADD_DEVICES and
		 * API_ID_QUERY_CURRENT_ENERGY start with a capital letter, so a case-sensitive lookup must
		 * match them exactly.
		 */
		public final static String API_ID_CMD_SET_USERNAME_PASSWORD = "setUserNamePassword";
		public final static String API_ID_CMD_ADD_DEVICES = "AddDevices";
		public final static String API_ID_CMD_DELETE_DEVICE = "deleteDevice";
		public final static String API_ID_CMD_PEPORT_PUSH_MSG = "reportPushMsg";
		public final static String API_ID_CMD_ANALYSIS_PUSH_MSG_DATA = "analysisPushMsg";
		
		public final static String API_ID_SET_USERNAME = "setUserName";
		public final static String API_ID_DELETE_DEVICE = "deleteDevice";
		public final static String API_ID_SEARCH_DEVICE = "searchDevice";			
		public final static String API_ID_STOP_SEARCH_DEVICE = "stopSearchDevice";
		public final static String API_ID_SET_NETWORK_IP = "setPhoneIp";
		public final static String API_ID_REPORT_ONLINE_CHANGE = "reportOnlineChange";
		public final static String API_ID_SET_PHONE_SLEEP = "setSleepMode";
		public final static String API_ID_SET_DEVICE_STATUS = "setBright";
		public final static String API_ID_REPORT_STATUS_CHANGE = "reportBrightChange";
		public final static String API_ID_GET_DEVICE_STATUS = "getBright";
		public final static String API_ID_GET_ONLINE_STATUS = "getOnlineStatus";			
		public final static String API_ID_LOCK_DEVICE = "deviceLock";						
		public final static String API_ID_GET_DEVICE_INFO = "getDeviceInfo";
		public final static String API_ID_SET_ALARM = "setAlarm";
		public final static String API_ID_GET_ALARM = "getAlarm";
		public final static String API_ID_DELETE_ALARM = "deleteAlarm";
		public final static String API_ID_SET_ANTI_THEFT = "setAntiTheft";
		public final static String API_ID_GET_ANTI_THEFT = "getAntiTheft";
		public final static String API_ID_DELETE_ANTI_THEFT = "deleteAntiTheft";
		public final static String API_ID_SET_COUNTDOWN = "setCountdown";
		public final static String API_ID_GET_COUNTDOWN = "getCountdown";
		public final static String API_ID_DELETE_COUNTDOWN = "deleteCountdown";
		public final static String API_ID_SET_PUSH_MSG_FLAG = "setPushMsgFlag";
		public final static String API_ID_UNLOCK_DEVICE = "unlockDevice";
		public final static String API_ID_RESET_FACTORY_SETTING = "setFactorySetting";
		public final static String API_ID_SET_LOG_LEVEL = "setLogLevel";
		public final static String API_ID_GET_IP_ADDR = "getDeviceIp";
		public final static String API_ID_SELECT_SERVER_ADDR = "selectServerAddr";
		public final static String API_ID_SEND_EXCEPTION = "reportException";
		public final static String API_ID_DEVICE_SW_UPGRADE = "deviceSwUpgrade";
		public final static String API_ID_GET_DEVICE_SW_VERSION = "getDveiceSwVersion";
		public final static String API_ID_QUERY_CURRENT_ENERGY = "QueryCurrentEnergy";
		
		
	}
	
	/**
	 * The IDs are unique and lie in 1 to 38, with 23 and 26 unused. Declaration order is not
	 * numeric order: for example, SET_PHONE_SLEEP is 5 but is listed after REPORT_ONLINE_CHANGE,
	 * which is 6.
	 */
	public static final class ApiCmdID {
		/**
		 * The API_ID_CMD_ entries take the highest numbers, 34 to 38.
		 */
		public final static int API_ID_CMD_SET_USERNAME_PASSWORD = 38;
		public final static int API_ID_CMD_ADD_DEVICES = 36;
		public final static int API_ID_CMD_DELETE_DEVICE = 37;
		public final static int API_ID_CMD_PEPORT_PUSH_MSG = 34;
		public final static int API_ID_CMD_ANALYSIS_PUSH_MSG_DATA = 35;
		
		public final static int API_ID_SET_USERNAME = 1;
		public final static int API_ID_SEARCH_DEVICE = 2;
		public final static int API_ID_STOP_SEARCH_DEVICE = 3;
		public final static int API_ID_SET_NETWORK_IP = 4;
		public final static int API_ID_REPORT_ONLINE_CHANGE = 6;
		public final static int API_ID_SET_PHONE_SLEEP = 5;
		public final static int API_ID_SET_DEVICE_STATUS = 7;
		public final static int API_ID_REPORT_STATUS_CHANGE = 9;
		public final static int API_ID_GET_DEVICE_STATUS = 8;
		public final static int API_ID_GET_ONLINE_STATUS = 12;
		public final static int API_ID_LOCK_DEVICE = 10;
		public final static int API_ID_GET_DEVICE_INFO = 11;
		public final static int API_ID_SET_ALARM = 13;
		public final static int API_ID_GET_ALARM = 14;
		public final static int API_ID_DELETE_ALARM = 15;
		public final static int API_ID_SET_ANTI_THEFT = 16;
		public final static int API_ID_GET_ANTI_THEFT = 17;
		public final static int API_ID_DELETE_ANTI_THEFT = 18;
		public final static int API_ID_SET_COUNTDOWN = 19;
		public final static int API_ID_GET_COUNTDOWN = 20;
		public final static int API_ID_DELETE_COUNTDOWN = 21;
		public final static int API_ID_SET_PUSH_MSG_FLAG = 22;
		public final static int API_ID_UNLOCK_DEVICE = 24;
		public final static int API_ID_RESET_FACTORY_SETTING = 25;
		public final static int API_ID_SET_LOG_LEVEL = 27;
		public final static int API_ID_GET_IP_ADDR = 28;
		public final static int API_ID_SELECT_SERVER_ADDR = 29;
		public final static int API_ID_SEND_EXCEPTION = 30;
		public final static int API_ID_QUERY_CURRENT_ENERGY = 31;
		public final static int API_ID_DEVICE_SW_UPGRADE = 32;
		public final static int API_ID_GET_DEVICE_SW_VERSION = 33;
		
	}
	
	/**
	 * Each type code is a two-character String, and all eight differ, so a received code matches
	 * at most one field.
	 */
	public static final class ApiDeviceType {
		public final static String API_DEVICE_TYPE_AMERICA_WHOLE = "DA";
		public final static String API_DEVICE_TYPE_ROUTER_RESTART = "CF";
		public final static String API_DEVICE_TYPE_DIMMER = "D8";
		public final static String API_DEVICE_TYPE_SAMPLE_SOCKET = "DF";
		public final static String API_DEVICE_TYPE_ENERGY_SOCKET = "DE";
		public final static String API_DEVICE_TYPE_ONE_WAY_MODUAL = "D1";
		public final static String API_DEVICE_TYPE_TWO_WAY_MODUAL = "D2";
		public final static String API_DEVICE_TYPE_RF = "D3";
	}
	
}
