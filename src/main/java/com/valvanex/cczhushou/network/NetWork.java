/*
 * Starts the app's non-blocking server calls. Each method names a server path and lists its form
 * fields as name and value pairs, and post hands the resulting request to OkHttpClientManager's
 * queue. The answer is parsed into the callback's type argument and delivered on the main thread,
 * and failures arrive there too, so callbacks may touch views. Numbers such as page and type
 * become decimal text, and null values go out as empty fields. The booking calls read the user id
 * from MyApplication when they run.
 */
package com.valvanex.cczhushou.network;

import com.valvanex.cczhushou.domain.ABResult;
import com.valvanex.cczhushou.domain.AllGameResult;
import com.valvanex.cczhushou.domain.ChangeGameResult;
import com.valvanex.cczhushou.domain.CommentResult;
import com.valvanex.cczhushou.domain.GameDetail;
import com.valvanex.cczhushou.domain.GameDetialGiftBag;
import com.valvanex.cczhushou.domain.GameTypeResult;
import com.valvanex.cczhushou.domain.ImgResult;
import com.valvanex.cczhushou.domain.MarqueeResult;
import com.valvanex.cczhushou.domain.MessageNewsResult;
import com.valvanex.cczhushou.domain.NewDownloadBean;
import com.valvanex.cczhushou.domain.RebateBean;
import com.valvanex.cczhushou.domain.RecommendResult;
import com.valvanex.cczhushou.domain.SlideResult;
import com.valvanex.cczhushou.domain.SyGameResult;
import com.valvanex.cczhushou.domain.UpdateResult;
import com.valvanex.cczhushou.domain.YzmResult;
import com.valvanex.cczhushou.util.MyApplication;

import java.util.List;

import com.valvanex.cczhushou.network.OkHttpClientManager.ResultCallback;

/**
 * The asynchronous calls to the server. Each sends what its parameters carry as form fields.
 */
public class NetWork {
    private static NetWork instance;

    /**
     * Created on first use. The method is synchronized, so threads racing to that first call share
     * one instance.
     */
    public static synchronized NetWork getInstance() {
        if (instance == null) {
            instance = new NetWork();
        }
        return instance;
    }

    /**
     * params must alternate name and value, because formRequest pairs them two at a time. With an
     * odd count, the trailing name is dropped.
     */
    private <T> void post(String path, ResultCallback<T> callback, String... params) {
        OkHttpClientManager.getInstance().enqueue(OkHttpClientManager.formRequest(path, params), callback);
    }

    /**
     * Because the callback's type is String, the raw answer text is handed over without Gson
     * parsing.
     */
    public void getJpushUrl(String regid, String type, String phone, String tag, ResultCallback<String> callback) {
        post("jpush/register", callback, "regid", regid, "type", type, "phone", phone, "tag", tag);
    }

    public void requestImg(String phoneType, ResultCallback<ImgResult> callback) {
        post("box/splash", callback, "phonetype", phoneType);
    }

    public void getUpdateUrl(String agent, String phoneType, ResultCallback<UpdateResult> callback) {
        post("box/update", callback, "agent", agent, "phonetype", phoneType);
    }

    public void requestRebate(ResultCallback<MarqueeResult> callback) {
        // No fields follow the path, so the POST carries an empty form body.
        post("box/marquee", callback);
    }

    public void requestSlideUrl(String edition, ResultCallback<List<SlideResult>> callback) {
        // The callback's type is a List, so the server's answer must be a JSON array for parsing
        // to succeed. Otherwise onError is called.
        post("box/slides", callback, "edition", edition);
    }

    public void getGameType(ResultCallback<GameTypeResult> callback) {
        post("game/types", callback);
    }

    public void requestAllGameMessage(String edition, int page, String imei, String type, ResultCallback<AllGameResult> callback) {
        // page is sent as decimal text, so page 2 goes out as the field page=2.
        post("game/list", callback, "edition", edition, "page", String.valueOf(page), "imei", imei, "type", type);
    }

