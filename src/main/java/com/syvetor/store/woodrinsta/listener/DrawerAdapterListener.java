package com.syvetor.store.woodrinsta.listener;

/**
 * Told by the app container when the static pages for the drawer menu have loaded.
 */
public interface DrawerAdapterListener {
    void onStaticPagesLoad();
}
