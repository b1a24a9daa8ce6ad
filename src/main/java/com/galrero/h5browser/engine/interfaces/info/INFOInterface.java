package com.galrero.h5browser.engine.interfaces.info;

/**
 * 资讯类接口
 */
public interface INFOInterface {
}
