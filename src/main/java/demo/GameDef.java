/*
 * Static settings shared across the app: login and game ids, ad app and unit ids, event codes
 * passed to ReportUtil, and the ad unit lists. GDTRewardVideo picks entries of videoConfigList by
 * index. Each entry gives getCode() as the ad unit id and getChannel() for the completion report.
 */
package demo;

import demo.bean.ConfigBean;
import demo.bean.GameBean;

import java.util.ArrayList;
import java.util.List;

public class GameDef {
	public static Boolean guestLogin = false;

	public static final int EVENT_OutGame_Show_NoAd = 1504;


	public static String gameId = "6319";

	public static String hotUrl = "https://cdn-game.example/wptcc/hbcycacche/hbcy6319-20200506/index.js";

	public static String GDT_APPID = "";
	public static String openid;

	public static String splashVideoId = "";


	public static String ttAppId = "YOUR_TT_APP_ID";//穿山甲appid 


	public static int playCount = 12;

	public static List<GameBean> GameData = null;

	/**
	 * Reassigned to localConfigList in MainActivity.showNextRewardedVideoAd, after which both
	 * fields refer to the same list.
	 */
	public static List<ConfigBean> videoConfigList = new ArrayList<ConfigBean>() {{
		// Index 0 here is also the entry GDTRewardVideo preloads after each completed video.
		add(new ConfigBean("945152436", "kwai"));
		add(new ConfigBean("945152434", "kwai"));
		add(new ConfigBean("945152433", "kwai"));
	}};
	/**
	 * Fallback list; failover goes on at its entry 0 right after the switch.
	 */
	public static List<ConfigBean> localConfigList =  new ArrayList<ConfigBean>() {{
		add(new ConfigBean("945152436", "kwai"));
		add(new ConfigBean("945152434", "kwai"));
		add(new ConfigBean("945152433", "kwai"));
	}};


	/**
	 * Channel names. The config entries above use the kwai value.
	 */
	public static String GDT_VIDEO_CHANNEL = "gdt";
	public static String GDT_KWAI_CHANNEL = "kwai";


	public static String TT_CONVERSION_AID = "179005";//穿山甲转化追踪ID
	public static String TT_CONVERSION_CHANNEL = "wangpaitingchechang02";

	public static String EVENT_INGAME =  "2001";
	public static String EVENT_CLICK_WXLOGIN = "2002";
	public static String EVENT_WXLOGIN_FAIL = "2003";
	public static String EVENT_WXLOGIN_SUC  = "2004";

	/**
	 * Sent by GDTRewardVideo when a video starts showing (Start) and when it finishes (End), along
	 * with the ad unit code.
	 */
	public static String EVENT_Video_Start = "999331";
	public static String EVENT_Video_End   = "999332";

	public static int REFRESH_EXPRESS_TIMES = 0;
	public static int REFRESH_INTER_TIMES   = 0;

}
