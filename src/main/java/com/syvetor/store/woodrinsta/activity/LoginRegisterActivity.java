/*
 * Shows a tab strip over a two-page pager, with login on the first page and registration on the
 * second. setupWithViewPager takes each tab's label from getPageTitle, so the position order in
 * getItem and getPageTitle must stay the same.
 */
package com.syvetor.store.woodrinsta.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.fragment.LoginFragment;
import com.syvetor.store.woodrinsta.fragment.RegisterFragment;

/**
 * Hosts the login and register forms in two tabs; a successful login or register returns RESULT_OK
 * and closes the screen.
 */
public class LoginRegisterActivity extends StoreScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        initTitleToolbar(getString(R.string.login_register));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager's fragment manager calls this only for a page it has not created yet;
                // any position other than 0 gets the register form.
                return position == 0 ? new LoginFragment() : new RegisterFragment();
            }

            @Override
            public int getCount() {
                // Fixed at two; raising it without changing getItem would repeat the register
                // form.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.sign_in : R.string.register);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
