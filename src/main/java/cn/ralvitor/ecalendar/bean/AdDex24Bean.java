/*
 * Holds one ad or promotion record as public mutable fields with ready defaults, and is
 * Serializable so a record can be stored or passed as a whole. It can be built empty, or with the
 * id and the five bookkeeping counters set by the second constructor. isEnabled reads the enabled
 * flag, isAdInExtJson parses extJsonOrig to find an is_ad marker, and toString prints a debug
 * summary of the main fields.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.GdtAdResultBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDex24Bean implements Serializable {
	/**
	 * Starts at -1 and keeps that value until a caller or the six-argument constructor assigns it.
	 */
	public long adId = -1;// 广告dex
    public String dexId = ""; // 广告dexid
	public String key = "";// 运行中广告的key，确定唯一广告
	public String actionUrl = "";// 行为的url
	public String desc = "";// dex的描述
	public String title = "";// 推广的app名字
	public String iconUrl = "";// app的图标
	public String actionType = "";// 广告行为
	public String actionTitle = "";// 次元中界面标题
	public String npath = "";// 行为有npath对应界面host
	public String returnType = "";// 广告返回类型 ex:返回键(或行为)...
	public int postId = 0;// 推广的app的postid
	public int requireUserid = 0;
	public long redRemindTime = 0;//浮标显示时间：0不显示
	public boolean isShowRedPoint =false;//是否显示红点 默认不显示
	public int inbox = 1;// 是否进入消息盒子 1是 0否 (默认为1)
	public int local = 0;//本地数据 1表示从本地asset中获取的广告数据
	// 扩展字段
	public int sequence = 0;// 广告排列顺序
	public int show = 0;// 在该版本中广告展示的次数
	public int flag = 0;// 是否过期 0未过期 1过期
	public int change = 0;// 是否是变化的数据
	public long startTime = 0;//广告的开始时间
	/**
	 * Defaults to Long.MAX_VALUE, the largest long, so any time compared against an unset end
	 * falls before it.
	 */
	public long endTime = Long.MAX_VALUE;//广告的结束时间
	// 活动添加
	public String innerType = "";// 内部类型：h5，h5_timeout，text等
	public int isHot = 0;//是否是热门 1是0否
	// 活动添加
	public String keyName = "";// 活动的名称
	public String banner = "";// 活动摘要
	/**
	 * Unlike most strings here, sdkType and extraLabel start as null, so toString prints "null"
	 * for sdkType until it is set.
	 */
	public String sdkType;// 广告sdk类型
	public String dspDownload = "";
	public String extraLabel;
	// 现时原创精选卡片
	public int limitHour = 0;// 跨小时展示周期（默认为1）
	public long limitHourTime = 0;//跨小时展示时间戳
	public int limitView = 0;//跨小时展示次数
	public long delayTime = 0;//倒计时
	// 视频广告
	public String subtitle = "";// 副标题
	public String coverUrl = "";// 视频封面图片
	public String videoUrl = "";// 视频地址
	public String imageUrl = "";// 视频迷你按钮图片
	public String shareUrl = "";// 分享内容
	public String shareTitle = "";// 分享标题
	public int sortOrder = 0;// 排序
	public String shape = "";//下载框样式
	public String cornerText = "";// 角标文字
	public String cornerColor = "";// 角标颜色
	public String extraTag =""; //（视频广告 广告标识）
	public String placeholder = "";// 占位图片
	public String landingTitle = "";// 落地页标题
	public String landingUrl = "";// 落地页地址
	//广告统计相关：
	public int viewCount=0;//广告曝光次数
	public int clickCount=0;//广告点击次数
	public String shapeJson = "";//下载框样式Json
	public String viewOther="";//view 汇报，0:汇报； 1:不汇报（广点通自己汇报曝光）
	public String clickOther="";//click 汇报，0:汇报； 1:不汇报（广点通自己汇报点击）
	
	public boolean isDownloaded = false;//是否下载过
	public EcalendarNoticeLightBean noticeLightBean;
	public int  inboxType = 1;//1 表示需要再消息盒子中显示，3表示需要固定在消息盒子头部
	public String extraJson = "";// 扩展字段
	public String extJsonOrig = "";// 原来的扩展字段
	public String extraParam = "";
	public String extraData = "";
	public String extraValue = "";
	public String extraContent = "";
	public String extraInfo = "";
	
	public GdtAdResultBean.Result getGdtResult() {
		return gdtResult;
	}

	public void setGdtResult(GdtAdResultBean.Result gdtResult) {
		this.gdtResult = gdtResult;
	}

	/**
	 * Reached only through getGdtResult and setGdtResult; it starts null.
	 */
	private GdtAdResultBean.Result gdtResult;

	/**
	 * isEnabled treats exactly 1 as usable, so 0, 2 or any other value counts as disabled.
	 */
	public int enabled = 1;//是否可用
	public int clickType = 0;//点击后是否可下载 默认为0不可点
	public int isAnchor = 0;//是否为锚点广告
	public String appId = "";
	public String appVersion = "";
	public String downloadUrl = "";
	public String packageName = "";

	public AdDex24Bean(){
	}

	/**
	 * Sets only these six fields; every other field keeps its declared default.
	 */
	public AdDex24Bean(long adId, int local, int sequence, int show, int flag, int change) {
		this.adId = adId;
		this.local = local;
		this.sequence = sequence;
		this.show = show;
		this.flag = flag;
		this.change = change;
	}
	
	public boolean isEnabled(){
		return enabled == 1;
	}

	/**
	 * Covers the main identity, action and display fields; the time range, video, statistics and
	 * extra* fields are left out of the dump.
	 */
	@Override
	public String toString() {
		return "AdDex24Bean{" +
				"id=" + adId +
				", dexid='" + dexId + '\'' +
				", key='" + key + '\'' +
				", actionUrl='" + actionUrl + '\'' +
				", actionTitle='" + actionTitle + '\'' +
				", desc='" + desc + '\'' +
				", title='" + title + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				", actionType='" + actionType + '\'' +
				", npath='" + npath + '\'' +
				", returnType='" + returnType + '\'' +
				", postId='" + postId + '\'' +
				", requireUserid=" + requireUserid +
				", redRemindTime=" + redRemindTime +
				", isShowRedPoint=" + isShowRedPoint +
				", inbox=" + inbox +
				", local=" + local +
				", sequence=" + sequence +
				", show=" + show +
				", flag=" + flag +
				", change=" + change +
				", innerType='" + innerType + '\'' +
				", isHot=" + isHot +
				", keyName='" + keyName + '\'' +
				", banner='" + banner + '\'' +
				", sdk_type='" + sdkType + '\'' +
				", limitHour='" + limitHourTime + '\'' +
				", limitView='" + limitView + '\'' +
				", delayTime=" + delayTime +
				"', shape=" + shape +
				"', shapeJson=" + shapeJson +
				"', viewOther=" + viewOther +
				"', clickOther=" + clickOther +
				"', dspDownload=" + dspDownload +
				"'}";
	}

	/**
	 * Returns true only when extJsonOrig parses as a JSON object whose is_ad reads as 1, e.g.
	 * {"is_ad":1} gives true, while {} gives false because optInt falls back to 0.
	 */
	public boolean isAdInExtJson() {
		// TextUtils.isEmpty covers both null and "", so no parse is attempted for either.
		if (TextUtils.isEmpty(extJsonOrig)) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(extJsonOrig);
			return json.optInt("is_ad") == 1;
		} catch (JSONException e) {
			// Malformed JSON is logged and treated the same as a missing flag.
			ThrowableExtension.printStackTrace(e);
			return false;
		}
	}
}
