/*
 * Shows the cockpit infoboard in a web view, loaded from the server when online or as an inline
 * offline page otherwise. While resumed, the fragment observes the shared DefaultObservable. Each
 * update checks reachability, shows a toast when the connection is lost and stores the result in
 * connected. onTouch reads that flag to swallow touches while offline. handleWebView also enables
 * or disables the infoboard entry in the navigation menu to match the mode.
 */
package de.velnerex.crm.module.cockpit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.module.entity.AbstractWebViewLevelFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.Observable;
import java.util.Observer;

public class CockpitInfoboardLevelFragment extends AbstractWebViewLevelFragment implements Observer, View.OnTouchListener {

    /**
     * Only the tag index is stored in the arguments; everything else is resolved when the view is
     * handled.
     */
    public static CockpitInfoboardLevelFragment newInstance(final int fragmentTagIndex) {
        CockpitInfoboardLevelFragment fragment = new CockpitInfoboardLevelFragment();
        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(fragmentTagIndex));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onPauseFragment() {
        super.onPauseFragment();

        // Unregistering on pause stops reachability checks and toasts while the level is not
        // shown.
        DefaultObservable.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();

        // Observable.addObserver ignores an observer that is already registered, so repeated
        // resumes do not add it twice.
        DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        // Removed again here in case destroy comes without a matching pause; deleteObserver does
        // nothing for an observer that is not registered.
        DefaultObservable.getInstance().deleteObserver(this);

        super.onDestroy();
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getResources().getString(R.string.infoboardCockpitView_title);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_infoboard_cockpit);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.CLASSIC_COCKPIT;
    }

    @Override
    protected void handleWebView(final boolean isOffline) {
        RetainedVO vo = getRetainedVO();
        // The menu may lack the infoboard entry, hence the null check. When it is present it is
        // usable only while online.
        MenuItem infoboardMenuItem = vo.mCursorMainFragment.mNavigationView.getMenu().findItem(R.id.infoboard);
        if(infoboardMenuItem != null) {
            infoboardMenuItem.setEnabled(!isOffline);
        }

        // The listener is set in both modes; onTouch decides from connected whether touches reach
        // the page.
        mWebView.setOnTouchListener(this);

        if (isOffline) {
            String lOfflineString = this.getResources().getString(R.string.infoboardCockpit_notAvailable);
            String htmlString = "<html lang=\"de\"><head><title>Hello World</title><style>" +
                                "html, body {height: 100%;margin-left: 3%;margin-right: 3%;padding: 0;width: 94%;}body {display: table;}.my-block {text-align: center;display: table-cell;" +
                                "vertical-align: middle;Background-color: #DODODO;color: #848484;font-family: \"Arial\";}</style></head>" +
                                "<body><div class=\"my-block\">" +
                                "<img src=\"file:///android_asset/ic_offline_color.png\" align=\"center\">" +
                                "<p><b>" + lOfflineString + "</b></p>" +
                                "</div></body></html>";

            // Offline, mWebViewUrl holds the HTML markup itself, not a URL. The asset folder is
            // the base URL so the image path resolves to the bundled offline icon.
            mWebViewUrl = htmlString;
            mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "UTF-8", null);
        } else {
            try {
                // The online URL is the server URL, the infoboard path and query parameters for
                // the cockpit board type. If encoding fails, only a log entry is written:
                // mWebViewUrl keeps its earlier value and nothing new is loaded.
                mWebViewUrl = ConnectionSettings.getServerUrl(getActivity()) + "infoboard/board/index.html?" + ConnectionSettings.buildStaticInfoBoardURLParams(getActivity(), ConnectionSettings.InfoBoardType.COCKPIT);
                mWebView.loadUrl(mWebViewUrl);
            } catch (UnsupportedEncodingException e) {
                Log.e(this.getClass().getName(), "Error while trying to encode url params!", e);
            }
        }
    }

    /**
     * Last known reachability, starting as true; onTouch reads it to block touches while offline.
     */
    private boolean connected = true;
    @Override
    public void update(final Observable observable, final Object data) {
        super.update(observable, data);

        // The local result shadows the field and is compared with it. Going from true to false
        // shows the toast and stores false. Going from false to true only stores true, with no
        // toast.
        boolean connected = Utilities.isReachable(getActivity());
        if (this.connected != connected) {
            if (this.connected) {
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(getContext(), getString(R.string.switchToOffline_message), duration);
                toast.show();
            }
            this.connected = connected;
        }
    }

    @Override
    protected void resolveActionStrategy(View view) {
        // Nothing needs to be done here
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_infoboard;
    }

    @Override
    protected int getWebViewResourceID() {
        return R.id.webview_board;
    }

    @Override
    public boolean isClosable() {return false;}

    /**
     * Returning true consumes the event, so while not connected the web view gets no touches;
     * online it returns false and the page handles them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // preventing default behaviour when in offline mode
        return ! connected;
    }
}
