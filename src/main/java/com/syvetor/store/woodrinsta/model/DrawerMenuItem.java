/*
 * Describes one drawer row built in code, not from JSON. Type, title and both icon ids are fixed
 * in the constructor, while the page id is set afterwards. LeftNavAdapter reads the title and
 * picks between the two icons by whether the row is selected.
 */
package com.syvetor.store.woodrinsta.model;

/**
 * One row of the drawer menu: its kind, title, icons and, for a static page, the page id.
 */
public class DrawerMenuItem {

    public enum Type {
        HOME, CATEGORIES, FAVORITES, ORDERS_HISTORY, NOTIFICATION_LOG, CHANGE_LANGUAGE, EDIT_PROFILE, LOGOUT, PAGE
    }

    private final Type mType;
    private final String mTitle;
    private final int mIcon;
    private final int mSelectedIcon;
    /**
     * Not final and not a constructor argument, so it stays 0 unless setPageId is called.
     */
    private int mPageId;

    public DrawerMenuItem(Type type, String title, int icon, int selectedIcon) {
        mType = type;
        mTitle = title;
        mIcon = icon;
        mSelectedIcon = selectedIcon;
    }

    public Type getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getSelectedIcon() {
        return mSelectedIcon;
    }

    public int getPageId() {
        return mPageId;
    }

    public void setPageId(int pageId) {
        mPageId = pageId;
    }

    @Override
    public String toString() {
        return mType + ": " + mTitle;
    }
}
