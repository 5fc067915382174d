/*
 * A fragment that a transaction manager can place: it hands out its underlying Fragment and the
 * view type and strategy that decide how it is shown, and can be disposed.
 */
package com.alrazo.android.app.interfaces;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

public interface TransactionalFragment {
    void Dispose();
    Fragment getSelf();
    ViewTypes getViewType();
    int getContainerIndex();
    ViewTransactionStrategy getTransactionStrategy();
    UrlRecognizer getUrlRecognizer();
}
