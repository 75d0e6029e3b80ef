/*
 * Uploads one picture on whatever thread runs it and reports each stage through an UploadCallback.
 * It sets the picture's status to 1 and calls onUploadStart. It then records the original path as
 * the SD path, tries to compress the file, and uploads the compressed copy if one was made, or the
 * original otherwise. A JSON reply with status "1000" and a non-empty url stores the net path,
 * sets status 2 and calls onUploadSuccess. A missing file, any other reply or any exception sets
 * status 3 and calls onUploadFail.
 */
package cn.ralvitor.ecalendar.tools.album.component.upload;

import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.ImageUploader;

import java.io.File;

import org.json.JSONObject;

public class PictureUploader implements Runnable {

    private UploadCallback callback;

    private PictureBean picture;

    public PictureUploader(PictureBean picture, UploadCallback callback) {
        this.picture = picture;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // With no picture or no callback the method returns at once, and the status is left
            // unchanged.
            if (this.picture == null || this.callback == null) {
                return;
            }
            this.picture.setStatus(1);
            this.callback.onUploadStart(this.picture);

            File file = new File(picture.getLocalPath());
            if (file.exists()) {
                this.picture.setSdPath(picture.getLocalPath());
                String compressPath = new BitmapUtils().saveNotebookPicture(picture.getLocalPath(), picture.getLocalOrg(), false);
                // An empty or null compress result leaves localPath pointing at the original file,
                // so the upload falls back to it.
                if (!StringUtils.isEmptyOrNull(compressPath)) {
                    this.picture.setLocalPath(compressPath);
                }

                ImageUploader uploader = new ImageUploader(ApplicationManager.appContext);
                JSONObject json = uploader.upload(this.picture.getLocalPath());

                // A null reply, a reply with no status, or any status other than "1000" is handled
                // as a failure.
                if (null != json && json.has("status") && TextUtils.equals(json.optString("status"), "1000")) {
                    String netPath = json.optString("url");
                    Logger.log("compressPath=" + compressPath + " netUrl=" + netPath);
                    // With status "1000" but an empty url, no further callback runs and the
                    // picture keeps status 1.
                    if (!TextUtils.isEmpty(netPath)) {
                        this.picture.setNetPath(netPath);
                        this.picture.setStatus(2);
                        this.callback.onUploadSuccess(this.picture);
                    }
                } else {
                    this.picture.setStatus(3);
                    this.callback.onUploadFail(this.picture);
                    return;
                }

            } else {
                Logger.log("Upload file failed, file is not exists");
                this.picture.setStatus(3);
                this.callback.onUploadFail(this.picture);
                return;
            }

        } catch (Exception ex) {
            Logger.log("Upload file failed, error is [" + ex.getMessage() + "]");
            this.picture.setStatus(3);
            this.callback.onUploadFail(this.picture);
            return;
        }
    }
}
