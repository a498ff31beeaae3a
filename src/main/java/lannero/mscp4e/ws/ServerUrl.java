package lannero.mscp4e.ws;

/**
 * Points the server URLs that the code names at the host given by the system property
 * {@code hr.server} (for example {@code http://127.0.0.1:8089/}): the scheme and host give way to
 * it and the path stays. Unset, every URL stands as given.
 */
public final class ServerUrl {

    private ServerUrl() {
    }

    public static String of(String url) {
        String server = System.getProperty("hr.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "/" : url.substring(pathStart);
        return server.replaceAll("/+$", "") + path;
    }
}
