package cn.ralvitor.ecalendar.sync.renren;

/** Where the third-party authorisations are stored (see SnsAccountManager). */
public class RenrenConstants {
    public static final String PREFS_NAME = "sns_auth";
}
