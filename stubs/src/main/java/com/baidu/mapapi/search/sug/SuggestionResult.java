// Stand-in for the Baidu search SDK's SuggestionResult: the places matching a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult {
    final List<SuggestionInfo> suggestions = new ArrayList<>();

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {
        private final String key;
        private final String city;
        private final String district;
        /**
         * In the SDK this is a place's id; here SuggestionSearch fills it with the latitude and
         * longitude joined by a comma.
         */
        private final String uid;
        private final LatLng pt;

        SuggestionInfo(String key, String city, String district, String uid, LatLng pt) {
            this.key = key;
            this.city = city;
            this.district = district;
            this.uid = uid;
            this.pt = pt;
        }

        public String getKey() {
            return key;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        /** 有坐标的地点才有 uid，否则为空串 */
        public String getUid() {
            return uid;
        }

        public LatLng getPt() {
            return pt;
        }
    }
}