    public void requestSearchUrl(String keyword, ResultCallback<List<AllGameResult.ListsBean>> callback) {
        post("game/search", callback, "keyword", keyword);
    }

    public void requestRankGameUrl(String edition, String type, String imei, int page, ResultCallback<AllGameResult> callback) {
        post("game/rank", callback, "edition", edition, "type", type, "imei", imei, "page", String.valueOf(page));
    }

    public void requestRecommendDay(String edition, String phoneType, String agent, String imei, ResultCallback<List<RecommendResult>> callback) {
        post("game/day", callback, "edition", edition, "phonetype", phoneType, "agent", agent, "imei", imei);
    }

    public void requestRecommendUrl(String edition, String phoneType, String agent, String imei, int page, ResultCallback<List<RecommendResult>> callback) {
        post("game/recommend", callback, "edition", edition, "phonetype", phoneType, "agent", agent, "imei", imei, "page", String.valueOf(page));
    }

    public void requestRecommendWeek(String edition, ResultCallback<List<RecommendResult>> callback) {
        post("game/weekly", callback, "edition", edition);
    }

    public void requestSyNewGameUrl(String edition, String phoneType, String agent, String imei, int page, ResultCallback<AllGameResult> callback) {
        post("game/new", callback, "edition", edition, "phonetype", phoneType, "agent", agent, "imei", imei, "page", String.valueOf(page));
    }

    public void requestSyHotGameUrl(String edition, String phoneType, String agent, String imei, int page, ResultCallback<SyGameResult> callback) {
        post("game/hot", callback, "edition", edition, "phonetype", phoneType, "agent", agent, "imei", imei, "page", String.valueOf(page));
    }

    public void getGameDetailsUrl(String gid, String imei, String phoneType, ResultCallback<GameDetail> callback) {
        post("game/detail", callback, "gid", gid, "imei", imei, "phonetype", phoneType);
    }

    public void getGameDetailsMessageUrl(String gid, String agent, String phoneType, ResultCallback<MessageNewsResult> callback) {
        post("game/activities", callback, "gid", gid, "agent", agent, "phonetype", phoneType);
    }

    public void getGameDetailsGiftBagUrl(String uid, String gid, String agent, int type, ResultCallback<GameDetialGiftBag> callback) {
        // type is an int and is turned into text like page. The other fields are sent as given.
        post("game/gifts", callback, "uid", uid, "gid", gid, "agent", agent, "type", String.valueOf(type));
    }

    public void getGameDetailsChangeGame(String gid, String phoneType, String agent, ResultCallback<List<ChangeGameResult>> callback) {
        post("game/change", callback, "gid", gid, "phonetype", phoneType, "agent", agent);
    }

    public void requestComments(String gid, int page, ResultCallback<CommentResult> callback) {
        post("game/comments", callback, "gid", gid, "page", String.valueOf(page));
    }

    /** The games open for booking, each marked with whether this user booked it. */
    public void requestBookGameUrl(ResultCallback<List<AllGameResult.ListsBean>> callback) {
        // uid is read from MyApplication at call time. If it is still null, it goes out as an
        // empty uid.
        post("game/booklist", callback, "uid", MyApplication.id);
    }

    public void bookingGame(String gid, ResultCallback<ABResult> callback) {
        // Like the book list, this sends the current MyApplication.id as uid.
        post("game/book", callback, "gid", gid, "uid", MyApplication.id);
    }

    public void requestDownLoadUriNew(String gid, String agent, ResultCallback<NewDownloadBean> callback) {
        post("game/download", callback, "gid", gid, "agent", agent);
    }

    public void requestYzmUrl(String phone, String type, ResultCallback<YzmResult> callback) {
        // Posts phone and type to user/code. The answer is parsed as a YzmResult, the same type
        // the register and reset calls in GetDataImpl return.
        post("user/code", callback, "phone", phone, "type", type);
    }

    /**
     * Unlike the other methods here, this one takes the callback before its field value.
     */
    public void getRebateData(ResultCallback<RebateBean> callback, String username) {
        post("user/rebates", callback, "username", username);
    }
}
