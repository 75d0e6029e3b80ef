package cn.ralvitor.ecalendar.bean.gson.know;

import com.google.gson.Gson;
import java.util.ArrayList;

/**
 * A topic's sections and the one to start with, as handed from the topic page to the player.
 */
public class TransSectionsBean {
    public int current_position;
    public ArrayList<TransSectionsDataBean> dataList = new ArrayList<>();

    /** null when the text is not such JSON */
    public static TransSectionsBean fromJson(String json) {
        try {
            return new Gson().fromJson(json, TransSectionsBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(TransSectionsBean bean) {
        return new Gson().toJson(bean);
    }
}
