/*
 * Base type for the strategies: each subclass maps a view type to a TransactionInfo for a removal
 * or an addition.
 */
package com.alrazo.android.app.viewtransaction.strategies;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.viewtransaction.TransactionInfo;

public abstract class ViewTransactionStrategy {
	
	
	public abstract TransactionInfo onRemoval(ViewTypes view);
	
	
	public abstract TransactionInfo onAdd(ViewTypes view);
	
}
