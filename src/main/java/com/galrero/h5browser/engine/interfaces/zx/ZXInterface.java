package com.galrero.h5browser.engine.interfaces.zx;

/**
 * 在线业务和消息接口
 */
public interface ZXInterface {
}
