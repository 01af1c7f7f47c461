/*
 * Checks LoginRegisterActivity, whose two fragments hold the login and register forms. The helpers
 * open the screen from the drawer or directly after the splash, find a form's root view once both
 * fragments are attached, type into fields, and read input types or TextInputLayout errors. sent
 * waits for a logged request with a given prefix and returns the latest one. Several tests change
 * the custom login or register fields in server.data() before the app starts, so that the forms
 * are built from them.
 */
package com.syvetor.store.woodrinsta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.fragment.LoginFragment;
import com.syvetor.store.woodrinsta.fragment.RegisterFragment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, forgot password and register, with the forms' checks and the server's errors.
 */
public class LoginRegisterTest extends AccountTestBase {

    /** The login/register screen opened from the drawer's header button. */
    private LoginRegisterActivity fromDrawer(HomeActivity home) {
        // Robolectric only records the intent that the click starts, so the screen is built from
        // that intent.
        home.mDrawerLoginRegisterBtn.performClick();
        return open(LoginRegisterActivity.class, nextStarted(home));
    }

    /**
     * Runs the splash first, then opens the screen directly, as if another activity had started
     * it.
     */
    private LoginRegisterActivity afterStart() {
        startApp();
        return open(LoginRegisterActivity.class, new Intent(app(), LoginRegisterActivity.class));
    }

