/*
 * Settings the auth server reads to bind its port, map paths, choose embedded or remote redirects
 * and load page templates; it also receives the actually bound port when the port is dynamic.
 */
package t3.common.oidc.server;

public interface ServerConfig {

    String THANK_YOU_URL = "https://product.example/thank-you";
    String REDIRECT_PATH = "/redirect";
    String SUCCESS_PATH = "/success";
    String FAILURE_PATH = "/failure";
    String SUCCESS_PAGE = "t3/common/oidc/OIDC_login_success.html";
    String FAILURE_PAGE = "t3/common/oidc/OIDC_login_failed.html";

    int DEFAULT_TIMEOUT = 5;

    int getPort();

    String getAuthPath();

    String getBaseUrl();

    boolean isEmbedded();

    String getSuccessPath();

    String getFailurePath();

    String getEmbeddedBaseUrl();

    String getRemoteBaseUrl();

    String getSuccessPage();

    String getFailurePage();

    int getTimeout();

    boolean isDynamicPort();

    void setBoundPort(int port);

    void setActive(boolean b);
}
