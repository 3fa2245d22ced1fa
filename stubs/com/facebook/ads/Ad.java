// Stand-in for Audience Network's Ad (audience-network-sdk): the ad service isn't reachable here.
package com.facebook.ads;

public interface Ad {
}
