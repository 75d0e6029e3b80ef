/*
 * Lets callers turn scrolling on or off through one boolean setter.
 */
package cn.ralvitor.ecalendar;

public interface ScrollControl {
    void setCanScroll(boolean isCan);
}
