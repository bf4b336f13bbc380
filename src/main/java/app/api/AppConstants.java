/*
 * Static holder of app-wide fixed values; the private constructor keeps it from being
 * instantiated. Only the server URL reads anything at run time: it checks a System property on
 * every call, so a change to that property takes effect on the next call.
 */
package app.api;

/**
 * Fixed values of the app: server address, cookie name, charset, header values and sizes.
 */
public class AppConstants {

    private AppConstants() {
    }

    /**
     * Base URL of the server, without a trailing '/'. The System property "mova.server.url"
     * overrides the default (tests point it at the backend stand-in).
     */
    public static String getServerUrl() {
        // The default is used only when the property is unset; a property that is set but empty is
        // returned as it is.
        return System.getProperty("mova.server.url", "http://127.0.0.1:8787");
    }

    /**
     * Name of the session cookie including the '=', so name + value is the cookie header.
     */
    public static String getSessionCookieName() {
        return "JSESSIONID=";
    }

    public static String getCharset() {
        return "UTF-8";
    }

    /**
     * Header appVersion.
     */
    public static int getVersionCode() {
        return 1;
    }

    /**
     * Header phoneType.
     */
    public static String getPlatformName() {
        return "android";
    }

    /**
     * groupId sent with login, join and the app download URL request.
     */
    public static String getCompanyCode() {
        return "TALLAREN";
    }

    /**
     * Customer centre number, shown and dialled.
     */
    public static String getCustomerPhone() {
        return "02-0000-0000";
    }

    /**
     * String.format template of the notice WebViews: %1 font size in px (int), %2 HTML body.
     */
    public static String getHtmlTemplate() {
        // The placeholders are %d and then %s, so String.format needs an int font size first: 14
        // and "<p>hi</p>" give a body styled at 14px that contains that paragraph. A literal
        // percent sign added to this text must be written as %%.
        return "<html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<style>body{font-size:%dpx;word-break:break-all;}</style></head><body>%s</body></html>";
    }

    /**
     * Byte limit (EUC-KR) of the callback message.
     */
    public static int getMaxLength() {
        return 80;
    }

    /**
     * Target width of an uploaded photo.
     */
    public static int getPhotoWidth() {
        return 640;
    }

    /**
     * Target height of an uploaded photo.
     */
    public static int getPhotoHeight() {
        return 960;
    }
}
