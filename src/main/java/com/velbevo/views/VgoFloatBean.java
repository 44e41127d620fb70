package com.velbevo.views;

import java.util.ArrayList;
import java.util.List;

/**
 * The float menu the SDK server sends: isbind "1" once the account is bound, and the items.
 */
public class VgoFloatBean {
    private String isbind;
    private List<Info> list = new ArrayList<>();

    public String getIsbind() {
        return isbind;
    }

    public void setIsbind(String isbind) {
        this.isbind = isbind;
    }

    public List<Info> getList() {
        return list;
    }

    /**
     * One item: its name (which picks what a tap does), page url, icon url and light, "1" for a
     * red dot.
     */
    public static class Info {
        private String name;
        private String url;
        private String icon;
        private String light;

        public Info(String name, String url, String icon, String light) {
            this.name = name;
            this.url = url;
            this.icon = icon;
            this.light = light;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getIcon() {
            return icon;
        }

        public String getLight() {
            return light;
        }

        public void setLight(String light) {
            this.light = light;
        }
    }
}
