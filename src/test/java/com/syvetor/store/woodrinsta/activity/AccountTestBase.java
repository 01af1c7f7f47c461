package com.syvetor.store.woodrinsta.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.AppTestBase;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.Customer;
import com.syvetor.store.woodrinsta.model.DrawerMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Helpers of the drawer and account tests: a session kept from an earlier start, drawer clicks,
 * the rows of the list screens and snackbar text.
 */
public abstract class AccountTestBase extends AppTestBase {

    /** sara (id 7), logged in at an earlier start, as the session and the container keep her. */
    protected void logIn(String firstName) {
        Customer customer = new Customer();
        customer.setId(7);
        customer.setUsername("sara");
        customer.setEmail("sara@example.com");
        customer.setFirstName(firstName);
        customer.setLastName("احمدی");
        app().getUserSession().setUserId(7);
        app().setCustomer(customer);
    }

    /** The home screen the app's start leads to, kept in a controller so that it can resume. */
    protected ActivityController<HomeActivity> home() {
        return Robolectric.buildActivity(HomeActivity.class, startApp()).setup();
    }

    protected List<String> drawerTitles(DrawerActivity activity) {
        ListView list = activity.findViewById(R.id.right_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            titles.add(((DrawerMenuItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    protected void clickDrawer(DrawerActivity activity, String title) {
        int position = drawerTitles(activity).indexOf(title) + 1;
        assertTrue(title, position > 0);
        ((ListView) activity.findViewById(R.id.right_drawer)).performItemClick(null, position, position);
    }

    /** The first lines of a list screen's rows, once they have arrived. */
    protected List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((String[]) list.getAdapter().getItem(i))[0]);
        }
        return rows;
    }

    protected void clickRow(Activity activity, String first) {
        int position = rows(activity).indexOf(first);
        assertTrue(first, position >= 0);
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, position, position);
    }

    protected String snackbar(Activity activity) {
        waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
