/*
 * Keeps a server-supplied client configuration and applies it by overwriting base URL fields in
 * ApiUrls. At launch applyCachedConfig replays the JSON cached under raw setting 129.
 * requestConfig fetches a fresh copy when the preference flag allows, and updateCache stores and
 * applies it only when no cache exists or its updateTime differs from the cached one. applyConfig
 * passes each key of the config's JSON through replaceBaseUrl, then calls ApiUrls.refresh so the
 * URLs built from those bases pick up the new values.
 */
package cn.ralvitor.ecalendar.common.helper;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.ClientConfigBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ClientConfigManager {
    private static ClientConfigManager instance;

    /**
     * The first caller creates the single instance inside the class lock; later callers get the
     * same object.
     */
    public static ClientConfigManager getInstance() {
        if (instance == null) {
            synchronized (ClientConfigManager.class) {
                if (instance == null)
                    instance = new ClientConfigManager();
            }
        }
        return instance;
    }

    /**
     * A missing cache, a parse failure or a null parse result leaves ApiUrls as it is; exceptions
     * are only logged.
     */
    public void applyCachedConfig(){
        try {
            String rawConfig = AppSettings.getInstance(ApplicationManager.appContext)
                    .getRawSetting(129);

            if (!StringUtils.isEmptyOrNull(rawConfig)) {
                Gson gson = new Gson();
                ClientConfigBean.ConfigBean configBean = gson.fromJson(rawConfig, ClientConfigBean.ConfigBean.class);
                if (configBean != null) {
                    Logger.info("Launch app check local has cache client config, so deal client config");
                    applyConfig(configBean);
                }
            }

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public void requestConfig() {
        // With the preference off no request is made, so only the cached copy, if any, stays in
        // effect.
        if (!AppPreferences.getInstance(ApplicationManager.appContext).isAppClientConfig())
            return;

        HashMap<String, String> params = new HashMap<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("envir", "prod");
        // buildSign hashes a fixed byte string, so the sign is the same on every call.
        params.put("sign", buildSign());

        ApiRequest.getJson("client_config", ApplicationManager.appContext, ApiUrls.CLIENT_CONFIG_URL,
                params, ClientConfigBean.class, new ApiRequest.ObjectListener<ClientConfigBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ClientConfigBean clientConfigBean) {
                        // A response without data leaves the cache and URLs untouched, and onError
                        // is empty, so a network failure keeps the current configuration.
                        if (clientConfigBean != null && clientConfigBean.data != null) {

                            ClientConfigBean.ConfigBean configBean = clientConfigBean.data;

                            updateCache(configBean);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
    }

    private void updateCache(ClientConfigBean.ConfigBean configBean) {
        try {
            Gson gson = new Gson();
            String rawConfig = AppSettings.getInstance(ApplicationManager.appContext)
                    .getRawSetting(129);

            if (!StringUtils.isEmptyOrNull(rawConfig)) {
                ClientConfigBean.ConfigBean configBeanInCache = gson.fromJson(rawConfig, ClientConfigBean.ConfigBean.class);
                // Only updateTime is compared, so a changed config carrying the same updateTime is
                // neither stored nor applied; a cached text that parses to null also lands in the
                // else branch and stores nothing.
                if (configBeanInCache != null && configBeanInCache.updateTime != configBean.updateTime) {
                    Logger.info("Current config is different from local config, so need to update cache!");

                    // The cache is written before applying, so the next launch's applyCachedConfig
                    // replays this version even if applying it fails.
                    AppSettings.getInstance(ApplicationManager.appContext)
                            .setRawSetting(129, gson.toJson(configBean));

                    applyConfig(configBean);
                } else {
                    Logger.info("Current config is same as local config, so not need to update cache!");
                }
            } else {
                Logger.info("Local config is empty, so need to save cache!");

                AppSettings.getInstance(ApplicationManager.appContext)
                        .setRawSetting(129, gson.toJson(configBean));

                applyConfig(configBean);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 配置生效：按 key 替换 base url 常量
     */
    private void applyConfig(ClientConfigBean.ConfigBean configBean) {
        try {
            // configBean.config must be a JSON object string; if it fails to parse, the error is
            // logged and ApiUrls.refresh is not called.
            JSONObject config = new JSONObject(configBean.config);

            Iterator<String> iterator = config.keys();

            while (iterator.hasNext()) {
                String next = iterator.next();
                // Values are passed through toString, so a non-string JSON value arrives as its
                // text form.
                replaceBaseUrl(next, config.get(next).toString());
            }

            // 完成之后，刷新一下 api urls
            ApiUrls.refresh();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private void replaceBaseUrl(String key, String value) {
        try {
            Logger.info("Client config replace key = [" + key + "]  value = [" + value + "]");
            // Keys not listed here fall to default, so unknown keys in the server config have no
            // effect.
            switch (key) {
                case "base_url_zhwnl":
                    ApiUrls.ZHWNL_BASE_URL = value;
                    break;
                case "base_url_lizhi":
                    ApiUrls.LIZHI_BASE_URL = value;
                    break;
                case "base_url_peacock":
                    ApiUrls.PEACOCK_BASE_URL = value;
                    break;
                case "base_url_km":
                    ApiUrls.KM_BASE_URL = value;
                    break;
                case "base_url_detail":
                    ApiUrls.DETAIL_BASE_URL = value;
                    break;
                case "base_url_wlkk":
                    ApiUrls.WLKK_BASE_URL = value;
                    break;
                case "base_url_know":
                    ApiUrls.KNOW_BASE_URL = value;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private static String buildSign() {
        // Returns the MD5 hex digest from CalendarUtils.md5Hex of the string's bytes.
        return CalendarUtils.md5Hex("YOUR_APP_KEY_AND_SECRET".getBytes());
    }
}
