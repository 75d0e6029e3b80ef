/*
 * Derives almanac terms for a day or hour from sexagenary indices. Each index taken mod 10 picks
 * the heavenly stem and taken mod 12 picks the earthly branch, and every method turns these into
 * positions in fixed tables. All inputs pass through mod, so negative or out-of-range indices
 * still land inside the tables. Twelve-officer and duty-god results compare the day branch with
 * the month branch, while the lunar mansion asks CnNongLiManager for a day count. The class keeps
 * no per-call state.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

/**
 * 黄历推算：由月、日、时的干支序号（0 为甲子）算出冲煞、五行、彭祖百忌、胎神、星宿（另需日序，
 * 见 getXingXiu）、诸神方位、值神与建除十二神。
 */
public class AlmanacCalculator {

	private static AlmanacCalculator instance;

	/** 建除十二神，建日为日支等于月支之日 */
	public static final String[] JIAN_CHU = {"建", "除", "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭"};

	/** 黄道黑道十二神 */
	public static final String[] ZHI_SHEN = {"青龙", "明堂", "天刑", "朱雀", "金匮", "天德", "白虎", "玉堂",
			"天牢", "玄武", "司命", "勾陈"};
	/**
	 * Parallel to ZHI_SHEN: the six true entries are reported as 黄道 and the six false ones as 黑道.
	 */
	private static final boolean[] ZHI_SHEN_GOOD = {true, true, false, false, true, true, false, true,
			false, false, true, false};
	/** 以月支（或日支）起青龙的地支：寅申起子，卯酉起寅，辰戌起辰，巳亥起午，子午起申，丑未起戌 */
	private static final int[] QING_LONG_START = {8, 10, 0, 2, 4, 6, 8, 10, 0, 2, 4, 6};

	/**
	 * Thirty entries, one per pair of consecutive cycle indices; getWuXing divides the index by 2
	 * to pick one.
	 */
	private static final String[] NA_YIN = {"海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水",
			"城头土", "白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "砂中金", "山下火",
			"平地木", "壁上土", "金箔金", "覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土",
			"天上火", "石榴木", "大海水"};

	/**
	 * Indexed by earthly branch.
	 */
	private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	/** 申子辰煞南，寅午戌煞北，亥卯未煞西，巳酉丑煞东 */
	private static final String[] SHA = {"南", "东", "北", "西", "南", "东", "北", "西", "南", "东", "北", "西"};

	private static final String[] PENG_ZU_GAN = {"甲不开仓财物耗散", "乙不栽植千株不长", "丙不修灶必见灾殃",
			"丁不剃头头必生疮", "戊不受田田主不祥", "己不破券二比并亡", "庚不经络织机虚张", "辛不合酱主人不尝",
			"壬不汲水更难提防", "癸不词讼理弱敌强"};
	private static final String[] PENG_ZU_ZHI = {"子不问卜自惹祸殃", "丑不冠带主不还乡", "寅不祭祀神鬼不尝",
			"卯不穿井水泉不香", "辰不哭泣必主重丧", "巳不远行财物伏藏", "午不苫盖屋主更张", "未不服药毒气入肠",
			"申不安床鬼祟入房", "酉不会客醉坐颠狂", "戌不吃犬作怪上床", "亥不嫁娶不利新郎"};

	/** 胎神：日干所占与日支所占 */
	private static final String[] TAI_SHEN_GAN = {"门", "碓磨", "厨灶", "仓库", "房床", "门", "碓磨", "厨灶", "仓库", "房床"};
	private static final String[] TAI_SHEN_ZHI = {"碓", "厕", "炉", "门", "栖", "床", "碓", "厕", "炉", "门", "栖", "床"};

	private static final String[] XING_XIU = {"角木蛟", "亢金龙", "氐土貉", "房日兔", "心月狐", "尾火虎", "箕水豹",
			"斗木獬", "牛金牛", "女土蝠", "虚日鼠", "危月燕", "室火猪", "壁水貐", "奎木狼", "娄金狗", "胃土雉",
			"昴日鸡", "毕月乌", "觜火猴", "参水猿", "井木犴", "鬼金羊", "柳土獐", "星日马", "张月鹿", "翼火蛇",
			"轸水蚓"};

	/** 诸神方位，按日干（或时干） */
	private static final String[] CAI_SHEN = {"东北", "东北", "西南", "西南", "正北", "正北", "正东", "正东", "正南", "正南"};
	private static final String[] XI_SHEN = {"东北", "西北", "西南", "正南", "东南", "东北", "西北", "西南", "正南", "东南"};
	private static final String[] FU_SHEN = {"东南", "东南", "正东", "正东", "正北", "正南", "西南", "西南", "西北", "西北"};
	private static final String[] YANG_GUI = {"西南", "西南", "正西", "西北", "东北", "正北", "东北", "东北", "正东", "东南"};
	private static final String[] YIN_GUI = {"东北", "正北", "西北", "正西", "西南", "西南", "西南", "正南", "东南", "正东"};

	/**
	 * Created on first call and shared afterwards.
	 */
	public static AlmanacCalculator getInstance() {
		if (instance == null) {
			instance = new AlmanacCalculator();
		}
		return instance;
	}

	/**
	 * Unlike %, this gives 0..b-1 for any a when b is positive: mod(-3, 12) is 9.
	 */
	private static int mod(int a, int b) {
		return ((a % b) + b) % b;
	}

