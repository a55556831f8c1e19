/*
 * Flattens an object's fields into an ordered string map by reflection: collectFields walks the
 * declared fields of the runtime class, writes simple values under their name and recurses into
 * any other value with a dotted prefix, so a field address holding an object with field city
 * becomes the key address.city.
 */
package com.common.unit.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ObjectFieldMapper {
    private static final Set<Class<?>> SIMPLE_TYPES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    Object.class,
                    String.class,
                    Boolean.class,
                    Character.class,
                    Byte.class,
                    Short.class,
                    Integer.class,
                    Long.class,
                    Float.class,
                    Double.class
            )));

    /**
     * 扁平化 Bean 转 Map，复杂类型的属性递归。
     *
     * @param bean Bean 示例
     * @return Map 结构
     */
    public static Map<String, String> toStringMap(Object bean) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            collectFields(bean, map, null);
        } catch (IllegalAccessException e) {
            // Reflection access failures surface as an unchecked IllegalArgumentException, so
            // callers need no checked handling.
            throw new IllegalArgumentException(e);
        }
        return map;
    }

    private static void collectFields(Object bean, Map<String, String> map, String party) throws IllegalAccessException {
        // getDeclaredFields covers only the runtime class itself, not inherited fields.
        for (Field field : bean.getClass().getDeclaredFields()) {
            // Static fields are not per-object data, and synthetic ones such as an inner class's
            // reference to its outer instance would pull unrelated objects into the map.
            if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            final Object value = field.get(bean);
            final String name = party == null ?
                    field.getName() : party + "." + field.getName();
            if (isSimpleValue(value)) {
                // Null becomes an empty string; primitive fields arrive boxed from Field.get and
                // so match the box types in SIMPLE_TYPES.
                map.put(name, value == null ? "" : value.toString());
            } else {
                collectFields(value, map, name);
            }
        }
    }

    private static boolean isSimpleValue(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Enum) {
            return true;
        }

        // includes primitive box types and String class
        return SIMPLE_TYPES.contains(value.getClass());
    }
}
