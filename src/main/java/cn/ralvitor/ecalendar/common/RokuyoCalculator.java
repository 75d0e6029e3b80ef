package cn.ralvitor.ecalendar.common;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

/**
 * The rokuyo (six-day cycle of the Japanese calendar) of each day: from the lunar month and day,
 * (month + day) % 6 gives 0 大安, 1 赤口, 2 先勝, 3 友引, 4 先負, 5 仏滅. The indices are in the order
 * 先勝, 友引, 先負, 仏滅, 大安, 赤口.
 */
public class RokuyoCalculator {

    /** One index a day of the solar month, from day 1. */
    public int[] getMonthIndices(int year, int month) {
        ArrayList<long[]> days = new CnNongLiManager().calNongliByMonth(year, month);
        int[] indices = new int[days.size()];
        for (int i = 0; i < days.size(); i++) {
            long[] lunar = days.get(i);
            indices[i] = indexOf((int) lunar[1], (int) lunar[2]);
        }
        return indices;
    }

    static int indexOf(int lunarMonth, int lunarDay) {
        return (lunarMonth + lunarDay + 4) % 6;
    }
}
