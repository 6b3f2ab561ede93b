// Stand-in for the Firebase Realtime Database client, for running the app under Robolectric.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converts between the app's values and the tree. Objects are written through their public
 * getters (getX and isX give "x") and public fields, and read back through a no-argument
 * constructor, public setters (setX gives "x") and public fields. Names are case-sensitive;
 * unknown properties are ignored.
 */
final class Mapper {

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private Mapper() {
    }

    // ---- app value -> tree

    static Object toTree(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) {
            return o;
        }
        if (o instanceof Number) {
            return toTreeNumber((Number) o);
        }
        if (o instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(Tree.KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                putChild(map, (String) e.getKey(), e.getValue());
            }
            return map.isEmpty() ? null : map;
        }
        if (o instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(Tree.KEY_ORDER);
            List<?> list = (List<?>) o;
            for (int i = 0; i < list.size(); i++) {
                putChild(map, String.valueOf(i), list.get(i));
            }
            return map.isEmpty() ? null : map;
        }
        if (o instanceof Collection) {
            throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
        }
        if (o instanceof Character || o.getClass().isArray()) {
            throw new DatabaseException("Serializing " + o.getClass().getSimpleName() + " is not supported");
        }
        // Enums also reach this bean path, so they are not written as their constant name as the
        // library writes them. A class with no getters or public fields gives an empty map here,
        // and so null, whereas the library throws because it finds no properties to serialize.
        return toTree(bean(o.getClass()).toMap(o));
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    /** Whole numbers are stored as Long, others as Double. */
    private static Object toTreeNumber(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return n.longValue();
        }
        double d = n.doubleValue();
        if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
            return (long) d;
        }
        return d;
    }

    // ---- tree -> plain values (Map, List, String, Long, Double, Boolean)

    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        List<Object> list = asList(node);
        if (list != null) {
            list.replaceAll(Mapper::toPlain);
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : Tree.cast(node).entrySet()) {
            map.put(e.getKey(), toPlain(e.getValue()));
        }
        return map;
    }

    /**
     * The children as a list when the node reads as an array: all keys are indexes and more than
     * half of the indexes up to the greatest one are present. Missing indexes give null.
     */
    private static List<Object> asList(Object node) {
        Map<String, Object> map = Tree.cast(node);
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = Tree.intKey(key);
            if (index == null || index < 0) {
                return null;
            }
            max = Math.max(max, index);
        }
        if (2L * map.size() <= max + 1L) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) {
            list.add(map.get(String.valueOf(i)));
        }
        return list;
    }

    // ---- tree -> app value of a given type

    static Object fromTree(Object node, Type type) {
        Type[] args = null;
        if (type instanceof ParameterizedType) {
            args = ((ParameterizedType) type).getActualTypeArguments();
            type = ((ParameterizedType) type).getRawType();
        }
        if (!(type instanceof Class)) {
            throw new DatabaseException("Type " + type + " is not supported");
        }
        Class<?> cls = (Class<?>) type;
        if (node == null) {
            return null;
        }
        if (cls == Object.class) {
            return toPlain(node);
        }
        if (cls == String.class) {
            return check(node instanceof String, node, cls);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            return check(node instanceof Boolean, node, cls);
        }
        if (Number.class.isAssignableFrom(cls) || (cls.isPrimitive() && cls != char.class)) {
            check(node instanceof Number, node, cls);
            return fromTreeNumber((Number) node, cls);
        }
        if (cls.isAssignableFrom(ArrayList.class)) {
            List<Object> list = node instanceof Map ? asList(node) : null;
            if (list == null) {
                throw new DatabaseException("Expected a List while deserializing, but got a " + toPlain(node).getClass());
            }
            Type elementType = args != null ? args[0] : Object.class;
            list.replaceAll(element -> fromTree(element, elementType));
            return list;
        }
        if (cls.isAssignableFrom(HashMap.class)) {
            if (args != null && args[0] != String.class) {
                throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + args[0]);
            }
            check(node instanceof Map, node, cls);
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : Tree.cast(node).entrySet()) {
                map.put(e.getKey(), fromTree(e.getValue(), args != null ? args[1] : Object.class));
            }
            return map;
        }
        // An enum type also ends up here and fails on the String node, whereas the library reads
        // that string as the name of the constant.
        check(node instanceof Map, node, cls);
        return bean(cls).fromMap(Tree.cast(node));
    }

    private static Object check(boolean ok, Object node, Class<?> cls) {
        if (!ok) {
            throw new DatabaseException("Failed to convert value of type " + toPlain(node).getClass().getName()
                    + " to " + cls.getName());
        }
        return node;
    }

    private static Object fromTreeNumber(Number n, Class<?> cls) {
        if (cls == int.class || cls == Integer.class) {
            if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
            }
            return n.intValue();
        }
        if (cls == long.class || cls == Long.class) {
            // The library throws for a value outside the 64-bit long range, but this stub converts
            // without a check through Number.longValue.
            return n.longValue();
        }
        if (cls == double.class || cls == Double.class) {
            return n.doubleValue();
        }
        if (cls == float.class || cls == Float.class) {
            return n.floatValue();
        }
        throw new DatabaseException("Deserializing values to " + cls.getSimpleName() + " is not supported");
    }

    // ---- objects

    private static Bean bean(Class<?> cls) {
        return BEANS.computeIfAbsent(cls, Bean::new);
    }

    /** The properties of a class, as the mapping sees them. */
    private static final class Bean {
        final Class<?> cls;
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new LinkedHashMap<>();

        Bean(Class<?> cls) {
            this.cls = cls;
            // Annotations are never read here, so @Exclude and @PropertyName have no effect,
            // unlike in the library.
            for (Method m : cls.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()
                        || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                String name = m.getName();
                if (m.getParameterCount() == 0 && m.getReturnType() != void.class) {
                    if (name.startsWith("get") && name.length() > 3) {
                        getters.put(propertyName(name.substring(3)), accessible(m));
                    } else if (name.startsWith("is") && name.length() > 2) {
                        getters.put(propertyName(name.substring(2)), accessible(m));
                    }
                } else if (m.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
                    setters.put(propertyName(name.substring(3)), accessible(m));
                }
            }
            for (Field f : cls.getFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
            }
        }

        private static String propertyName(String suffix) {
            // Only the first character is lowercased, so getURL gives uRL, whereas the library
            // lowercases the whole leading run of capitals and gives url.
            return Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
        }

        private static Method accessible(Method m) {
            m.setAccessible(true);
            return m;
        }

        Map<String, Object> toMap(Object o) {
            Map<String, Object> map = new LinkedHashMap<>();
            try {
                for (Map.Entry<String, Method> e : getters.entrySet()) {
                    map.put(e.getKey(), e.getValue().invoke(o));
                }
                for (Map.Entry<String, Field> e : fields.entrySet()) {
                    if (!map.containsKey(e.getKey())) {
                        map.put(e.getKey(), e.getValue().get(o));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw failure("serializing", e);
            }
            return map;
        }

        Object fromMap(Map<String, Object> node) {
            Constructor<?> constructor;
            try {
                constructor = cls.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.");
            }
            try {
                constructor.setAccessible(true);
                Object o = constructor.newInstance();
                for (Map.Entry<String, Object> e : node.entrySet()) {
                    Method setter = setters.get(e.getKey());
                    Field field = fields.get(e.getKey());
                    if (setter != null) {
                        setter.invoke(o, fromTree(e.getValue(), setter.getGenericParameterTypes()[0]));
                    } else if (field != null && !Modifier.isFinal(field.getModifiers())) {
                        field.set(o, fromTree(e.getValue(), field.getGenericType()));
                    }
                }
                return o;
            } catch (ReflectiveOperationException e) {
                throw failure("deserializing", e);
            }
        }

        private RuntimeException failure(String what, ReflectiveOperationException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (cause instanceof RuntimeException) {
                return (RuntimeException) cause;
            }
            return new DatabaseException("Error " + what + " " + cls.getName() + ": " + cause, cause);
        }
    }
}
