/*
 * Builds the service URLs for ads, stats collection and log reporting, picking test, alternate or
 * regular hosts from the ServerConfig flags. Paths are appended to the chosen base URLs.
 */
package cn.torralor.exitpage.common;

import cn.torralor.exitpage.config.ServerConfig;

public interface ApiUrls {
    /**
     * The test flag is checked first, so it wins when both flags are true.
     */
    String baseUrl = (ServerConfig.isTestServer) ? "http://b.pc.service.example/peacock/" :
            (ServerConfig.isAlternateServer) ? "https://pc.partner.example/peacock/" : "https://pc.service.example/peacock/";

    String collectUrl = (ServerConfig.isTestServer) ? "http://b.pc.service.example/peacock/api/v2/collect?" :
            (ServerConfig.isAlternateServer) ? "https://pcstats.partner.example/peacock/api/collect?" : "http://pcstats.service.example/peacock/api/v2/collect?";

    String adsUrl = baseUrl + "api/ads?";

    String adsPoolUrl = baseUrl + "api/adspool?";

    /**
     * Interface fields are implicitly static final, so each URL is computed once when the
     * interface initializes, and later flag changes are ignored.
     */
    String logBaseUrl = initLogBaseUrl();
    // The alternate server shares the regular log host.
    private static String initLogBaseUrl() {
        return (ServerConfig.isTestServer) ? "http://b-log-dmp.service-log.example/" :
                (ServerConfig.isAlternateServer)  ?  "https://log-dmp.service-log.example/" : "https://log-dmp.service-log.example/";
    }
    /**
     * logBaseUrl is declared above, so it is already set when these run.
     */
    String eventLogUrl = logBaseUrl + "collect/event/log?";
    String ceLogUrl = logBaseUrl + "collect/ce/log?";
}
