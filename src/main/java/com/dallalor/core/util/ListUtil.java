/*
 * Treats a null list the same as an empty one.
 */
package com.dallalor.core.util;

import java.util.List;

/**
 * 列表工具
 */
public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
