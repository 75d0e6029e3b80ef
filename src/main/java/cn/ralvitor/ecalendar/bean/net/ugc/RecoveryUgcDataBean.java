/*
 * Response for paged item data: data holds a RecoveryUgcData page with counters and an ArrayList
 * of RecoveryUgcItemData. Each item keeps its fields private behind plain getters and setters, and
 * can also carry an EcalendarTableDataBean that callers attach through setEcalendarTableDataBean.
 */
package cn.ralvitor.ecalendar.bean.net.ugc;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.ArrayList;

public class RecoveryUgcDataBean extends NetResponse {
    public RecoveryUgcData data;

    public static class RecoveryUgcData {
        public ArrayList<RecoveryUgcItemData> list;
        /**
         * Page counters are plain ints with no check that page stays within total_page.
         */
        public int total_count;
        public int total_page;
        public int page;
    }

    public static class RecoveryUgcItemData {
        /**
         * All eight text fields, including the time fields and type, are strings; the setters
         * neither parse nor validate them.
         */
        private String catid, act, tx, happen_time, timeZone, actTime, type, content;
        private long id;

        /**
         * No other setter fills this; it stays null until setEcalendarTableDataBean is called.
         */
        private EcalendarTableDataBean mEcalendarTableDataBean;

        /**
         * Returns the stored reference, not a copy, so changes made through it show in this item.
         */
        public EcalendarTableDataBean getEcalendarTableDataBean() {
            return mEcalendarTableDataBean;
        }

        /**
         * Stores the given reference directly; passing null clears it.
         */
        public void setEcalendarTableDataBean(EcalendarTableDataBean mEcalendarTableDataBean) {
            this.mEcalendarTableDataBean = mEcalendarTableDataBean;
        }

        public String getCatid() {
            return catid;
        }

        public void setCatid(String catid) {
            this.catid = catid;
        }

        public String getAct() {
            return act;
        }

        public void setAct(String act) {
            this.act = act;
        }

        public String getTx() {
            return tx;
        }

        public void setTx(String tx) {
            this.tx = tx;
        }

        public String getHappen_time() {
            return happen_time;
        }

        public void setHappen_time(String happen_time) {
            this.happen_time = happen_time;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public String getActTime() {
            return actTime;
        }

        public void setActTime(String actTime) {
            this.actTime = actTime;
        }

        /**
         * id is the only numeric field and reads 0 until set.
         */
        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
