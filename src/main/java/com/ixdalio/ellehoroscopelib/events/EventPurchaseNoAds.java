/*
 * Empty event class with no fields; only its type carries meaning.
 */
package com.ixdalio.ellehoroscopelib.events;

public class EventPurchaseNoAds {

}
