/*
 * Builds a dynamic proxy for a callback interface and records each call's method name and
 * arguments in lists that are safe to share across threads, so a test can await the first call.
 */
package testsupport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A callback of any SDK interface that records its calls, which arrive on the answering thread. */
public final class Answer<T> implements InvocationHandler {
    public final T callback;
    private final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
    private final List<String> methods = new CopyOnWriteArrayList<String>();

    private Answer(Class<T> type) {
        callback = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
    }

    public static <T> Answer<T> of(Class<T> type) {
        return new Answer<T>(type);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Object's own methods are answered here and never recorded, so hashing or printing the
        // proxy doesn't count as a call.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "Answer";
        }
        methods.add(method.getName());
        calls.add(args);
        return null;
    }

    /** The first call's arguments, once it has come. */
    public Object[] await() throws Exception {
        Await.until(() -> !calls.isEmpty());
        return calls.get(0);
    }

    public String method() {
        // Throws if no call has come yet, so call await first.
        return methods.get(0);
    }

    public int count() {
        return calls.size();
    }
}
