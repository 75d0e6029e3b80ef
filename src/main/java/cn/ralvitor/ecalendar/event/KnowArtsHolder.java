package cn.ralvitor.ecalendar.event;

import cn.ralvitor.ecalendar.bean.gson.know.KnowArtsItemDetailsBean;

/**
 * Event bus message carrying a loaded course detail.
 */
public class KnowArtsHolder {
    public KnowArtsItemDetailsBean detailsBean;
}
