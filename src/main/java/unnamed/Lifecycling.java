/*
 * Turns any observer object into a GenericLifecycleObserver. Objects that already implement one of
 * the lifecycle interfaces are wrapped or returned directly. For other classes the code looks for
 * generated adapter classes found by a naming rule, on the class itself or on its observer
 * supertypes, and builds one adapter per constructor it finds. If it finds none, or any supertype
 * needs reflection, it falls back to reflective dispatch. The result for each class, and the
 * constructors it found, are cached in two static maps that live as long as the process.
 */
package unnamed;

import android.arch.lifecycle.ClassesInfoCache;
import android.arch.lifecycle.CompositeGeneratedAdaptersObserver;
import android.arch.lifecycle.FullLifecycleObserver;
import android.arch.lifecycle.FullLifecycleObserverAdapter;
import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.ReflectiveGenericLifecycleObserver;
import android.arch.lifecycle.SingleGeneratedAdapterObserver;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Lifecycling {

    /**
     * Per-class result of computeObserverKind: 1 means reflective dispatch, 2 means generated
     * adapters exist; each class is worked out once and then read from here.
     */
    private static Map<Class, Integer> observerKinds = new HashMap<>();
    /**
     * For each class of kind 2, one constructor per generated adapter to create.
     * computeObserverKind fills this in before kind 2 is cached, which is why
     * createLifecycleObserver reads it without a null check.
     */
    private static Map<Class, List<Constructor<? extends GeneratedAdapter>>> generatedConstructors = new HashMap<>();

    static GenericLifecycleObserver createLifecycleObserver(Object object) {
        // FullLifecycleObserver is checked first, so an object that implements both interfaces is
        // wrapped in the adapter rather than returned as it is.
        if (object instanceof FullLifecycleObserver) {
            return new FullLifecycleObserverAdapter((FullLifecycleObserver) object);
        }
        if (object instanceof GenericLifecycleObserver) {
            return (GenericLifecycleObserver) object;
        }

        final Class<?> klass = object.getClass();
        if (getObserverKind(klass) == 2) {
            List<Constructor<? extends GeneratedAdapter>> constructors =
                    generatedConstructors.get(klass);


            // A single constructor (for example, a class with its own generated adapter) gets the
            // single observer. Several constructors (for example, one from the superclass and one
            // from an interface) are each called with the same object, and the adapters are
            // combined.
            if (constructors.size() == 1) {
                GeneratedAdapter generatedAdapter = createGeneratedAdapter(constructors.get(0), object);
                return new SingleGeneratedAdapterObserver(generatedAdapter);
            } else {
                GeneratedAdapter[] adapters = new GeneratedAdapter[constructors.size()];
                for (int i = 0; i < constructors.size(); i++) {
                    adapters[i] = createGeneratedAdapter(constructors.get(i), object);
                }
                return new CompositeGeneratedAdaptersObserver(adapters);
            }
        }
        // Kind 1 covers anonymous and local classes, classes with lifecycle methods, and classes
        // with no observer supertype.
        return new ReflectiveGenericLifecycleObserver(object);
    }

    /**
     * Wraps the three checked reflection failures in RuntimeException, so a failing adapter
     * constructor stops observer creation instead of being ignored.
     */
    private static GeneratedAdapter createGeneratedAdapter(
            Constructor<? extends GeneratedAdapter> constructor, Object object) {
        try {
            return constructor.newInstance(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getAdapterName(String className) {
        // Example: the package-relative name Outer.Inner becomes Outer_Inner_LifecycleAdapter;
        // findGeneratedConstructor strips the package before calling this and adds it back
        // afterwards.
        return className.replace(".", "_") + "_LifecycleAdapter";
    }

    /**
     * Example: com.x.Outer.Inner leads to com.x.Outer_Inner_LifecycleAdapter with a constructor
     * that takes klass. If the class is missing the method returns null, but a class that exists
     * without that constructor throws.
     */
    private static Constructor<? extends GeneratedAdapter> findGeneratedConstructor(Class<?> klass) {
        try {
            Package aPackage = klass.getPackage();
            String name = klass.getCanonicalName();
            String aPackageName = (aPackage != null ? aPackage.getName() : "");
            // Removes the package name and its dot; a class in the default package keeps its full
            // name and gets no prefix.
            if (!aPackageName.isEmpty()) {
                name = name.substring(aPackageName.length() + 1);
            }
            String adapterName = getAdapterName(name);
            String fullPackage = !aPackageName.isEmpty() ? (aPackageName + ".") : "";
            @SuppressWarnings("unchecked")
            final Class<? extends GeneratedAdapter> aClass =
                    (Class<? extends GeneratedAdapter>) Class.forName(
                            fullPackage + adapterName);
            Constructor<? extends GeneratedAdapter> constructor = aClass.getDeclaredConstructor(klass);
            // Makes non-public constructors accessible, so newInstance in createGeneratedAdapter
            // does not fail with IllegalAccessException.
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            return constructor;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    private static int getObserverKind(Class<?> klass) {
        if (observerKinds.containsKey(klass)) {
            return observerKinds.get(klass);
        }
        int type = computeObserverKind(klass);
        observerKinds.put(klass, type);
        return type;
    }


    private static int computeObserverKind(Class<?> klass) {
        // Anonymous and local classes have no canonical name, so no adapter name can be built for
        // them.
        if (klass.getCanonicalName() == null) {
            return 1;
        }

        Constructor<? extends GeneratedAdapter> constructor = findGeneratedConstructor(klass);
        if (constructor != null) {
            generatedConstructors.put(klass, Collections.<Constructor<? extends GeneratedAdapter>>singletonList(constructor));
            return 2;
        }
        // When ClassesInfoCache reports lifecycle methods for the class, reflection is used even
        // if its supertypes have generated adapters.
        if (ClassesInfoCache.sInstance.hasLifecycleMethods(klass)) {
            return 1;
        }
        Class<?> superclass = klass.getSuperclass();
        List<Constructor<? extends GeneratedAdapter>> adapterConstructors = null;
        // Supertypes are resolved recursively and cached along the way; if any observer supertype
        // needs reflection, the whole class does too.
        if (isLifecycleObserver(superclass)) {
            if (getObserverKind(superclass) == 1) {
                return 1;
            }
            // Copied into a new list because the superclass's cached list may be the fixed-size
            // singletonList, and interface constructors are added to it next.
            adapterConstructors = new ArrayList<>(generatedConstructors.get(superclass));
        }

        for (Class<?> intrfc : klass.getInterfaces()) {
            if (!isLifecycleObserver(intrfc)) {
                continue;
            }
            if (getObserverKind(intrfc) == 1) {
                return 1;
            }
            if (adapterConstructors == null) {
                adapterConstructors = new ArrayList<>();
            }
            adapterConstructors.addAll(generatedConstructors.get(intrfc));
        }

        // A class with no adapter of its own still gets kind 2 when all of its observer supertypes
        // have adapters, and every one of their constructors is later called with this object.
        if (adapterConstructors != null) {
            generatedConstructors.put(klass, adapterConstructors);
            return 2;
        }

        return 1;
    }

    private static boolean isLifecycleObserver(Class<?> klass) {
        return klass != null && LifecycleObserver.class.isAssignableFrom(klass);
    }
}
