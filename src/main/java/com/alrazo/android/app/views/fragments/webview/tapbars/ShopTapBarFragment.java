/*
 * Shows a bottom bar of five image buttons for shop pages, such as orders, deliveries and the
 * cart, and loads each page into a WebviewContainer. Four buttons build their address from the
 * stored region through PreferenceUtil and a Consts method. The fifth uses a fixed address. Every
 * tap goes through loadUrl, which forwards the address only when a container was set by
 * setWebViewContainer and its weak reference has not been cleared. Buttons are found and wired in
 * onViewCreated, after the layout is inflated.
 */
package com.alrazo.android.app.views.fragments.webview.tapbars;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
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
 * Fragment for the shop category tap bar
 */
public class ShopTapBarFragment extends Fragment {

    /**
     * Null until setWebViewContainer is called. Because the reference is weak, the container can
     * disappear later, and loadUrl checks for that on every tap.
     */
    protected WeakReference<WebviewContainer> webViewContainerRef;
    protected ImageButton homeButton;
    protected ImageButton viewOrderButton;
    protected ImageButton trackerButton;
    protected ImageButton viewApprovalNumberButton;
    protected ImageButton myBasketButton;

    public ShopTapBarFragment() {

    }


    public void setWebViewContainer(WebviewContainer webViewContainer) {
        this.webViewContainerRef = new WeakReference<>(webViewContainer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_bottom_tap_bar, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups need the view inflated by onCreateView. setButtonClickListeners runs last
        // because it uses every one of these fields.
        homeButton = view.findViewById(R.id.homeButton);
        viewOrderButton = view.findViewById(R.id.viewOrderButton);
        trackerButton = view.findViewById(R.id.trackerButton);
        viewApprovalNumberButton = view.findViewById(R.id.viewApprovalNumberButton);
        myBasketButton = view.findViewById(R.id.myBasketButton);
        setButtonClickListeners();
    }

    private void setButtonClickListeners() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("shop", "shopTapBarFragment");
                loadUrl(Consts.URL_ALRAZO_SHOP(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
        viewOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(Consts.URL_ALRAZO_SALES_ORDERS(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
        trackerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(Consts.URL_ALRAZO_SALES_DELIVERIES(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
        viewApprovalNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this address is a fixed string and does not change
                // with the stored region.
                loadUrl("http://pgweb.uplus.co.kr:8080/pg/wmp/etc/jsp/SettlementSearchr.jsp");
            }
        });
        myBasketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(Consts.URL_ALRAZO_SALES_CART(PreferenceUtil.instance(getActivity()).getRegion()));
            }
        });
    }

    private void loadUrl(String url) {
        Log.e("ShopTapBarFragment", "loadUrl");
        // If no container was set, or it has been collected, the tap does nothing and reports no
        // error.
        if (webViewContainerRef != null && webViewContainerRef.get() != null) {
            webViewContainerRef.get().loadUrl(url);
        }
    }
}
