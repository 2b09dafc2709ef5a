/*
 * Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here): the reward a watched
 * video earned. Its callers only pass it on.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
