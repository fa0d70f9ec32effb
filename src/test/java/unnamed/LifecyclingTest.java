/*
 * Checks which wrapper Lifecycling.createLifecycleObserver picks for an observer. A full observer
 * is adapted and a generic one comes back unchanged. A type with adapter classes named after it
 * gets a single or a composite generated-adapter observer. Anything else is wrapped reflectively,
 * including a type that declares its own annotated methods. The nested types form a small
 * hierarchy, and the two top-level adapter classes, named after the types they serve, are the
 * generated adapters the lookup finds.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.CompositeGeneratedAdaptersObserver;
import android.arch.lifecycle.FullLifecycleObserver;
import android.arch.lifecycle.FullLifecycleObserverAdapter;
import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ReflectiveGenericLifecycleObserver;
import android.arch.lifecycle.SingleGeneratedAdapterObserver;

import org.junit.Test;

public class LifecyclingTest {

    static class Generated implements LifecycleObserver {
    }

    interface GeneratedType extends LifecycleObserver {
    }

    static class FromSuperAndInterface extends Generated implements GeneratedType {
    }

    static class AnnotatedSubclass extends Generated {
        @OnLifecycleEvent
        void onStart() {
        }
    }

    @Test
    public void picksTheObserverThatWrapsAnObject() {
        assertTrue(Lifecycling.createLifecycleObserver(new FullLifecycleObserver() {
        }) instanceof FullLifecycleObserverAdapter);
        GenericLifecycleObserver generic = new GenericLifecycleObserver() {
        };
        // A generic observer is not wrapped at all: the very same instance comes back.
        assertSame(generic, Lifecycling.createLifecycleObserver(generic));
        // Even an object that implements no observer type gets the reflective wrapper rather than
        // an error.
        assertTrue(Lifecycling.createLifecycleObserver(new Object()) instanceof ReflectiveGenericLifecycleObserver);
    }

    @Test
    public void generatedAdaptersAreFoundByNameAndInherited() {
        assertTrue(Lifecycling.createLifecycleObserver(new Generated()) instanceof SingleGeneratedAdapterObserver);
        // FromSuperAndInterface has no adapter of its own but reaches two, one through Generated
        // and one through GeneratedType, hence the composite.
        assertTrue(Lifecycling.createLifecycleObserver(new FromSuperAndInterface()) instanceof CompositeGeneratedAdaptersObserver);
        // own lifecycle methods take the reflective path even above a generated adapter
        assertTrue(Lifecycling.createLifecycleObserver(new AnnotatedSubclass()) instanceof ReflectiveGenericLifecycleObserver);
        assertTrue(Lifecycling.getAdapterName("a.B").equals("a_B_LifecycleAdapter"));
    }
}

/**
 * Exists only to be found by its name when Generated is wrapped; the test never constructs it
 * itself.
 */
class LifecyclingTest_Generated_LifecycleAdapter implements GeneratedAdapter {
    LifecyclingTest_Generated_LifecycleAdapter(LifecyclingTest.Generated observer) {
    }
}

class LifecyclingTest_GeneratedType_LifecycleAdapter implements GeneratedAdapter {
    LifecyclingTest_GeneratedType_LifecycleAdapter(LifecyclingTest.GeneratedType observer) {
    }
}
