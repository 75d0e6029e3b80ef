package cn.ralvitor.ecalendar.tools.almanac;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The almanac rules the day page shows: day officer, clash and the day's god. */
@RunWith(RobolectricTestRunner.class)
public class AlmanacCalculatorTest {

    private final AlmanacCalculator calculator = AlmanacCalculator.getInstance();

    @Test
    public void dayOfficerCountsFromTheDayWhoseBranchIsTheMonthBranch() {
        // month 丙寅 (2): a 寅 day is 建, the clashing 申 day is 破; month 丁丑 (13): a 子 day is 闭
        assertEquals("建日", calculator.getJieQi(2, 2));
        assertEquals("破日", calculator.getJieQi(2, 8));
        assertEquals("闭日", calculator.getJieQi(13, 0));
    }

    @Test
    public void clashIsTheOppositeBranchWithTheStemTheDayOvercomes() {
        assertEquals("冲马(戊午)煞南", calculator.getChongSha(0));
        assertEquals("冲羊(己未)煞东", calculator.getChongSha(1));
        assertEquals("冲鼠(壬子)煞北", calculator.getChongSha(54));
    }

    @Test
    public void dayGodStartsWithQingLongOnTheMonthsStartBranch() {
        // in a 寅 month 青龙 falls on 子 days; 寅 days then get 天刑
        assertEquals("青龙(黄道)", calculator.getZhiShen(2, 0));
        assertEquals("天刑(黑道)", calculator.getZhiShen(2, 2));
        // in a 子 month 青龙 falls on 申 days
        assertEquals("青龙(黄道)", calculator.getZhiShen(12, 8));
    }

    @Test
    public void godDirectionsFollowTheDayStem() {
        String[] gods = calculator.getZhuShen(0).split("&");
        assertEquals(5, gods.length);
        assertEquals("财神—东北", gods[0]);
        assertEquals("喜神—东北", gods[1]);
    }
}
