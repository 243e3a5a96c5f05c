/* Stand-in for the Umeng share SDK's SnsPlatform: the board entry handed to the click callback
 * (a type only). */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
