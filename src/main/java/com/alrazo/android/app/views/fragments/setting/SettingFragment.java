/*
 * A popup settings screen that shows the saved main gate as a radio group and saves each new
 * choice at once as an index into GATE_BUTTON_IDS. The close button asks the navigation manager,
 * held weakly, to pop the back stack, and does nothing when there is none. To the view-transaction
 * code the fragment reports itself as a popup in container 5 with a popup strategy and no URL
 * recognizer.
 */
package com.alrazo.android.app.views.fragments.setting;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.R;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.managers.ViewTransactionManager;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.viewtransaction.strategies.PopupTransactionStrategy;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

import java.lang.ref.WeakReference;

/**
 * The settings popup: the main gate that the app opens at start (home 0, office 1, shop 2) is
 * chosen and saved here; the close button pops it.
 */
public class SettingFragment extends Fragment implements TransactionalFragment {
    /**
     * Order matters: a button's position here is the index saved and read back, so reordering
     * changes what stored values mean.
     */
    private static final int[] GATE_BUTTON_IDS = {R.id.gateHome, R.id.gateOffice, R.id.gateShop};

    /**
     * Weak so the fragment does not keep the manager alive; the no-argument constructor leaves it
     * empty, which disables closing and passes null to the animator.
     */
    private final WeakReference<NavigationManager> navigationManagerRef;
    private final ViewTransactionStrategy transactionStrategy = new PopupTransactionStrategy();

    public SettingFragment() {
        this(null);
    }

    public SettingFragment(NavigationManager navigationManager) {
        navigationManagerRef = new WeakReference<>(navigationManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        final PreferenceUtil preferenceUtil = PreferenceUtil.instance(getActivity());

        RadioGroup mainGateGroup = view.findViewById(R.id.mainGateGroup);
        // The saved index must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException
        // here.
        mainGateGroup.check(GATE_BUTTON_IDS[preferenceUtil.getMainGateIndex()]);
        // Set after the initial check, so restoring the saved choice does not write it back.
        mainGateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not in the array, such as -1 when the group is cleared, saves nothing.
                for (int index = 0; index < GATE_BUTTON_IDS.length; index++) {
                    if (GATE_BUTTON_IDS[index] == checkedId) {
                        preferenceUtil.putMainGateIndex(index);
                    }
                }
            }
        });

        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationManager navigationManager = navigationManagerRef.get();
                if (navigationManager != null) {
                    navigationManager.popBackStack();
                }
            }
        });
        return view;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // The animation comes from the shared transaction manager, chosen from nextAnim as for the
        // web pages.
        return ViewTransactionManager.createTransitionAnimator(getActivity(), nextAnim, navigationManagerRef.get());
    }

    @Override
    public void Dispose() {
    }

    @Override
    public Fragment getSelf() {
        return this;
    }

    @Override
    public ViewTypes getViewType() {
        return ViewTypes.POPUP;
    }

    @Override
    public int getContainerIndex() {
        // Fixed at 5 for every instance, where the web pages take theirs from the constructor.
        return 5;
    }

    @Override
    public ViewTransactionStrategy getTransactionStrategy() {
        return transactionStrategy;
    }

    @Override
    public UrlRecognizer getUrlRecognizer() {
        // Null, so callers of getUrlRecognizer must allow for a fragment with none.
        return null;
    }
}
