/*
 * Shows a login form that checks the username and password, posts them with the OneSignal device
 * id to the login endpoint, and then fetches the customer record for the returned user id. That
 * record is stored in the UserSession and AppContainer, and the activity finishes with RESULT_OK.
 * onCreate sets the default labels and username input type and lets the shop's custom login fields
 * replace them, so it must run before onViewCreated applies them to the views. OkHttp callbacks
 * run off the UI thread, so login errors go through showError, which posts to the UI thread and
 * brings the form back. A separate dialog posts a username or email to the password-reset
 * endpoint.
 */
package com.syvetor.store.woodrinsta.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetor.store.woodrinsta.AppContainer;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.UserSession;
import com.syvetor.store.woodrinsta.model.Customer;
import com.syvetor.store.woodrinsta.model.LoginField;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.florent37.viewanimator.ViewAnimator;
import com.onesignal.OneSignal;
import com.rey.material.widget.ProgressView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {
    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Set in onCreate to ignore unknown JSON properties, so a customer response with fields that
     * Customer does not declare still maps instead of throwing.
     */
    protected ObjectMapper mObjectMapper;
    UserSession mUserSession;
    OkHttpClient mOkHttpClient;
    AppContainer mAppContainer;
    /**
     * mOneSignalUserId is filled later by the OneSignal handler. attemptLogin replaces a
     * still-null value with an empty string before sending it as device_id.
     */
    String mDefaultLang, mOneSignalUserId;

    EditText mEmailInput, mPasswordInput;
    TextInputLayout mEmailInputLayout, mPasswordInputLayout;
    Button mSignInButton;
    View mLoginForm, mForgotPasswordButton;
    ProgressBar mProgressBar;
    /**
     * Holds the most recently opened forgot-password dialog so the reset request's success
     * callback can dismiss it.
     */
    AlertDialog mForgotPasswordDialog = null;

    /**
     * These start as the defaults set in onCreate. mUsernameType keeps the raw field type, and
     * only the value "mobile" turns on mobile validation and leading-zero stripping in
     * attemptLogin.
     */
    String mUsernameLabel, mPasswordLabel, mUsernameType;
    int mUsernameInputType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting application must be an AppContainer, or this cast throws ClassCastException.
        mAppContainer = (AppContainer) getActivity().getApplication();
        mDefaultLang = mAppContainer.getDefaultLang();
        // A missing default language falls back to "fa", so the later mDefaultLang.equals calls
        // never see null.
        if (mDefaultLang == null)
            mDefaultLang = "fa";

        mOkHttpClient = mAppContainer.getOkHttpClient();

        mUserSession = mAppContainer.getUserSession();

        // The handler may fire after this method returns, so mOneSignalUserId can still be null
        // when a login is attempted. Only a non-null id is kept.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                if (userId != null) {
                    mOneSignalUserId = userId;
                }
            }
        });

        mObjectMapper = new ObjectMapper();
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        mUsernameLabel = "نام کاربری یا پست الکترونیک";
        mPasswordLabel = "کلمه عبور";
        mUsernameInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        mUsernameType = "email";

        // Overrides apply only when custom register fields are enabled and the shop options carry
        // a non-empty login field list. Otherwise the defaults above stay.
        if (mAppContainer.isHasCustomRegisterFields() &&
                mAppContainer.getShopOptions() != null &&
                mAppContainer.getShopOptions().getCustomLoginFields() != null &&
                mAppContainer.getShopOptions().getCustomLoginFields().size() > 0
                ) {
            for (LoginField loginField : mAppContainer.getShopOptions().getCustomLoginFields()) {
                // Switching on a String throws NullPointerException if a field name is null.
                // Unknown names are ignored, and if a name appears twice the later entry wins.
                switch (loginField.getName()) {
                    case "username_login":
                        mUsernameLabel = loginField.getTitle();
                        // For example, type "phone" gives TYPE_CLASS_PHONE. Type "mobile" has no
                        // case in getInputType, so it falls to plain TYPE_CLASS_TEXT, while
                        // mUsernameType still records "mobile" for validation.
                        mUsernameInputType = getInputType(loginField.getType());
                        mUsernameType = loginField.getType();
                        break;
                    case "password_login":
                        mPasswordLabel = loginField.getTitle();
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginForm = view.findViewById(R.id.loginForm);
        mProgressBar = view.findViewById(R.id.progressBar);
        mEmailInputLayout = view.findViewById(R.id.emailInputLayout);
        mPasswordInputLayout = view.findViewById(R.id.passwordInputLayout);
        mEmailInput = view.findViewById(R.id.emailInput);
        mPasswordInput = view.findViewById(R.id.passwordInput);
        mSignInButton = view.findViewById(R.id.signInButton);
        mForgotPasswordButton = view.findViewById(R.id.forgotPasswordButton);

        // Only the "fa" language gets the bold typeface on the input layouts and the sign-in
        // button.
        if (mDefaultLang.equals("fa")) {
            mEmailInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mPasswordInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mEmailInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mSignInButton.setTypeface(mAppContainer.getIranSansBoldTypeFace());
        }

        // Applies the input type and labels worked out in onCreate, which is why that setup has to
        // finish before the view is built.
        mEmailInput.setInputType(mUsernameInputType);
        mEmailInputLayout.setHint(mUsernameLabel);
        mPasswordInputLayout.setHint(mPasswordLabel);

        mPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this reads as (a non-null Enter key event) or (the
                // IME Done action). A Done action with a null event still triggers login.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    // Returning true consumes the action so the keyboard does not handle Enter or
                    // Done again.
                    return true;
                }
                return false;
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPasswordDialog();
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Clears errors left by a previous attempt so only the problems of the current attempt are
     * shown.
     */
    private void resetErrors() {
        mEmailInputLayout.setError(null);
        mPasswordInputLayout.setError(null);
    }

    /**
     * Toggles the username, password and sign-in controls together; enableAllInputs turns them
     * back on.
     */
    private void disableAllInputs() {
        mEmailInput.setEnabled(false);
        mPasswordInput.setEnabled(false);
        mSignInButton.setEnabled(false);
    }

    private void enableAllInputs() {
        mEmailInput.setEnabled(true);
        mPasswordInput.setEnabled(true);
        mSignInButton.setEnabled(true);
    }

    /**
     * Returns null when the number is acceptable and otherwise the message to show. For example,
     * "09121231234" (starts with 09, 11 chars) and "9121231234" (starts with 9, 10 chars) pass,
     * "0912" fails on length, and "12345" fails on the prefix.
     */
    @Nullable
    private String validateMobile(String mobile) {
        if (!mobile.startsWith("09") && !mobile.startsWith("9")) {
            return "تلفن همراه باید با 09 شروع شود. مثال: 09121231234";
        } else if (mobile.startsWith("09") && mobile.length() != 11) {
            return "تلفن همراه باید ۱۱ رقم باشد، مثال: 09121231234";
        } else if (mobile.startsWith("9") && mobile.length() != 10) {
            return "تلفن همراه باید ۱۱ رقم باشد، مثال: 09121231234";
        }
        return null;
    }

    /**
     * The fields are checked in order, username first and then password, and only the first
     * failing field gets an error and focus. The network request is sent only after both checks
     * pass.
     */
    private void attemptLogin() {
        // Reset errors.
        resetErrors();

        String user = mEmailInput.getText().toString();
        String password = mPasswordInput.getText().toString();

        Log.d("Login", "User: " + user);

        if (TextUtils.isEmpty(user)) {
            mEmailInputLayout.setError(mUsernameLabel + " الزامی است");
            mEmailInput.requestFocus();
        } else {
            if (mUsernameType.equals("mobile")) {
                String usernameMobileError = validateMobile(user);
                if (usernameMobileError != null) {
                    mEmailInputLayout.setError(usernameMobileError);
                    mEmailInput.requestFocus();
                    return;
                }
                // Strips the leading zero so both accepted spellings reach the server in the same
                // form. For example, "09121231234" is sent as "9121231234".
                if (user.startsWith("09")) {
                    user = user.substring(1);
                }
            }

            if (TextUtils.isEmpty(password)) {
                mPasswordInputLayout.setError(mPasswordLabel + " الزامی است");
                mPasswordInput.requestFocus();
            } else {
                // The progress view stays up until showError hides it or onLoginSuccess finishes
                // the activity.
                showProgress(true);

                HttpUrl url = HttpUrlBuilder.getSyvetorUrlBuilder()
                        .addPathSegments("login")
                        .build();

                // Lets the device_id field still be sent, as an empty string, when the OneSignal
                // handler has not yet delivered an id.
                if (mOneSignalUserId == null) {
                    mOneSignalUserId = "";
                }

                RequestBody body = new FormBody.Builder()
                        .add("username", user)
                        .add("password", password)
                        .add("device_id", mOneSignalUserId)
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                // enqueue runs the request asynchronously, and its callbacks run on an OkHttp
                // worker thread. The UI work therefore goes through showError.
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showError("خطا در ورود! مجددا تلاش کنید");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept as a string for both the
                        // log and the parse.
                        String bodyStr = response.body().string();

                        Log.d(TAG, "Login Response: " + bodyStr);
                        try {
                            // Parses only the span from the first '{' to the last '}', so text
                            // around the JSON is ignored. For example, "xx{\"success\":true}yy"
                            // yields the object. If there is no brace, indexOf returns -1,
                            // substring throws StringIndexOutOfBoundsException, and the catch
                            // below reports the generic error.
                            JSONObject bodyJson = new JSONObject(bodyStr.substring(bodyStr.indexOf("{"), bodyStr.lastIndexOf("}") + 1));

                            // Login counts as successful only with a 2xx status and a "success"
                            // flag that is true. optBoolean treats a missing flag as false.
                            if (response.isSuccessful()) {
                                if (bodyJson.optBoolean("success")) {
                                    // The id sits two levels down, under data then data then ID.
                                    // If any level is missing, JSONException is thrown and caught
                                    // below as the generic error.
                                    int userId = bodyJson.getJSONObject("data").getJSONObject("data").getInt("ID");
                                    Log.d("Login", "userId: " + userId);
                                    // The user id is stored in the session before the customer
                                    // fetch, so it is already set when that second request starts,
                                    // whatever its outcome.
                                    mUserSession.setUserId(userId);

                                    // This second request is a GET, since no method is set. It
                                    // asks for the customer by id in the current language.
                                    HttpUrl url = HttpUrlBuilder.getSyvetorUrlBuilder()
                                            .addPathSegments("customers/" + userId)
                                            .addQueryParameter("local", mDefaultLang)
                                            .build();


                                    Request request = new Request.Builder()
                                            .url(url.toString())
                                            .header("Content-Type", "application/json; charset=utf-8")
                                            .build();

                                    mOkHttpClient.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            showError("خطا در ورود! مجددا تلاش کنید");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (response.isSuccessful()) {
                                                String body = response.body().string();
                                                try {
                                                    JSONObject jObject = new JSONObject(
                                                            body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1)
                                                    );

                                                    // The customer fields sit under the "customer" key
                                                    // of the response object. A missing key throws
                                                    // JSONException, which is caught below.
                                                    jObject = jObject.getJSONObject("customer");

                                                    Customer customer = mObjectMapper.readValue(
                                                            jObject.toString(), Customer.class
                                                    );
                                                    Log.d("Customer", customer.toString());
                                                    // The session stores Customer re-serialised by
                                                    // Jackson rather than the raw server object, so the
                                                    // stored JSON holds only properties Customer maps.
                                                    mUserSession.setCustomerJson(new JSONObject(mObjectMapper.writeValueAsString(customer)));

                                                    // The customer is placed in the container before
                                                    // onLoginSuccess finishes the activity, so the
                                                    // screen that receives RESULT_OK can read it.
                                                    mAppContainer.setCustomer(customer);
                                                    onLoginSuccess();
                                                } catch (JSONException | StringIndexOutOfBoundsException | IOException e) {
                                                    Log.e(TAG, e.getMessage(), e);
                                                    showError("خطا در ورود! مجددا تلاش کنید");
                                                }

                                            } else {
                                                // The body is not read on a non-2xx status, so the
                                                // response is closed explicitly.
                                                response.close();
                                                showError("خطا در ورود! مجددا تلاش کنید");
                                            }

                                        }
                                    });


                                } else {
                                    // Shows the server's data.error message when present and the
                                    // generic message otherwise. A missing "data" object throws
                                    // and ends in the catch below.
                                    showError(bodyJson
                                            .getJSONObject("data")
                                            .optString("error", "خطا در ورود! مجددا تلاش کنید"));
                                }
                            } else {
                                // A non-2xx status with a JSON body is handled like an
                                // unsuccessful login, reusing the server's error text.
                                showError(bodyJson
                                        .getJSONObject("data")
                                        .optString("error", "خطا در ورود! مجددا تلاش کنید"));
                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            // Catches a body with no braces, malformed JSON, or a missing data
                            // object or ID.
                            showError("خطا در ورود! مجددا تلاش کنید");
                        }
                    }
                });

            }
        }
    }

    /**
     * Builds and shows the reset dialog, then wires its submit button. Views are looked up in
     * convertView each time they are needed, so the callbacks reach the dialog's own views and not
     * the fragment's.
     */
    private void openForgotPasswordDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null root because the AlertDialog supplies the parent once setView
        // attaches the view.
        final View convertView = inflater.inflate(R.layout.dialog_forgot_password, null);
        alertDialog.setView(convertView);

        TextView title = convertView.findViewById(R.id.title);
        title.setBackgroundColor(getResources().getColor(R.color.main_color));
        if (mDefaultLang.equals("fa")) {
            title.setTypeface(mAppContainer.getIranSansRegularTypeFace());

            TextInputLayout emailInputLayout = convertView.findViewById(R.id.emailInputLayout);
            emailInputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());
        }

        final EditText emailInput = convertView.findViewById(R.id.emailInput);

        if (mDefaultLang.equals("fa")) {
            emailInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            AppCompatButton submitBtn = convertView.findViewById(R.id.submitBtn);
            submitBtn.setTypeface(mAppContainer.getIranSansRegularTypeFace());
        }

        // Stored in the field so onSuccess, running later, can dismiss this dialog.
        mForgotPasswordDialog = alertDialog.create();
        mForgotPasswordDialog.show();

        convertView.findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow clicks on the overlay while a request is running
                convertView.findViewById(R.id.overLay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // The only check is that the trimmed input is non-empty. There is no email or
                // mobile format check here, unlike the login form.
                boolean valid = false;

                if (!emailInput.getText().toString().trim().isEmpty())
                    valid = true;


                if (valid) {
                    convertView.findViewById(R.id.overLay).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.overLay).bringToFront();
                    // The overlay is shown, raised above the other views, and faded from alpha 0
                    // to 1 over 800 ms to cover the form while the request runs.
                    ViewAnimator
                            .animate(convertView.findViewById(R.id.overLay))
                            .alpha(0, 1)
                            .duration(800)
                            .start();

                    // The progress bar is a ProgressView, which needs start() to animate in
                    // addition to becoming visible.
                    convertView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    ((ProgressView) convertView.findViewById(R.id.progressBar)).start();
                    convertView.findViewById(R.id.progressBar).bringToFront();

                    // The reset request posts the trimmed input as user_login, with the language
                    // as a query parameter.
                    HttpUrl url = HttpUrlBuilder.getSyvetorUrlBuilder()
                            .addPathSegments("reset_password")
                            .addQueryParameter("local", mDefaultLang)
                            .build();

                    RequestBody formBody = new FormBody.Builder()
                            .add("user_login", emailInput.getText().toString().trim())
                            .build();

                    Request request = new Request.Builder()
                            .url(url)
                            .post(formBody)
                            .build();

                    mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                            onFail("خطا! لطفا مجددا تلاش کنید");
                        }

                        // Shows the message and hides the overlay and progress, leaving the dialog
                        // open so the user can edit the input and submit again.
                        private void onFail(final String errorMessage) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                    convertView.findViewById(R.id.overLay).setVisibility(View.GONE);
                                    convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                                }
                            });

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            int code = response.code();
                            String body = response.body().string();

                            Log.d(TAG, "Code: " + code + ", Body: " + body);

                            try {
                                JSONObject jObject = new JSONObject(
                                        body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1)
                                );
                                if (response.isSuccessful()) {
                                    // getBoolean throws JSONException when "success" is missing,
                                    // which leads to the generic failure message. The login flow's
                                    // optBoolean treats a missing flag as false instead.
                                    if (jObject.getBoolean("success")) {
                                        onSuccess();
                                    } else {
                                        onFail(jObject.getJSONObject("data").optString("error", "خطا! لطفا مجددا تلاش کنید"));
                                    }
                                } else {
                                    onFail(jObject.getJSONObject("data").optString("error", "خطا! لطفا مجددا تلاش کنید"));
                                }
                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                Log.e(TAG, e.getMessage(), e);
                                onFail("خطا! لطفا مجددا تلاش کنید");
                            }

                        }

                        // Dismisses the dialog and shows a snackbar on the activity's R.id.root
                        // view.
                        private void onSuccess() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mForgotPasswordDialog.dismiss();
                                    Snackbar
                                            .make(getActivity().findViewById(R.id.root)
                                                    , "ایمیل بازیابی رمز عبور برای شما ارسال شد"
                                                    , Snackbar.LENGTH_LONG)
                                            .show();
                                }
                            });

                        }
                    });

                } else {
                    // An empty input never reaches the network. The toast explains the problem,
                    // and the overlay and progress stay hidden.
                    Toast.makeText(getActivity(), "لطفا نام کاربری یا ایمیل خود را وارد کنید", Toast.LENGTH_LONG).show();
                    convertView.findViewById(R.id.overLay).setVisibility(View.GONE);
                    convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Fades the login form and the progress bar in opposite directions over the system's short
     * animation time. Passing true shows the progress and hides the form; passing false does the
     * reverse.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and again when the fade ends, so the final state holds
            // even if the alpha animation is interrupted.
            mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The progress bar gets the mirror image of the form's visibility and alpha, so
            // exactly one of the two is meant to be visible when the animations end.
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Logs the message, then on the UI thread hides the progress view so the form comes back and
     * shows the message as a long toast.
     */
    private void showError(final String msg) {
        Log.e(TAG, "Login Error: " + msg);
        // Null once the user has left the screen, and then there is nothing to show it on.
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onLoginSuccess() {
        // The caller sees a successful login only through this result.
        // The activity is null once the user has left the screen, which is then closed already.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Maps a custom login field type to an Android input type, and any unknown type falls back to
     * plain text. The type must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    private int getInputType(String type) {
        switch (type) {
            case "number":
                return InputType.TYPE_CLASS_NUMBER;

            case "phone":
                return InputType.TYPE_CLASS_PHONE;

            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

            case "password":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

            case "text":
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }
}
