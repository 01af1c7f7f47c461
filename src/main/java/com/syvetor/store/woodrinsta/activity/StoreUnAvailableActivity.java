package com.syvetor.store.woodrinsta.activity;

import android.os.Bundle;

import com.syvetor.store.woodrinsta.R;

/**
 * Displays a full screen template advising that the store is not available to use the app.
 */
public class StoreUnAvailableActivity extends BaseActivity {
  /**
   * Only sets the layout. No data is loaded here.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_store_un_available);
  }
}
