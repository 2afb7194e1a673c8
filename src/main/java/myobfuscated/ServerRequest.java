package myobfuscated;

import android.app.Activity;

/** GETs a URL the page handed over and returns the body (null on failure). */
public class ServerRequest {
    public ServerRequest(Activity activity) {
    }

    public String execute(String url) {
        return HttpHelper.get(url);
    }
}
