// Stand-in for the Baidu search SDK's SuggestionSearch: asks Android's Geocoder for the keyword in
// the city and answers, on the main thread, with each match (locality as city, subLocality as district).
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.GeoServer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;

public class SuggestionSearch {
    private static final int MAX_RESULTS = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        Geocoder geocoder = GeoServer.geocoder();
        // Unlike the SDK, which looks up the keyword within the given city, this stub geocodes the
        // city and keyword joined into one name.
        String name = option.city + option.keyword;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    answer(null);
                }
            });
        } else {
            // Before API 33 the blocking getFromLocationName runs on the caller's thread, unlike
            // the SDK's background search; the answer still arrives through the main-thread
            // handler.
            try {
                answer(geocoder.getFromLocationName(name, MAX_RESULTS));
            } catch (IOException e) {
                answer(null);
            }
        }
    }

    private void answer(List<Address> addresses) {
        final SuggestionResult result = new SuggestionResult();
        if (addresses != null) {
            for (Address address : addresses) {
                boolean located = address.hasLatitude() && address.hasLongitude();
                result.suggestions.add(new SuggestionResult.SuggestionInfo(GeoServer.nameOf(address),
                        text(address.getLocality()), text(address.getSubLocality()),
                        located ? address.getLatitude() + "," + address.getLongitude() : "",
                        located ? new LatLng(address.getLatitude(), address.getLongitude()) : null));
            }
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetSuggestionResult(result);
            }
        });
    }

    private static String text(String s) {
        return s != null ? s : "";
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
