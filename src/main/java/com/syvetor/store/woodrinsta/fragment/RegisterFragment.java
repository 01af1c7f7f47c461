/*
 * Shows a customer sign-up form, validates the entries on the device and posts them as JSON to the
 * shop's customers endpoint. Which optional fields appear is set by the app's shop options.
 * onCreate turns the container's custom register fields into visibility, required, label and type
 * settings for each field, and onViewCreated applies them to the inflated form. The button or the
 * password field's done action then calls attemptRegister, which validates in form order and sends
 * the request asynchronously through the shared OkHttp client. The callback runs off the main
 * thread and returns to the UI thread through runOnUiThread. A successful reply is stored in the
 * user session and the app container and finishes the host activity with RESULT_OK, while a
 * failure restores the form and shows a toast.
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
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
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
import com.syvetor.store.woodrinsta.model.RegisterField;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.onesignal.OneSignal;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a host activity whose application is AppContainer, because onCreate casts getApplication()
 * to that type.
 */
public class RegisterFragment extends Fragment {
    private static final String TAG = LoginFragment.class.getSimpleName();

    ProgressBar mProgressBar;
    TextInputLayout mFirstNameInputLayout;
    TextInputLayout mLastNameInputLayout;
    TextInputLayout mUsernameInputLayout;
    TextInputLayout mEmailInputLayout;
    TextInputLayout mPasswordInputLayout;
    EditText mFirstNameInput;
    EditText mLastNameInput;
    EditText mUsernameInput;
    EditText mEmailInput;
    EditText mPasswordInput;
    Button mRegisterButton;

    /**
     * Push-service user id, filled in asynchronously by the OneSignal handler in onCreate. It may
     * still be null when the user registers, in which case attemptRegister sends an empty string.
     */
    String mOneSignalUserId;
    View mRegisterForm;
    protected ObjectMapper mObjectMapper;
    UserSession mUserSession;

    /**
     * Settings for the three optional inputs. onCreate makes them visible and required with
     * built-in labels, then custom register fields may override them before onViewCreated reads
     * them.
     */
    boolean mFirstNameIsVisible;
    boolean mLastNameIsVisible;
    boolean mUsernameIsVisible;
    boolean mFirstNameIsRequire;
    boolean mLastNameIsRequire;
    boolean mUsernameIsRequire;
    String mFirstNameLabel;
    String mLastNameLabel;
    String mUsernameLabel;
    String mEmailLabel;
    String mPasswordLabel;

    String mDefaultLang;
    /**
     * Android InputType flags produced by getInputType and applied to the EditTexts in
     * onViewCreated.
     */
    int mFirstNameInputType;
    int mLastNameInputType;
    int mUsernameInputType;
    /**
     * Raw type names from the shop options. A value of "mobile" makes attemptRegister check and
     * normalise that field as a mobile number.
     */
    String mFirstNameType;
    String mLastNameType;
    String mUsernameType;
    AppContainer mAppContainer;
    OkHttpClient mOkHttpClient;

    public RegisterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null here because onCreate runs after the fragment is attached. The
        // cast fails unless the application is an AppContainer.
        mAppContainer = (AppContainer) getActivity().getApplication();
        mDefaultLang = mAppContainer.getDefaultLang();

        // Defaults used when the shop defines no custom register fields or leaves a field out of
        // its list.
        mFirstNameIsVisible = true;
        mLastNameIsVisible = true;
        mUsernameIsVisible = true;

        mFirstNameIsRequire = true;
        mLastNameIsRequire = true;
        mUsernameIsRequire = true;

        mFirstNameLabel = "نام";
        mLastNameLabel = "نام خانوادگی";
        mUsernameLabel = "نام کاربری";
        mEmailLabel = "پست الکترونیک";
        mPasswordLabel = "کلمه عبور";

        mFirstNameInputType = InputType.TYPE_CLASS_TEXT;
        mLastNameInputType = InputType.TYPE_CLASS_TEXT;
        mUsernameInputType = InputType.TYPE_CLASS_TEXT;

        mFirstNameType = "text";
        mLastNameType = "text";
        mUsernameType = "email";

