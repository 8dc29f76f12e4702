/*
 * Holds the category menu tree: top-level MenuModel entries, each with SubMenuModel children
 * carrying an id, URL or top name. The four lookup methods scan the menus in list order and return
 * the first whose title contains a fixed substring. They return null when none matches, so callers
 * must check for null before use.
 */
package com.galvirel.futuresnews.models;

import java.util.ArrayList;
import java.util.List;

public class CategoryModel extends CommonHttpResponseModel {
    private List<MenuModel> menus = new ArrayList<MenuModel>();

    public List<MenuModel> getMenus() {
        return menus;
    }

    public void setMenus(List<MenuModel> menus) {
        this.menus = menus;
    }

    /**
     * First match wins, so two menus containing the same substring resolve to the earlier one.
     * Each menu title must be non-null, since contains is called on it; the other three lookups
     * share both rules.
     */
    public MenuModel getGuanDian() {
        for (MenuModel mm : menus) {
            if (mm.getTitle().contains("观点")) {
                return mm;
            }
        }
        return null;
    }

    public MenuModel getXueXi() {
        for (MenuModel mm : menus) {
            if (mm.getTitle().contains("学习")) {
                return mm;
            }
        }
        return null;
    }

    public MenuModel getDuXiang() {
        for (MenuModel mm : menus) {
            if (mm.getTitle().contains("独享")) {
                return mm;
            }
        }
        return null;
    }

    public MenuModel getPaiHang() {
        for (MenuModel mm : menus) {
            if (mm.getTitle().contains("排行")) {
                return mm;
            }
        }
        return null;
    }

    /**
     * One top-level menu; submenus starts as an empty list, so a menu without children iterates
     * safely.
     */
    public static class MenuModel {
        private String title;
        private List<SubMenuModel> submenus = new ArrayList<SubMenuModel>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<SubMenuModel> getSubmenus() {
            return submenus;
        }

        public void setSubmenus(List<SubMenuModel> submenus) {
            this.submenus = submenus;
        }
    }

    /**
     * Tells how a submenu is addressed; it is set through setType, and nothing in this class
     * derives it from id, url or topName.
     */
    public enum SubMenuType {
        SubMenuType_ID,
        SubMenuType_URL,
        SubMenuType_TOP,
        SubMenuType_UNKNOWN,
    }

    /**
     * One menu entry. sort is an integer ordering key, and requestLogin and topName are kept as
     * raw strings with no parsing here.
     */
    public static class SubMenuModel {
        private String id;
        private String url;
        private String title;
        private int sort;
        private String requestLogin;

        private String topName;

        private SubMenuType type;

        public SubMenuType getType() {
            return type;
        }

        public void setType(SubMenuType type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getRequestLogin() {
            return requestLogin;
        }

        public void setRequestLogin(String requestLogin) {
            this.requestLogin = requestLogin;
        }

        public String getTopName() {
            return topName;
        }

        public void setTopName(String topName) {
            this.topName = topName;
        }
    }
}
