// Stand-in for the Facebook mediation adapter of the Google Mobile Ads SDK: only names the
// network whose extras an AdRequest carries.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
