/*
 * Shows an HTML info page in a WebView. Every onResume starts LoadInfoTask on the thread-pool
 * executor; it reads the raw info resource off the UI thread, replaces the %version% placeholder
 * with AppPrefs.versionName, and returns the HTML to onPostExecute on the UI thread, which loads
 * it. The views are bound and the WebView is set to software rendering in onActivityCreated,
 * before onResume can deliver content.
 */
package sk.alsato.tanzanit.controller;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

public class InfoFragment extends BaseFragment {

    private ViewMenuBar menuBar;
    private WebView webView;

    @Override
    public String getTitle() {
        return AppPrefs.getStringRes(R.string.app_name);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        bindViews(getView());
        setupWebView();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    public void bindViews(View view) {
        menuBar = view.findViewById(R.id.info_vMenuBar);
        webView = view.findViewById(R.id.info_content);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
        }
        // Reloads on every onResume call, because it sits outside the initialized check.
        loadInfoText();
    }

    @Override
    public boolean onItemClick(int id, Object sender) {
        // Id 1 is reported as handled without doing anything; every other id returns false.
        if (id == 1) {
            return true;
        }
        return false;
    }

    public void loadInfoText() {
        new LoadInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setupWebView() {
        menuBar.setActivity(getCompatActivity());
        // The layer-type call is guarded by a check for Honeycomb or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Inner, non-static task, so it reads resources and the WebView through the enclosing
     * fragment.
     */
    private class LoadInfoTask extends AsyncTask<Integer, Void, String> {

        protected String doInBackground(Integer... param) {
            String res = "";
            InputStream is = getResources().openRawResource(R.raw.info);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            try {
                // Copies the stream one byte at a time until read returns −1; on an IOException
                // the bytes read so far are still turned into the result.
                int i = is.read();
                while (i != -1) {
                    bs.write(i);
                    i = is.read();
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            res = bs.toString();
            // Every occurrence of the placeholder is replaced, not only the first.
            res = res.replace("%version%", AppPrefs.versionName);
            return res;
        }

        protected void onPreExecute() {
        }

        protected void onProgressUpdate(Void... values) {
        }

        protected void onPostExecute(String result) {
            webView.setDrawingCacheEnabled(true);
            webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
        }
    }

}
