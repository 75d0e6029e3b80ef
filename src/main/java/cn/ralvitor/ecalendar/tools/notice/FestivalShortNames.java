/*
 * Holds a static lookup from full festival titles to shorter display forms, filled once when the
 * class is loaded.
 */
package cn.ralvitor.ecalendar.tools.notice;

import java.util.HashMap;
import java.util.Map;

public class FestivalShortNames {

	/**
	 * Public and mutable; getFestivalTitle consults it only for titles longer than four
	 * characters.
	 */
	public static Map<String ,String> shortNames = new HashMap<String, String>();
	
	static{
		shortNames.put("消费者权益日", "消费者日");
		shortNames.put("世界知识产权日", "产权日");
		shortNames.put("世界微笑日", "微笑日");
		shortNames.put("国际家庭日", "家庭日");
		shortNames.put("中国旅游日", "旅游日");
		shortNames.put("世界环境保护日", "环保日");
		shortNames.put("国际奥林匹克日", "奥林匹克");
		shortNames.put("中国航海日", "航海日");
		shortNames.put("全国律师咨询日", "律师日");
		shortNames.put("抗日战争胜利纪念日", "抗战胜利");
		shortNames.put("九一八纪念日", "九一八");
		shortNames.put("中国农民丰收节", "丰收节");
		shortNames.put("中国烈士纪念日", "烈士纪念");
		shortNames.put("世界保健日", "保健日");
		shortNames.put("南京大屠杀死难者国家公祭日", "公祭日");
	}
}
