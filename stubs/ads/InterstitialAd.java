// Stand-in for an ad network's interstitial ad: it shows no ad and calls no network.
package ads;

import android.util.Log;

public class InterstitialAd {
    public void show() {
        Log.i("InterstitialAd", "stand-in: no ad shown");
    }
}
