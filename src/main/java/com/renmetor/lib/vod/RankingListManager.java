package com.renmetor.lib.vod;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetor.lib.alibs.http.HttpRequestCallback;
import com.renmetor.lib.alibs.http.HttpRequestFactory;
import com.renmetor.lib.alibs.systemservice.IMEUtil;
import com.renmetor.lib.vod.ResultDataList.ResultData;
import com.altetro.alibs.debug.Logx;
import com.altetro.video.ranklist.RankingListJson;
import com.altetro.video.ranklist.RankingListResp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * 主页排行榜管理类，单例
 * 
 * 搜索热词：hotsearch
 * 电影榜：movie
 * 连续剧：soapopera
 * 动漫榜：anime
 * 综艺榜：variety
 * 猜你喜欢：youlike
 */
public class RankingListManager implements HttpRequestCallback {
    private static final String TAG = RankingListManager.class.getSimpleName();
    
    /**
     * Created on the first getInstance call and shared from then on; as fields it keeps only the
     * files directory, not the context passed in.
     */
    private static RankingListManager mInstance;
    /**
     * Root for every rankinglist/<type> folder; each folder holds the poster files, named by
     * getImageId, and the <type>.txt JSON of that type's merged list.
     */
    private File mFile;
    /**
     * One paint reused by every createRoundedCornerBitmap call; its transfer mode is switched
     * within each call, which is why that method resets it before drawing the mask.
     */
    private Paint mPaint;
    
    /**
     * Writes merged lists to the <type>.txt files and reads them back in
     * getRankingSearchListFromFile; the same instance serves every type.
     */
    private Gson mGson = new Gson();
    
    // 初始化为默认数据
    private List<ResultData> mHotSearchMergeList = new ArrayList<ResultData>();     // 热榜，合并后的列表
    /**
     * Download queue for a pending hot search update: downloadNextImage removes its head on each
     * step, and when it is empty the update is merged.
     */
    private List<ResultData> mHotSearchLoadImageList = new ArrayList<ResultData>(); // 热榜，正在下载图片对应的数据
    /**
     * Keeps every entry of the pending update in its original order while the queue shrinks;
     * mergeList walks it by index, so its positions decide the order of the merged list.
     */
    private List<ResultData> mHotSearchLoadCopyList = new ArrayList<ResultData>();  // 热榜，正在下载图片对应的数据的副本
    /**
     * Rounded bitmaps keyed by getImageId of the poster url; filled by getBitmap, pruned by
     * deleteGarbagesFromCache and emptied, with recycling, by clearHotSearch.
     */
    private HashMap<String, Bitmap> mHotSearchCacheMap = new HashMap<String, Bitmap>(); // 搜索热词图片缓存
    
    // 初始化为默认数据
    private List<ResultData> mMovieMergeList = new ArrayList<ResultData>();         // 新电影，合并后的列表 
    /**
     * The movie queue, copy and cache follow the same rules as the hot search trio, with files
     * under rankinglist/movie.
     */
    private List<ResultData> mMovieLoadImageList = new ArrayList<ResultData>();     // 电影，正在下载图片对应的数据
    private List<ResultData> mMovieLoadCopyList = new ArrayList<ResultData>();      // 电影，正在下载图片对应的数据的副本
    private HashMap<String, Bitmap> mMovieCacheMap = new HashMap<String, Bitmap>(); // 新电影图片缓存
    
    // 初始化为默认数据
    private List<ResultData> mSoapOperaMergeList = new ArrayList<ResultData>();         // 连续剧，合并后的列表
    /**
     * Soap opera queue, copy and cache, same rules as hot search, with files under
     * rankinglist/soapopera.
     */
    private List<ResultData> mSoapOperaLoadImageList = new ArrayList<ResultData>();     // 连续剧，正在下载图片对应的数据
    private List<ResultData> mSoapOperaLoadCopyList = new ArrayList<ResultData>();      // 连续剧，正在下载图片对应的数据的副本
    private HashMap<String, Bitmap> mSoapOperaCacheMap = new HashMap<String, Bitmap>(); // 连续剧图片缓存
    
    // 初始化为默认数据
    private List<ResultData> mAnimeMergeList = new ArrayList<ResultData>();         // 动漫，合并后的列表
    /**
     * Anime queue, copy and cache, same rules as hot search, with files under rankinglist/anime.
     */
    private List<ResultData> mAnimeLoadImageList = new ArrayList<ResultData>();     // 动漫，正在下载图片对应的数据
    private List<ResultData> mAnimeLoadCopyList = new ArrayList<ResultData>();      // 动漫，正在下载图片对应的数据的副本
    private HashMap<String, Bitmap> mAnimeCacheMap = new HashMap<String, Bitmap>(); // 动漫图片缓存
    
    // 初始化为默认数据
    private List<ResultData> mVarietyMergeList = new ArrayList<ResultData>();         // 综艺，合并后的列表    
    /**
     * Variety queue, copy and cache, same rules as hot search, with files under
     * rankinglist/variety.
     */
    private List<ResultData> mVarietyLoadImageList = new ArrayList<ResultData>();     // 综艺，正在下载图片对应的数据
    private List<ResultData> mVarietyLoadCopyList = new ArrayList<ResultData>();      // 综艺，正在下载图片对应的数据的副本
    private HashMap<String, Bitmap> mVarietyCacheMap = new HashMap<String, Bitmap>(); // 综艺图片缓存
    
    // 初始化为默认数据
    private List<ResultData> mYouLikeMergeList = new ArrayList<ResultData>();         // 猜你喜欢，合并后的列表    
    /**
     * You-like queue, copy and cache, same rules as hot search, with files under
     * rankinglist/youlike.
     */
    private List<ResultData> mYouLikeLoadImageList = new ArrayList<ResultData>();     // 猜你喜欢，正在下载图片对应的数据
    private List<ResultData> mYouLikeLoadCopyList = new ArrayList<ResultData>();      // 猜你喜欢，正在下载图片对应的数据的副本
    private HashMap<String, Bitmap> mYouLikeCacheMap = new HashMap<String, Bitmap>(); // 猜你喜欢图片缓存
    