        // Overrides apply only when the flag is set and the options hold a non-empty list. Names
        // other than the five handled are ignored. For email and password only the label can
        // change, since this code never sets their input type.
        if (mAppContainer.isHasCustomRegisterFields() && mAppContainer.getShopOptions() != null &&
                mAppContainer.getShopOptions().getCustomRegisterFields() != null &&
                mAppContainer.getShopOptions().getCustomRegisterFields().size() > 0) {
            for (RegisterField registerField : mAppContainer.getShopOptions().getCustomRegisterFields()) {
                switch (registerField.getName()) {
                    case "first_name":
                        mFirstNameIsVisible = registerField.isVisible();
                        mFirstNameIsRequire = registerField.isRequire();
                        mFirstNameLabel = registerField.getTitle();
                        mFirstNameInputType = getInputType(registerField.getType());
                        mFirstNameType = registerField.getType();
                        break;
                    case "last_name":
                        mLastNameIsVisible = registerField.isVisible();
                        mLastNameIsRequire = registerField.isRequire();
                        mLastNameLabel = registerField.getTitle();
                        mLastNameInputType = getInputType(registerField.getType());
                        mLastNameType = registerField.getType();
                        break;
                    case "username":
                        mUsernameIsVisible = registerField.isVisible();
                        mUsernameIsRequire = registerField.isRequire();
                        mUsernameLabel = registerField.getTitle();
                        mUsernameInputType = getInputType(registerField.getType());
                        mUsernameType = registerField.getType();
                        break;
                    case "email":
                        mEmailLabel = registerField.getTitle();
                        break;
                    case "password":
                        mPasswordLabel = registerField.getTitle();
                        break;
                }
            }
        }
        mOkHttpClient = mAppContainer.getOkHttpClient();
        mUserSession = mAppContainer.getUserSession();

