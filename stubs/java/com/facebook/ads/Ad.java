/*
 * Stand-in for Facebook Audience Network (no version on a registry has the API this code uses):
 * what every ad is.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
