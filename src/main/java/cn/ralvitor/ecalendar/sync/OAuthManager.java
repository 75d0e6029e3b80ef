package cn.ralvitor.ecalendar.sync;

/**
 * Third-party authorisation (not rebuilt: sign-in services are stand-ins). Holds the callback
 * type that MyBindingWXActivity keeps; the WeChat result itself arrives as LoginSuccessEvent.
 */
public class OAuthManager {

    public interface AuthCallback {
    }
}