	/**
	 * For example, index 13 takes stem 3 and branch 1 from the name tables.
	 */
	public static String ganZhi(int cyclical) {
		return LunarNameTables.tianGan[mod(cyclical, 10)] + LunarNameTables.diZhi[mod(cyclical, 12)];
	}

	/** 日干支名称，如“甲子” */
	public String getMonthName(int cyclical) {
		return ganZhi(cyclical);
	}

	/** 建除十二神序号：日支与月支之差 */
	public static int getJianChuIndex(int monthCyclical, int dayCyclical) {
		// Month branch 2 with day branch 5 gives index 3; equal branches give 0.
		return mod(mod(dayCyclical, 12) - mod(monthCyclical, 12), 12);
	}

	/** 建除十二神，如“建日” */
	public String getJieQi(int monthCyclical, int dayCyclical) {
		return JIAN_CHU[getJianChuIndex(monthCyclical, dayCyclical)] + "日";
	}

	public String getSheShen(int monthCyclical, int dayCyclical) {
		return getJieQi(monthCyclical, dayCyclical);
	}

	public String getXingXiu(int monthCyclical, int dayCyclical) {
		return getXingXiu(dayCyclical);
	}

	/**
	 * 星宿：二十八宿逐日相续不断，与星期同步（日月火水木金土依次值星期日至星期六）。以 1970-01-01
	 * （星期四，斗木獬）起算；日干支六十日一轮，日序取 CnNongLiManager 在本线程最近换算之日前后
	 * 三十日内干支相同的那一日。
	 */
	public String getXingXiu(int dayCyclical) {
		// The +7 moves day number 0 to entry 7 of XING_XIU, and day number 21 to entry 0.
		return XING_XIU[mod(CnNongLiManager.dayNumberOfCyclical(dayCyclical) + 7, 28)];
	}

	/** 冲煞，如甲子日“冲马(戊午)煞南” */
	public String getChongSha(int dayCyclical) {
		// The clashing animal sits six branches further on; for index 0 that is animal 6, and the
		// sha direction is SHA[0].
		int zhi = mod(dayCyclical, 12);
		int chong = chongCyclical(dayCyclical);
		return "冲" + ANIMALS[mod(zhi + 6, 12)] + "(" + ganZhi(chong) + ")煞" + SHA[zhi];
	}

	/** 所冲的干支：日干所克之干（隔四位），地支相冲 */
	private static int chongCyclical(int cyclical) {
		// Looks for the index whose stem is four ahead and whose branch is six ahead. Both targets
		// have the same parity as cyclical, so a match always exists within 60; for example, 0
		// gives 54.
		int gan = mod(cyclical + 4, 10);
		int zhi = mod(cyclical + 6, 12);
		for (int i = 0; i < 60; i++) {
			if (i % 10 == gan && i % 12 == zhi) {
				return i;
			}
		}
		return cyclical;
	}

	/** 日纳音五行与建除，空格分隔 */
	public String getWuXing(int monthCyclical, int dayCyclical) {
		// Indices 0 and 1 share NA_YIN[0], and 59 uses NA_YIN[29]. The single space lets callers
		// split off the element.
		return NA_YIN[mod(dayCyclical, 60) / 2] + " " + getJieQi(monthCyclical, dayCyclical);
	}

	public String getPengZu(int dayCyclical) {
		return PENG_ZU_GAN[mod(dayCyclical, 10)] + " " + PENG_ZU_ZHI[mod(dayCyclical, 12)];
	}

	public String getTaiShen(int dayCyclical) {
		return "占" + TAI_SHEN_GAN[mod(dayCyclical, 10)] + TAI_SHEN_ZHI[mod(dayCyclical, 12)];
	}

	/** 财神、喜神、福神、阳贵、阴贵的方位，以“&”分隔，每项为“神名—方位” */
	public String getZhuShen(int cyclical) {
		// Only the stem matters, so indices ten apart give the same directions.
		int gan = mod(cyclical, 10);
		return "财神—" + CAI_SHEN[gan] + "&喜神—" + XI_SHEN[gan] + "&福神—" + FU_SHEN[gan]
				+ "&阳贵—" + YANG_GUI[gan] + "&阴贵—" + YIN_GUI[gan];
	}

	/** 值神：以月支起青龙，数到日支 */
	public String getZhiShen(int monthCyclical, int dayCyclical) {
		// Example: month branch 0 starts 青龙 at branch 8, so day branch 10 gives index 2.
		int index = zhiShenIndex(mod(monthCyclical, 12), mod(dayCyclical, 12));
		return ZHI_SHEN[index] + (ZHI_SHEN_GOOD[index] ? "(黄道)" : "(黑道)");
	}

	/** 以 keyZhi 起青龙，数到 zhi 的黄道黑道神序号 */
	public static int zhiShenIndex(int keyZhi, int zhi) {
		return mod(zhi - QING_LONG_START[keyZhi], 12);
	}

	/** 时辰说明：时冲、时神与诸神方位，以“&”分隔 */
	public String getHourDescription(int hourCyclical) {
		// Applies the day clash logic to the hour index; the gods are listed in a different order
		// from getZhuShen, and 阴贵 is left out.
		int gan = mod(hourCyclical, 10);
		return getChongSha(hourCyclical) + "&喜神" + XI_SHEN[gan] + "&财神" + CAI_SHEN[gan]
				+ "&福神" + FU_SHEN[gan] + "&阳贵" + YANG_GUI[gan];
	}
}
