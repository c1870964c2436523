package app.handlers;

import kotlin.jvm.internal.Intrinsics;

/**
 * Passes every observed value to callback; kind changes nothing in behaviour.
 */
public final class FunctionObserver implements androidx.lifecycle.k0_2, v8.e_2 {
    public final int kind;
    public final u8.l callback;

    public FunctionObserver(int kind, u8.l callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // androidx.lifecycle.k0_2
    public final void a(Object obj) {
        switch (this.kind) {
            case 0:
                this.callback.k(obj);
                break;
            case 1:
                this.callback.k(obj);
                break;
            default:
                this.callback.k(obj);
                break;
        }
    }

    /**
     * Equality and hash depend only on callback, so two observers wrapping the same callback are
     * equal whatever their kind. Keep equals and hashCode in step.
     */
    @Override
    public final boolean equals(Object obj) {
        switch (this.kind) {
            case 0:
                if (obj instanceof androidx.lifecycle.k0_2 && (obj instanceof v8.e_2)) {
                    return Intrinsics.areEqual(this.callback, ((FunctionObserver) (v8.e_2) obj).callback);
                }
                return false;
            case 1:
                if (obj instanceof androidx.lifecycle.k0_2 && (obj instanceof v8.e_2)) {
                    return Intrinsics.areEqual(this.callback, ((FunctionObserver) (v8.e_2) obj).callback);
                }
                return false;
            default:
                if (obj instanceof androidx.lifecycle.k0_2 && (obj instanceof v8.e_2)) {
                    return Intrinsics.areEqual(this.callback, ((FunctionObserver) (v8.e_2) obj).callback);
                }
                return false;
        }
    }

    @Override
    public final int hashCode() {
        switch (this.kind) {
            case 0:
                return this.callback.hashCode();
            case 1:
                return this.callback.hashCode();
            default:
                return this.callback.hashCode();
        }
    }
}
