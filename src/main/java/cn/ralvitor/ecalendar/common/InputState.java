package cn.ralvitor.ecalendar.common;

/** Whether the item being edited has been saved since it was last changed. */
public class InputState {
    public static boolean isSaved = true;
}
