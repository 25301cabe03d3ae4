/*
 * Builds one shared "recommended apps" folder entry. The constructor fills a fixed AppInfo for the
 * folder, reads the distribution channel and passes it to initAppInfoList. That method picks an
 * ordered list of app types for the channel and turns each one into an AppInfo through
 * createRecommendApp. createRecommendApp applies common layout defaults, then a switch sets the
 * package name, decoded icon bitmap, title and download URL for each type. getIntent returns a
 * launch intent only for installed packages, and getRecommendFolder hands out the prebuilt folder
 * together with its child list.
 */
package com.renmetor.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renmetor.launcher.util.UmengUtil;
import com.renmetor.lib.alibs.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppsRecommend {
    private static final String TAG = AppsRecommend.class.getSimpleName();
    /**
     * Set by the first getAppsRecommend call, so the channel list is built once and reused for as
     * long as the class stays loaded.
     */
    private static AppsRecommend sInstance;
    /**
     * The context given to the first getAppsRecommend call is kept and used for resources, the
     * package name and the package manager.
     */
    private final Context mContext;

    /**
     * Returned by getRecommendFolder; its mAppsInFolder holds the channel-specific list built in
     * the constructor.
     */
    private final AppInfo mRecommendFolder;

    // 推荐应用类型。
    private static final int OPEN_LETV_STORE = 0;
    private static final int OPEN_LETV_APPSTORE = 1;
    private static final int NORTATOR_TVAPPSTORE = 2;
    private static final int DUOMEI_TVKANKAN = 3;
    private static final int DEFALUT_BROWSER = 4;
    private static final int AIJIA_MARKET = 5;
    private static final int GUOZI_TATTOO = 6;
    private static final int DANGBEI_MARKET = 7;
    private static final int SHAFA_MARKET = 8;
    private static final int BOXMATE_MARKET = 9;
    private static final int XIANGKANZS_MARKET = 10;
    private static final int DEFALUT_DUOLETVASSIST = 11;
    private static final int XIAOBAI_FILE = 12;
    private static final int AIJIA_HELPER = 13;
    private static final int OPEN_HUANSHI_MARKET = 14;
    private static final int DANGBEI_TAIJIE = 15;
    private static final int DANGBEI_WEISHITING = 16;
    private static final int ZNDS_KUAISOU = 17;
    /**
     * Values 18 to 20 are not defined; these numbers serve only as switch keys in
     * createRecommendApp and are never stored on an AppInfo.
     */
    private static final int NORTATOR_FILEMGR = 21;
    private static final int OPEN_SHAFA_XIAOBAI = 22;
    private static final int OPEN_SHAFA_BROWSER = 23;
    private static final int OPEN_SHAFA_DUOMEI = 24;

    /**
     * Private, so the only way to get an instance is through getAppsRecommend.
     */
    private AppsRecommend(Context context) {
        mContext = context;
        mRecommendFolder = new AppInfo();

        // 文件夹的id。
        mRecommendFolder.id = 0;
        mRecommendFolder.packageName = mContext.getPackageName();//选包名为当前包名。
        mRecommendFolder.className = mContext.getPackageName() + ".AppsRecommend";//注意不要写错类名
        mRecommendFolder.cellX = 0;
        mRecommendFolder.cellY = 0;

        mRecommendFolder.spanX = 2;//占有几个格子。
        mRecommendFolder.spanY = 1;

        // The folder uses itemType 2, while every child built by createRecommendApp gets itemType
        // 1.
        mRecommendFolder.itemType = 2;

        // The folder itself has no bitmap; each child gets its own decoded icon.
        mRecommendFolder.icon = null;
        mRecommendFolder.title = "推荐应用";
        mRecommendFolder.itemIndex = 0;
        // The folder uses container -100 and mRecommend -1, while each child gets container 0 and
        // mRecommend -2.
        mRecommendFolder.container = -100;
        mRecommendFolder.mIsReplaced = false;
        mRecommendFolder.mClickRepeatCount = 0;
        mRecommendFolder.mRecommend = -1;
        
        // The channel must be non-null, because initAppInfoList calls equalsIgnoreCase on it.
        String channel = UmengUtil.getDeliverChannel(mContext);
        mRecommendFolder.mAppsInFolder = initAppInfoList(channel);
    }

    /**
     * Later calls ignore their context argument and return the first instance with its original
     * list.
     */
    public static AppsRecommend getAppsRecommend(Context context) {
        if (sInstance == null) {
            sInstance = new AppsRecommend(context);
        }
        return sInstance;
    }
    
    // 根据发行渠道选择推荐应用列表。
    private ArrayList<AppInfo> initAppInfoList(String channel) {
    	// Matching is exact but ignores case, and the first matching branch wins; any channel not
    	// listed falls through to the final else, which builds a six-entry list.
    	Log.i(TAG, "channel" + channel);
		ArrayList<AppInfo> tempAppList = new ArrayList<AppInfo>();
		// Each branch adds entries in display order; for example, the channel "ONLINE" matches the
		// second branch and yields five entries, starting with DANGBEI_MARKET.
		if (channel.equalsIgnoreCase("normal")) {
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DUOMEI_TVKANKAN));
			tempAppList.add(createRecommendApp(DANGBEI_TAIJIE));
		} else if (channel.equalsIgnoreCase("online")) {		
			tempAppList.add(createRecommendApp(DANGBEI_MARKET));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DANGBEI_TAIJIE));
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DANGBEI_WEISHITING));
		} else if (channel.equalsIgnoreCase("website")) {
			tempAppList.add(createRecommendApp(DANGBEI_MARKET));
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DANGBEI_TAIJIE));
			tempAppList.add(createRecommendApp(DANGBEI_WEISHITING));
		} 
		else if (channel.equalsIgnoreCase("store-letv")) {
			tempAppList.add(createRecommendApp(OPEN_LETV_STORE));
			tempAppList.add(createRecommendApp(OPEN_LETV_APPSTORE));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DUOMEI_TVKANKAN));
		} 
		else if (channel.equalsIgnoreCase("store-duohappy")) {
			tempAppList.add(createRecommendApp(OPEN_LETV_STORE));
			tempAppList.add(createRecommendApp(NORTATOR_TVAPPSTORE));
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DANGBEI_TAIJIE));
			tempAppList.add(createRecommendApp(DUOMEI_TVKANKAN));
		} 
		else if (channel.equalsIgnoreCase("store-shafa")) {
			// This channel uses the OPEN_SHAFA_* types, which share package names with
			// DEFALUT_BROWSER and DUOMEI_TVKANKAN but carry different download URLs.
			tempAppList.add(createRecommendApp(SHAFA_MARKET));
			tempAppList.add(createRecommendApp(OPEN_SHAFA_BROWSER));
			tempAppList.add(createRecommendApp(OPEN_SHAFA_DUOMEI));
		} 
		else if (channel.equalsIgnoreCase("store-znds")) {
			tempAppList.add(createRecommendApp(DANGBEI_MARKET));
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(ZNDS_KUAISOU));
		} 
		else if (channel.equalsIgnoreCase("store-7po")) {
			tempAppList.add(createRecommendApp(GUOZI_TATTOO));
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DUOMEI_TVKANKAN));
			tempAppList.add(createRecommendApp(DANGBEI_TAIJIE));
			tempAppList.add(createRecommendApp(DANGBEI_WEISHITING));
		} 
		else if (channel.equalsIgnoreCase("store-ijiatv")) {
			tempAppList.add(createRecommendApp(AIJIA_MARKET));
			tempAppList.add(createRecommendApp(AIJIA_HELPER));
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DANGBEI_WEISHITING));
		} 
		else if (channel.equalsIgnoreCase("store-boxmate")) {
			tempAppList.add(createRecommendApp(BOXMATE_MARKET));
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DANGBEI_TAIJIE));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DUOMEI_TVKANKAN));
			tempAppList.add(createRecommendApp(DANGBEI_WEISHITING));
		}
		else if (channel.equalsIgnoreCase("store-xiangkanzs")) {
			tempAppList.add(createRecommendApp(XIANGKANZS_MARKET));
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DUOMEI_TVKANKAN));
		} 
		else if (channel.equalsIgnoreCase("store-huanshi")) {
			tempAppList.add(createRecommendApp(OPEN_HUANSHI_MARKET));
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DUOMEI_TVKANKAN));
		} 
		else if (channel.equalsIgnoreCase("store-taijie")) {
			tempAppList.add(createRecommendApp(DANGBEI_TAIJIE));
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DUOMEI_TVKANKAN));
		} 
		else if (channel.equalsIgnoreCase("store-cibn")) {
			tempAppList.add(createRecommendApp(DEFALUT_DUOLETVASSIST));
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DUOMEI_TVKANKAN));
			tempAppList.add(createRecommendApp(DANGBEI_WEISHITING));
		} 
		else{
			// Fallback list for every channel that matched none of the branches above.
			tempAppList.add(createRecommendApp(DEFALUT_BROWSER));
			tempAppList.add(createRecommendApp(DUOMEI_TVKANKAN));
			tempAppList.add(createRecommendApp(SHAFA_MARKET));
			tempAppList.add(createRecommendApp(AIJIA_MARKET));
			tempAppList.add(createRecommendApp(DANGBEI_MARKET));
			tempAppList.add(createRecommendApp(GUOZI_TATTOO));
		}
		// A new list is built on each call; the constructor stores it directly in the folder's
		// mAppsInFolder.
		return tempAppList;
	}
    
    // 通过apptype获取默认的app信息。
	private AppInfo createRecommendApp(int apptype) {

		// Every entry gets the same defaults before the switch: id -1, cell 0,0, span 2 by 1,
		// itemType 1, index 0, container 0 and mRecommend -2.
		AppInfo ai = new AppInfo();
		ai.id = -1;
		ai.cellX = 0;
		ai.cellY = 0;
		ai.spanX = 2;
		ai.spanY = 1;
		ai.itemType = 1;
		ai.itemIndex = 0;
		ai.container = 0;
		ai.mIsReplaced = false;
		ai.mRecommend = -2;
		// Each case sets packageName, icon, title and apkUrl; an apptype with no case hits default
		// and leaves those four at AppInfo's defaults.
		switch (apptype) {

		case OPEN_LETV_STORE:
			ai.packageName = "com.letv.tvos.appstore";
			// decodeResource runs synchronously, so building a list decodes one bitmap per entry
			// on the thread that runs the constructor.
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.openlestorenew);
			ai.title = "LetvStore";
			ai.apkUrl = "http://service.letvstore.com/tvstore-tv-service/api/tvservice/manage/last?m=10";
			break;
		case OPEN_LETV_APPSTORE:
			ai.packageName = "com.moretv.android";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.moretvicon);
			ai.title = "电视猫";
			ai.apkUrl = "http://pic.moretv.com.cn/download/channel/MoreTVApp_qsptv.apk";
			break;
			
		case NORTATOR_TVAPPSTORE:
			ai.packageName = "com.nortator.tvos.appstore";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.nortator_appstore);
			ai.title = "多乐市场";
			ai.apkUrl = "http://api.tv.duohappy.cn/pangea/api/nortator/market_apk.apk";
			break;
		case DANGBEI_MARKET:
			ai.packageName = "com.dangbeimarket";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.dangbei_market);
			ai.title = "当贝市场";
			ai.apkUrl = "http://app.znds.com/DBMarket.apk";
			break;

		case AIJIA_MARKET:
			ai.packageName = "tv.tv9ikan.app";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.aijia_market);
			ai.title = "爱家市场";
			ai.apkUrl = "http://file.ijiatv.com/ijia/upload/2015/apk/ijia_market_quanshipin.apk";
			break;

		case AIJIA_HELPER:
			ai.packageName = "com.ijiatv.phoneassistant";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.aijia_assistant);
			ai.title = "电视助手";
			ai.apkUrl = "http://file.ijiatv.com/ijia/upload/2015/apk/PhoneAssistant_quanshipintv.apk";
			break;

		case DEFALUT_DUOLETVASSIST:
			ai.packageName = "com.nortator.tvmgrserver";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.nortator_tvassist);
			ai.title = "多乐助手";
			ai.apkUrl = "http://app.znds.com/down/20170111/dldszs_2.2.6_dangbei.apk";
			break;

		case GUOZI_TATTOO:
			ai.packageName = "com.guozi.appstore";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.guozi_appstore);
			ai.title = "奇珀市场"; 
			ai.apkUrl = "http://channel.7po.com/apk/7po_ojz.apk";
			break;

		case SHAFA_MARKET:
			ai.packageName = "com.shafa.market";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.shafa_tattoo);
			ai.title = "沙发管家";
			ai.apkUrl = "http://pub.shafa.com/download/qsp/shafa_market/latest";
			break;

		case DEFALUT_BROWSER:
			ai.packageName = "com.android.letv.browser";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.browser_tattoo);
			ai.title = "飞视电视浏览器";
			ai.apkUrl = "http://app.znds.com/down/20170123/feishi_3.64_dangbei.apk";
			break;

		case BOXMATE_MARKET:
			ai.packageName = "com.boxmate.tv";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.boxmate_market);
			ai.title = "全家盒";
			ai.apkUrl = "http://file.reco.cn/download/e5cb8ab7d74fcc55759ec4dfb5ab2c4e/%E5%85%A8%E5%AE%B6%E7%9B%92%E5%B8%82%E5%9C%BAv2.3.0.pro.fix_icon.apk";
			break;
		case DUOMEI_TVKANKAN:
			ai.packageName = "com.letv.smartControl";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.duomei_tvkankan_icon);
			ai.title = "多屏看看";
			ai.apkUrl = "http://g3.letv.cn/107/15/55/letv-tvcloud/0/upload/tmp/3dd0812628ac49ebafda5c0383397eb4TVKanKan.apk";
			break;
		case XIANGKANZS_MARKET:
			ai.packageName = "com.haowang.xiangkanzhushou";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.xiangkanzs_market);
			ai.title = "想看助手";
			ai.apkUrl = "http://xiangkanzs.com/2.0.0/xkzs_v2.0.0_TV43.apk";
			break;
		case OPEN_HUANSHI_MARKET:
			ai.packageName = "com.huan.appstore";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.huanshi_market);
			ai.title = "TV欢";
			ai.apkUrl = "http://d.app.huan.tv/appstore/resources/2013/08/22/c7b194a04b7840f388a2b9438f83f0af/app_1432790281873.apk";
			break;
		case DANGBEI_TAIJIE:
			ai.packageName = "com.togic.livevideo";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.togic_tattoo_theme);
			ai.title = "泰捷视频";
			ai.apkUrl = "http://cdn.video.51togic.com/metro/background/1471418661382.apk";
			break;
		case DANGBEI_WEISHITING:
			ai.packageName = "net.myvst.v2";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.weishiting_quanshipin);
			ai.title = "微视听";
			ai.apkUrl = "http://api.cp33.ott.cibntv.net/api3.0/update/423131575766424FF580AF/qsptv/apk.json";
			break;
		case ZNDS_KUAISOU:
			ai.packageName = "com.tv.kuaisou";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.kuaisou_market);
			ai.title = "快搜";
			ai.apkUrl = "http://app.znds.com/down/20170207/ysks_1.5.4.1_dangbei.apk";
			break;
		// Like OPEN_SHAFA_BROWSER and OPEN_SHAFA_XIAOBAI below, this case repeats an earlier
		// entry's package, icon and title, and only apkUrl differs; NORTATOR_FILEMGR likewise
		// mirrors DEFALUT_DUOLETVASSIST.
		case OPEN_SHAFA_DUOMEI:
			ai.packageName = "com.letv.smartControl";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.duomei_tvkankan_icon);
			ai.title = "多屏看看";
			ai.apkUrl = "http://appsws.sfcdn.org/apk/com.letv.smartControl.fb45c12241eb06fa688e421b1e177a6d.apk?response-content-type=application%2fvnd.android.package-archive";
			break;
		case OPEN_SHAFA_BROWSER:
			ai.packageName = "com.android.letv.browser";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.browser_tattoo);
			ai.title = "飞视电视浏览器";
			ai.apkUrl = "http://dwz.cn/2XSMWK";
			break;
		case XIAOBAI_FILE:
			ai.packageName = "com.xiaobaifile.tv";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.xiaobaifile_icon);
			ai.title = "小白文件管理器";
			ai.apkUrl = "http://www.xiaobaifile.com/qsp.php";
			break;
		case NORTATOR_FILEMGR:
			ai.packageName = "com.nortator.tvmgrserver";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.nortator_tvassist);
			ai.title = "多乐助手";
			ai.apkUrl = "http://api.tv.duohappy.cn/pangea/api/nortator/filemgr_apk.apk";
			break;
		case OPEN_SHAFA_XIAOBAI:
			ai.packageName = "com.xiaobaifile.tv";
			ai.icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.xiaobaifile_icon);
			ai.title = "小白文件管理器";
			ai.apkUrl = "http://appsws.sfcdn.org/apk/com.xiaobaifile.tv.434a8fd9c09951aca553500dfe29f0dd.apk?response-content-type=application%2fvnd.android.package-archive";
			break;
		default:
			break;
		}

		// Returned even for an unmatched type, so callers always get a non-null entry.
		return ai;
	}


    // 已安装时返回该包的启动Intent，否则返回null。
    public Intent getIntent(String packageName) {
        // Stays null when the name is null or the package is not installed, and also when
        // getLaunchIntentForPackage finds no launchable activity for it.
        Intent in = null;
        if (packageName != null) {
            List<PackageInfo> packages;
            // Flag 0 asks for basic PackageInfo only; the list is fetched again on every call.
            packages = mContext.getApplicationContext().getPackageManager()
                    .getInstalledPackages(0);
            if (packages != null) {
                Iterator<PackageInfo> iterator = packages.iterator();
                while (iterator.hasNext()) {
                    PackageInfo pi = iterator.next();
                    if (packageName.equals(pi.packageName)) {
                        in = mContext.getApplicationContext().getPackageManager()
                                .getLaunchIntentForPackage(packageName);
                        // Stops at the first match, since an installed package name appears only
                        // once.
                        break;
                    }
                }
            }
        }
        return in;
    }

    /**
     * Returns the same instance every time, so any change a caller makes to its public fields is
     * seen by all later callers.
     */
    public AppInfo getRecommendFolder() {
        return mRecommendFolder;
    }

}
