/*
 * Wraps one value for get(): the object given, or, from the no-argument constructor, a new p_2
 * built around this instance. Contract lookups always return null and handleResult always returns
 * false.
 */
package app.contracts;

import android.os.Bundle;

import h0.m_2;
import h0.p_2;

import i1.n0_2;

public class EmptyResultRegistry implements n0_2, t3.b_2 {
    public final Object value;

    public EmptyResultRegistry(Object obj) {
        this.value = obj;
    }

    public EmptyResultRegistry() {
        this.value = new p_2(this);
    }

    public m_2 getContract(int i) {
        return null;
    }

    public m_2 getAlternateContract(int i) {
        return null;
    }

    public boolean handleResult(int i, int i2, Bundle bundle) {
        return false;
    }

    @Override
    public Object get() {
        return value;
    }
}
