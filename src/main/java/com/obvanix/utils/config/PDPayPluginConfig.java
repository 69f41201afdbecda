package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * 支付插件的配置 (init 的 bundle "pdpaypluginconfig"); google 插件不读取其中内容
 */
public class PDPayPluginConfig implements Serializable {
}
