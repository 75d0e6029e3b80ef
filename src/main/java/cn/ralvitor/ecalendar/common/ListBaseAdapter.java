package cn.ralvitor.ecalendar.common;

import android.widget.BaseAdapter;

/** The base of the app's plain list adapters. */
public abstract class ListBaseAdapter extends BaseAdapter {
}
