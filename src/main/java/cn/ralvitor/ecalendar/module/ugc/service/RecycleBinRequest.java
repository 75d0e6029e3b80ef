/*
 * Sends the recycle-bin requests for one instance: loading a page of deleted records, cleaning one
 * record and recovering one record, each under its own tag so cancelRecycleRequests can stop them.
 * Every request adds the common network parameters and reports through a Callbacks.ResultListener.
 * onStart reports through onSuccess(null), a status of 1000 through onFailure with the payload,
 * any other status through onCancel with the description, and a Volley error through onCancel with
 * the error. Loaded pages are turned into calendar beans before the listener sees them.
 */
package cn.ralvitor.ecalendar.module.ugc.service;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.ugc.RecoveryUgcDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回收站的网络请求：拉取、清除、恢复，以及取消这三类请求。
 */
public class RecycleBinRequest {

  /**
   * Appending toString(), which this class does not override, makes the tags differ per instance,
   * so cancelling affects only requests started by this object.
   */
  private final String recycleDataTag = "request_recycle_data" + toString();
  private final String deleteDataTag = "request_delete_data" + toString();
  private final String recoverDataTag = "request_recovery_data" + toString();

  /**
   * 拉取回收站某页的已删除记录。
   *
   * <p>成功时先把每项内容解析为 EcalendarTableDataBean，再回调。
   */
  public void loadRecycleBin(int page,
      Callbacks.ResultListener listener) {
    HashMap<String, String> params = new HashMap<>();
    // The page is sent as a decimal string, so page 2 becomes "2".
    params.put("page_num", page + "");
    NetworkManager.addCommonParams(ApplicationManager.appContext, params);
    ApiRequest.getJson(recycleDataTag, ApplicationManager.appContext,
        ApiUrls.BASE_URL + "/ugc/recycle_bin", params,
        RecoveryUgcDataBean.class,
        new ApiRequest.ObjectListener<RecoveryUgcDataBean>() {
          @Override
          public void onStart() {
            // The listener is optional in every callback; when it is null the request still runs
            // but nothing is reported.
            if (listener != null) {
              listener.onSuccess(null);
            }
          }

          @Override
          public void onSuccess(RecoveryUgcDataBean resp) {
            // A null response is ignored, and the listener then gets neither outcome.
            if (listener == null || resp == null) {
              return;
            }
            if (resp.status == 1000) {
              // Parsing runs before the listener is called, so the data it receives already has a
              // bean attached to each parseable item.
              bindRecoveryItems(resp.data);
              listener.onFailure(resp.data);
            } else {
              listener.onCancel(resp.desc);
            }
          }

          @Override
          public void onError(VolleyError error) {
            if (listener != null) {
              listener.onCancel(error);
            }
          }
        });
  }

  /** 把每项的 JSON 内容解析成日历数据 bean 并挂到该项上。 */
  private void bindRecoveryItems(RecoveryUgcDataBean.RecoveryUgcData data) {
    // An item with empty content is skipped and keeps no bean; a JSONException on one item is
    // printed, and the loop moves on to the next item.
    if (data == null || data.list == null || data.list.size() <= 0) {
      return;
    }
    for (int i = 0; i < data.list.size(); i++) {
      RecoveryUgcDataBean.RecoveryUgcItemData recoveryUgcItemData = data.list.get(i);
      String dataInfo = recoveryUgcItemData.getContent();
      if (StringUtils.isEmptyOrNull(dataInfo)) {
        continue;
      }
      try {
        JSONObject object = new JSONObject(dataInfo);
        // sub_catid stays 0 when the key is absent.
        int subCat = 0;
        if (object.has("sub_catid")) {
          subCat = object.optInt("sub_catid");
        }
        int lineType = 0;
        // A type not listed here leaves lineType at 0, which is still passed to createBean.
        if (recoveryUgcItemData.getType().equals("NOTE")) {
          lineType = 1;
        } else if (recoveryUgcItemData.getType().equals("FESTIVAL")) {
          lineType = 2;
        } else if (recoveryUgcItemData.getType().equals("EVENT")) {
          lineType = 3;
        } else if (recoveryUgcItemData.getType().equals("TODO")) {
          lineType = 4;
        } else if (recoveryUgcItemData.getType().equals("ALERT")) {
          lineType = 5;
        } else if (recoveryUgcItemData.getType().equals("REC")) {
          lineType = 8;
        } else if (recoveryUgcItemData.getType().equals("ARTICLE")) {
          lineType = 10;
        }
        EcalendarTableDataBean bean =
            EcalendarDateHelper.createBean(lineType, subCat);
        bean.fromJson(dataInfo);
        // lineType is assigned again after fromJson, so the value derived from the item type
        // overrides any value fromJson set.
        bean.lineType = lineType;
        // With yearFlag 1 the text is year-month-day, two spaces, then the time; otherwise the
        // year is left out.
        if (bean.yearFlag == 1) {
          bean.dateTimeText = bean.startYear
              + "-"
              + CalendarUtils.formatTwoDigits(bean.startMonth)
              + "-"
              + CalendarUtils.formatTwoDigits(bean.startDate)
              + "  "
              + CalendarUtils.formatTime(bean.startHour, bean.startMinute);
        } else {
          bean.dateTimeText =
              CalendarUtils.formatTwoDigits(bean.startMonth)
                  + "-"
                  + CalendarUtils.formatTwoDigits(bean.startDate)
                  + "  "
                  + CalendarUtils.formatTime(bean.startHour, bean.startMinute);
        }
        bean.applyExtraData(bean.data);
        bean.moduleType = 6;
        recoveryUgcItemData.setEcalendarTableDataBean(bean);
      } catch (JSONException e) {
        ThrowableExtension.printStackTrace(e);
      }
    }
  }

