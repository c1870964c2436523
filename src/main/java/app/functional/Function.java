/*
 * Single-method mapping from one object to another, with equality part of the contract.
 */
package app.functional;

public interface Function {
    Object apply(Object obj);

    @Override
    boolean equals(Object obj);
}
