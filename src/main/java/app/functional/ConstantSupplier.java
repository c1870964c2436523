/*
 * Supplier that always returns the object it was built with. Two instances are equal when their
 * held objects are equal, null included. The hash is computed over a one-element array, so a null
 * instance hashes without error.
 */
package app.functional;

import com.google.common.base.Supplier;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.Arrays;

public final class ConstantSupplier implements Supplier, Serializable {
    public final Object instance;

    public ConstantSupplier(Object obj) {
        this.instance = obj;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ConstantSupplier) && Objects.equal(this.instance, ((ConstantSupplier) obj).instance);
    }

    @Override
    public final Object get() {
        return this.instance;
    }

    @Override
    public final int hashCode() {
        Object obj = this.instance;
        return Arrays.hashCode(new Object[]{obj});
    }

    @Override
    public final String toString() {
        // Capacity is the value's text length plus 22 for the fixed characters around it, so the
        // builder need not grow.
        StringBuilder sb = new StringBuilder(String.valueOf(this.instance).length() + 22);
        sb.append("Suppliers.ofInstance(");
        sb.append(this.instance);
        sb.append(")");
        return sb.toString();
    }
}
