package cn.ralvitor.ecalendar.tools.read.data;

import cn.ralvitor.ecalendar.tools.life.LifeItem;

import java.util.ArrayList;

/**
 * The collected or read items loaded so far, and whether the server has more (hasMore 1).
 */
public class CollectListData {
    public ArrayList<LifeItem> items = new ArrayList<>();
    public int hasMore;
}
