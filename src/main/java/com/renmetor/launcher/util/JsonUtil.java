/*
 * Turns JSON text from strings, readers or raw streams into model objects, and gives null instead
 * of throwing when input is absent or malformed. String overloads first pass the text through
 * isJson, which admits only a JSON object, then bind it with the shared Gson instance; Reader
 * overloads bind straight from the reader. parse is the stream entry point: it wraps the stream in
 * a reader, gunzipping it when asked, and dispatches on an integer type code to one of the Reader
 * parsers. Several parsers unwrap a container object and return only its inner list, and most
 * swallow exceptions silently while a few print the stack trace.
 */
package com.renmetor.launcher.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetor.launcher.model.AlbumInfo;
import com.renmetor.launcher.model.AppIcons;
import com.renmetor.launcher.model.CABoxChannelListJson;
import com.renmetor.launcher.model.CABoxProgramListJson;
import com.renmetor.launcher.model.CDNPlayRespond;
import com.renmetor.launcher.model.ChannelsJson;
import com.renmetor.launcher.model.IpInfo;
import com.renmetor.launcher.model.NewRankingSearchList;
import com.renmetor.launcher.model.NewRankingSearchList.NewRankingSearchInfo;
import com.renmetor.launcher.model.PlayUrlList;
import com.renmetor.launcher.model.ProgramCCTV;
import com.renmetor.launcher.model.ProgramList;
import com.renmetor.launcher.model.RankingListYouLike;
import com.renmetor.launcher.model.RankingSearchList;
import com.renmetor.launcher.model.RankingSearchList.RankingSearchInfo;
import com.renmetor.launcher.model.SearchResult;
import com.renmetor.launcher.model.StreamBean;
import com.renmetor.launcher.model.VideoDetailInfo;
import com.renmetor.launcher.model.Weather;
import com.renmetor.launcher.upgrade.UpgradeInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static String TAG = "JsonUtil";
    /**
     * Gson instances hold no per-call state and are thread-safe, so most parsers share this one;
     * the two CABox parsers build their own.
     */
    private static final Gson gson = new Gson();


    /**
     * Accepts only text that org.json can parse as an object. Null or empty text gives false
     * without parsing, and a top-level array such as "[1]" or any parse error also gives false,
     * which is why the array-shaped parsers below skip this check.
     */
    private static boolean isJson(String json) {
        boolean jsonValue = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jason = new JSONObject(json);
                if (jason != null) {
                    jsonValue = true;
                }
            } catch (Exception e) {
                jsonValue = false;
            }
        }
        return jsonValue;
    }

    /**
     * Returns the value for key, or "" when the key is missing or the lookup fails with
     * JSONException, after printing the trace. Only JSONException is caught, so a null jsonObject
     * still throws to the caller.
     */
    public static String getJSONString(JSONObject jsonObject, String key) {
        String temp = "";
        try {
            temp = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * The text is parsed twice, once in isJson and again here, and the object goes to
     * Weather.createWeatherInfo. Non-object text gives null without calling the factory, and any
     * exception from it is swallowed, which also gives null.
     */
    public static Weather parseWeather(String json) {
        Weather weather = null;
        try {
            if (isJson(json)) {
                JSONObject jsonObj = new JSONObject(json);
                weather = Weather.createWeatherInfo(jsonObj);
            }
        } catch (Exception e) {
        }
        return weather;
    }

    /**
     * Joins every line into one string, dropping the line breaks, which JSON does not need between
     * tokens, then builds the Weather from the parsed object.
     */
    public static Weather parseWeather(Reader reader) {
        Weather weather = null;
        if (reader == null) {
            return weather;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(reader);
            String line;
            StringBuffer sb = new StringBuffer();
            int lineNum = 0;
            while ((line = in.readLine()) != null) {
                sb.append(line);
                lineNum++;
            }
            JSONObject jsonObj = null;
            // With no lines read, jsonObj stays null and is still handed to createWeatherInfo, so
            // the result then rests on how that factory treats null.
            if (lineNum > 0) {
                jsonObj = new JSONObject(sb.toString());
            }
            weather = Weather.createWeatherInfo(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlike the other Reader parsers, this one closes the reader, which also closes the
            // stream under it.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return weather;
    }

    /**
     * Returns only the channellist field, which can itself be null. Unlike the Reader overload, it
     * does not run parseBeginTime on the entries.
     */
    public static List<ChannelsJson.Channellist> parseChannelInfo(String json) {
        List<ChannelsJson.Channellist> channelList = null;
        try {
            if (isJson(json)) {
                ChannelsJson channels = gson.fromJson(json, ChannelsJson.class);
                if (channels != null) {
                    channelList = channels.channellist;
                }
            }
        } catch (Exception e) {
        }
        return channelList;
    }

    public static List<ChannelsJson.Channellist> parseChannelInfo(Reader reader) {
        List<ChannelsJson.Channellist> list = null;
        try {
            if (reader != null) {
                ChannelsJson channels = gson.fromJson(reader, ChannelsJson.class);
                if (channels != null && channels.channellist != null) {
                    // parseBeginTime runs on each entry's channel before the list is returned. An
                    // exception from it, or an entry whose channel is null, lands in the empty
                    // catch and discards the whole list, so the caller gets null.
                    for (ChannelsJson.Channellist channelist : channels.channellist) {
                        channelist.channel.parseBeginTime();
                    }
                    list = channels.channellist;
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Expects a top-level JSON array, so it skips isJson, which would reject one. Gson gives null
     * for null or empty text, and a parse failure prints the trace and also gives null.
     */
    public static List<StreamBean> parseStreamInfo(String json) {
        List<StreamBean> list = null;
        try {
            // The anonymous TypeToken subclass keeps the element type List<StreamBean> at runtime,
            // so Gson builds StreamBean objects rather than generic maps.
            Type t = new TypeToken<List<StreamBean>>() {
            }.getType();
            list = gson.fromJson(json, t);
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Non-object text gives null without binding; a binding failure prints the trace and gives
     * null.
     */
    public static SearchResult parseSearchResult(String json) {
        SearchResult searchResult = null;
        try {
            if (isJson(json)) {
                searchResult = gson.fromJson(json, SearchResult.class);
                if (searchResult != null) {
                    return searchResult;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchResult;
    }

    public static SearchResult parseSearchResult(Reader reader) {
        SearchResult searchResult = null;
        if (reader != null) {
            try {
                searchResult = gson.fromJson(reader, SearchResult.class);
                if (searchResult != null) {
                    return searchResult;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return searchResult;
    }

    /**
     * Returns the list from getProgramList, which may be null or empty; every failure gives null
     * without logging.
     */
    public static List<ProgramList.ProgramInfo> parseProgramList(String json) {
        List<ProgramList.ProgramInfo> curProgram = null;
        try {
            if (isJson(json)) {
                ProgramList pList = gson.fromJson(json, ProgramList.class);
                if (pList != null) {
                    curProgram = pList.getProgramList();
                }
            }
        } catch (Exception e) {
        }
        return curProgram;
    }

    public static List<ProgramList.ProgramInfo> parseProgramList(Reader reader) {
        List<ProgramList.ProgramInfo> curProgram = null;
        try {
            if (reader != null) {
                ProgramList pList = gson.fromJson(reader, ProgramList.class);
                if (pList != null) {
                    // A null or empty list is only logged as a warning and returned as is, so
                    // callers must check for both.
                    if (pList.getProgramList() == null) {
                        Log.w(TAG, "le program list is null");
                    } else if (pList.getProgramList().isEmpty()) {
                        Log.w(TAG, "le program list is empty");
                    }
                    curProgram = pList.getProgramList();
                }
            }
        } catch (Exception e) {
        }
        return curProgram;
    }

    public static List<ProgramList.ProgramInfo> parseProgramCCTVList(Reader reader) {
        List<ProgramList.ProgramInfo> curProgram = null;
        if (reader != null) {
            try {
                ProgramCCTV programList = gson.fromJson(reader, ProgramCCTV.class);
                // Only the first epglist entry is read. An empty epglist makes get(0) throw, which
                // the empty catch turns into null, as it does any other failure.
                if (!(programList == null || programList.channel == null || programList.channel.epglist == null)) {
                    curProgram = programList.channel.epglist.get(0).programList;
                }
            } catch (Exception e) {
            }
        }
        return curProgram;
    }

    /**
     * Both AlbumInfo overloads, and the two CDNPlayRespond ones below, return the bound object or
     * null, dropping any exception without logging.
     */
    public static AlbumInfo parseAlbumInfoInfo(String json) {
        if (isJson(json)) {
            try {
                AlbumInfo info = gson.fromJson(json, AlbumInfo.class);
                if (info != null) {
                    return info;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static AlbumInfo parseAlbumInfoInfo(Reader reader) {
        if (reader != null) {
            try {
                AlbumInfo info = gson.fromJson(reader, AlbumInfo.class);
                if (info != null) {
                    return info;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static CDNPlayRespond parseCDNRespond(String json) {
        if (isJson(json)) {
            try {
                CDNPlayRespond info = gson.fromJson(json, CDNPlayRespond.class);
                if (info != null) {
                    return info;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static CDNPlayRespond parseCDNRespond(Reader reader) {
        if (reader != null) {
            try {
                CDNPlayRespond info = gson.fromJson(reader, CDNPlayRespond.class);
                if (info != null) {
                    return info;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Expects a top-level JSON array of VideoDetailInfo. There is no reader check here; Gson
     * throws on a null reader, which is printed and gives null.
     */
    public static ArrayList<VideoDetailInfo> parseEpisodeList(Reader reader) {
        ArrayList<VideoDetailInfo> episodeList = null;
        try {
            Type type = new TypeToken<ArrayList<VideoDetailInfo>>() {
            }.getType();
            episodeList = gson.fromJson(reader, type);
            if (episodeList != null) {
                return episodeList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return episodeList;
    }

    // Parses the stream (optionally gzip-compressed) according to the given json type code.
    public static Object parse(int type, InputStream is, boolean gzip) {
        // Unlisted type codes, and a null stream, leave ret null. Codes 14 through 19 all go to
        // parseNewRankingListInfo and so give the same list shape. The runtime type of the result
        // depends on the code, so callers must cast to match the code they passed.
        Object ret = null;
        if (is != null) {
            Reader reader = null;
            if (gzip) {
                try {
                    // If the gzip header cannot be read, the IOException is only logged and reader
                    // stays null; every parser reached from the switch then returns null.
                    reader = new InputStreamReader(new GZIPInputStream(is));
                } catch (IOException e) {
                    LetvLog.d("jsonutil", "IOException when create GZIPInputStream");
                }
            } else {
                // An InputStreamReader without a charset uses the platform default, which on
                // Android is UTF-8.
                reader = new InputStreamReader(is);
            }
            // Except for parseWeather, which closes it, the reader and stream are left open, so
            // closing the stream stays with the caller.
            switch (type) {
                case 0:
                    ret = parseWeather(reader);
                    break;
                case 4:
                    ret = parseChannelInfo(reader);
                    break;
                case 5:
                    ret = parseProgramList(reader);
                    break;
                case 7:
                    ret = parseSearchResult(reader);
                    break;
                case 8:
                    ret = parseAlbumInfoInfo(reader);
                    break;
                case 10:
                    ret = parseCDNRespond(reader);
                    break;
                case 14:
                    ret = parseNewRankingListInfo(reader);
                    break;
                case 15:
                    ret = parseNewRankingListInfo(reader);
                    break;
                case 16:
                    ret = parseNewRankingListInfo(reader);
                    break;
                case 17:
                    ret = parseNewRankingListInfo(reader);
                    break;
                case 18:
                    ret = parseNewRankingListInfo(reader);
                    break;
                case 19:
                    ret = parseNewRankingListInfo(reader);
                    break;
                case 21:
                    ret = parseUpgradeInfo(reader);
                    break;
                case 22:
                    ret = parseMovieDetail(reader);
                    break;
                case 23:
                    ret = parseEpisodeList(reader);
                    break;
                case 26:
                    ret = parseIpInfo(reader);
                    break;
                case 27:
                    ret = parseAppIconList(reader);
                    break;
                case 28:
                    ret = parsePlayUrlList(reader);
                    break;
                case 29:
                    ret = parseChannelListCABox(reader);
                    break;
                case 30:
                    ret = parseProgramListCABox(reader);
                    break;
            }
        }
        return ret;
    }

    /**
     * Data is returned only when errorCode is 0. A null or empty list is only logged and is still
     * returned. A null reader or a parse failure is logged and gives null.
     */
    private static Object parseProgramListCABox(Reader reader) {
        Object ret = null;
        try {
            CABoxProgramListJson programList = new Gson().fromJson(reader, CABoxProgramListJson.class);
            // Any non-zero errorCode, for example 1, skips the data and returns null.
            if (!(programList == null || programList.getErrorCode() != 0)) {
                if (programList.getData() == null) {
                    Log.w(TAG, "cabox program list is null");
                } else if (programList.getData().isEmpty()) {
                    Log.w(TAG, "cabox program list is empty");
                }
                ret = programList.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same errorCode rule as the program list. errorCode is boxed, so a missing field makes
     * intValue() throw; that, a null reader or a parse failure is logged and gives null.
     */
    private static Object parseChannelListCABox(Reader reader) {
        Object ret = null;
        try {
            CABoxChannelListJson channleList = new Gson().fromJson(reader, CABoxChannelListJson.class);
            if (!(channleList == null || channleList.getErrorCode().intValue() != 0)) {
                ret = channleList.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the bound PlayUrlList with no further checks; a failure prints the trace and gives
     * null.
     */
    private static Object parsePlayUrlList(Reader reader) {
        if (reader != null) {
            try {
                return (PlayUrlList) gson.fromJson(reader, PlayUrlList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Expects a top-level array of AppIcons and returns it as a raw ArrayList; a failure prints
     * the trace and gives null.
     */
    private static Object parseAppIconList(Reader reader) {
        if (reader != null) {
            try {
                return (ArrayList) gson.fromJson(reader, new TypeToken<ArrayList<AppIcons>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads in 4096-char chunks through one reader with the platform default charset, so a
     * character split across chunks is decoded whole. The stream is not closed. A read error is
     * logged and the text read so far is returned.
     */
    public static String streamToString(InputStream is) {
        StringBuffer buffer = new StringBuffer();
        char[] chars = new char[4096];
        Reader reader = new InputStreamReader(is);
        try {
            while (true) {
                int charsRead = reader.read(chars);
                if (charsRead == -1) {
                    break;
                }
                // Only the first charsRead chars are appended, since the last read usually fills
                // the array only partly; a 5000-char body reads 4096 and then 904.
                buffer.append(chars, 0, charsRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Binds one VideoDetailInfo object; malformed JSON or any other failure gives null without
     * logging.
     */
    private static VideoDetailInfo parseMovieDetail(Reader reader) {
        if (reader != null) {
            try {
                return gson.fromJson(reader, VideoDetailInfo.class);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Both overloads return the data_list field of the bound RankingSearchList, or null on
     * non-object text or any failure.
     */
    public static List<RankingSearchInfo> parseRankingListInfo(String json) {
        List<RankingSearchInfo> rangkingInfos = null;
        try {
            if (isJson(json)) {
                RankingSearchList rankingSearchList = gson.fromJson(json, RankingSearchList.class);
                if (rankingSearchList != null) {
                    rangkingInfos = rankingSearchList.data_list;
                }
            }
        } catch (Exception e) {
        }
        return rangkingInfos;
    }

    public static List<RankingSearchInfo> parseRankingListInfo(Reader reader) {
        List<RankingSearchInfo> rangkingInfos = null;
        if (reader != null) {
            try {
                RankingSearchList rankingSearchList = gson.fromJson(reader, RankingSearchList.class);
                if (rankingSearchList != null) {
                    rangkingInfos = rankingSearchList.data_list;
                }
            } catch (Exception e) {
            }
        }
        return rangkingInfos;
    }

    /**
     * Converts the entries of the first card into RankingSearchInfo objects, copying category,
     * poster_st, title, id and src, and setting pushFlag and model to "". Only
     * card_data_list.get(0) is read; a null or empty card list or a null data_list throws, and the
     * empty catch turns that into null.
     */
    public static List<RankingSearchInfo> parseNewRankingListInfo(Reader reader) {
        if (reader != null) {
            try {
                NewRankingSearchList rankingSearchList = gson.fromJson(reader, NewRankingSearchList.class);
                if (rankingSearchList != null) {
                    List<RankingSearchInfo> temprangkingInfos = new ArrayList<>();
                    for (NewRankingSearchInfo info : rankingSearchList.card_data_list.get(0).data_list) {
                        RankingSearchInfo rankingInfo = new RankingSearchInfo();
                        rankingInfo.pushFlag = "";
                        rankingInfo.categoryName = info.category;
                        rankingInfo.poster20 = info.poster_st;
                        rankingInfo.model = "";
                        rankingInfo.name = info.title;
                        rankingInfo.aid = info.id;
                        // String.valueOf renders src as text; a numeric src of 3 gives "3".
                        rankingInfo.src = String.valueOf(info.src);
                        temprangkingInfos.add(rankingInfo);
                    }
                    return temprangkingInfos;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * The conversion is left to converntRankingSearchList; a parse failure or an exception from it
     * gives null.
     */
    public static List<RankingSearchInfo> parseYouLike(Reader reader) {
        if (reader != null) {
            try {
                RankingListYouLike youlike = gson.fromJson(reader, RankingListYouLike.class);
                if (youlike != null) {
                    return youlike.converntRankingSearchList();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * This and parseIpInfo return the bound object directly; Gson binds an empty reader to null,
     * and failures give null without logging.
     */
    public static UpgradeInfo parseUpgradeInfo(Reader reader) {
        if (reader != null) {
            try {
                return gson.fromJson(reader, UpgradeInfo.class);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static IpInfo parseIpInfo(Reader reader) {
        if (reader != null) {
            try {
                return gson.fromJson(reader, IpInfo.class);
            } catch (Exception e) {
            }
        }
        return null;
    }
}
