/*
 * Stand-in for the Amazon Mobile Ads SDK (served by no registry): what every ad is.
 */
package com.amazon.device.ads;

public interface Ad {
}
