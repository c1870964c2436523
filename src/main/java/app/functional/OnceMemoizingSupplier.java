/*
 * Memoizing supplier that drops its delegate after the first successful call, releasing it once
 * the value is cached. Double-checked locking on the volatile flag keeps concurrent first calls
 * from running the delegate twice. If the delegate throws, initialized stays false and the
 * delegate is kept, so the next get tries again.
 */
package app.functional;

import com.google.common.base.Supplier;

import java.util.Objects;

public final class OnceMemoizingSupplier implements Supplier {
    public volatile boolean initialized;
    public Object value;
    public volatile Supplier delegate;

    public OnceMemoizingSupplier(Supplier supplier) {
        this.delegate = supplier;
    }

    @Override
    public final Object get() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    Supplier supplier = this.delegate;
                    Objects.requireNonNull(supplier);
                    Object obj = supplier.get();
                    this.value = obj;
                    this.initialized = true;
                    // Cleared only after value and the flag are set, so a thrown exception above
                    // leaves the delegate in place.
                    this.delegate = null;
                    return obj;
                }
            }
        }
        return this.value;
    }

    @Override
    public final String toString() {
        // A null delegate marks the computed state, so the text shows the cached value; before
        // that it shows the delegate.
        Object obj = this.delegate;
        if (obj == null) {
            StringBuilder sb = new StringBuilder(String.valueOf(this.value).length() + 25);
            sb.append("<supplier that returned ");
            sb.append(this.value);
            sb.append(">");
            obj = sb.toString();
        }
        StringBuilder sb2 = new StringBuilder(String.valueOf(obj).length() + 19);
        sb2.append("Suppliers.memoize(");
        sb2.append(obj);
        sb2.append(")");
        return sb2.toString();
    }
}