    /**
     * Copy-on-write, so notifyDataChanged can iterate on the startup thread or a download thread
     * while other threads register or unregister, without a ConcurrentModificationException.
     */
    private List<RankingListChangeListener> mListenerList = new CopyOnWriteArrayList<RankingListChangeListener>();
    
    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * the argument.
     */
    public static RankingListManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RankingListManager(context);
        }
        return mInstance;
    }
    
    private RankingListManager(Context context) {
        // The application context's files directory is kept, so the manager holds no field
        // referring to the caller's context; all rankinglist paths are resolved against it.
        mFile = context.getApplicationContext().getFilesDir();
        
        mPaint = new Paint();
        // Opaque white fill: only its alpha matters, since it draws the rounded mask that the
        // SRC_IN pass later fills with the image.
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setAntiAlias(true);
        
        // 从本地缓存初始化
        new Thread() {
            // Restores the six lists off the calling thread because each init reads files and
            // assets. Each init runs while holding its merge list's monitor, so mergeList, the
            // saves and the cleanup threads for that type wait until its restore finishes. The
            // notifyDataChanged at the end of each init reaches listeners on this thread.
            @Override
            public void run() {
                synchronized (mHotSearchMergeList) {
                    initHotSearchRankingList(context);
                }
                synchronized (mMovieMergeList) {
                    initMovieRankingList(context);
                }
                synchronized (mSoapOperaMergeList) {
                    initSoapOperaRankingList(context);
                }
                synchronized (mAnimeMergeList) {
                    initAnimeRankingList(context);
                }
                synchronized (mVarietyMergeList) {
                    initVarietyRankingList(context);
                }
                synchronized (mYouLikeMergeList) {
                    initYouLikeRankingList(context);
                }
            }
        }.start();
    }
    
    /**
     * 清除内存数据
     */
    public void clearData() {
        // Empties the queues and copies and recycles every cached bitmap of all six types; the
        // merged lists and the files on disk stay as they are, so getMergeList still returns the
        // last lists and getBitmap rebuilds images from the files.
        Logx.d(TAG, "--clearData--");
        clearHotSearch();
        clearMovieData();
        clearSoapOperaData();
        clearAnimeData();
        clearVarietyData();
        clearYouLikeData();
    }
    
    /**
     * Emptying the queue and copy drops any pending update; cached bitmaps are recycled before the
     * map is cleared, so a bitmap handed out earlier by getBitmap or getBitmapCache can no longer
     * be drawn.
     */
    private void clearHotSearch() {
        // 清除消息队列
        mHotSearchLoadImageList.clear();
        mHotSearchLoadCopyList.clear();
        
        // 清除图片
        Bitmap bm = null;
        String key = null;
        // Bitmaps are recycled while iterating and the map is cleared only after the loop, which
        // leaves the keySet iterator valid throughout.
        Iterator<String> it = mHotSearchCacheMap.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            bm = mHotSearchCacheMap.get(key);
            if (null != bm) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                    bm = null;
                }
            }
        }
        mHotSearchCacheMap.clear();
    }
    
    /**
     * Same steps as clearHotSearch for the movie queue, copy and cache.
     */
    private void clearMovieData() {
        // 清除消息队列
        mMovieLoadImageList.clear();
        mMovieLoadCopyList.clear();
        
        // 清除图片
        Bitmap bm = null;
        String key = null;
        Iterator<String> it = mMovieCacheMap.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            bm = mMovieCacheMap.get(key);
            if (null != bm) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                    bm = null;
                }
            }
        }
        mMovieCacheMap.clear();
    }
    
    /**
     * Same steps as clearHotSearch for the soap opera queue, copy and cache.
     */
    private void clearSoapOperaData() {
        // 清除消息队列
        mSoapOperaLoadImageList.clear();
        mSoapOperaLoadCopyList.clear();
        
        // 清除图片
        Bitmap bm = null;
        String key = null;
        Iterator<String> it = mSoapOperaCacheMap.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            bm = mSoapOperaCacheMap.get(key);
            if (null != bm) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                    bm = null;
                }
            }
        }
        mSoapOperaCacheMap.clear();
    }
    
    /**
     * Same steps as clearHotSearch for the anime queue, copy and cache.
     */
    private void clearAnimeData() {
        // 清除消息队列
        mAnimeLoadImageList.clear();
        mAnimeLoadCopyList.clear();
        
        // 清除图片
        Bitmap bm = null;
        String key = null;
        Iterator<String> it = mAnimeCacheMap.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            bm = mAnimeCacheMap.get(key);
            if (null != bm) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                    bm = null;
                }
            }
        }
        mAnimeCacheMap.clear();
    }
    
    /**
     * Same steps as clearHotSearch for the variety queue, copy and cache.
     */
    private void clearVarietyData() {
        // 清除消息队列
        mVarietyLoadImageList.clear();
        mVarietyLoadCopyList.clear();
        
        // 清除图片
        Bitmap bm = null;
        String key = null;
        Iterator<String> it = mVarietyCacheMap.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            bm = mVarietyCacheMap.get(key);
            if (null != bm) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                    bm = null;
                }
            }
        }
        mVarietyCacheMap.clear();
    }
    
    /**
     * Same steps as clearHotSearch for the you-like queue, copy and cache.
     */
    private void clearYouLikeData() {
        // 清除消息队列
        mYouLikeLoadImageList.clear();
        mYouLikeLoadCopyList.clear();
        
        // 清除图片缓存
        Bitmap bm = null;
        String key = null;
        Iterator<String> it = mYouLikeCacheMap.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            bm = mYouLikeCacheMap.get(key);
            if (null != bm) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                    bm = null;
                }
            }
        }
        mYouLikeCacheMap.clear();
    }
    
    /**
     * 初始化搜索热词排行榜，从文件中读取数据，由于加载了方法，因此需要新线程调用
     */
    private void initHotSearchRankingList(Context context) {
        // 从文件中取数据
        List<ResultData> listFromFile = getRankingSearchListFromFile("hotsearch.txt", "rankinglist/hotsearch");
        // 从本地获取默认数据
        List<ResultData> localList = getRankingSearchListFromAsset("hotsearch.txt", context);
        // Both sources are read before the list is cleared, so the list is empty only for the
        // short rebuild below, which runs under this list's monitor taken by the startup thread.
        mHotSearchMergeList.clear();
        
        // No saved list, or one that failed to parse: the bundled asset list is used as is,
        // without checking for poster files.
        if (listFromFile.isEmpty()) {
            mHotSearchMergeList.addAll(localList);
        } else {
            // Position-wise fallback: a saved entry is kept only if its poster file exists and is
            // non-empty, otherwise the asset entry at the same index takes its place, and the slot
            // is dropped when the asset list is shorter. Example: 5 saved entries with posters
            // missing for indexes 0 and 2, and 1 asset entry, give asset[0], saved[1], saved[3],
            // saved[4].
            int size = listFromFile.size();
            ResultData info = null;
            
            for (int i = 0; i < size; i++) {
                info = listFromFile.get(i);
                if (!checkFileExisted(info, "rankinglist/hotsearch")) {
                    // 不存在缓存图片
                    // 这里判断本地列表是否存在这么多数据，如果存在，那么直接添加
                    if (i < localList.size()) {
                        mHotSearchMergeList.add(localList.get(i));
                    }
                } else {
                    // 如果文件存在，那么直接添加
                    mHotSearchMergeList.add(info);
                }
            }
        }
        // Listeners are told even when nothing changed or the list is empty.
        notifyDataChanged(RankingListManager.TYPE_HOTSEARCH);
    }
    
    /**
     * 初始化电影排行榜，从文件中读取数据，由于加载了方法，因此需要新线程调用
     */
    private void initMovieRankingList(Context context) {
        // Unlike hot search there are no asset defaults: saved entries without a non-empty poster
        // file are dropped, so the list stays empty until a first update has been downloaded and
        // saved.
        List<ResultData> listFromFile = getRankingSearchListFromFile("movie.txt", "rankinglist/movie");
        mMovieMergeList.clear();
        
        if(!listFromFile.isEmpty()) {
            int size = listFromFile.size();
            ResultData info = null;
            
            for (int i = 0; i < size; i++) {
                info = listFromFile.get(i);
                if (checkFileExisted(info, "rankinglist/movie")) {
                    // 如果文件存在，那么直接添加
                    mMovieMergeList.add(info);
                }
            }
        }
        notifyDataChanged(RankingListManager.TYPE_MOVIE);
    }
    
    /**
     * 初始化连续剧排行榜，从文件中读取数据，由于加载了方法，因此需要新线程调用
     */
    private void initSoapOperaRankingList(Context context) {
        // Same rule as the movie list: only saved soap opera entries whose poster file exists and
        // is non-empty are kept.
        List<ResultData> listFromFile = getRankingSearchListFromFile("soapopera.txt", "rankinglist/soapopera");
        mSoapOperaMergeList.clear();
        
        if(!listFromFile.isEmpty()) {
            int size = listFromFile.size();
            ResultData info = null;
            
            for (int i = 0; i < size; i++) {
                info = listFromFile.get(i);
                if (checkFileExisted(info, "rankinglist/soapopera")) {
                    // 如果文件存在，那么直接添加
                    mSoapOperaMergeList.add(info);
                }
            }
        }
        notifyDataChanged(RankingListManager.TYPE_SOAPOPERA);
    }
    
    /**
     * Same rule as the movie list for anime.txt: entries without a non-empty poster file are
     * dropped, with no asset defaults.
     */
    private void initAnimeRankingList(Context context) {
        List<ResultData> listFromFile = getRankingSearchListFromFile("anime.txt", "rankinglist/anime");
        mAnimeMergeList.clear();
        
        if(!listFromFile.isEmpty()) {
            int size = listFromFile.size();
            ResultData info = null;
            
            for (int i = 0; i < size; i++) {
                info = listFromFile.get(i);
                if (checkFileExisted(info, "rankinglist/anime")) {
                    // 如果文件存在，那么直接添加
                    mAnimeMergeList.add(info);
                }
            }
        }
        notifyDataChanged(RankingListManager.TYPE_ANIME);
    }
    
    /**
     * Same rule as the movie list for variety.txt.
     */
    private void initVarietyRankingList(Context context) {
        List<ResultData> listFromFile = getRankingSearchListFromFile("variety.txt", "rankinglist/variety");
        mVarietyMergeList.clear();
        
        if(!listFromFile.isEmpty()) {
            int size = listFromFile.size();
            ResultData info = null;
            
            for (int i = 0; i < size; i++) {
                info = listFromFile.get(i);
                if (checkFileExisted(info, "rankinglist/variety")) {
                    // 如果文件存在，那么直接添加
                    mVarietyMergeList.add(info);
                }
            }
        }
        notifyDataChanged(RankingListManager.TYPE_VARIETY);
    }
    
    /**
     * Same rule as the movie list for youlike.txt.
     */
    private void initYouLikeRankingList(Context context) {
        List<ResultData> listFromFile = getRankingSearchListFromFile("youlike.txt", "rankinglist/youlike");
        mYouLikeMergeList.clear();
        
        if(!listFromFile.isEmpty()) {
            int size = listFromFile.size();
            ResultData info = null;
            
            for (int i = 0; i < size; i++) {
                info = listFromFile.get(i);
                if (checkFileExisted(info, "rankinglist/youlike")) {
                    // 如果文件存在，那么直接添加
                    mYouLikeMergeList.add(info);
                }
            }
        }
        notifyDataChanged(RankingListManager.TYPE_YOULIKE);
    }

    /**
     * 根据图片URL获取图片ID
     * 
     * @param url 图片地址
     * @return 图片ID，即图片文件名称
     */
    public static String getImageId(String url) {
        // Returns null for a null or empty url; otherwise the id is taken from the
        // IMEUtil.filterString result rather than the raw url.
        String id = null;
        
        if (!TextUtils.isEmpty(url)) {
            id = IMEUtil.filterString(url);
            
            int len = id.length();
            
            // Long results are cut to 21 characters ending 3 before the end; for example, a
            // 40-character result keeps indexes 16 to 36. Shorter ones are used whole. The id is
            // the poster's file name in its type folder and its key in the memory cache, so
            // changing this rule orphans existing files and cache entries.
            if (len >= 24) {
                id = id.substring(len - 24, len - 3);
            }
        }
        return id;
    }
    
    /**
     * 检查文件是否已存在且不为空
     */
    private boolean checkFileExisted(ResultData data, String filepath) {
        // True only when the type folder exists and holds a file named by the entry's poster image
        // id with a length above zero; an empty file counts as missing, which makes restore and
        // merge fall back.
        File file = new File(mFile, filepath);
        if (file.exists()) {
            String id = getImageId(data.poster20);
            file = new File(file, id);
            
            if (file.exists() && file.length() > 0) {
                return true;
            }
        }
        return false;
    }
    
    // 搜索热词，电影榜，连续剧，动漫，综艺，猜你喜欢
    public static final int TYPE_HOTSEARCH = 0;
    /**
     * Ranking types 0 to 5 are the keys for every per-type method; the download request codes 14
     * to 19 follow them in the same order.
     */
    public static final int TYPE_MOVIE = 1;
    public static final int TYPE_SOAPOPERA = 2;
    public static final int TYPE_ANIME = 3;
    public static final int TYPE_VARIETY = 4;
    public static final int TYPE_YOULIKE = 5;


    @Override
    public void onStart(int requestCode) {
        // 不需要处理
    }

    @Override
    public void onSuccess(int requestCode, String identifier, Object object) {
        // Success and error are treated alike: both advance the queue. Whether the poster arrived
        // is checked later in mergeList, where a missing or empty file makes it reuse the old
        // entry at that index.
        Logx.d(TAG, "onSuccess(" + requestCode + ", " + identifier + ", " + object + ")");
        Logx.d(TAG, "load success");
        handleResponse(requestCode);
    }

    @Override
    public void onError(int requestCode, int errorCode) {
        Logx.d(TAG, "onError(" + requestCode + ", " + errorCode + ")");
        Logx.d(TAG, "load error");
        handleResponse(requestCode);
    }

    /**
     * Only onSuccess and onError resume the download queue; a cancel does not call
     * downloadNextImage.
     */
    @Override
    public void onCancel(int requestCode) {
        // 不需要处理
    }

    private void handleResponse(int requestCode) {
        // Maps request codes 14 to 19 back to types 0 to 5; for example, 16 gives TYPE_SOAPOPERA
        // and moves the soap opera queue on. Any other code, such as the fallback 3 from
        // updateRankingSearchInfoImage, is ignored.
        int type = -1;
        if (requestCode == 14) {
            type = TYPE_HOTSEARCH;
        } else if (requestCode == 15) {
            type = TYPE_MOVIE;
        } else if (requestCode == 16) {
            type = TYPE_SOAPOPERA;
        } else if (requestCode == 17) {
            type = TYPE_ANIME;
        } else if (requestCode == 18) {
            type = TYPE_VARIETY;
        } else if (requestCode == 19) {
            type = TYPE_YOULIKE;
        }
        // Type -1 means the code belongs to some other request; no queue is touched.
        if (type != -1) {
            // 已加载图片，继续下载图片，当数据大小为0的时候，将合并数据
            downloadNextImage(type);
        }
    }
    
    /**
     * 根据不同的类型，设置新的搜索热词列表
     * 
     * @param searchResultInfoList 需要设置的数据列表
     * @param rankingType 新列表对应的类型
     */
    public void setRankingSearchList(List<ResultData> searchResultInfoList, int rankingType) {
        // An unknown type falls through the switch and the list is ignored.
        switch(rankingType) {
        case TYPE_HOTSEARCH:
            setHotSearchList(searchResultInfoList);
            break;
        case TYPE_MOVIE:
            setMovieRankingList(searchResultInfoList);
            break;
        case TYPE_SOAPOPERA:
            setSoapOperaRankingList(searchResultInfoList);
            break;
        case TYPE_ANIME:
            setAnimeRankingList(searchResultInfoList);
            break;
        case TYPE_VARIETY:
            setVarietyRankingList(searchResultInfoList);
            break;
        case TYPE_YOULIKE:
            setYouLikeRankingList(searchResultInfoList);
            break;
        }
    }
    
    /**
     * 设置热榜列表
     */
    private void setHotSearchList(List<ResultData> downloadInfo) {
        // A null or empty update keeps the current merged list, queue and cache untouched.
        if (downloadInfo == null || downloadInfo.size() == 0) {
            // 如果数据为空，那么不清空之前的数据
            return;
        }
        Logx.d(TAG, "update hot search size:" + downloadInfo.size());
        // 清除之前的图片缓存和正在加载的数据
        clearHotSearch();
        // Queue and copy get the same entries: the queue is consumed one by one, while the copy
        // keeps the full update for mergeList.
        mHotSearchLoadImageList.addAll(downloadInfo);
        mHotSearchLoadCopyList.addAll(downloadInfo);
        // Only the first step runs here; later steps run from request callbacks, so this returns
        // before the update is merged, saved or announced.
        downloadNextImage(TYPE_HOTSEARCH);
    }
    
    private void setMovieRankingList(List<ResultData> downloadInfo) {
        // Same as setHotSearchList for the movie queue and copy.
        if (downloadInfo == null || downloadInfo.size() == 0) {
            // 如果数据为空，那么不清空之前的数据
            return;
        }
        Logx.d(TAG, "update movie size:" + downloadInfo.size());
        
        clearMovieData();
        mMovieLoadImageList.addAll(downloadInfo);
        mMovieLoadCopyList.addAll(downloadInfo);
        downloadNextImage(TYPE_MOVIE);
    }
    
    private void setSoapOperaRankingList(List<ResultData> downloadInfo) {
        // Same as setHotSearchList for the soap opera queue and copy.
        if (downloadInfo == null || downloadInfo.size() == 0) {
            // 如果数据为空，那么不清空之前的数据
            return;
        }
        Logx.d(TAG, "update soap opera size:" + downloadInfo.size());
        
        clearSoapOperaData();
        mSoapOperaLoadImageList.addAll(downloadInfo);
        mSoapOperaLoadCopyList.addAll(downloadInfo);
        downloadNextImage(TYPE_SOAPOPERA);
    };
    
    private void setAnimeRankingList(List<ResultData> downloadInfo) {
        // Same as setHotSearchList for the anime queue and copy.
        if (downloadInfo == null || downloadInfo.size() == 0) {
            // 如果数据为空，那么不清空之前的数据
            return;
        }
        Logx.d(TAG, "update anime size:" + downloadInfo.size());
        
        clearAnimeData();
        mAnimeLoadImageList.addAll(downloadInfo);
        mAnimeLoadCopyList.addAll(downloadInfo);
        downloadNextImage(TYPE_ANIME);
    }

    private void setVarietyRankingList(List<ResultData> downloadInfo) {
        // Same as setHotSearchList for the variety queue and copy.
        if (downloadInfo == null || downloadInfo.size() == 0) {
            // 如果数据为空，那么不清空之前的数据
            return;
        }
        Logx.d(TAG, "update variety size:" + downloadInfo.size());
        
        clearVarietyData();
        mVarietyLoadImageList.addAll(downloadInfo);
        mVarietyLoadCopyList.addAll(downloadInfo);
        downloadNextImage(TYPE_VARIETY);
    }
    
    private void setYouLikeRankingList(List<ResultData> downloadInfo) {
        // Same as setHotSearchList for the you-like queue and copy.
        if (downloadInfo == null || downloadInfo.size() == 0) {
            // 如果数据为空，那么不清空之前的数据
            return;
        }
        Logx.d(TAG, "update you like size:" + downloadInfo.size());
        
        clearYouLikeData();
        mYouLikeLoadImageList.addAll(downloadInfo);
        mYouLikeLoadCopyList.addAll(downloadInfo);
        downloadNextImage(TYPE_YOULIKE);
    }

    /**
     * 根据不同的类型，开始下载列表中的图片
     * 
     * @param type 表示不同的类型
     *      {@link #TYPE_HOTSEARCH}
     *      {@link #TYPE_MOVIE}
     *      {@link #TYPE_SOAPOPERA}
     *      {@link #TYPE_ANIME}
     *      {@link #TYPE_VARIETY}
     *      {@link #TYPE_YOULIKE}
     */
    private void downloadNextImage(int type) {
        // One step of the per-type chain. A non-empty queue has its head removed and passed to
        // updateRankingSearchInfoImage, which calls back here at once when the poster file exists,
        // or else starts a request whose callback comes back through handleResponse. When every
        // poster is already present the steps recurse directly, one level per entry. An empty
        // queue finishes the update: merge, notify, spawn file cleanup, then save the JSON.
        switch(type) {
        case TYPE_HOTSEARCH:
            // Every entry has been handled; mergeList runs before notifyDataChanged so listeners
            // read the new list, not the old one.
            if (mHotSearchLoadImageList.isEmpty()) {
                // 合并新数据，或者设置新数据
                mergeList(type);
                // 数据加载完毕，通知UI可以刷新了
                notifyDataChanged(type);
                
                // 删除无用图标
                new Thread() {
                    public void run() {
                        synchronized (mHotSearchMergeList) {
                            File file = new File(mFile, "rankinglist/hotsearch");
                            if (file.exists()) {
                                File target = null;
                                String fileNames[] = file.list();
                                if (fileNames != null) {
                                    int mergedCount = mHotSearchMergeList.size();
                                    boolean hasFile = false;
                                    ResultData info = null;
                                    for (String name : fileNames) {
                                        hasFile = false;
                                        for (int i = 0; i < mergedCount; i++) {
                                            info = mHotSearchMergeList.get(i);
                                            String imageId = getImageId(info.poster20);
                                            // Kept when the name matches the poster id of any
                                            // merged entry or is the JSON file; with an empty
                                            // merged list the inner loop never runs, and every
                                            // file, the JSON file included, is deleted.
                                            if (imageId.equals(name) || "hotsearch.txt".equals(name)) {
                                                hasFile = true;
                                                break;
                                            }
                                        }
                                        
                                        if (!hasFile) {
                                            target = new File(file, name);
                                            if (target.exists()) {
                                                target.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }.start();
                
                // 保存数据信息
                saveHotSearchInfo();
            } else {
                // The head is removed before its poster is handled, so the queue shrinks by one
                // per step, and the step after the last entry finds it empty and merges.
                updateRankingSearchInfoImage(mHotSearchLoadImageList.remove(0), type, "rankinglist/hotsearch");
            }
            break;
            
        case TYPE_MOVIE:
            // Same completion flow as hot search, using the movie lists, rankinglist/movie and
            // movie.txt.
            if (mMovieLoadImageList.isEmpty()) {
                // 合并新数据，或者设置新数据
                mergeList(type);
                // 数据加载完毕，通知UI可以刷新了
                notifyDataChanged(type);
                
                // 删除无用图标
                new Thread() {
                    // Same cleanup as for hot search, keeping movie.txt and the posters of merged
                    // movie entries.
                    public void run() {
                        synchronized (mMovieMergeList) {
                            File file = new File(mFile, "rankinglist/movie");
                            if (file.exists()) {
                                File target = null;
                                String fileNames[] = file.list();
                                if (fileNames != null) {
                                    int mergedCount = mMovieMergeList.size();
                                    boolean hasFile = false;
                                    ResultData info = null;
                                    for (String name : fileNames) {
                                        hasFile = false;
                                        for (int i = 0; i < mergedCount; i++) {
                                            info = mMovieMergeList.get(i);
                                            String imageId = getImageId(info.poster20);
                                            if (imageId.equals(name) || "movie.txt".equals(name)) {
                                                hasFile = true;
                                                break;
                                            }
                                        }
                                        
                                        if (!hasFile) {
                                            target = new File(file, name);
                                            if (target.exists()) {
                                                target.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }.start();
                
                // 保存数据信息
                saveMovieInfo();
            } else {
                updateRankingSearchInfoImage(mMovieLoadImageList.remove(0), type, "rankinglist/movie");
            }
            break;
            
        case TYPE_SOAPOPERA:
            // Same completion flow as hot search, using the soap opera lists,
            // rankinglist/soapopera and soapopera.txt.
            if (mSoapOperaLoadImageList.isEmpty()) {
                // 合并新数据，或者设置新数据
                mergeList(type);
                // 数据加载完毕，通知UI可以刷新了
                notifyDataChanged(type);
                
                // 删除无用图片，数据更新完毕后执行
                new Thread() {
                    // Same cleanup as for hot search, keeping soapopera.txt and the posters of
                    // merged soap opera entries.
                    public void run() {
                        synchronized (mSoapOperaMergeList) {
                            File file = new File(mFile, "rankinglist/soapopera");
                            if (file.exists()) {
                                File target = null;
                                String fileNames[] = file.list();
                                if (fileNames != null) {
                                    int mergedCount = mSoapOperaMergeList.size();
                                    boolean hasFile = false;
                                    ResultData info = null;
                                    for (String name : fileNames) {
                                        hasFile = false;
                                        for (int i = 0; i < mergedCount; i++) {
                                            info = mSoapOperaMergeList.get(i);
                                            String imageId = getImageId(info.poster20);
                                            if (imageId.equals(name) || "soapopera.txt".equals(name)) {
                                                hasFile = true;
                                                break;
                                            }
                                        }
                                        
                                        if (!hasFile) {
                                            target = new File(file, name);
                                            if (target.exists()) {
                                                target.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }.start();
                
                // 保存连续剧信息
                saveSoapOperaInfo();
            } else {
                updateRankingSearchInfoImage(mSoapOperaLoadImageList.remove(0), type, "rankinglist/soapopera");
            }
            break;
            
        case TYPE_ANIME:
            // Same completion flow as hot search, using the anime lists, rankinglist/anime and
            // anime.txt.
            if (mAnimeLoadImageList.isEmpty()) {
                // 合并新数据，或者设置新数据
                mergeList(type);
                // 数据加载完毕，通知UI可以刷新了
                notifyDataChanged(type);
                
                // 删除无用图片，数据更新完毕后执行
                new Thread() {
                    // Same cleanup as for hot search, keeping anime.txt and the posters of merged
                    // anime entries.
                    public void run() {
                        synchronized (mAnimeMergeList) {
                            File file = new File(mFile, "rankinglist/anime");
                            if (file.exists()) {
                                File target = null;
                                String fileNames[] = file.list();
                                if (fileNames != null) {
                                    int mergedCount = mAnimeMergeList.size();
                                    boolean hasFile = false;
                                    ResultData info = null;
                                    for (String name : fileNames) {
                                        hasFile = false;
                                        for (int i = 0; i < mergedCount; i++) {
                                            info = mAnimeMergeList.get(i);
                                            String imageId = getImageId(info.poster20);
                                            if (imageId.equals(name) || "anime.txt".equals(name)) {
                                                hasFile = true;
                                                break;
                                            }
                                        }
                                        
                                        if (!hasFile) {
                                            target = new File(file, name);
                                            if (target.exists()) {
                                                target.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }.start();
                
                // Saved after the cleanup thread is started; both take the anime merged list's
                // monitor, so they run one after the other, in either order.
                saveAnimeInfo();
            } else {
                updateRankingSearchInfoImage(mAnimeLoadImageList.remove(0), type, "rankinglist/anime");
            }
            break;
            
        case TYPE_VARIETY:
            // Same completion flow as hot search, using the variety lists, rankinglist/variety and
            // variety.txt.
            if (mVarietyLoadImageList.isEmpty()) {
                // 合并新数据，或者设置新数据
                mergeList(type);
                // 数据加载完毕，通知UI可以刷新了
                notifyDataChanged(type);
                
                // 删除无用图片，数据更新完毕后执行
                new Thread() {
                    // Same cleanup as for hot search, keeping variety.txt and the posters of
                    // merged variety entries.
                    public void run() {
                        synchronized (mVarietyMergeList) {
                            File file = new File(mFile, "rankinglist/variety");
                            if (file.exists()) {
                                File target = null;
                                String fileNames[] = file.list();
                                if (fileNames != null) {
                                    int mergedCount = mVarietyMergeList.size();
                                    boolean hasFile = false;
                                    ResultData info = null;
                                    for (String name : fileNames) {
                                        hasFile = false;
                                        for (int i = 0; i < mergedCount; i++) {
                                            info = mVarietyMergeList.get(i);
                                            String imageId = getImageId(info.poster20);
                                            if (imageId.equals(name) || "variety.txt".equals(name)) {
                                                hasFile = true;
                                                break;
                                            }
                                        }
                                        
                                        if (!hasFile) {
                                            target = new File(file, name);
                                            if (target.exists()) {
                                                target.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }.start();
                
                // 保存数据信息
                saveVarietyInfo();
            } else {
                updateRankingSearchInfoImage(mVarietyLoadImageList.remove(0), type, "rankinglist/variety");
            }
            break;
            
        case TYPE_YOULIKE:
            // Same completion flow as hot search, using the you-like lists, rankinglist/youlike
            // and youlike.txt.
            if (mYouLikeLoadImageList.isEmpty()) {
                // 合并新数据，或者设置新数据
                mergeList(type);
                // 数据加载完毕，通知UI可以刷新了
                notifyDataChanged(type);
                
                // 删除无用图片，数据更新完毕后执行
                new Thread() {
                    // Same cleanup as for hot search, keeping youlike.txt and the posters of
                    // merged you-like entries.
                    public void run() {
                        synchronized (mYouLikeMergeList) {
                            File file = new File(mFile, "rankinglist/youlike");
                            if (file.exists()) {
                                File target = null;
                                String fileNames[] = file.list();
                                if (fileNames != null) {
                                    int mergedCount = mYouLikeMergeList.size();
                                    boolean hasFile = false;
                                    ResultData info = null;
                                    for (String name : fileNames) {
                                        hasFile = false;
                                        for (int i = 0; i < mergedCount; i++) {
                                            info = mYouLikeMergeList.get(i);
                                            String imageId = getImageId(info.poster20);
                                            if (imageId.equals(name) || "youlike.txt".equals(name)) {
                                                hasFile = true;
                                                break;
                                            }
                                        }
                                        
                                        if (!hasFile) {
                                            target = new File(file, name);
                                            if (target.exists()) {
                                                target.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }.start();
                // As with the other types, the save and the cleanup thread share the you-like
                // list's monitor and run one after the other.
                saveYouLikeInfo();
            } else {
                updateRankingSearchInfoImage(mYouLikeLoadImageList.remove(0), type, "rankinglist/youlike");
            }
            break;
        }
    }
    
    /**
     * 下载图片，将其保存到文件
     * 
     * @param searchResultInfo 包含需要下载的图片链接
     */
    private void updateRankingSearchInfoImage(ResultData searchResultInfo, int type, String filePath) {
        // 如果文件已存在，那么就使用当前图片
        // 当数据大小为0的时候，将合并数据
        if (null != searchResultInfo) {
            // The poster url's image id names the target file inside the type folder, which is
            // created here if missing.
            String url = searchResultInfo.poster20;
            String imageId = getImageId(url);
            
            File file = new File(mFile, filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, imageId);
            
            // Any existing file, even an empty one, counts as present here, and the chain moves
            // straight on without a request.
            if (file.exists()) {
                // 图片已存在
                downloadNextImage(type);
            } else {
                // 3 remains only for a type outside 0 to 5; handleResponse ignores that code, so
                // such a request would not resume any queue.
                int requestCode = 3;
                
                // 定义不同的requestCode, 由于向服务器拿数据时候是异步，因此这里需要添加标识
                if (type == TYPE_HOTSEARCH) {
                    requestCode = 14;
                    
                } else if (type == TYPE_MOVIE) {
                    requestCode = 15;
                    
                } else if (type == TYPE_SOAPOPERA) {
                    requestCode = 16;
                    
                } else if (type == TYPE_ANIME) {
                    requestCode = 17;
                    
                } else if (type == TYPE_VARIETY) {
                    requestCode = 18;
                    
                } else if (type == TYPE_YOULIKE) {
                    requestCode = 19;
                }
                
                // Asynchronous: the result goes to the file's absolute path, and this manager
                // receives the callback, which resumes the chain for the type matching
                // requestCode.
                HttpRequestFactory.createRankingImageHttpRequest(this, url, requestCode, file.getAbsolutePath());
            }
        }
    }
    
    /**
     * 合并新列表，或者设置新列表
     * 
     * @param rankingType 需要更新列表的类型
     */
    private void mergeList(int rankingType) {
        // Rebuilds the displayed list index by index from the copy of the update: the new entry if
        // its poster file exists and is non-empty, else the old merged entry at the same index,
        // else nothing. Example: old [A, B] and new [C, D, E] with posters only for C and E give
        // [C, B, E]. Each case holds the merged list's monitor, shared with the startup restore,
        // the cleanup threads and the saves.
        switch(rankingType) {
        case TYPE_HOTSEARCH:
            synchronized (mHotSearchMergeList) {
                // 合并列表
                List<ResultData> oldList = new ArrayList<ResultData>();
                // The old list is copied before clearing because the fallback reads it by index.
                oldList.addAll(mHotSearchMergeList);
                
                mHotSearchMergeList.clear();
                // The copy, not the emptied queue, drives the merge; its size is the most entries
                // the result can have.
                for (int i = 0, size = mHotSearchLoadCopyList.size(); i < size; i++) {
                    ResultData info = mHotSearchLoadCopyList.get(i);
                    // The file test here needs a non-empty poster, unlike the existence-only test
                    // in updateRankingSearchInfoImage; after the loop, still under the lock, the
                    // memory cache is pruned.
                    if (checkFileExisted(info, "rankinglist/hotsearch")) {
                        // 如果文件存在，那么直接添加
                        mHotSearchMergeList.add(info);
                    } else {
                        // 如果当前文件不存在，那么看看列表oldList是否存在
                        if (oldList.size() > i) {
                            mHotSearchMergeList.add(oldList.get(i));
                        }
                    }
                }
                
                // 这里处理移除缓存
                deleteGarbagesFromCache(rankingType);
            }
            break;
            
        case TYPE_MOVIE:
            synchronized (mMovieMergeList) {
                // 合并列表
                List<ResultData> oldList = new ArrayList<ResultData>();
                oldList.addAll(mMovieMergeList);
                
                mMovieMergeList.clear();
                // Same index-by-index merge as hot search, against posters in rankinglist/movie.
                for (int i = 0, size = mMovieLoadCopyList.size(); i < size; i++) {
                    ResultData info = mMovieLoadCopyList.get(i);
                    if (checkFileExisted(info, "rankinglist/movie")) {
                        // 如果文件存在，那么直接添加
                        mMovieMergeList.add(info);
                    } else {
                        // 如果当前文件不存在，那么看看列表oldList是否存在
                        if (oldList.size() > i) {
                            mMovieMergeList.add(oldList.get(i));
                        }
                    }
                }
                
                // 这里处理移除缓存
                deleteGarbagesFromCache(rankingType);
            }
            break;
            
        case TYPE_SOAPOPERA:
            // 合并列表
            synchronized (mSoapOperaMergeList) {
                // 合并列表
                List<ResultData> oldList = new ArrayList<ResultData>();
                oldList.addAll(mSoapOperaMergeList);
                
                mSoapOperaMergeList.clear();
                // Same index-by-index merge as hot search, against posters in
                // rankinglist/soapopera.
                for (int i = 0, size = mSoapOperaLoadCopyList.size(); i < size; i++) {
                    ResultData info = mSoapOperaLoadCopyList.get(i);
                    if (checkFileExisted(info, "rankinglist/soapopera")) {
                        // 如果文件存在，那么直接添加
                        mSoapOperaMergeList.add(info);
                    } else {
                        // 如果当前文件不存在，那么看看列表oldList是否存在
                        if (oldList.size() > i) {
                            mSoapOperaMergeList.add(oldList.get(i));
                        }
                    }
                }
                
                // 这里处理移除缓存
                deleteGarbagesFromCache(rankingType);
            }
            break;
            
        case TYPE_ANIME:
            // 合并列表
            synchronized (mAnimeMergeList) {
                // 合并列表
                List<ResultData> oldList = new ArrayList<ResultData>();
                oldList.addAll(mAnimeMergeList);
                
                mAnimeMergeList.clear();
                // Same index-by-index merge as hot search, against posters in rankinglist/anime.
                for (int i = 0, size = mAnimeLoadCopyList.size(); i < size; i++) {
                    ResultData info = mAnimeLoadCopyList.get(i);
                    if (checkFileExisted(info, "rankinglist/anime")) {
                        // 如果文件存在，那么直接添加
                        mAnimeMergeList.add(info);
                    } else {
                        // 如果当前文件不存在，那么看看列表oldList是否存在
                        if (oldList.size() > i) {
                            mAnimeMergeList.add(oldList.get(i));
                        }
                    }
                }
                
                // 这里处理移除缓存
                deleteGarbagesFromCache(rankingType);
            }
            break;
            
        case TYPE_VARIETY:
            // 合并列表
            synchronized (mVarietyMergeList) {
                // 合并列表
                List<ResultData> oldList = new ArrayList<ResultData>();
                oldList.addAll(mVarietyMergeList);
                
                mVarietyMergeList.clear();
                // Same index-by-index merge as hot search, against posters in rankinglist/variety.
                for (int i = 0, size = mVarietyLoadCopyList.size(); i < size; i++) {
                    ResultData info = mVarietyLoadCopyList.get(i);
                    if (checkFileExisted(info, "rankinglist/variety")) {
                        // 如果文件存在，那么直接添加
                        mVarietyMergeList.add(info);
                    } else {
                        // 如果当前文件不存在，那么看看列表oldList是否存在
                        if (oldList.size() > i) {
                            mVarietyMergeList.add(oldList.get(i));
                        }
                    }
                }
                
                // 这里处理移除缓存
                deleteGarbagesFromCache(rankingType);
            }
            break;
            
        case TYPE_YOULIKE:
            // 合并列表
            synchronized (mYouLikeMergeList) {
                // 合并列表
                List<ResultData> oldList = new ArrayList<ResultData>();
                oldList.addAll(mYouLikeMergeList);
                
                mYouLikeMergeList.clear();
                // Same index-by-index merge as hot search, against posters in rankinglist/youlike.
                for (int i = 0, size = mYouLikeLoadCopyList.size(); i < size; i++) {
                    ResultData info = mYouLikeLoadCopyList.get(i);
                    if (checkFileExisted(info, "rankinglist/youlike")) {
                        // 如果文件存在，那么直接添加
                        mYouLikeMergeList.add(info);
                    } else {
                        // 如果当前文件不存在，那么看看列表oldList是否存在
                        if (oldList.size() > i) {
                            mYouLikeMergeList.add(oldList.get(i));
                        }
                    }
                }
                
                // 这里处理移除缓存
                deleteGarbagesFromCache(rankingType);
            }
            break;
        }
    }
    
    /**
     * 删除缓存中的垃圾，执行于数据更新的时候
     */
    private void deleteGarbagesFromCache(int rankingType) {
        // Removes memory-cache entries whose key is not the image id of any merged entry. Removed
        // bitmaps are only dropped from the map, not recycled, unlike in the clear methods.
        switch(rankingType) {
        case TYPE_HOTSEARCH:
            synchronized (mHotSearchCacheMap) {
                // Keys are copied to an array first, so removing from the map inside the loop does
                // not disturb the iteration.
                String[] keys = mHotSearchCacheMap.keySet().toArray(new String[0]);
                if (keys != null && keys.length > 0) {
                    int length = keys.length;
                    String id;
                    boolean inMergedList;
                    for (int i = 0; i < length; i++) {
                        id = keys[i];
                        inMergedList = false;
                        // Each key is compared against every merged entry, so pruning makes keys
                        // times entries calls to getImageId.
                        for (ResultData info : mHotSearchMergeList) {
                            if (getImageId(info.poster20).equals(id)) {
                                inMergedList = true;
                                break;
                            }
                        }
                        
                        if (!inMergedList) {
                            mHotSearchCacheMap.remove(id);
                        }
                    }
                }
            }
            break;
            
        case TYPE_MOVIE:
            // Same pruning for the movie cache against the movie merged list.
            synchronized (mMovieCacheMap) {
                String[] keys = mMovieCacheMap.keySet().toArray(new String[0]);
                if (keys != null && keys.length > 0) {
                    int length = keys.length;
                    String id;
                    boolean inMergedList;
                    for (int i = 0; i < length; i++) {
                        id = keys[i];
                        inMergedList = false;
                        for (ResultData info : mMovieMergeList) {
                            if (getImageId(info.poster20).equals(id)) {
                                inMergedList = true;
                                break;
                            }
                        }
                        
                        if (!inMergedList) {
                            mMovieCacheMap.remove(id);
                        }
                    }
                }
            }
            break;
            
        case TYPE_SOAPOPERA:
            // Same pruning for the soap opera cache against its merged list.
            synchronized (mSoapOperaCacheMap) {
                String[] keys = mSoapOperaCacheMap.keySet().toArray(new String[0]);
                if (keys != null && keys.length > 0) {
                    int length = keys.length;
                    String id;
                    boolean inMergedList;
                    for (int i = 0; i < length; i++) {
                        id = keys[i];
                        inMergedList = false;
                        for (ResultData info : mSoapOperaMergeList) {
                            if (getImageId(info.poster20).equals(id)) {
                                inMergedList = true;
                                break;
                            }
                        }
                        
                        if (!inMergedList) {
                            mSoapOperaCacheMap.remove(id);
                        }
                    }
                }
            }
            break;
            
        case TYPE_ANIME:
            // Same pruning for the anime cache against its merged list.
            synchronized (mAnimeCacheMap) {
                String[] keys = mAnimeCacheMap.keySet().toArray(new String[0]);
                if (keys != null && keys.length > 0) {
                    int length = keys.length;
                    String id;
                    boolean inMergedList;
                    for (int i = 0; i < length; i++) {
                        id = keys[i];
                        inMergedList = false;
                        for (ResultData info : mAnimeMergeList) {
                            if (getImageId(info.poster20).equals(id)) {
                                inMergedList = true;
                                break;
                            }
                        }
                        
                        if (!inMergedList) {
                            mAnimeCacheMap.remove(id);
                        }
                    }
                }
            }
            break;
            
        case TYPE_VARIETY:
            // Same pruning for the variety cache against its merged list.
            synchronized (mVarietyCacheMap) {
                String[] keys = mVarietyCacheMap.keySet().toArray(new String[0]);
                if (keys != null && keys.length > 0) {
                    int length = keys.length;
                    String id;
                    boolean inMergedList;
                    for (int i = 0; i < length; i++) {
                        id = keys[i];
                        inMergedList = false;
                        for (ResultData info : mVarietyMergeList) {
                            if (getImageId(info.poster20).equals(id)) {
                                inMergedList = true;
                                break;
                            }
                        }
                        
                        if (!inMergedList) {
                            mVarietyCacheMap.remove(id);
                        }
                    }
                }
            }
            break;
            
        case TYPE_YOULIKE:
            // Same pruning for the you-like cache against its merged list.
            synchronized (mYouLikeCacheMap) {
                String[] keys = mYouLikeCacheMap.keySet().toArray(new String[0]);
                if (keys != null && keys.length > 0) {
                    int length = keys.length;
                    String id;
                    boolean inMergedList;
                    for (int i = 0; i < length; i++) {
                        id = keys[i];
                        inMergedList = false;
                        for (ResultData info : mYouLikeMergeList) {
                            if (getImageId(info.poster20).equals(id)) {
                                inMergedList = true;
                                break;
                            }
                        }
                        
                        if (!inMergedList) {
                            mYouLikeCacheMap.remove(id);
                        }
                    }
                }
            }
            break;
        }
    }
    
    /**
     * 保存信息，将当前信息存入缓存
     */
    private void saveHotSearchInfo() {
        // Serialized while holding the list's monitor, so a merge or cleanup thread cannot change
        // the list mid-write; the JSON is an array of ResultData, the form
        // getRankingSearchListFromFile reads back.
        synchronized (mHotSearchMergeList) {
            String hotSearchinfo = mGson.toJson(mHotSearchMergeList);
            saveRankingListInfo(hotSearchinfo, "hotsearch.txt", "rankinglist/hotsearch");
        }
    }
    
    private void saveMovieInfo() {
        // Same save as hot search for the movie list into rankinglist/movie/movie.txt.
        synchronized (mMovieMergeList) {
            String json = mGson.toJson(mMovieMergeList);
            saveRankingListInfo(json, "movie.txt", "rankinglist/movie");
        }
    }
    
    private void saveSoapOperaInfo() {
        synchronized (mSoapOperaMergeList) {
            String json = mGson.toJson(mSoapOperaMergeList);
            saveRankingListInfo(json, "soapopera.txt", "rankinglist/soapopera");
        }
    }
    
    private void saveAnimeInfo() {
        synchronized (mAnimeMergeList) {
            String json = mGson.toJson(mAnimeMergeList);
            saveRankingListInfo(json, "anime.txt", "rankinglist/anime");
        }
    }

    private void saveVarietyInfo() {
        synchronized (mVarietyMergeList) {
            String json = mGson.toJson(mVarietyMergeList);
            saveRankingListInfo(json, "variety.txt", "rankinglist/variety");
        }
    }
    
    private void saveYouLikeInfo() {
        synchronized (mYouLikeMergeList) {
            String json = mGson.toJson(mYouLikeMergeList);
            saveRankingListInfo(json, "youlike.txt", "rankinglist/youlike");
        }
    }
    
    /**
     * Overwrites <files>/<path>/<filename> with the text, creating the folder first. Failures are
     * only logged; a failed write may leave a partial file, which the next read deletes if it does
     * not parse.
     */
    private void saveRankingListInfo(String info, String filename, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(mFile,  path);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, filename);
            String absolutePath = file.getAbsolutePath();
            out = new FileOutputStream(absolutePath);
            // The whole JSON is written in one call; getBytes uses the platform default charset,
            // the same one FileReader uses when reading it back.
            out.write(info.getBytes());
            out.flush();
            
            Logx.d(TAG, "Write RankingListInfo to file \"" + absolutePath + "\" success");
            
        } catch (FileNotFoundException e) {
            Logx.d(TAG, "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Logx.d(TAG, "IOException");
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public interface RankingListChangeListener {
        /**
         * Called with a type constant from 0 to 5 on the thread that made the change: the startup
         * thread after a restore, or the thread running downloadNextImage, which is either the
         * caller of setRankingSearchList or the thread that delivers request callbacks.
         */
        void onRankingSearchChanged(int rankingtype);
    }
    
    public void registerListener(RankingListChangeListener listener) {
        // Duplicates are allowed; a listener added twice is notified twice.
        mListenerList.add(listener);
    }
    
    public void unregisterListener(RankingListChangeListener listener) {
        // remove drops one occurrence, so a listener registered twice stays registered once.
        if (mListenerList.contains(listener)) {
            mListenerList.remove(listener);
        }
    }
    
    private void notifyDataChanged(int type) {
        // Listeners run synchronously on the current thread, in registration order.
        for (RankingListChangeListener listener : mListenerList) {
            listener.onRankingSearchChanged(type);
        }
    }
    
    /**
     * 获取正在使用的列表，即整合过的数据
     * 
     * @param rankingType 需要取得列表的类型
     * @return 返回整合后的列表
     */
    public List<ResultData> getMergeList(int rankingType) {
            // Returns the live internal list, not a copy; the restore and mergeList clear and
            // refill it while holding its monitor, so a reader on another thread can see it
            // mid-rebuild unless it synchronizes on the list. Unknown types give null.
            switch(rankingType) {
            case TYPE_HOTSEARCH:
                // 搜索热词
                return mHotSearchMergeList;
                
            case TYPE_MOVIE:
                // 电影
                return mMovieMergeList;
                
            case TYPE_SOAPOPERA:
                // 连续剧
                return mSoapOperaMergeList;
                
            case TYPE_ANIME:
                // 动漫
                return mAnimeMergeList;
                
            case TYPE_VARIETY:
                // 综艺
                return mVarietyMergeList;
                
            case TYPE_YOULIKE:
                // 猜你喜欢
                return mYouLikeMergeList;
            }
        return null;
    }
    
    /**
     * 从Asset目录读取默认数据
     */
    private List<ResultData> getRankingSearchListFromAsset(String filename, Context context) {
        // Reads the bundled default list from the named asset through RankingListResp; only a
        // RankingListJson result is converted by ResultDataList.parse. Parse and I/O errors are
        // logged and give an empty list, never null.
        List<ResultData> infoList = new ArrayList<ResultData>();
        Type type = new TypeToken<List<ResultData>>(){}.getType();
        Reader readerTv = null;
        List<ResultData> tmpList = null;
        
        try {
            readerTv = new InputStreamReader(context.getResources().getAssets().open(filename, AssetManager.ACCESS_BUFFER));
            
            RankingListResp rankingListResp = new RankingListResp();
            Object object = rankingListResp.fromReader(readerTv);
            // Any other result from fromReader leaves tmpList null, and the method returns an
            // empty list.
            if (object instanceof RankingListJson) {
                RankingListJson json = ((RankingListJson) object);
                tmpList = ResultDataList.parse(json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (readerTv != null) {
                try {
                    readerTv.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (tmpList != null) {
            infoList.addAll(tmpList);
        }
        
        return infoList;
    }
    
    /**
     * Reads the JSON saved by saveRankingListInfo for one type. A missing file, or an empty one
     * for which Gson returns null, gives an empty list; any parse failure deletes the file, so the
     * next update rewrites it instead of failing again.
     */
    private List<ResultData> getRankingSearchListFromFile(String filename, String filePath) {
        List<ResultData> rankingList = new ArrayList<ResultData>();
        
        File file = new File(mFile, filePath);
        file = new File(file, filename);
        Type type = new TypeToken<List<ResultData>>(){}.getType();
        
        if (file.exists()) {
            FileReader reader = null;
            try {
                reader = new FileReader(file.getAbsolutePath());
                // 这里需要做检查，防止JSON解析出错，文件被删除了
                // 需要做次检查，避免其他垃圾数据
                try {
                    // Catching every Exception also covers Gson's unchecked JsonSyntaxException
                    // and JsonIOException.
                    List<ResultData> tmpList = mGson.fromJson(reader, type);
                    if (tmpList != null) {
                        rankingList.addAll(tmpList);
                    }
                } catch (Exception e) {
                    // 这时候删除文件，使其可以重新下载数据
                    file.delete();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // 这里返回空数据
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return rankingList;
    }

    /**
     * 获取缓存的图片，设置图片圆角等，存入到缓存
     */
    public Bitmap getBitmap(String url, int rankingType, Context context) {
        // Dispatches to the cache and folder of the type; an unknown type gives null.
        Bitmap bm = null;
        
        switch(rankingType) {
        case TYPE_HOTSEARCH:
            // 搜索热词
            bm = getBitmap(url, mHotSearchCacheMap, "rankinglist/hotsearch", context);
            break;
            
        case TYPE_MOVIE:
            // 电影
            bm = getBitmap(url, mMovieCacheMap, "rankinglist/movie", context);
            break;
            
        case TYPE_SOAPOPERA:
            // 连续剧
            bm = getBitmap(url, mSoapOperaCacheMap, "rankinglist/soapopera", context);
            break;
            
        case TYPE_ANIME:
            // 动漫
            bm = getBitmap(url, mAnimeCacheMap, "rankinglist/anime", context);
            break;
            
        case TYPE_VARIETY:
            // 综艺
            bm = getBitmap(url, mVarietyCacheMap, "rankinglist/variety", context);
            break;
            
        case TYPE_YOULIKE:
            // 猜你喜欢
            bm = getBitmap(url, mYouLikeCacheMap, "rankinglist/youlike", context);
            break;
        }
        return bm;
    }
    
    /**
     * Memory-only lookup: it never reads files or the network, so it returns null until getBitmap
     * has loaded the image, and again after the entry was pruned or cleared.
     */
    public Bitmap getBitmapCache(String url, int rankingType, Context context) {
        String id = getImageId(url);
        Bitmap bm = null;
        
        switch(rankingType) {
        case TYPE_HOTSEARCH:
            // 搜索热词
            bm = mHotSearchCacheMap.get(id);
            break;
            
        case TYPE_MOVIE:
            // 电影
            bm = mMovieCacheMap.get(id);
            break;
            
        case TYPE_SOAPOPERA:
            // 连续剧
            bm = mSoapOperaCacheMap.get(id);
            break;
            
        case TYPE_ANIME:
            // 动漫
            bm = mAnimeCacheMap.get(id);
            break;
            
        case TYPE_VARIETY:
            // 综艺
            bm = mVarietyCacheMap.get(id);
            break;
            
        case TYPE_YOULIKE:
            // 猜你喜欢
            bm = mYouLikeCacheMap.get(id);
            break;
        }
        return bm;
    }
    
    /**
     * Three-level lookup: memory cache, then the file in the type folder or an asset of the same
     * name, then a blocking HTTP GET whose bytes are saved to the file before decoding. The last
     * step does network I/O on the calling thread. Every decoded bitmap is rounded and cached
     * under the image id.
     */
    public Bitmap getBitmap(String url, HashMap<String, Bitmap> cache, String filepath, Context context) {

        String id = getImageId(url);

        Bitmap bm = cache.get(id);
        // A cached null counts as a miss here, so an earlier failed load is retried.
        if (bm == null) {
            // 这里不存在Cache中，需要从本地文件加载
            bm = loadBitmapFromFile(id, filepath, context);
            if (bm != null) {
                // Rounding recycles the decoded bitmap, so only the rounded copy is cached and
                // returned.
                bm = createRoundedCornerBitmap(bm);
                // Keyed by image id, so different urls that map to the same id share this bitmap.
                cache.put(id, bm);
            } else {
                // 这里不存在，网络重新下载，原则上不需要
                File file = new File(mFile, filepath);
                // The folder is created because the download writes straight into it.
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(file, id);

                URL u;
                try {
                    u = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                    // Only connecting is bounded, at 5 × 1000 = 5000 ms; reading has no timeout
                    // set.
                    connection.setConnectTimeout(5 * 1000);
                    connection.setRequestMethod("GET");

                    // For error statuses HttpURLConnection throws IOException here, before the
                    // response code check; the catch below logs it, and bm stays null.
                    InputStream inputStream = connection.getInputStream();
                    try {
                    // The body is saved and decoded only for status 200; any other 2xx status
                    // leaves bm null.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inPurgeable = true;
                        options.inInputShareable = true;

                        // 存入文件
                        OutputStream out = new FileOutputStream(file);
                        try {
                        int n = 0;
                        byte buf[] = new byte[1024 * 8];
                        // Copies the whole response into the file in 8 KB chunks before anything
                        // is decoded.
                        while (-1 != (n = inputStream.read(buf, 0, buf.length))) {
                            out.write(buf, 0, n);
                        }
                        } finally {
                        out.close();
                        }
                        // 从已保存的文件解码，避免数据流被解码读完后写入空文件
                        bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    }
                    } finally {
                        inputStream.close();
                        connection.disconnect();
                    }
                    // If nothing was decoded, rounding returns null and null is cached, which get
                    // treats as a miss, so the next call downloads again.
                    bm = createRoundedCornerBitmap(bm);
                    cache.put(id, bm);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }
    
    /**
     * Decodes the poster from the type folder; if the folder or the file is missing, it tries an
     * asset named by the id instead. A file that exists but does not decode gives null without
     * trying the asset. Decoding uses RGB_565, which has no alpha.
     */
    private Bitmap loadBitmapFromFile(String id, String path, Context context) {
        Bitmap result;
        File file = new File(mFile, path);
        if (file.exists()) {
            file = new File(file, id);
            if (file.exists()) {
                String pathName = file.getAbsolutePath();
                if (TextUtils.isEmpty(pathName)) {
                    result = null;
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    result = BitmapFactory.decodeFile(pathName, options);
                }
            } else {
                // The type folder exists but the file does not: the asset named by the id is
                // tried.
                result = loadBitmapFromAsset(id, context);
            }
        } else {
            // Without the type folder, as before any download has run, only an asset can supply
            // the image.
            result = loadBitmapFromAsset(id, context);
        }
        return result;
    }
    
    /**
     * 从Asset目录加载图片
     */
    private Bitmap loadBitmapFromAsset(String id, Context context) {
        Bitmap bm = null;
        // A null or empty id skips the lookup and returns null.
        if (!TextUtils.isEmpty(id)) {
            InputStream in = null;
            BufferedInputStream bis = null;
            try {
                try {
                    in = context.getAssets().open(id);
                    bis = new BufferedInputStream(in);
                    
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    bm = BitmapFactory.decodeStream(bis, null, options);
                } catch(Exception e) {
                    // A missing or unreadable asset is only logged; bm stays null.
                    Logx.d(TAG, "Ignore opening asset exception.");
                }
            } finally {
                try {
                    // Both streams are closed; the buffered one wraps the same asset stream.
                    if (in != null) {
                        in.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }
    
    /**
     * 设置圆角图片
     * 
     * @param bitmap 原始图片
     * @return 圆角图片
     */
    public Bitmap createRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap bm = null;
        // Null or already recycled input gives null.
        if (bitmap != null && !bitmap.isRecycled()) {
            // ARGB_4444 gives the result an alpha channel, which the RGB_565 decoded source lacks,
            // so the cut corners can be transparent.
            bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bm);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            // Corner radius of 6 pixels on both axes, whatever the image size: a 100x150 poster
            // gets the same 6-pixel corners as a large one.
            float roundPx = 6f;
            
            // The shared paint still has SRC_IN from the previous call; without this reset the
            // mask would be drawn with SRC_IN onto an empty canvas and leave nothing.
            mPaint.setXfermode(null);
            canvas.drawRoundRect(rectF, roundPx, roundPx, mPaint);
            // SRC_IN keeps image pixels only where the mask has alpha, so the four corners stay
            // transparent.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final Rect dst = src;
            // Source and destination are the same full-size rectangle, so the image is copied
            // without scaling; the original bitmap is recycled afterwards, so callers must not use
            // it again.
            canvas.drawBitmap(bitmap, src, dst, mPaint);
            
            // 设置圆角后，回收原始图片
            bitmap.recycle();
        }
        return bm;
    }
}
