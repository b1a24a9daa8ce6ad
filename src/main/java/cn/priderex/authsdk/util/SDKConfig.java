package cn.priderex.authsdk.util;

/**
 * The identity server's addresses, set by the host before a check starts.
 */
public class SDKConfig {
    /** Where the /api requests go (scheme, host and port, no trailing slash). */
    public static String baseUrl = "";
    /** Where the server's pages (the agreement, /static/laws.html) are. */
    public static String serverUrl = "";
}
