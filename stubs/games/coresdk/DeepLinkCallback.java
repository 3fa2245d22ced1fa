// Stand-in for the ZCore SDK's deep-link callback (the ZCore SDK is not served here).
package games.coresdk;

public interface DeepLinkCallback {
    void onSuccess(String resultUrl);
}
