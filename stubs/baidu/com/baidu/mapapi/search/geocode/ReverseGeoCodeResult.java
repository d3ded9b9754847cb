package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult; the stand-in GeoCoder makes none.
 */
public class ReverseGeoCodeResult {
}
