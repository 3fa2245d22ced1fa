// Stand-in for Play In-App Review's ReviewInfo: the Play Store isn't on these machines.
package com.google.android.play.core.review;

public class ReviewInfo {
    final String m_kPackageName;

    ReviewInfo(String packageName) { m_kPackageName = packageName; }
}
