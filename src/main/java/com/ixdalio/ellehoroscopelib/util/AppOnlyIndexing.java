/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdalio.ellehoroscopelib.util;

public class AppOnlyIndexing {
}
