package cn.torralor.exitpage.config;

/**
 * Which ad server ApiUrls builds its addresses from. Both flags off selects the regular server.
 */
public class ServerConfig {

    public static boolean isTestServer = false;

    public static boolean isAlternateServer = false;
}
