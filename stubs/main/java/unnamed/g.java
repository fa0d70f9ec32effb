package unnamed;

import android.arch.lifecycle.OnLifecycleEvent;

import java.lang.reflect.Method;

/**
 * Stand-in for the lifecycle library's cache of observer classes.
 */
public class g {

    public static final g a_3 = new g();

    /**
     * @return whether the class declares methods annotated with {@link OnLifecycleEvent}
     */
    public boolean a(Class<?> klass) {
        for (Method method : klass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(OnLifecycleEvent.class)) {
                return true;
            }
        }
        return false;
    }
}
