/*
 * Thin wrappers over fastjson's JSON class that turn an object into JSON text and parse JSON text
 * into an object or a list of a given class.
 */
package com.beldano.sdk.util.fastjson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

/**
 * JSON 与对象互转（fastjson）。
 */
public class FastJsonUtils {

    public static String toJson(Object object) {
        // 同一对象出现多次时照常展开，不写成 $ref 引用
        return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T toObj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> toList(String json, Class<T> clazz) {
        // The text has to be a JSON array whose elements map onto clazz.
        return JSON.parseArray(json, clazz);
    }
}
