package de.velnerex.crm.module.entity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.velnerex.crm.core.level.AbstractFabLevelFragment;

/**
 * A level showing a web page. handleWebView(true) is called while the main screen is offline, so
 * the level can show a page of its own instead; handleWebView(false) when it is online.
 */
public abstract class AbstractWebViewLevelFragment extends AbstractFabLevelFragment {

    protected WebView mWebView;
    protected String mWebViewUrl;

    protected abstract void handleWebView(boolean isOffline);

    protected abstract int getWebViewResourceID();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mWebView = view.findViewById(getWebViewResourceID());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in the level, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleWebView(mOfflineEnabled);
    }

    @Override
    protected void setOfflineEnabled(boolean isOfflineEnabled) {
        super.setOfflineEnabled(isOfflineEnabled);
        if (mWebView != null)
            handleWebView(isOfflineEnabled);
    }
}