    private View form(LoginRegisterActivity activity, Class<? extends Fragment> type) {
        // Both fragments must be attached before either view is looked up; a type that is not
        // found fails with the class as the message.
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type);
    }

    private void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private int inputType(View form, int id) {
        return ((EditText) form.findViewById(id)).getInputType();
    }

    private CharSequence error(View form, int id) {
        return ((TextInputLayout) form.findViewById(id)).getError();
    }

    /**
     * Returns the latest matching request, e.g. the second POST /api/login after a retry, because
     * reduce keeps the last element.
     */
    private String sent(String start) {
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith(start)));
        return server.requests().stream().filter(r -> r.startsWith(start)).reduce((a, b) -> b).get();
    }

    @Test
    public void loginFromTheDrawerReturnsOkAndTheDrawerShowsTheUser() {
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        LoginRegisterActivity login = fromDrawer(home);
        View form = form(login, LoginFragment.class);

        type(form, R.id.emailInput, "sara");
        type(form, R.id.passwordInput, "secret1");
        form.findViewById(R.id.signInButton).performClick();

        // The login answer arrives asynchronously; after it, the screen must finish with RESULT_OK
        // and the session must hold id 7 and the customer JSON.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(7, app().getUserSession().getUserId());
        assertTrue(app().getUserSession().getCustomerJson().toString().contains("sara@example.com"));
        // The header is checked after home is paused and resumed, as it would be when the user
        // comes back from login.
        controller.pause().resume();
        assertEquals("سارا احمدی", home.mDrawerUserFullNameTextView.getText().toString());
        assertTrue(drawerTitles(home).contains(home.getString(R.string.logout)));
    }

    @Test
    public void loginChecksEmptyFieldsThenShowsTheServersError() {
        LoginRegisterActivity login = afterStart();
        View form = form(login, LoginFragment.class);
        // By default the login field takes a username or an email, so it uses the email-address
        // text variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, inputType(form, R.id.emailInput));

        form.findViewById(R.id.signInButton).performClick();
        assertEquals("نام کاربری یا پست الکترونیک الزامی است", error(form, R.id.emailInputLayout));
        type(form, R.id.emailInput, "sara");
        form.findViewById(R.id.signInButton).performClick();
        // Only the first failing field gets an error: once the username is filled, its error
        // clears and the password error appears.
        assertNull(error(form, R.id.emailInputLayout));
        assertEquals("کلمه عبور الزامی است", error(form, R.id.passwordInputLayout));
        type(form, R.id.passwordInput, "wrong");
        form.findViewById(R.id.signInButton).performClick();

        // The wrong password reaches the server, whose error is shown as a toast; the form stays
        // visible and nobody is logged in.
        waitUntil(() -> "نام کاربری یا رمز عبور اشتباه است.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.loginForm).getVisibility());
        assertFalse(app().getUserSession().userIsLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void mobileLoginFieldChecksTheNumberAndSendsItWithoutTheZero() {
        // Making the first custom login field a mobile field changes the hint and the checks run
        // on the typed number.
        ObjectNode options = server.data().with("options").put("has_custom_register_fields", true);
        ((ObjectNode) options.withArray("custom_login_fields").get(0)).put("type", "mobile").put("title", "موبایل");
        View form = form(afterStart(), LoginFragment.class);
        assertEquals("موبایل", ((TextInputLayout) form.findViewById(R.id.emailInputLayout)).getHint().toString());
        type(form, R.id.passwordInput, "secret1");

        type(form, R.id.emailInput, "0912123");
        form.findViewById(R.id.signInButton).performClick();
        assertEquals("تلفن همراه باید ۱۱ رقم باشد، مثال: 09121231234", error(form, R.id.emailInputLayout));
        // The prefix is checked before the length: 8121231234 has 10 digits yet gets the 09
        // message, while 0912123 above starts with 09 and got the 11-digit one.
        type(form, R.id.emailInput, "8121231234");
        form.findViewById(R.id.signInButton).performClick();
        assertEquals("تلفن همراه باید با 09 شروع شود. مثال: 09121231234", error(form, R.id.emailInputLayout));
        type(form, R.id.emailInput, "09121231234");
        form.findViewById(R.id.signInButton).performClick();

        // A valid 09121231234 is sent with its leading 0 dropped, as username=9121231234.
        assertTrue(sent("POST /api/login").contains("username=9121231234&"));
    }

    @Test
    public void emailAndPasswordFieldTypesGiveTextKeyboards() {
        // The first login field set to password and the third register field set to email must
        // give the login and username inputs the matching text variations.
        ObjectNode options = server.data().with("options").put("has_custom_register_fields", true);
        ((ObjectNode) options.withArray("custom_login_fields").get(0)).put("type", "password");
        ((ObjectNode) options.withArray("custom_register_fields").get(2)).put("type", "email");
        LoginRegisterActivity activity = afterStart();

        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                inputType(form(activity, LoginFragment.class), R.id.emailInput));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                inputType(form(activity, RegisterFragment.class), R.id.usernameInput));
    }

    @Test
    public void forgotPasswordFailureKeepsTheDialogSuccessClosesItWithASnackbar() {
        LoginRegisterActivity login = fromDrawer(startHome());
        form(login, LoginFragment.class).findViewById(R.id.forgotPasswordButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.emailInput);

        dialog.findViewById(R.id.submitBtn).performClick();
        assertEquals("لطفا نام کاربری یا ایمیل خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        email.setText("nobody");
        dialog.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> "کاربری با این نام کاربری یا ایمیل پیدا نشد.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // After a failed request the dialog stays open and its loading overlay is hidden again, so
        // the user can try once more.
        assertEquals(View.GONE, dialog.findViewById(R.id.overLay).getVisibility());
        // Spaces around the input are trimmed and the at sign is form-encoded, so the body ends
        // with user_login=sara%40example.com.
        email.setText(" sara@example.com ");
        dialog.findViewById(R.id.submitBtn).performClick();

        waitUntil(() -> !dialog.isShowing());
        assertEquals("ایمیل بازیابی رمز عبور برای شما ارسال شد", snackbar(login));
        assertTrue(sent("POST /api/reset_password").endsWith("user_login=sara%40example.com"));
    }

    @Test
    public void registerSavesTheNewCustomerAndReturnsOk() {
        LoginRegisterActivity register = fromDrawer(startHome());
        ((TabLayout) register.findViewById(R.id.tabs)).getTabAt(1).select();
        View form = form(register, RegisterFragment.class);

        type(form, R.id.firstNameInput, "علی");
        type(form, R.id.lastNameInput, "رضایی");
        type(form, R.id.usernameInput, "ali");
        type(form, R.id.emailInput, "ali@example.com");
        type(form, R.id.passwordInput, "secret");
        form.findViewById(R.id.registerButton).performClick();

        waitUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Registration also logs the new customer in: the session holds id 9 from the server, and
        // the app's customer is ali.
        assertEquals(9, app().getUserSession().getUserId());
        assertEquals("ali", app().getCustomer().getUsername());
        assertTrue(app().getUserSession().getCustomerJson().toString().contains("ali@example.com"));
        // The register POST sends a JSON body whose device_id has 36 hex digits and dashes.
        assertTrue(sent("POST /api/customers").matches(".*\"device_id\":\"[0-9a-f-]{36}\".*"));
    }

    @Test
    public void registerChecksFieldsInOrderThenShowsTheServersError() {
        LoginRegisterActivity register = afterStart();
        View form = form(register, RegisterFragment.class);

        // Fields are checked in form order, so an empty form reports only the first name.
        form.findViewById(R.id.registerButton).performClick();
        assertEquals("نام الزامی است", error(form, R.id.firstNameInputLayout));
        type(form, R.id.firstNameInput, "علی");
        type(form, R.id.lastNameInput, "رضایی");
        type(form, R.id.usernameInput, "ali");
        type(form, R.id.emailInput, "ali.example.com");
        type(form, R.id.passwordInput, "secret");
        form.findViewById(R.id.registerButton).performClick();
        assertNull(error(form, R.id.firstNameInputLayout));
        // Once the first name is filled its error clears, and the malformed email is reported
        // next.
        assertEquals("پست الکترونیک وارد شده صحیح نیست", error(form, R.id.emailInputLayout));
        type(form, R.id.emailInput, "sara@example.com");
        type(form, R.id.passwordInput, "abc");
        form.findViewById(R.id.registerButton).performClick();
        // Passwords need at least 4 characters: abc fails, and abcd passes on to the server.
        assertEquals("کلمه عبور حداقل باید ۴ حرف باشد", error(form, R.id.passwordInputLayout));
        type(form, R.id.passwordInput, "abcd");
        form.findViewById(R.id.registerButton).performClick();

        waitUntil(() -> "این ایمیل قبلاً ثبت شده است.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.register_form).getVisibility());
        assertFalse(app().getUserSession().userIsLoggedIn());
        assertFalse(register.isFinishing());
    }

    @Test
    public void leavingTheRegisterScreenBeforeTheServerAnswersIsSafe() throws Exception {
        startApp();
        ActivityController<LoginRegisterActivity> controller = Robolectric.buildActivity(
                LoginRegisterActivity.class, new Intent(app(), LoginRegisterActivity.class)).setup();
        View form = form(controller.get(), RegisterFragment.class);
        type(form, R.id.firstNameInput, "علی");
        type(form, R.id.lastNameInput, "رضایی");
        type(form, R.id.usernameInput, "ali");
        type(form, R.id.emailInput, "sara@example.com");
        type(form, R.id.passwordInput, "secret");
        // Exceptions from any thread are collected in crashes instead of ending the run; the
        // previous handler is restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The store answers only after the user has left.
            synchronized (server.data()) {
                form.findViewById(R.id.registerButton).performClick();
                // Waiting for the logged POST shows that the request left before the activity was
                // destroyed, while the lock holds back the answer.
                sent("POST /api/customers");
                controller.pause().stop().destroy();
            }
            // Once the lock is released, the answer reaches a destroyed screen; the test gives it
            // up to one second to throw.
            long end = System.currentTimeMillis() + 1000;
            while (crashes.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void customRegisterFieldsCanBeHiddenOptionalOrAMobile() {
        // Hiding the first register field, making the second optional and turning the third into a
        // mobile field must let registration succeed without names, sending the number without its
        // zero.
        ObjectNode options = server.data().with("options").put("has_custom_register_fields", true);
        ((ObjectNode) options.withArray("custom_register_fields").get(0)).put("visible", false);
        ((ObjectNode) options.withArray("custom_register_fields").get(1)).put("require", false);
        ((ObjectNode) options.withArray("custom_register_fields").get(2)).put("type", "mobile").put("title", "موبایل");
        LoginRegisterActivity register = afterStart();
        View form = form(register, RegisterFragment.class);
        assertEquals(View.GONE, form.findViewById(R.id.firstNameInputLayout).getVisibility());
        assertEquals("موبایل", ((TextInputLayout) form.findViewById(R.id.usernameInputLayout)).getHint().toString());

        type(form, R.id.usernameInput, "09121231234");
        type(form, R.id.emailInput, "ali@example.com");
        type(form, R.id.passwordInput, "secret");
        form.findViewById(R.id.registerButton).performClick();

        waitUntil(register::isFinishing);
        String post = sent("POST /api/customers");
        assertTrue(post.contains("\"username\":\"9121231234\""));
        // Hidden or empty optional name fields must be left out of the JSON body entirely.
        assertFalse(post.contains("first_name"));
        assertFalse(post.contains("last_name"));
    }
}
