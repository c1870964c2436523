/*
 * Optional that holds a value: get returns it and isPresent is always true. Equality, hashing and
 * the text form all go through the held reference.
 */
package app.functional;

public final class Present extends Optional {
    public final Object reference;

    public Present(Object obj) {
        this.reference = obj;
    }

    @Override
    public final Object get() {
        return this.reference;
    }

    @Override
    public final boolean isPresent() {
        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Present) {
            // Calls equals on the reference directly, so a Present built around null throws
            // NullPointerException here and in hashCode.
            return this.reference.equals(((Present) obj).reference);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.reference.hashCode() + 1502476572;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(this.reference).length() + 13);
        sb.append("Optional.of(");
        sb.append(this.reference);
        sb.append(")");
        return sb.toString();
    }
}
