/*
 * Defines the flattened ranking entry that RankingResp produces; the outer class only groups it.
 */
package com.renmetor.lib.vod;

public class RankingSearchList {

    public static class RankingSearchInfo {

        public String pushFlag;
        public String categoryName;
        public String poster20;
        public String model;
        public String name;
        public String aid;
        public String src;

        @Override
        public String toString() {
            // Labels the output with the outer class name and puts each field on its own line.
            return RankingSearchList.class.getSimpleName() + "{pushFlag: " + pushFlag
                    + "\n, categoryName: " + categoryName
                    + "\n, poster20: " + poster20
                    + "\n, model: " + model
                    + "\n, name: " + name
                    + "\n, aid: " + aid
                    + "\n, src: " + src
                    + "\n}";
        }
    }
}
