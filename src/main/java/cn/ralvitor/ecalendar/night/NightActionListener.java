package cn.ralvitor.ecalendar.night;

/** The buttons of the night radio's player view. */
public interface NightActionListener {
    void onBackClick();

    void onScaleClick();

    void onShareClick();
}
