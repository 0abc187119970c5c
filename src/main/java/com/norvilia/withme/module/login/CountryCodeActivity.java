/*
 * Lists country calling codes for the user to pick from. It shows the list cached in PublicPrefs
 * at once, then, when online, fetches the list from the server. Cache and adapter are replaced
 * only when the response differs from what is stored. launch opens the screen for a result when
 * given a non-zero request code, which BaseVerifyCodeActivity does with 115.
 */
package com.norvilia.withme.module.login;

import android.content.Intent;
import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.login.adapter.CountryCodeAdapter;
import com.norvilia.withme.ui.listview.PinnedSectionListView;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import org.json.JSONObject;

public class CountryCodeActivity extends BaseBarActivity {
    private String nationCode;
    private PinnedSectionListView countryList;
    private CountryCodeAdapter countryAdapter;

    public static void launch(BaseActivity activity, int requestCode) {
        // A requestCode of 0 opens the screen without a result, so the caller's onActivityResult
        // is never called.
        if (requestCode != 0) {
            activity.startActivityForResult(new Intent(activity, CountryCodeActivity.class), requestCode);
        } else {
            activity.startActivity(new Intent(activity, CountryCodeActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        onScreenLockChanged(true);
        setIconsVisible(new Integer[]{R.id.action_close});
        setLeftTitle("选择国家或区号");
        countryList = findViewTyped(android.R.id.list);
        // Loading waits 500 ms after creation.
        countryList.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCountries();
            }
        },500);
        countryList.setShadowVisible(false);
        // The status layout serves as the empty view, showing the loading state or a network error
        // while the list has no entries.
        countryList.setEmptyView(findViewById(R.id.status_layout));
        countryAdapter = new CountryCodeAdapter(this);
        countryList.setAdapter(countryAdapter);
        countryList.setFastScrollEnabled(true);
    }

    public void loadCountries() {
        nationCode = PublicPrefs.getCountryCode();
        // Cached codes come first, so the list is usable offline or while the request runs.
        countryAdapter.setCountryCodes(ResponseParser.parseCountryCodes(nationCode, this));
        if (NetWorkUtil.isNetworkConnected(this)) {
            ViewStateUtils.showLoadingState(countryList.getEmptyView());
            HTTP_REQUEST.NATION_RETRIEVE.execute(new Params(), new EmptyHttpCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    // Compares the raw response text with the cached string; an identical response
                    // leaves both cache and adapter unchanged.
                    if (!data.toString().equals(PublicPrefs.getCountryCode())) {
                        PublicPrefs.setCountryCode(data.toString());
                        nationCode = PublicPrefs.getCountryCode();
                        countryAdapter.setCountryCodes(ResponseParser.parseCountryCodes(nationCode, CountryCodeActivity.this));
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            // With no network the cached entries stay, and the empty view carries the network
            // error text for when the cache is empty.
            ViewStateUtils.showEmptyState(countryList.getEmptyView());
            ViewStateUtils.setEmptyText(countryList.getEmptyView(), getString(R.string.request_net_error));
        }
    }
}
