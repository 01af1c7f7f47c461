package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Placeholder: the screen is written in its own issue.
 */
public class EditProfileActivity extends BaseActivity {

}
