/*
 * Walks a chain of classes one step at a time through a ClassParent callback such as
 * Class::getSuperclass or Class::getEnclosingClass, stopping at null or Object. The walk is used
 * to collect the classes themselves, to find the first matching class annotation, or to gather the
 * declared fields and methods of each class on the chain. Every Object-taking variant resolves the
 * runtime class first, so a null object gives an empty set or a null annotation.
 */
package com.obranex.lib.smith.utils;

import java.lang.reflect.AccessibleObject;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Reflector {

    private static final Logger log = LoggerFactory.getLogger(Reflector.class.getSimpleName());

    public interface ClassParent {
        Class<?> getParent(Class<?> cls);
    }

    public interface ClassProperties<T> {
        T[] get(Class<?> cls);
    }

    // A null object maps to null, which each walk below treats as an empty chain.
    public static Class<?> getClass(Object obj) {
        if (obj == null) return null;
        return obj.getClass();
    }

    public static class Cls {
        /**
         * The class is added before recursing, so the set fills from the starting class outward
         * and Object is never added; for B extends A the superclass walk adds B, then A, then
         * stops.
         */
        public static void findAll(Class<?> cls, Set<Class<?>> out, ClassParent pGetter) {
            if (cls == null) return;
            if (cls == Object.class) return;
            out.add(cls);
            findAll(pGetter.getParent(cls), out, pGetter);
        }

        public static void findObjectAll(Object obj, Set<Class<?>> out, ClassParent pGetter) {
            findAll(Reflector.getClass(obj), out, pGetter);
        }

        public static Set<Class<?>> findAll(Class<?> cls) {
            Set<Class<?>> result = new LinkedHashSet<>();

            // Both walks fill the same LinkedHashSet, so the starting class appears once and the
            // superclass chain comes before the enclosing classes; for Inner extends Base, nested
            // in Outer, the result is [Inner, Base, Outer].
            findAll(cls, result, Class::getSuperclass);
            findAll(cls, result, Class::getEnclosingClass);

            return result;
        }

        public static Set<Class<?>> findObjectAll(Object obj) {
            return findAll(Reflector.getClass(obj));
        }
    }

    public static class Annotation {
        public static <A extends java.lang.annotation.Annotation>
                A findObjectFirst(Object obj, Class<A> aType, ClassParent getter) {
            return findFirst(Reflector.getClass(obj), aType, getter);
        }

        public static <A extends java.lang.annotation.Annotation>
                A findFirst(Class<?> cls, Class<A> aType, ClassParent getter) {
            if (cls == null) return null;
            if (cls == Object.class) return null;

            A a = cls.getAnnotation(aType);
            if (a != null) return a;

            return findFirst(getter.getParent(cls), aType, getter);
        }

        public static <A extends java.lang.annotation.Annotation> A findObjectFirst(Object obj, Class<A> aType) {
            return findFirst(Reflector.getClass(obj), aType);
        }

        public static <A extends java.lang.annotation.Annotation> A findFirst(Class<?> cls, Class<A> aType) {
            // The whole superclass chain is searched before any enclosing class, so an annotation
            // on a superclass wins over one on an outer class.
            A t = findFirst(cls, aType, Class::getSuperclass);
            if (t != null) return t;

            return findFirst(cls, aType, Class::getEnclosingClass);
        }
    }

    // Each member is made accessible before it is stored, so callers can use private members
    // directly; if setAccessible throws, the exception escapes and no later class is visited.
    private static <T extends AccessibleObject> void findAll(Class<?> cls, ClassProperties<T> propertiesGetter,
                                                             Set<T> out, ClassParent pGetter) {
        if (cls == null) return;
        if (cls == Object.class) return;
        for (T t : propertiesGetter.get(cls)) {
            t.setAccessible(true);
            out.add(t);
        }
        findAll(pGetter.getParent(cls), propertiesGetter, out, pGetter);
    }

    public static class Field {
        public static Set<java.lang.reflect.Field> findAll(Class<?> cls) {
            Set<java.lang.reflect.Field> result = new LinkedHashSet<>();
            // getDeclaredFields returns only one class's own fields, private ones included, so
            // walking superclasses is what brings in inherited fields; subclass fields come first,
            // and a field hidden by a same-named subclass field still appears.
            Reflector.findAll(cls, Class::getDeclaredFields, result, Class::getSuperclass);
            return result;
        }

        public static Set<java.lang.reflect.Field> findObjectAll(Object obj) {
            return findAll(Reflector.getClass(obj));
        }

        public static <A extends java.lang.annotation.Annotation> boolean has(java.lang.reflect.Field field, Class<A> aCls) {
            return field.getAnnotation(aCls) != null;
        }

        public static <A extends java.lang.annotation.Annotation> boolean has(java.lang.reflect.Field field, A annotation) {
            // annotation.annotationType() is the annotation interface of the instance, passed on as
            // the annotation type to look up.
            return has(field, annotation.annotationType());
        }
    }

    public static class Method {

        public static Set<java.lang.reflect.Method> findAll(Class<?> cls) {
            Set<java.lang.reflect.Method> result = new LinkedHashSet<>();
            // Method equality includes the declaring class, so an override and the method it
            // overrides are both kept, subclass first.
            Reflector.findAll(cls, Class::getDeclaredMethods, result, Class::getSuperclass);
            return result;
        }

        public static Set<java.lang.reflect.Method> findObjectAll(Object obj) {
            return findAll(Reflector.getClass(obj));
        }

        public static <A extends java.lang.annotation.Annotation> boolean has(java.lang.reflect.Method method, Class<A> aCls) {
            return method.getAnnotation(aCls) != null;
        }

        public static <A extends java.lang.annotation.Annotation> boolean has(java.lang.reflect.Method method, A annotation) {
            return has(method, annotation.annotationType());
        }
    }

}
