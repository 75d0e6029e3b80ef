/*
 * Plain public fields and no methods: nothing here checks or fills them, so each value is whatever
 * the code that builds the account put there.
 */
package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.bean.net.mine.MedalBean;
import java.util.ArrayList;

/**
 * The signed-in account as the app keeps it in memory.
 */
public class AccountInfo {
    public String uid;
    public String accessToken;
    public String openId;
    public int accountsType;
    public String userName;
    public String nick;
    public boolean nickForbidden;
    public String logo;
    public int sex;
    public String birth;
    public String birthTime;
    public String birthAddress;
    public int normal;
    public String address;
    public String addressNew;
    public String phone;
    public int phoneVerified;
    public String email;
    public int emailVerified;
    public String signature;
    public String inviteCode;
    public int expertStatus;
    public int uploadContact;
    public int wxMpSubscribed;
    public int vipStatus;
    public long vipExpireDate;
    /**
     * Has no default, so it stays null until it is set.
     */
    public ArrayList<MedalBean> medals;
}
