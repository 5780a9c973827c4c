/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.yz.ads.event;

public class Marker {
}
