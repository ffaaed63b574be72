// Stand-in for the Baidu map SDK's Overlay: the base type of a MapView's overlay list.
package com.baidu.mapapi.map;

public class Overlay {
}