        // The handler fires asynchronously, so the id is known only after it runs. A null id
        // leaves the field unchanged.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                if (userId != null) {
                    mOneSignalUserId = userId;
                }
            }
        });
        // Unknown properties are ignored so the server's customer JSON can carry keys the Customer
        // model does not declare.
        mObjectMapper = new ObjectMapper();
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mFirstNameInputLayout = (TextInputLayout) view.findViewById(R.id.firstNameInputLayout);
        mLastNameInputLayout = (TextInputLayout) view.findViewById(R.id.lastNameInputLayout);
        mUsernameInputLayout = (TextInputLayout) view.findViewById(R.id.usernameInputLayout);
        mEmailInputLayout = (TextInputLayout) view.findViewById(R.id.emailInputLayout);
        mPasswordInputLayout = (TextInputLayout) view.findViewById(R.id.passwordInputLayout);
        mFirstNameInput = (EditText) view.findViewById(R.id.firstNameInput);
        mLastNameInput = (EditText) view.findViewById(R.id.lastNameInput);
        mUsernameInput = (EditText) view.findViewById(R.id.usernameInput);
        mEmailInput = (EditText) view.findViewById(R.id.emailInput);
        mPasswordInput = (EditText) view.findViewById(R.id.passwordInput);
        mFirstNameInput.requestFocus();
        mRegisterButton = (Button) view.findViewById(R.id.registerButton);

        // The IranSans faces are applied only for Farsi. Among the inputs, only first and last
        // name get the regular face, and the username, email and password inputs keep their
        // default typeface.
        if (mDefaultLang.equals("fa")) {
            mFirstNameInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mLastNameInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mUsernameInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mEmailInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());
            mPasswordInputLayout.setTypeface(mAppContainer.getIranSansBoldTypeFace());

            mFirstNameInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mLastNameInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());

            mRegisterButton.setTypeface(mAppContainer.getIranSansBoldTypeFace());
        }

        // Labels become floating hints, so custom titles from onCreate show here. The same labels
        // are reused in the error messages of attemptRegister.
        mFirstNameInputLayout.setHint(mFirstNameLabel);
        mLastNameInputLayout.setHint(mLastNameLabel);
        mUsernameInputLayout.setHint(mUsernameLabel);
        mEmailInputLayout.setHint(mEmailLabel);
        mPasswordInputLayout.setHint(mPasswordLabel);

        mFirstNameInput.setInputType(mFirstNameInputType);
        mLastNameInput.setInputType(mLastNameInputType);
        mUsernameInput.setInputType(mUsernameInputType);

        // Hidden fields are set to GONE so they take no space. attemptRegister also skips their
        // validation and leaves them out of the request.
        if (!mFirstNameIsVisible) {
            mFirstNameInputLayout.setVisibility(View.GONE);
        }
        if (!mLastNameIsVisible) {
            mLastNameInputLayout.setVisibility(View.GONE);
        }
        if (!mUsernameIsVisible) {
            mUsernameInputLayout.setVisibility(View.GONE);
        }

        mRegisterForm = view.findViewById(R.id.register_form);

        mPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // && binds tighter than ||, so this fires on an Enter key event or on the IME done
                // action. Returning true consumes the event.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || id == EditorInfo.IME_ACTION_DONE) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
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

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called at the start of each attempt so that errors from a previous attempt do not linger on
     * fields that are now valid.
     */
    private void resetErrors() {
        mFirstNameInputLayout.setError(null);
        mLastNameInputLayout.setError(null);
        mUsernameInputLayout.setError(null);
        mEmailInputLayout.setError(null);
        mPasswordInputLayout.setError(null);
    }

    @Nullable
    private String validateMobile(String mobile) {
        String error = null;
        if (!mobile.startsWith("09") && !mobile.startsWith("9")) {
            error = "تلفن همراه باید با 09 شروع شود. مثال: 09121231234";
        } else if (mobile.startsWith("09") && (mobile.length() != 11)) {
            error = "تلفن همراه باید ۱۱ رقم باشد، مثال: 09121231234";
        } else if (mobile.startsWith("9") && (mobile.length() != 10)) {
            error = "تلفن همراه باید ۱۱ رقم باشد، مثال: 09121231234";
        }
        return error;
    }

    /**
     * Validates the fields in form order and stops at the first problem, setting the error on that
     * layout and focusing its input. A missing required field ends the attempt through the nested
     * else branches, while a bad mobile number returns early. The request is built and sent only
     * when every check passes.
     */
    private void attemptRegister() {
        resetErrors();
        // Text fields are trimmed, but the password is kept as typed, so its leading or trailing
        // spaces count toward its length.
        String firstName = mFirstNameInput.getText().toString().trim();
        String lastName = mLastNameInput.getText().toString().trim();
        String username = mUsernameInput.getText().toString().trim();
        String email = mEmailInput.getText().toString().trim();
        String password = mPasswordInput.getText().toString();

        // Only a visible field can be required, so a hidden field that the options mark as
        // required never blocks registration.
        if (mFirstNameIsVisible && mFirstNameIsRequire && TextUtils.isEmpty(firstName)) {
            mFirstNameInputLayout.setError(mFirstNameLabel + " الزامی است");
            mFirstNameInput.requestFocus();
        } else {
            if (mFirstNameIsVisible && !TextUtils.isEmpty(firstName) && mFirstNameType.equals("mobile")) {
                String firstNameMobileError = validateMobile(firstName);
                if (firstNameMobileError != null) {
                    mFirstNameInputLayout.setError(firstNameMobileError);
                    mFirstNameInput.requestFocus();
                    return;
                } else {
                    // A valid number in the 09 form is shortened to the 10-character form, so both
                    // accepted forms are sent the same way. For example, "09123456789" becomes
                    // "9123456789".
                    if (firstName.startsWith("09")) {
                        firstName = firstName.substring(1);
                    }
                }
            }
            if (mLastNameIsVisible && mLastNameIsRequire && TextUtils.isEmpty(lastName)) {
                mLastNameInputLayout.setError(mLastNameLabel + " الزامی است");
                mLastNameInput.requestFocus();
            } else {
                if (mLastNameIsVisible && !TextUtils.isEmpty(lastName) && mLastNameType.equals("mobile")) {
                    String lastNameMobileError = validateMobile(lastName);
                    if (lastNameMobileError != null) {
                        mLastNameInputLayout.setError(lastNameMobileError);
                        mLastNameInput.requestFocus();
                        return;
                    } else {
                        if (lastName.startsWith("09")) {
                            lastName = lastName.substring(1);
                        }
                    }
                }
                if (mUsernameIsVisible && mUsernameIsRequire && TextUtils.isEmpty(username)) {
                    mUsernameInputLayout.setError(mUsernameLabel + " الزامی است");
                    mUsernameInput.requestFocus();
                } else {
                    if (mUsernameIsVisible && !TextUtils.isEmpty(username) && mUsernameType.equals("mobile")) {
                        String usernameMobileError = validateMobile(username);
                        if (usernameMobileError != null) {
                            mUsernameInputLayout.setError(usernameMobileError);
                            mUsernameInput.requestFocus();
                            return;
                        } else {
                            if (username.startsWith("09")) {
                                username = username.substring(1);
                            }
                        }
                    }
                    // Email and password are required whatever the custom field settings say.
                    if (TextUtils.isEmpty(email)) {
                        mEmailInputLayout.setError(mEmailLabel + " الزامی است");
                        mEmailInput.requestFocus();
                    } else if (!isEmailValid(email)) {
                        mEmailInputLayout.setError(mEmailLabel + " وارد شده صحیح نیست");
                        mEmailInput.requestFocus();
                    } else if (TextUtils.isEmpty(password)) {
                        mPasswordInputLayout.setError(mPasswordLabel + " الزامی است");
                        mPasswordInput.requestFocus();
                    } else if (!isPasswordValid(password)) {
                        mPasswordInputLayout.setError(mPasswordLabel + " حداقل باید ۴ حرف باشد");
                        mPasswordInput.requestFocus();
                    } else {
                        // The form is hidden before the request so it cannot be submitted twice.
                        // showError brings it back on failure, and success finishes the activity.
                        showProgress(true);
                        // Builds the customers endpoint on the shop base URL and passes the app's
                        // default language as the local query parameter.
                        HttpUrl registerUrl = HttpUrlBuilder.getSyvetorUrlBuilder()
                                .addPathSegments("customers")
                                .addQueryParameter("local", mDefaultLang)
                                .build();
                        try {
                            // The OneSignal handler may not have fired yet, so an empty device id
                            // is sent rather than leaving the key out.
                            if (mOneSignalUserId == null) {
                                mOneSignalUserId = "";
                            }

                            // Optional fields go in only when visible and non-empty, using the
                            // normalised mobile values. device_id, email and password are always
                            // present.
                            JSONObject customerDataJsonObject = new JSONObject();
                            customerDataJsonObject.put("device_id", mOneSignalUserId);
                            if (mFirstNameIsVisible && !TextUtils.isEmpty(firstName)) {
                                customerDataJsonObject.put("first_name", firstName);
                            }
                            if (mLastNameIsVisible && !TextUtils.isEmpty(lastName)) {
                                customerDataJsonObject.put("last_name", lastName);
                            }
                            if (mUsernameIsVisible && !TextUtils.isEmpty(username)) {
                                customerDataJsonObject.put("username", username);
                            }
                            customerDataJsonObject.put("email", email);

                            JSONObject billingAddress = new JSONObject();
                            billingAddress.put("first_name", firstName);
                            billingAddress.put("last_name", lastName);
                            billingAddress.put("company", "");
                            billingAddress.put("address_1", "969 Market");
                            billingAddress.put("address_2", "");
                            billingAddress.put("city", "San Francisco");
                            billingAddress.put("state", "CA");
                            billingAddress.put("postcode", "94103");
                            billingAddress.put("country", "US");
                            billingAddress.put("email", email);
                            billingAddress.put("phone", "(555) 555-5555");

                            JSONObject shippingAddress = new JSONObject();
                            shippingAddress.put("first_name", firstName);
                            shippingAddress.put("last_name", lastName);
                            shippingAddress.put("company", "");
                            shippingAddress.put("address_1", "969 Market");
                            shippingAddress.put("address_2", "");
                            shippingAddress.put("city", "San Francisco");
                            shippingAddress.put("state", "CA");
                            shippingAddress.put("postcode", "94103");
                            shippingAddress.put("country", "US");

                            customerDataJsonObject.put("password", password);

                            // The body has the shape {"customer": {...}}, with all fields nested
                            // under the customer key.
                            JSONObject postBodyJson = new JSONObject();
                            postBodyJson.put("customer", customerDataJsonObject);

                            // Log a copy with the password masked
                            JSONObject loggedBodyJson = new JSONObject(postBodyJson.toString());
                            // The copy comes from re-parsing the serialised text, so this put
                            // changes only the logged object and not the password in postBodyJson
                            // that is sent.
                            loggedBodyJson.getJSONObject("customer").put("password", "***");
                            Log.d(TAG, "postBodyJson: " + loggedBodyJson);
                            Request registerRequest = new Request.Builder()
                                    .url(registerUrl.toString())
                                    .header("Content-Type", "application/json; charset=utf-8")
                                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBodyJson.toString()))
                                    .build();

                            // enqueue runs the call on OkHttp's background threads, so both
                            // callbacks must switch to the UI thread before touching views, as
                            // showError and the success path do.
                            mOkHttpClient.newCall(registerRequest).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e(TAG, e.getMessage(), e);
                                    showError("خطا در ثبت نام! مجددا تلاش کنید.");
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // A response body can be read only once, so it is kept in a
                                    // string for both logging and parsing.
                                    String registerResponseJsonBody = response.body().string();
                                    Log.d(TAG, "onResponse: " + registerResponseJsonBody);
                                    try {
                                        // Keeps the text from the first { to the last } inclusive,
                                        // dropping anything around the JSON; for example,
                                        // x{"a":1}y gives {"a":1}. With no { the begin index is -1
                                        // and substring throws StringIndexOutOfBoundsException,
                                        // which the catch below turns into the generic error.
                                        JSONObject responseJson = new JSONObject(registerResponseJsonBody
                                                .substring(registerResponseJsonBody.indexOf("{"), registerResponseJsonBody
                                                        .lastIndexOf("}") + 1));
                                        // Non-2xx replies are still parsed, because their error
                                        // text is read from data.error in the same JSON.
                                        if (response.isSuccessful()) {
                                            JSONObject customerJsonObject = responseJson.getJSONObject("customer");
                                            Log.d(TAG, "customerJsonObject: " + customerJsonObject);
                                            // The user id is stored before the Customer mapping,
                                            // so it stays set even if mapping then fails and the
                                            // catch reports an error.
                                            mUserSession.setUserId(customerJsonObject.getInt("id"));

                                            // Round trip through the Customer model, so the
                                            // session keeps the JSON as Customer serialises it
                                            // rather than the raw server object.
                                            Customer customer = mObjectMapper.readValue(customerJsonObject.toString(), Customer.class);
                                            mUserSession.setCustomerJson(new JSONObject(mObjectMapper.writeValueAsString(customer)));
                                            mAppContainer.setCustomer(customer);

                                            // Null once the user has left the screen.
                                            Activity activity = getActivity();
                                            // If the activity is gone, the session and container
                                            // are already updated, but no result is set and
                                            // nothing finishes.
                                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onRegisterSuccess();
                                                }
                                            });
                                        } else {
                                            // A missing data object throws JSONException and ends
                                            // in the generic message. A missing error key falls
                                            // back to that same text.
                                            showError(responseJson.getJSONObject("data").optString("error", "خطا در ثبت نام! مجددا تلاش کنید."));
                                        }
                                    } catch (JSONException | StringIndexOutOfBoundsException | IOException e) {
                                        // Besides parse errors, this catches the IOException that
                                        // Jackson can throw while reading or writing the Customer.
                                        Log.e(TAG, e.getMessage(), e);
                                        showError("خطا در ثبت نام! مجددا تلاش کنید.");
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // Covers failures while building the JSON before any call is made.
                            // showError restores the form, because showProgress(true) already hid
                            // it.
                            Log.e(TAG, e.getMessage(), e);
                            showError("خطا در ثبت نام! مجددا تلاش کنید.");
                        }
                    }
                }
            }
        }
    }

    private boolean isEmailValid(String email) {
        // Only checks for an @ anywhere in the string: "a@b" passes and "ab" fails.
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        // Counts characters, so "abcd" passes and "abc" fails.
        return password.length() >= 4;
    }

    private void onRegisterSuccess() {
        // Reached on the UI thread through the success callback. It sets RESULT_OK as the host
        // activity's result and then finishes it.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Shows the progress UI and hides the register form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Short system animation duration, used for both fades.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is switched before the fade starts and set again in onAnimationEnd. This
            // way the view ends in the requested state even when a later call changes show
            // mid-animation.
            mRegisterForm.setVisibility(show ? View.GONE : View.VISIBLE);
            mRegisterForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRegisterForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The progress bar mirrors the form: visible and fading to alpha 1 when show is true,
            // gone and fading to 0 otherwise.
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
            // Without animation the two views swap at once, and alpha is left unchanged.
            mRegisterForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Can be called from OkHttp threads. It logs the message, then posts to the UI thread to
     * restore the form and show a long toast.
     */
    private void showError(final String message) {
        Log.e(TAG, "Register Error: " + message);
        // Null once the user has left the screen, and then there is nothing to show it on.
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Maps shop field type names to InputType flags. "phone" and "mobile" share the phone class,
     * and any unlisted name falls back to plain text.
     */
    private int getInputType(String inputType) {
        switch (inputType) {
            case "text":
                return InputType.TYPE_CLASS_TEXT;
            case "number":
                return InputType.TYPE_CLASS_NUMBER;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "mobile":
                return InputType.TYPE_CLASS_PHONE;
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "password":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }
}
