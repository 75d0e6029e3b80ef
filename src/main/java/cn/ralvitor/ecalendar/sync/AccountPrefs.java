/*
 * Persists the signed-in user's profile, binding flags, membership state and medal list in one
 * private SharedPreferences file, with a setter and getter per key. Reads go through p and writes
 * go through the editor e, which is created once in the constructor, and setters commit as soon as
 * they write, so the value is on disk when the call returns. Getters supply a fixed default when a
 * key is missing, and that default is what callers see after clearAccount wipes the file. The logo
 * methods work together: an empty logo triggers a one-time random pick of a built-in avatar index,
 * which getRandomLogoRes later maps to a drawable.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.mine.MedalBean;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountPrefs {
	
	private static AccountPrefs instance;
	private Context context;
	private String prefName = "suishenAccountInfo";
	SharedPreferences p;
	/**
	 * One editor is reused by every setter, and each put is followed by commit.
	 */
	SharedPreferences.Editor e;

	public AccountPrefs(Context context) {
		this.context = context;
		p = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		e = p.edit();
	}

	/**
	 * Wraps the application context so the cached instance does not keep an Activity alive.
	 */
	public static AccountPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new AccountPrefs(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 更新用户头像，为空且未分配本地头像时随机分配一个
	 * @param logo 头像
	 */
	public void setUserLogo(String logo) {
		// An empty or null logo makes sure a fallback avatar exists. The index is drawn only if
		// none was saved before, so repeated empty updates keep the same avatar.
		if(TextUtils.isEmpty(logo)) {
			int randomLogo = getRandomLogoRes();
			if(randomLogo == -1) {
				Random r = new Random();
				// nextInt(6) gives 0 to 5, which matches the six entries of logoRes in
				// getRandomLogoRes.
				int index = r.nextInt(6);
				saveLogoIndex(index);
			}
		}
		// The logo is stored even when it is empty, which overwrites any earlier logo.
		e.putString("user_logo", logo);
		e.commit();
	}
	
	/**
	 * 获取用户头像
	 */
	public String getUserLogo() {
		return p.getString("user_logo", "");
	}
	
	/**
	 * Maps the saved avatar index to one of six drawables and returns -1 when no index is saved. A
	 * saved index outside 0 to 5, such as 6, throws ArrayIndexOutOfBoundsException, and the catch
	 * turns that into -1 as well.
	 */
	public int getRandomLogoRes() {
		int[] logoRes = {R.drawable.ic_random_1, 
						 R.drawable.ic_random_2,
						 R.drawable.ic_random_3,
						 R.drawable.ic_random_4,
						 R.drawable.ic_random_5,
						 R.drawable.ic_random_6};
		
		try {
			int index = getLogoIndex();
			if(index == -1) {
				return -1;
			}else {
				return logoRes[index];
			}
		}catch(Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
			return -1;
		}
	}
	
	private void saveLogoIndex(int index) {
		e.putInt("local_user_logo_index", index);
		e.commit();
	}
	
	public int getLogoIndex() {
		// Returns -1 until setUserLogo has picked an index, and again after clearAccount.
		return p.getInt("local_user_logo_index", -1);
	}
	
	/**
	 * 更新用户昵称
	 * @param nick 昵称
	 */
	public void setUserNick(String nick) {
		e.putString("user_nick", nick);
		e.commit();
	}
	
	/**
	 * 获取用户昵称
	 */
	public String getUserNick() {
		return p.getString("user_nick", "");
	}
	
	/**
	 * 更新用户性别
	 * @param sex 性别
	 */
	public void setUserSex(int sex) {
		e.putInt("user_sex", sex);
		e.commit();
	}
	
	/**
	 * 获取用户性别
	 */
	public int getUserSex() {
		return p.getInt("user_sex", -1);
	}
	
	/**
	 * 更新用户生日
	 * @param birth 生日
	 */
	public void setUserBirth(String birth) {
		e.putString("user_birth", birth);
		e.commit();
	}
	
	/**
	 * 获取用户生日
	 */
	public String getUserBirth() {
		return p.getString("user_birth", "");
	}
	
	/**
	 * 更新用户邮箱
	 * @param userEmail 邮箱地址
	 */
	public void setUserEmail(String userEmail) {
		e.putString("user_email", userEmail);
		e.commit();
	}
	
	/**
	 * 获取用户邮箱
	 */
	public String getUserEmail() {
		return p.getString("user_email", "");
	}

	/*
	*更新手机号
	*/
	public void setUserPhone(String userPhone) {
		e.putString("user_phone", userPhone);
		e.commit();
	}
	public String getUserPhone() {
		return p.getString("user_phone", "");
	}


	/**
	 * 更新用户常住地
	 * @param userCity 常住地
	 */
	public void setUserAddress(String userCity) {
		e.putString("user_address", userCity);
		e.commit();
	}
	/**
	 * 获取用户常住地
	 */
	public String getUserAddress() {
		return p.getString("user_address", "");
	}

	/**
	 * 更新用户常住地（新）
	 * @param userCityNoFormal 常住地
	 */
	public void setUserAddressNew(String userCityNoFormal) {
		e.putString("user_address_new", userCityNoFormal);
		e.commit();
	}
	/**
	 * 获取用户常住地（新）
	 */
	public String getUserAddressNew() {
		return p.getString("user_address_new", "");
	}

	/**
	 * 更新用户uid
	 * @param uid uid
	 */
	public void setUserUid(String uid) {
		e.putString("user_uid", uid);
		e.commit();
	}
	
	/**
	 * 获取用户uid
	 */
	public String getUserUid() {
		return p.getString("user_uid", "");
	}

	/**
	 * 更新用户acctkn
	 * @param uid acctkn
	 */
	public void setUserAccessToken(String uid) {
		e.putString("user_acctk", uid);
		e.commit();
	}
	
	/**
	 * 获取用户acctkn
	 */
	public String getUserAccessToken() {
		return p.getString("user_acctk", "");
	}

	/**
	 * 更新用户邮箱认证状态
	 * @param verified 邮箱认证状态
	 */
	public void setEmailVerified(int verified) {
		e.putInt("user_email_verified", verified);
		e.commit();
	}
	
	/**
	 * 获取用户邮箱认证状态，默认为-1
	 */
	public int getEmailVerified() {
		return p.getInt("user_email_verified", -1);
	}
	
	/**
	 * 更新用户状态
	 * @param isNormal 用户状态
	 */
	public void setUserNormal(int isNormal) {
		e.putInt("user_is_normal", isNormal);
		e.commit();
	}
	
	/**
	 * 获取用户状态，默认为1
	 */
	public int getUserNormal() {
		return p.getInt("user_is_normal", 1);
	}
	
	/**
	 * @Description  清除用户账号信息
	 */
	public void clearAccount() {
		// Removes every key in this file, including the avatar index, medals and VIP fields, so
		// each getter falls back to its default afterwards.
		e.clear();
		e.commit();
	}
	
	/**
	 * 更新手机认证状态
	 * @param verified 手机认证状态
	 */
	public void setMobilePhoneVerified(int verified) {
		e.putInt("mobile_phone_verified", verified);
		e.commit();
	}
	
	/**
	 * 获取手机认证状态，默认为-1
	 */
	public int getMobilePhoneVerified() {
		return p.getInt("mobile_phone_verified", -1);
	}
	
	/**
	 * 更新openId
	 */
	public void setOpenId(String openId) {
		e.putString("open_id", openId);
		e.commit();
	}
	
	/**
	 * 获取openId
	 */
	public String getOpenId() {
		return p.getString("open_id", "");
	}
	
	/**
	 * 更新PwdExists
	 */
	public void setPwdExists(int PwdExists) {
		e.putInt("PwdExists", PwdExists);
		e.commit();
	}
	
	/**
	 * 获取PwdExists, 默认为1 ：有密码
	 */
	public int getPwdExists() {
		return p.getInt("PwdExists", 1);
	}
	
	public void setWxBind(boolean bind) {
		e.putBoolean("wx_bind", bind);
		e.commit();
	}

	public boolean isWxBound() {
		return p.getBoolean("wx_bind", false);
	}

	public void setWxName(String name) {
		e.putString("wx_name", name);
		e.commit();
	}
	
	public String getWxName() {
		return p.getString("wx_name", "");
	}

	public void setWxRealName(String name) {
		e.putString("WXRealName", name);
		e.commit();
	}

	public void setWxIdCard(String id) {
		e.putString("WXIdCard", id);
		e.commit();
	}

	public void setWxOauthId(String id) {
		e.putString("WXGXHOauthId", id);
		e.commit();
	}

	public int getAccountsType() {
		// Returns 1 when no type has been saved.
		return p.getInt("accounts_type", 1);
	}

	public void setAccountsType(int type) {
		e.putInt("accounts_type", type);
		e.commit();
	}

	/**
	 * Stores the medals as a JSON array of objects with desc, icon, name and type. A null or empty
	 * list blanks the stored text. Otherwise a write happens only when the new text differs from
	 * what is stored, so saving an unchanged list costs no disk write. Any exception, such as one
	 * from a null element in the list, skips the commit and leaves the old value.
	 */
	public void saveMedals(ArrayList<MedalBean> list) {
		try {
			String jsonStr = p.getString("medalInfo", "");

			if (list == null || list.size() <= 0) {
				if (!StringUtils.isEmptyOrNull(jsonStr)) {
					e.putString("medalInfo", "");
					e.commit();
				}
			} else {
				JSONArray array = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					MedalBean bean = list.get(i);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("desc", bean.desc);
					jsonObject.put("icon", bean.icon);
					jsonObject.put("name", bean.name);
					jsonObject.put("type", bean.type);
					array.put(jsonObject);
				}

				// Whole serialized texts are compared, so the same medals in a different order
				// count as a change and are rewritten.
				if (!StringUtils.isEqual(jsonStr, array.toString())) {
					e.putString("medalInfo", array.toString());
					e.commit();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds MedalBean objects from the stored array. An empty or malformed string makes new
	 * JSONArray throw, and the catch turns that into an empty list rather than null. Entries that
	 * are not objects are skipped, and missing fields come back as empty strings or type 0.
	 */
	public ArrayList<MedalBean> getMedals() {
		String jsonStr = p.getString("medalInfo", "");
		ArrayList<MedalBean> list = new ArrayList<>();
		
		try {
			JSONArray array = new JSONArray(jsonStr);
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					if (object != null) {
						MedalBean bean = new MedalBean();
						bean.desc = object.optString("desc");
						bean.icon = object.optString("icon");
						bean.name = object.optString("name");
						bean.type = object.optInt("type");
						list.add(bean);
					}
				}
			}
		} catch (Exception e) {
		}

		return list;
	}

	public void setNickForbidden(boolean forbidden) {
		e.putBoolean("isForbidenNick", forbidden);
		e.commit();
	}
	
	public boolean isNickForbidden() {
		return p.getBoolean("isForbidenNick", false);
	}

	public String getUserKey() {
		return p.getString("userKey", "");
	}

	/** The user's key on the community pages (user_key), stored at login. */
	public void setUserKey(String userKey) {
		e.putString("userKey", userKey);
		e.commit();
	}

	public void setUserName(String userName) {
		e.putString("userName", userName);
		e.commit();
	}

	public String getUserName() {
		return p.getString("userName", "");
	}

	public void setBirthTime(String birthTime) {
		e.putString("birthTime", birthTime);
		e.commit();
	}

	public String getBirthTime() {
		// Unlike most string getters here, the default is "-1" rather than empty.
		return p.getString("birthTime", "-1");
	}

	public void setBirthAddress(String birthAddress) {
		e.putString("birthAddress", birthAddress);
		e.commit();
	}

	public String getBirthAddress() {
		return p.getString("birthAddress", "");
	}

	public void setExpertStatus(int status) {
		// Only -1, 0 and 1 are accepted. Any other value, such as 2, is dropped without a write
		// and the old status stays.
		if(status == 0 || status == 1 || status == -1) {
			e.putInt("expert_status", status);
			e.commit();
		}
	}

	public int getExpertStatus() {
		return p.getInt("expert_status", 0);
	}
	
	public void setVipStatus(int status) {
		// Same -1/0/1 filter as setExpertStatus, with a default of 0 when unset.
		if(status == 0 || status == 1 || status == -1) {
			e.putInt("vip_status", status);
			e.commit();
		}
	}

	public int getVipStatus() {
		return p.getInt("vip_status", 0);
	}
	
	public void setVipExpireDate(long date) {
		// A zero date is ignored, so once an expiry is set it can only return to 0 through
		// clearAccount.
		if(date != 0) {
			e.putLong("vip_expire_date", date);
			e.commit();
		}
	}

	public long getVipExpireDate() {
		return p.getLong("vip_expire_date", 0);
	}

	public void setAliPayRealName(String alipayRealName) {
		e.putString("AliPayRealName", alipayRealName);
		e.commit();
	}
	
	public void setUserSignature(String signiture) {
		e.putString("user_signature", signiture);
		e.commit();
	}
	
	public String getUserSignature() {
		return p.getString("user_signature", "");
	}
	
	
	public void setAliPayAccount(String alipayAccount) {
		e.putString("AliPayAccount", alipayAccount);
		e.commit();
	}

	public void setAliPayIdCard(String IdCard) {
		e.putString("AliPayIdCard", IdCard);
		e.commit();
	}

	public void setInviteCode(String code) {
		e.putString("InviteCode", code);
		e.commit();
	}

	public String getInviteCode() {
		return p.getString("InviteCode", "");
	}

	public void setUploadContact(int upload) {
		e.putInt("upload_contact", upload);
		e.commit();
	}

	public int getUploadContact() {
		return p.getInt("upload_contact", 0);
	}

	public void setWxMpSubscribe(int subscribe) {
		e.putInt("wxMpSubscribe", subscribe);
		e.commit();
	}
	
	public boolean isWxMpSubscribed() {
		// Counts as subscribed only when the stored int is exactly 1. An unset key, 0, or any
		// other value such as 2 reads as false.
		return p.getInt("wxMpSubscribe", 0) == 1;
	}
	
	
}
