/*
 * Marks an object that can be reset; TransactionalFragmentManager calls Reset on registered
 * factories implementing it.
 */
package com.alrazo.android.app.interfaces;

public interface IResetTarget {
    void Reset();
}
