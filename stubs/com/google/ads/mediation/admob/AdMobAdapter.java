// Stand-in for the Google Mobile Ads AdMob adapter class: only names the adapter whose extras bundle
// (for example "npa") an AdRequest carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
