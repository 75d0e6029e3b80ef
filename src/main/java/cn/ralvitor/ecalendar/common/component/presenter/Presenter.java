/*
 * The one operation every presenter offers. The base activity calls clear on destroy, and the base
 * fragment calls it when its view is destroyed.
 */
package cn.ralvitor.ecalendar.common.component.presenter;

public interface Presenter {

    void clear();
}
