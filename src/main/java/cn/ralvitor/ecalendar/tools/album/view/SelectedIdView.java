/*
 * A standalone callback, not an MvpView, for passing the current id.
 */
package cn.ralvitor.ecalendar.tools.album.view;

public interface SelectedIdView {

    void setCurrentId(long id);
}
