/*
 * Stores key/value pairs in insertion order and keeps duplicates; add returns this, so calls can
 * be chained.
 */
package com.obvanix.sdk.mbi.network;

import java.util.ArrayList;
import java.util.List;

/**
 * 有序的 key/value 列表, 用于请求头和表单
 */
public class Parameter {
    final List<String[]> list = new ArrayList<String[]>();

    public Parameter add(String key, String value) {
        list.add(new String[]{key, value});
        return this;
    }
}