  /** 删除回收站中的某条记录。 */
  public void deleteRecycleItem(long id,
      Callbacks.ResultListener listener) {
    HashMap<String, String> params = new HashMap<>();
    // The body is a JSON array holding the single id, so id 42 is sent as [42].
    JSONArray requestJsonArray = new JSONArray();
    requestJsonArray.put(id);
    NetworkManager.addCommonParams(ApplicationManager.appContext, params);
    String content = requestJsonArray.toString();
    ApiRequest.requestWithBody(
        deleteDataTag,
        ApplicationManager.appContext,
        1,
        ApiUrls.BASE_URL + "/ugc/recycle_bin/clean",
        params,
        content,
        false,
        NetResponse.class,
        new ApiRequest.ObjectListener<NetResponse>() {
          @Override
          public void onStart() {
            if (listener != null) {
              listener.onSuccess(null);
            }
          }

          @Override
          public void onSuccess(NetResponse resp) {
            if (listener == null || resp == null) {
              return;
            }
            // The status handling is the same as in loadRecycleBin, but the whole response is
            // passed on and nothing is parsed.
            if (resp.status == 1000) {
              listener.onFailure(resp);
            } else {
              listener.onCancel(resp.desc);
            }
          }

          @Override
          public void onError(VolleyError error) {
            if (listener != null) {
              listener.onCancel(error);
            }
          }
        });
  }

  /** 从回收站恢复某条记录。 */
  public void recoverRecycleItem(long id,
      Callbacks.ResultListener listener) {
    HashMap<String, String> params = new HashMap<>();
    // The request is built the same way as in deleteRecycleItem; only the tag and the recover path
    // differ.
    JSONArray requestJsonArray = new JSONArray();
    requestJsonArray.put(id);
    NetworkManager.addCommonParams(ApplicationManager.appContext, params);
    String content = requestJsonArray.toString();
    ApiRequest.requestWithBody(
        recoverDataTag,
        ApplicationManager.appContext,
        1,
        ApiUrls.BASE_URL + "/ugc/recycle_bin/recover",
        params,
        content,
        false,
        NetResponse.class,
        new ApiRequest.ObjectListener<NetResponse>() {
          @Override
          public void onStart() {
            if (listener != null) {
              listener.onSuccess(null);
            }
          }

          @Override
          public void onSuccess(NetResponse resp) {
            if (listener == null || resp == null) {
              return;
            }
            if (resp.status == 1000) {
              listener.onFailure(resp);
            } else {
              listener.onCancel(resp.desc);
            }
          }

          @Override
          public void onError(VolleyError error) {
            if (listener != null) {
              listener.onCancel(error);
            }
          }
        });
  }

  /** 取消进行中的三类回收站请求。 */
  public void cancelRecycleRequests() {
    // All three tags are cancelled together; nothing here cancels just one kind of request.
    ApiRequest.cancelRequest(recycleDataTag, ApplicationManager.appContext);
    ApiRequest.cancelRequest(deleteDataTag, ApplicationManager.appContext);
    ApiRequest.cancelRequest(recoverDataTag, ApplicationManager.appContext);
  }
}
