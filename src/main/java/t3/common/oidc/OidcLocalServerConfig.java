/*
 * Fixed settings for the local callback server. A lazily created shared instance gives a fixed
 * localhost port, the /redirect, /success and /failure paths, classpath locations of the result
 * pages, a remote thank-you URL and a 5-minute timeout. Only the embedded flag changes, through
 * setActive, which OidcAuthService calls before each code flow.
 */
package t3.common.oidc;

import t3.common.oidc.server.ServerConfig;

public class OidcLocalServerConfig implements ServerConfig{

    private final String localhostPrefix = "http://localhost:";
    private final int port = 27097;
    private boolean running;

    private static OidcLocalServerConfig instance;
    public static OidcLocalServerConfig getInstance() {
        if(instance == null) {
            instance = new OidcLocalServerConfig();
        }
        return instance;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getAuthPath() {
        return "/redirect";
    }

    @Override
    public String getBaseUrl() {
        return localhostPrefix+port+"/redirect";
    }

    @Override
    public boolean isEmbedded() {
        return running;
    }

    @Override
    public void setActive(boolean serverState) {
        running = serverState;
    }

    @Override
    public String getSuccessPath() {
        return "/success";
    }

    @Override
    public String getFailurePath() {
        return "/failure";
    }

    @Override
    public String getEmbeddedBaseUrl() {
        return localhostPrefix+port;
    }

    @Override
    public String getRemoteBaseUrl() {
        return "https://vendor.example/thank-you";
    }

    @Override
    public String getSuccessPage() {
        return "t3/common/oidc/OIDC_login_success.html";
    }

    @Override
    public String getFailurePage() {
        return "t3/common/oidc/OIDC_login_failed.html";
    }

    @Override
    public int getTimeout() {
        // This value is in minutes; both flows convert it with Duration.ofMinutes.
        return 5;
    }

    @Override
    public boolean isDynamicPort() {
        return false;
    }

    @Override
    public void setBoundPort(int i) { // NOSONAR

    }
}
