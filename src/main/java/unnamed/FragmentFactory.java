/*
 * Resolves class names to classes for fragment creation, caching each result in one static map
 * shared by every FragmentFactory. loadFragmentClass turns a lookup failure into
 * Fragment.InstantiationException with a readable message. isFragmentClass reports a missing class
 * as false. Subclasses supply instantiate.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public abstract class FragmentFactory {
    /**
     * The cache is keyed by class name alone. A later lookup with a different ClassLoader gets
     * whichever class was cached first.
     */
    public static final CompactMap<String, Class<?>> classCache = new CompactMap<>();

    public abstract Fragment instantiate(ClassLoader classLoader, String className);

    public static boolean isFragmentClass(ClassLoader classLoader, String str) {
        try {
            // Loads the class and then checks that it can be assigned to Fragment; a name that
            // cannot be found yields false instead of an exception.
            return Fragment.class.isAssignableFrom(loadClass(classLoader, str));
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    public static Class<?> loadClass(ClassLoader classLoader, String str) throws ClassNotFoundException {
        Class cls = (Class) classCache.get(str);
        if (cls != null) {
            return cls;
        }
        // Passing false loads the class without running its static initializers. Only successful
        // lookups reach the put below, so a missing name is retried on every call.
        cls = Class.forName(str, false, classLoader);
        classCache.put(str, cls);
        return cls;
    }

    public static Class<? extends Fragment> loadFragmentClass(ClassLoader classLoader, String str) {
        try {
            return (Class<? extends Fragment>) loadClass(classLoader, str);
        } catch (ClassNotFoundException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Unable to instantiate fragment ");
            stringBuilder.append(str);
            stringBuilder.append(": make sure class name exists");
            // The original exception is kept as the cause, so the stack trace still shows why
            // loading failed.
            throw new Fragment.InstantiationException(stringBuilder.toString(), e);
        } catch (ClassCastException e2) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Unable to instantiate fragment ");
            stringBuilder2.append(str);
            stringBuilder2.append(": make sure class is a valid subclass of Fragment");
            throw new Fragment.InstantiationException(stringBuilder2.toString(), e2);
        }
    }
}
