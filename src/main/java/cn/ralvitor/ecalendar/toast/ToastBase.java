/*
 * Toast-like contract whose setters return a ToastBase so calls can be chained before show().
 */
package cn.ralvitor.ecalendar.toast;

import android.view.View;

/**
 * 类似Toast接口
 * */
public interface ToastBase {

	public ToastBase setGravity(int gravity, int xOffset, int yOffset);

	public ToastBase setDuration(long ms);

	public ToastBase setView(View view);

	public ToastBase setText(String msg);

	public void show();

	public void cancel();
}
