/* Stand-in for Baidu mobile statistics (com.baidu.mobstat, not served): when collected logs are sent. */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
