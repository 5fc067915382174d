/*
 * Shows a bottom bar with a shop button and an office button, which route the app into the shop or
 * office section. Each tap reads the stored region through PreferenceUtil, builds the matching URL
 * with a Consts method, and passes it to the NavigationManager's findTakerFor. The manager is
 * given through setNavigationController and held weakly, so this fragment does not keep it alive.
 * Buttons are bound in onViewCreated, after onCreateView has inflated the layout.
 */
package com.alrazo.android.app.views.fragments.webview.tapbars;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alrazo.android.app.R;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.utils.PreferenceUtil;

import java.lang.ref.WeakReference;

/**
 * Fragment for the home category tap bar
 */
public class HomeTapBarFragment extends Fragment {

    /**
     * Null until setNavigationController runs, and the click listeners call get() on it directly,
     * so that call must come before any tap.
     */
    protected WeakReference<NavigationManager> navigationControllerRef;

    protected Button shopButton;
    protected Button officeButton;


    // Empty constructor
    public HomeTapBarFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_bottom_tap_bar, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both lookups depend on the view returned by onCreateView, so they belong here rather
        // than in the constructor.
        shopButton = view.findViewById(R.id.shopButton);
        officeButton = view.findViewById(R.id.officeButton);
        setButtonClickListeners();
    }

    public void setNavigationController(NavigationManager navigationController) {
        this.navigationControllerRef = new WeakReference<>(navigationController);
    }

    private void setButtonClickListeners() {
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("shop", "HomeTapBarFragment");
                // The region is read on every tap rather than cached, so a changed region applies
                // to the next tap.
                navigationControllerRef.get().findTakerFor(Consts.URL_ALRAZO_SHOP(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
        officeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationControllerRef.get().findTakerFor(Consts.URL_ALRAZO_OFFICE(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
    }
}
