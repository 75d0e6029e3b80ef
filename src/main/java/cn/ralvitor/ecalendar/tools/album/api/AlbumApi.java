/*
 * Wraps the album feature's server calls and local music lookups behind one class. Each network
 * method builds a parameter map, adds the shared request parameters through NetworkManager, and
 * sends it through ApiRequest with a per-call tag. A listener is bridged onto
 * Callbacks.ResultListener, which is passed in unchanged to every such callback. The two
 * music-list methods read Android cursors and return MusicBean lists on the calling thread. The
 * static helpers keep the author name and the last submit time in AppPreferences. The static
 * uploadPhotos needs no instance.
 */
package cn.ralvitor.ecalendar.tools.album.api;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.UpdateAlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailIdResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumSearchResultBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumTypeResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumWatchersBean;
import cn.ralvitor.ecalendar.bean.net.album.MineAlbumListBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.UploadPhotoResponseBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumApi {
    /**
     * Each tag joins a fixed prefix with this instance's toString text, so requests from two
     * AlbumApi objects normally carry different tags. The matching cancel method then stops only
     * requests started by the same instance.
     */
    private final String moduleHotTag = "module_hot" + this.toString();
    private final String musicTypeTag = "music_type" + this.toString();
    private final String musicListTag = "music_list" + this.toString();
    private final String historyPhotosListTag = "history_photos_list" + this.toString();
    private final String albumDetailTag = "album_detail" + this.toString();
    private final String submitAlbumPostTag = "submit_album_post" + this.toString();
    private final String updateAlbumPostTag = "update_album_post" + this.toString();
    private final String deleteAlbumPostTag = "delete_album_post" + this.toString();
    private final String moduleTypeTag = "module_type" + this.toString();
    private final String moduleListTag = "module_list" + this.toString();
    private final String albumListTag = "album_list" + this.toString();
    private final String requestSearchAlbumTag = "request_search_album" + this.toString();
    private final String accessRecordTag = "access_record" + this.toString();

    /**
     * 设置作者
     */
    public static void setAuthor(String author) {
        // Stores under the key "author"; getAuthor reads the same key back.
        AppPreferences.getInstance(ApplicationManager.appContext).setString("author", author);
    }

    /**
     * 记录提交圈圈的时刻
     */
    public static void setLastAlbumSubmitTime(long lastAlbumSubmitTime) {
        // Saved under "lastAlbumSubmitTime" exactly as given; no method in this class reads it
        // back.
        AppPreferences.getInstance(ApplicationManager.appContext).setLong("lastAlbumSubmitTime", lastAlbumSubmitTime);
    }

    /**
     * 获取作者
     */
    public static String getAuthor() {
        // Returns an empty string until setAuthor has stored a value.
        return AppPreferences.getInstance(ApplicationManager.appContext).getString("author", "");
    }

    /**
     * GET with only the common parameters; on status 1000 the listener's onFailure gets
     * result.getData(), not the whole response bean. The request is sent under musicTypeTag, which
     * cancelMusicTypes targets.
     */
    public void getMusicTypes(final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        ApiRequest.getJson(musicTypeTag, ApplicationManager.appContext, ApiUrls.MUSIC_TYPE_URL, params, AlbumTypeResponseBean.class,
                new ApiRequest.ObjectListener<AlbumTypeResponseBean>() {
                    @Override
                    public void onStart() {
                        // onSuccess always receives null in every request here.
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(AlbumTypeResponseBean result) {
                        // Status 1000 is the only success code. Any other status passes the
                        // server's desc to onCancel, and a Volley error passes the VolleyError
                        // itself, so onCancel receives either a String or a VolleyError. A null
                        // result calls neither onFailure nor onCancel. The other callbacks in this
                        // class follow the same rule.
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                listener.onFailure(result.getData());

                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    public void getMusicList(long typeId, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        // typeId is appended to MUSIC_LIST_URL with no separator, e.g. typeId 7 gives
        // MUSIC_LIST_URL + "7", so the constant must already end where the id belongs.
        ApiRequest.getJson(musicListTag, ApplicationManager.appContext, ApiUrls.MUSIC_LIST_URL + typeId, params, MusicResponseBean.class,
                new ApiRequest.ObjectListener<MusicResponseBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(MusicResponseBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                listener.onFailure(result.getData());
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    /**
     * Parses into the same AlbumTypeResponseBean as getMusicTypes; only the URL and the tag
     * differ.
     */
    public void getModuleTypes(final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        ApiRequest.getJson(moduleTypeTag, ApplicationManager.appContext, ApiUrls.MODULE_TYPE_URL, params, AlbumTypeResponseBean.class,
                new ApiRequest.ObjectListener<AlbumTypeResponseBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(AlbumTypeResponseBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                listener.onFailure(result.getData());
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    public void getModuleList(long typeId, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        // Like getMusicList, the type id is concatenated straight onto the URL constant with no
        // separator.
        ApiRequest.getJson(moduleListTag, ApplicationManager.appContext, ApiUrls.MODULE_LIST_URL + typeId, params,
                ModuleResponseBean.class, new ApiRequest.ObjectListener<ModuleResponseBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(ModuleResponseBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                listener.onFailure(result.getData());
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    /**
     * Uses no id and parses into the same ModuleResponseBean as getModuleList, under its own tag
     * so cancelModuleHot stops only this call.
     */
    public void getHotModules(final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        ApiRequest.getJson(moduleHotTag, ApplicationManager.appContext, ApiUrls.MODULE_HOT_URL, params, ModuleResponseBean.class,
                new ApiRequest.ObjectListener<ModuleResponseBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(ModuleResponseBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                listener.onFailure(result.getData());
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    /**
     * The caller's map is consumed: its entries become the JSON body, and afterwards it is emptied
     * and refilled with only the common parameters. Callers must not reuse albumMap after this
     * call.
     */
    public void updateAlbum(HashMap albumMap, final Callbacks.ResultListener listener) {
        Gson gson = new Gson();
        // Serializing must come before clear(); reversing the two steps would send an empty JSON
        // object.
        String body = gson.toJson(albumMap);
        albumMap.clear();
        // From here albumMap carries only the common parameters, passed separately from the body
        // that holds the album fields.
        NetworkManager.addCommonParams(ApplicationManager.appContext, albumMap);
        ApiRequest.requestWithBody(updateAlbumPostTag, ApplicationManager.appContext,
                1, ApiUrls.UPDATE_ALBUM_URL,
                albumMap, body,
                false, UpdateAlbumBean.class, new ApiRequest.ObjectListener<UpdateAlbumBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }
                    @Override
                    public void onSuccess(UpdateAlbumBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                listener.onFailure(result.getData());
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }
                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    public void deleteAlbum(String albumId, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        ApiRequest.requestWithBody(deleteAlbumPostTag, ApplicationManager.appContext,
                1, ApiUrls.DELETE_ALBUM_URL + "/" + albumId,
                params, null,
                false, UpdateAlbumBean.class, new ApiRequest.ObjectListener<UpdateAlbumBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    // The reply is parsed with the same UpdateAlbumBean as updateAlbum; on status
                    // 1000 its getData() goes to onFailure.
                    @Override
                    public void onSuccess(UpdateAlbumBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                listener.onFailure(result.getData());
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    /**
     * Pages through the user's albums by start_time and page_size, both sent as decimal strings,
     * e.g. startTime 0 and pageSize 20 give "0" and "20".
     */
    public void getMineAlbumList(long startTime, int pageSize, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("start_time", String.valueOf(startTime));
        params.put("page_size", String.valueOf(pageSize));
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        ApiRequest.getJson(albumListTag, ApplicationManager.appContext, ApiUrls.ALBUM_LIST_URL, params, MineAlbumListBean.class,
                new ApiRequest.ObjectListener<MineAlbumListBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(MineAlbumListBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                listener.onFailure(result.getData());
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }    public void searchAlbum(String keyword, final Callbacks.ResultListener listener) {
        // searchAlbum sends the keyword only inside a JSON body such as {"keyword":"sea"}, not as
        // a request parameter.
        HashMap<String, String> map = new HashMap<>(16);
        map.put("keyword", keyword);
        Gson gson = new Gson();
        String body = gson.toJson(map);
        // The map is emptied only after toJson has captured the keyword; it is then reused to
        // carry the common parameters alone.
        map.clear();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        ApiRequest.requestWithBody(requestSearchAlbumTag, ApplicationManager.appContext,
                1, ApiUrls.SEARCH_ALBUM_URL,
                map, body,
                false, AlbumSearchResultBean.class,
                new ApiRequest.ObjectListener<AlbumSearchResultBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(AlbumSearchResultBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                listener.onFailure(result.getData());
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    /**
     * 提交圈圈
     */
    public void submitAlbum(AlbumBean bean, final Callbacks.ResultListener listener) {
        // A raw HashMap is used because the values mix strings with the cover, the photos and the
        // id object, which Gson serializes by their own types.
        HashMap map = new HashMap<>();
        map.put("cover", bean.getCover());
        // Ids below -1 mark a track with no server id. getLocalMusicList stores MediaStore ids
        // negated, so id 42 arrives here as -42 and is sent as music_id "-2" together with its
        // music_url. Any id of -1 or more is sent as its own decimal text.
        if (bean.getMusicId() < -1) {
            map.put("music_id", "-2");
            map.put("music_url", bean.getMusicUrl());
        } else {
            map.put("music_id", bean.getMusicId() + "");
        }
        // Concatenating with "" turns a null producer, story or title into the four-letter text
        // "null" rather than omitting the field.
        map.put("producer", bean.getProducer() + "");
        map.put("story", bean.getStory() + "");
        map.put("title", bean.getTitle() + "");
        map.put("tpl_id", bean.getTplId() + "");
        // tpl_url is always sent as an empty string; only tpl_id carries the template choice.
        map.put("tpl_url", "");
        map.put("photos", bean.getPhotos());
        // The id is included only when positive, so a bean with id 0 or below is submitted without
        // an "id" key.
        if (bean.getId() > 0) {
            map.put("id", bean.getId());
        }
        Gson gson = new Gson();
        String body = gson.toJson(map);
        // As in updateAlbum, the body is fixed before the map is cleared and refilled with the
        // common parameters.
        map.clear();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        ApiRequest.requestWithBody(submitAlbumPostTag, ApplicationManager.appContext,
                1, ApiUrls.SUBMIT_ALBUM_URL,
                map, body,
                false, AlbumDetailIdResponseBean.class,
                new ApiRequest.ObjectListener<AlbumDetailIdResponseBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(AlbumDetailIdResponseBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                // Here the success payload is the response's public data field
                                // rather than a getData() call.
                                listener.onFailure(result.data);
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    /**
     * 获取圈圈详情
     */
    public void getAlbumDetail(String albumId, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        // albumId is appended to ALBUM_DETAIL_URL with no separator. On status 1000 the whole
        // AlbumDetailResponseBean goes to onFailure, not just its data.
        ApiRequest.getJson(albumDetailTag, ApplicationManager.appContext, ApiUrls.ALBUM_DETAIL_URL + albumId,
                params, AlbumDetailResponseBean.class, new ApiRequest.ObjectListener<AlbumDetailResponseBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(AlbumDetailResponseBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                listener.onFailure(result);
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    /**
     * Only start_time is sent, passed on as the caller's string unchanged.
     * NetworkManager.addCommonParams is not called for this request.
     */
    public void getAccessRecord(String albumId, String startTime, final Callbacks.ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("start_time", startTime);
        ApiRequest.getJson(accessRecordTag, ApplicationManager.appContext,
                ApiUrls.ALBUM_BASE_URL + albumId + "/access_record", map,
                AlbumWatchersBean.class, new ApiRequest.ObjectListener<AlbumWatchersBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(AlbumWatchersBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                // The full AlbumWatchersBean is handed over, so the caller reads
                                // status-level fields as well as the data.
                                listener.onFailure(result);
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    public void getHistoryPhotos(long startTime, int pageSize, final Callbacks.ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        // Concatenating with "" yields the same decimal text as String.valueOf in
        // getMineAlbumList, e.g. 1500 becomes "1500".
        map.put("start_time", startTime + "");
        map.put("page_size", pageSize + "");
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        ApiRequest.getJson(historyPhotosListTag, ApplicationManager.appContext, ApiUrls.HISTORY_PHOTOS_URL,
                map, UploadPhotoResponseBean.class, new ApiRequest.ObjectListener<UploadPhotoResponseBean>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(UploadPhotoResponseBean result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                // The whole UploadPhotoResponseBean goes to onFailure, the same
                                // bean type the photo list is parsed into.
                                listener.onFailure(result);
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    public void cancelMusicTypes() {
        // Each cancel method passes one tag to ApiRequest.cancelRequest, so it reaches only
        // requests this instance started with that tag.
        ApiRequest.cancelRequest(musicTypeTag, ApplicationManager.appContext);
    }

    public void cancelUpdateAlbum() {
        // cancelUpdateAlbum and cancelUpdateAlbumRequest both cancel updateAlbumPostTag, so either
        // one stops a pending updateAlbum.
        ApiRequest.cancelRequest(updateAlbumPostTag, ApplicationManager.appContext);
    }

    public void cancelMusicList() {
        ApiRequest.cancelRequest(musicListTag, ApplicationManager.appContext);
    }

    public void cancelModuleTypes() {
        ApiRequest.cancelRequest(moduleTypeTag, ApplicationManager.appContext);
    }

    public void cancelModuleList() {
        ApiRequest.cancelRequest(moduleListTag, ApplicationManager.appContext);
    }

    public void cancelModuleHot() {
        ApiRequest.cancelRequest(moduleHotTag, ApplicationManager.appContext);
    }

    public void cancelHistoryPhotos() {
        ApiRequest.cancelRequest(historyPhotosListTag, ApplicationManager.appContext);
    }

    public void cancelAlbumList() {
        ApiRequest.cancelRequest(albumListTag, ApplicationManager.appContext);
    }

    public void cancelDeleteAlbum() {
        ApiRequest.cancelRequest(deleteAlbumPostTag, ApplicationManager.appContext);
    }

    public void cancelUpdateAlbumRequest() {
        ApiRequest.cancelRequest(updateAlbumPostTag, ApplicationManager.appContext);
    }

    public void cancelSubmitAlbum() {
        ApiRequest.cancelRequest(submitAlbumPostTag, ApplicationManager.appContext);
    }

    public void cancelAccessRecord() {
        ApiRequest.cancelRequest(accessRecordTag, ApplicationManager.appContext);
    }

    /**
     * 获取本地音乐列表
     */
    public List<MusicBean> getLocalMusicList() {
        // Builds the list from the device's media store on the calling thread; the list is
        // returned even when the scan stops early, holding whatever was collected.
        List<MusicBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only rows flagged IS_MUSIC = 1 are read, ordered by TITLE_KEY, so the list follows
            // the media store's title sort key.
            cursor = ApplicationManager.appContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    , null
                    , MediaStore.Audio.Media.IS_MUSIC + "=" + 1
                    , null
                    , MediaStore.Audio.Media.TITLE_KEY);
            // A null cursor skips the loop and the method returns an empty list.
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // path
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    File file = new File(path);
                    // The extension test is case-sensitive and has no dot, so "a.MP3" is skipped.
                    // A path that no longer exists on disk is also skipped.
                    if (!file.exists() || (!path.endsWith("mp3") && !path.endsWith("aac"))) {
                        continue;
                    }
                    // id
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    // type
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    // name
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    // Display names with more than one dot are skipped: "song.mp3" splits into 2
                    // parts and is kept, "a.b.mp3" splits into 3 and is dropped. A name with no
                    // dot gives 1 part and is kept. A null name throws inside the try and ends the
                    // scan.
                    String tp[] = name.split("\\.");
                    if (tp.length > 2) {
                        continue;
                    }
                    // singer
                    String singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    // These four reads discard their results; they only require that each column
                    // exists, as with the MIME type read above.
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM));
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION));
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST));
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE));
                    MusicBean bean = new MusicBean();
                    // The MediaStore id is stored negated, e.g. 42 becomes -42; submitAlbum
                    // relates such ids below -1 to a music_url.
                    bean.setId(-id);
                    bean.setLocalPath(path);
                    bean.setName(name);
                    bean.setSinger(singer);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop; the rows already added are still returned.
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Closing in finally releases the cursor whether the loop finished, skipped rows or
            // threw.
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads tracks recorded through CalendarDatabase.queryUploadMusic and stamps each bean with
     * the caller's from value. It returns only rows whose file still exists and ends in mp3 or
     * aac.
     */
    public List<MusicBean> getCachedMusicList(int from) {
        List<MusicBean> list = new ArrayList<>();
        // The query runs outside the try, so an exception thrown by queryUploadMusic itself
        // reaches the caller. A null cursor instead throws at moveToNext inside the try and yields
        // an empty list.
        Cursor cursor = CalendarDatabase.getInstance(ApplicationManager.appContext).queryUploadMusic();
        try {
            while (cursor.moveToNext()) {
                // path
                String path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                // Same case-sensitive extension and existence filter as getLocalMusicList, so
                // cached rows for deleted files are left out.
                if (!file.exists() || (!path.endsWith("mp3") && !path.endsWith("aac"))) {
                    continue;
                }
                // id
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("music_id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                // The network URL is copied onto the bean, so submitAlbum can send it as music_url
                // if the id is below -1.
                String neturl = cursor.getString(cursor.getColumnIndexOrThrow("neturl"));
                MusicBean bean = new MusicBean();
                bean.setId(id);
                bean.setLocalPath(path);
                bean.setName(name);
                bean.setMusicUrl(neturl);
                // from is copied unchanged onto every bean in this call, letting the caller tell
                // these entries apart from other sources.
                bean.setFrom(from);
                list.add(bean);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Static, so it has no instance tag: every call uses the fixed tag "upload_photos", and no
     * method in this class cancels it. The JSON body has the form {"urls":[...]} and the common
     * parameters travel in map.
     */
    public static void uploadPhotos(ArrayList<String> urls, final Callbacks.ResultListener listener) {

        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonarr = new JSONArray();
        // A null list sends an empty array, {"urls":[]}, instead of failing. Each entry keeps the
        // list's order.
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                jsonarr.put(urls.get(i));
            }
        }
        try {
            // A JSONException here is only printed, and the request still goes out with whatever
            // jsonObj holds.
            jsonObj.put("urls", jsonarr);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The reply is parsed only as the base NetResponse, so status and desc are all this
        // callback reads.
        ApiRequest.requestWithBody("upload_photos", ApplicationManager.appContext,
                1, ApiUrls.UPLOAD_PHOTOS_URL,
                map, jsonObj.toString(),
                false, NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {
                    @Override
                    public void onStart() {
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(NetResponse result) {
                        if (null != listener && null != result) {
                            if (1000 == result.status) {
                                // Success carries no payload, so onFailure always gets an empty
                                // string.
                                listener.onFailure("");
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (null != listener) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

}
