/* Stand-in for the Baidu ad SDK's BaiduNativeManager: a type only (the home page passes null). */
package com.baidu.mobad.feeds;

public class BaiduNativeManager {
}
