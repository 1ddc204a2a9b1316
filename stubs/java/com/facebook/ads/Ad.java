// Stand-in for Audience Network's Ad (not served): what every ad unit has.
package com.facebook.ads;

public interface Ad {

    String getPlacementId();

    void destroy();
}
