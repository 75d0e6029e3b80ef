/*
 * Keeps the state of an album being edited in one lazily created instance reached through
 * getInstance, so every screen reads and changes the same lists and selections. The last pictures,
 * module, music and sub text are stored as JSON strings under AppSettings raw settings 119 to 122
 * and read back by the matching restore methods; clearPictures blanks all four. downloadPictures
 * runs a PictureUploader per picture on a two-thread pool. The upload callbacks post messages to
 * messageHandler, which sets the picture's status and notifies every registered
 * OnPictureStatusListener. Save and restore failures are logged rather than thrown.
 */
package cn.ralvitor.ecalendar.tools.album;

import android.os.Handler;
import android.os.Message;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumTypeBean;
import cn.ralvitor.ecalendar.bean.net.album.CheckPhotoBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleSubBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.tools.album.component.upload.PictureUploader;
import cn.ralvitor.ecalendar.tools.album.component.upload.UploadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumDataManager {

    private static AlbumDataManager instance;
    /**
     * selectedPaths, selectedIds, pictures and checkPhotos start as empty lists. The getters below
     * hand out these live lists, so callers that add to or clear them change the shared state. The
     * setters replace the list object itself and may leave a null, which clearSelectedPaths guards
     * against.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private List<Integer> selectedIds = new ArrayList<>();
    private List<ModuleBean> moduleBeans;
    private List<AlbumTypeBean> albumTypes;
    private List<AlbumTypeBean> hotAlbumTypes;
    private List<ModuleBean> templateModules;
    private List<PictureBean> pictures = new ArrayList<>();
    private List<CheckPhotoBean> checkPhotos = new ArrayList<>();
    private ModuleBean selectedModule;
    private AlbumDetailResponseBean.DataBean.SensitiveInfo sensitiveInfo;
    private long lastTime;

    /**
     * Created only when downloadPictures first finds a picture to upload, then reused for every
     * later call.
     */
    private ExecutorService threadPool;
    private List<OnPictureStatusListener> pictureListeners = new ArrayList<>();
    /**
     * Turns upload events into picture status changes: 257 sets status 1, 258 sets status 2 and
     * 259 sets status 3, matching onUploadStart, onUploadSuccess and onUploadFail below. Every
     * listener is then called with that picture in registration order, after the status is set, so
     * each one sees the new value.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 257) {
                final PictureBean picture = (PictureBean) msg.obj;
                picture.setStatus(1);
                if (!pictureListeners.isEmpty()) {
                    for (OnPictureStatusListener listener : pictureListeners) {
                        listener.onPictureUpdated(picture);
                    }
                }
            } else if (msg.what == 258) {
                final PictureBean picture = (PictureBean) msg.obj;
                picture.setStatus(2);
                if (!pictureListeners.isEmpty()) {
                    for (OnPictureStatusListener listener : pictureListeners) {
                        listener.onPictureUpdated(picture);
                    }
                }
            } else if (msg.what == 259) {
                final PictureBean picture = (PictureBean) msg.obj;
                picture.setStatus(3);
                if (!pictureListeners.isEmpty()) {
                    for (OnPictureStatusListener listener : pictureListeners) {
                        listener.onPictureUpdated(picture);
                    }
                }
            }

            return false;
        }
    });
    private boolean restored;

    /**
     * The first test skips the class lock once the instance exists. The second test, inside the
     * lock, lets only the first thread that takes the lock create it.
     */
    public static AlbumDataManager getInstance() {
        if (instance == null) {
            synchronized (AlbumDataManager.class) {
                if (instance == null) {
                    instance = new AlbumDataManager();
                }
            }
        }
        return instance;
    }

    public List<ModuleBean> getModuleBeans() {
        return moduleBeans;
    }

    public void setModuleBeans(List<ModuleBean> moduleBeans) {
        this.moduleBeans = moduleBeans;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void setSelectedPaths(List<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public List<AlbumTypeBean> getAlbumTypes() {
        return albumTypes;
    }

    public void setAlbumTypes(List<AlbumTypeBean> albumTypes) {
        this.albumTypes = albumTypes;
    }

    public List<AlbumTypeBean> getHotAlbumTypes() {
        return hotAlbumTypes;
    }

    public void setHotAlbumTypes(List<AlbumTypeBean> hotAlbumTypes) {
        this.hotAlbumTypes = hotAlbumTypes;
    }

    public List<ModuleBean> getTemplateModules() {
        return templateModules;
    }

    public void setTemplateModules(List<ModuleBean> templateModules) {
        this.templateModules = templateModules;
    }

    public List<PictureBean> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureBean> pictures) {
        this.pictures = pictures;
    }

    public ModuleBean getSelectedModule() {
        return selectedModule;
    }

    public void setSelectedModule(ModuleBean selectedModule) {
        this.selectedModule = selectedModule;
    }

    public List<CheckPhotoBean> getCheckPhotos() {
        return checkPhotos;
    }

    public AlbumDetailResponseBean.DataBean.SensitiveInfo getSensitiveInfo() {
        return sensitiveInfo;
    }

    public void setSensitiveInfo(AlbumDetailResponseBean.DataBean.SensitiveInfo sensitiveInfo) {
        this.sensitiveInfo = sensitiveInfo;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * Empties the list in place, so anyone holding the same list also sees it empty.
     */
    public void clearSelectedPaths() {
        if (selectedPaths != null) {
            selectedPaths.clear();
        }
    }

    /**
     * Empties the in-memory pictures and writes an empty string to all four saved keys. After
     * this, each restore method takes its empty branch: restorePictures returns an empty list and
     * the other three return null. The other in-memory fields are left unchanged.
     */
    public void clearPictures() {
        pictures.clear();
        AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(119, "");
        AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(120, "");
        AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(121, "");
        AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(122, "");

    }

    /**
     * Writes every picture as one JSON object, in list order, under key 119. The check below
     * returns before anything is stored, so a single local picture whose status is not 2 keeps the
     * earlier saved value. For example, with [from 1, from 0 status 1] the first object is built
     * but nothing is saved. Status 2 is the value messageHandler sets after onUploadSuccess.
     */
    public void savePictures() {
        try {
            JSONArray pics = new JSONArray();
            for (PictureBean pictureBean : pictures) {
                // a local picture that is not uploaded yet aborts the save
                if (0 == pictureBean.getFrom() && 2 != pictureBean.getStatus()) {
                    return;
                }

                JSONObject pic = new JSONObject();

                pic.put("subTitle", pictureBean.getSubTitle());
                pic.put("status", pictureBean.getStatus());
                pic.put("localOrg", pictureBean.getLocalOrg());
                pic.put("localPath", pictureBean.getLocalPath());
                pic.put("from", pictureBean.getFrom());
                pic.put("type", pictureBean.getType());
                pic.put("netPath", pictureBean.getNetPath());
                pic.put("isCover", pictureBean.isCover());
                pics.put(pic);
            }

            Logger.debug("Save last pic data is [" + pics.toString() + "]");

            AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(119, pics.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Clears the shared list first and refills it from key 119, returning that same list object. A
     * missing or empty string gives an empty list, and absent keys take the opt defaults of 0,
     * empty string or false. If parsing fails partway, the error is logged and the entries already
     * added stay in the list.
     */
    public List<PictureBean> restorePictures() {
        try {
            pictures.clear();
            String picString = AppSettings.getInstance(ApplicationManager.appContext).getRawSetting(119);
            if (StringUtils.isEmptyOrNull(picString)) {
                return pictures;
            }

            JSONArray pics = new JSONArray(picString);

            if (0 < pics.length()) {
                for (int i = 0; i < pics.length(); i++) {
                    JSONObject pic = pics.optJSONObject(i);
                    PictureBean pictureBean = new PictureBean();
                    pictureBean.setSubTitle(pic.optString("subTitle"));
                    pictureBean.setStatus(pic.optInt("status"));
                    pictureBean.setLocalOrg(pic.optInt("localOrg"));
                    pictureBean.setLocalPath(pic.optString("localPath"));
                    pictureBean.setFrom(pic.optInt("from"));
                    pictureBean.setType(pic.optInt("type"));
                    pictureBean.setNetPath(pic.optString("netPath"));
                    pictureBean.setCover(pic.optBoolean("isCover"));
                    pictures.add(pictureBean);
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return pictures;
    }

    /**
     * Serialises fourteen ModuleBean fields under key 120, using the same JSON names that
     * restoreModule reads back. A null module or a JSON error is logged and leaves the stored
     * value unchanged.
     */
    public void saveModule(ModuleBean module) {
        try {
            JSONObject moduleObject = new JSONObject();
            moduleObject.put("category_id", module.getCategory_id());
            moduleObject.put("category_name", module.getCategory_name());
            moduleObject.put("cover", module.getCover());
            moduleObject.put("desc", module.getDesc());
            moduleObject.put("first_char", module.getFirst_char());
            moduleObject.put("id", module.getId());
            moduleObject.put("music_id", module.getMusic_id());
            moduleObject.put("music_name", module.getMusic_name());
            moduleObject.put("music_url", module.getMusic_url());
            moduleObject.put("name", module.getName());
            moduleObject.put("pre_video_url", module.getPre_video_url());
            moduleObject.put("tag", module.getTag());
            moduleObject.put("isMatch", module.isMatch());
            moduleObject.put("selected", module.isSelected());


            Logger.debug("Save last module data is [" + moduleObject.toString() + "]");
            AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(120, moduleObject.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Returns null when nothing is stored. The bean is created before parsing, so a stored string
     * that is not valid JSON gives a new bean on which no setter ran, rather than null. Missing
     * keys default to 0, empty string or false.
     */
    public ModuleBean restoreModule() {
        ModuleBean module = null;
        try {
            String moduleString = AppSettings.getInstance(ApplicationManager.appContext).getRawSetting(120);
            if (StringUtils.isEmptyOrNull(moduleString)) {
                return module;
            }

            module = new ModuleBean();
            JSONObject moduleObject = new JSONObject(moduleString);

            module.setCategory_id(moduleObject.optInt("category_id"));
            module.setCategory_name(moduleObject.optString("category_name"));
            module.setCover(moduleObject.optString("cover"));
            module.setDesc(moduleObject.optString("desc"));
            module.setFirst_char(moduleObject.optString("first_char"));
            module.setId(moduleObject.optInt("id"));
            module.setMusic_id(moduleObject.optInt("music_id"));
            module.setMusic_name(moduleObject.optString("music_name"));
            module.setMusic_url(moduleObject.optString("music_url"));
            module.setName(moduleObject.optString("name"));
            module.setPre_video_url(moduleObject.optString("pre_video_url"));
            module.setTag(moduleObject.optString("tag"));
            module.setMatch(moduleObject.optBoolean("isMatch"));
            module.setSelected(moduleObject.optBoolean("selected"));

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return module;
    }

    /**
     * Stores nine MusicBean fields under key 121. restoreMusic reads id back with optLong, so it
     * is restored as a long.
     */
    public void saveMusic(MusicBean music) {
        try {
            JSONObject moduleObject = new JSONObject();
            moduleObject.put("category_id", music.getCategoryId());
            moduleObject.put("category_name", music.getCategoryName());
            moduleObject.put("first_char", music.getFirstChar());
            moduleObject.put("id", music.getId());
            moduleObject.put("music_url", music.getMusicUrl());
            moduleObject.put("name", music.getName());
            moduleObject.put("singer", music.getSinger());
            moduleObject.put("isMatch", music.isMatch());
            moduleObject.put("selected", music.isSelected());


            Logger.debug("Save last music data is [" + moduleObject.toString() + "]");
            AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(121, moduleObject.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Same shape as restoreModule: null when key 121 is empty, and a new bean with no setters
     * applied when the string cannot be parsed.
     */
    public MusicBean restoreMusic() {
        MusicBean music = null;
        try {
            String moduleString = AppSettings.getInstance(ApplicationManager.appContext).getRawSetting(121);
            if (StringUtils.isEmptyOrNull(moduleString)) {
                return music;
            }

            music = new MusicBean();
            JSONObject moduleObject = new JSONObject(moduleString);

            music.setCategoryId(moduleObject.optInt("category_id"));
            music.setCategoryName(moduleObject.optString("category_name"));
            music.setFirstChar(moduleObject.optString("first_char"));
            music.setId(moduleObject.optLong("id"));
            music.setMusicUrl(moduleObject.optString("music_url"));
            music.setName(moduleObject.optString("name"));
            music.setSinger(moduleObject.optString("singer"));
            music.setMatch(moduleObject.optBoolean("isMatch"));
            music.setSelected(moduleObject.optBoolean("selected"));

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return music;
    }

    /**
     * Stores only title, story and author under key 122.
     */
    public void saveModuleSub(ModuleSubBean moduleSub) {
        try {
            JSONObject moduleObject = new JSONObject();
            moduleObject.put("title", moduleSub.getTitle());
            moduleObject.put("story", moduleSub.getStory());
            moduleObject.put("author", moduleSub.getAuthor());

            Logger.debug("Save last sub data is [" + moduleObject.toString() + "]");

            AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(122, moduleObject.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Null when key 122 is empty; an unparsable string yields a new bean on which no setter ran.
     */
    public ModuleSubBean restoreModuleSub() {
        ModuleSubBean moduleSub = null;
        try {
            String moduleString = AppSettings.getInstance(ApplicationManager.appContext).getRawSetting(122);
            if (StringUtils.isEmptyOrNull(moduleString)) {
                return moduleSub;
            }

            moduleSub = new ModuleSubBean();
            JSONObject moduleObject = new JSONObject(moduleString);
            moduleSub.setTitle(moduleObject.optString("title"));
            moduleSub.setStory(moduleObject.optString("story"));
            moduleSub.setAuthor(moduleObject.optString("author"));

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return moduleSub;
    }

    /**
     * Listeners are appended without a duplicate check, so a listener added twice is called twice.
     * There is no remove method here, but the live list returned by getPictureListeners can be
     * changed directly.
     */
    public void addPictureListener(OnPictureStatusListener pictureListener) {
        pictureListeners.add(pictureListener);
    }

    public List<OnPictureStatusListener> getPictureListeners() {
        return pictureListeners;
    }

    /**
     * Starts an upload for each picture in order on a shared two-thread pool, created on first
     * need. At most two uploads run at once and the rest wait in the queue. Pictures that need no
     * upload are skipped.
     */
    public void downloadPictures(List<PictureBean> editPictures) {
        for (PictureBean picture : editPictures) {
            // skips a picture that needs no upload
            if (1 == picture.getFrom() || 1 == picture.getType() || 2 == picture.getStatus()) {
                continue;
            }

            if (threadPool == null) {
                threadPool = Executors.newFixedThreadPool(2);
            }

            // Each callback only posts a message carrying the picture to messageHandler. Status
            // changes and listener calls therefore run in handleMessage above rather than inside
            // the uploader.
            PictureUploader pictureUploader = new PictureUploader(picture, new UploadCallback() {
                @Override
                public void onUploadStart(PictureBean pictureBean) {
                    Message message = new Message();
                    message.what = 257;
                    message.obj = pictureBean;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onUploadSuccess(PictureBean pictureBean) {
                    Message message = new Message();
                    message.what = 258;
                    message.obj = pictureBean;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onUploadFail(PictureBean pictureBean) {
                    Message message = new Message();
                    message.what = 259;
                    message.obj = pictureBean;
                    messageHandler.sendMessage(message);
                }
            });
            // execute queues the task, so downloadPictures returns without waiting for any upload
            // to finish.
            threadPool.execute(pictureUploader);
        }
    }

    public boolean isRestored() {
        return restored;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    /**
     * Called once per status change, with the picture whose status was just set to 1, 2 or 3.
     */
    public interface OnPictureStatusListener {
        void onPictureUpdated(PictureBean pictureBean);
    }
}
