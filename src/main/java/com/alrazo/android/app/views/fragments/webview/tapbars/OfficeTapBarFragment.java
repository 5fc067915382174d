/*
 * Shows a bottom bar of five image buttons, each of which loads one office page into a
 * WebviewContainer. A tap reads the current region from PreferenceUtil, builds the page address
 * with a Consts method, and hands it to loadUrl. loadUrl forwards the address only while a
 * container is set and still reachable. The container arrives through setWebViewContainer and is
 * held by a weak reference, so taps made before that call, or after the container has been
 * collected, are dropped without error.
 */
package com.alrazo.android.app.views.fragments.webview.tapbars;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.alrazo.android.app.R;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.utils.PreferenceUtil;

import java.lang.ref.WeakReference;

/**
 * Fragment for the office category tap bar
 */
public class OfficeTapBarFragment extends Fragment {

    /**
     * Stays null until setWebViewContainer is called. Each call replaces the whole reference, so
     * only the most recent container receives URLs.
     */
    protected WeakReference<WebviewContainer> webViewContainerRef;

    public void setWebViewContainer(WebviewContainer webViewContainer) {
        this.webViewContainerRef = new WeakReference<>(webViewContainer);
    }

    protected ImageButton myOfficeButton;
    protected ImageButton orgTreeButton;
    protected ImageButton incentiveButton;
    protected ImageButton subIncomeButton;
    protected ImageButton myAlrazoButton;

    // Empty constructor
    public OfficeTapBarFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_office_bottom_tap_bar, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All five buttons come from the layout inflated in onCreateView. Listeners are attached
        // only after every field is bound, because setButtonClickListeners dereferences each one.
        myOfficeButton = view.findViewById(R.id.myOfficeButton);
        orgTreeButton = view.findViewById(R.id.orgTreeButton);
        incentiveButton = view.findViewById(R.id.incentiveButton);
        subIncomeButton = view.findViewById(R.id.subIncomeButton);
        myAlrazoButton = view.findViewById(R.id.myAlrazoButton);
        setButtonClickListeners();
    }

    private void setButtonClickListeners() {
        myOfficeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The region is looked up on each tap, so the address follows whatever region is
                // stored at that moment.
                loadUrl(Consts.URL_ALRAZO_OFFICE(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
        orgTreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(Consts.URL_ALRAZO_OFFICE_TREE(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
        incentiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(Consts.URL_ALRAZO_OFFICE_SPONSOR(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
        subIncomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(Consts.URL_ALRAZO_OFFICE_LOWER_SALES(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
        myAlrazoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(Consts.URL_ALRAZO_OFFICE_SCHEDULE(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
    }

    private void loadUrl(String url) {
        // Covers both the unset case, where the field is null, and the collected case, where get()
        // returns null. In either case the URL is discarded silently instead of being sent.
        if (webViewContainerRef != null && webViewContainerRef.get() != null) {
            webViewContainerRef.get().loadUrl(url);
        }
    }
}
