/*
 * Creates a transactional fragment; TransactionalFragmentManager returns one per recognized URL.
 */
package com.alrazo.android.app.interfaces;

public interface TransactionalFragmentFactory {
    TransactionalFragment create();
}
