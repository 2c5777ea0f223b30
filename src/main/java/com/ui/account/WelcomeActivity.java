/*
 * Runs the welcome screen, where a user starts email sign-up or login, or signs up through
 * Facebook or Google. Each social path collects a name, email and photo URL and passes them to
 * createAccount. createAccount posts a JSON body built by createJsonObjectCreateAccount, saves the
 * returned identity in ApplicationData and shared preferences, then routes to the inbox, the
 * customer-type page or the success page. onActivityResult dispatches the Google, Facebook and
 * customer-type results, and mediaTypeFB tells it that a Facebook login was started. The two
 * social buttons are made unclickable while a flow runs and clickable again on cancel, on error,
 * or when account creation starts.
 */
package com.ui.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.galbeRen.DialogLoadingIndicator;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.tordavex.UserDetails;
import com.services.retrofit.RetroClient;
import com.ui.MainActivity;
import com.ui.connectDistrict.ConnectToDistrict;
import com.ui.settingsection.myprofile.EditCustomerTypeActivity;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ConstantsValues so its constants, such as OS_ANDROID in the request body, can be used
 * unqualified.
 */
public class WelcomeActivity extends AppCompatActivity implements ConstantsValues {

    private static final String TAG = "WELCOME ACTIVITY";
    LinearLayout llRootLayout;
    RelativeLayout signUpEmail;
    TextView tvLogin, tvTitle, tvAction;
    ImageView backImg;
    RelativeLayout layoutFacebook, layoutGooglePlus;
    TextView tv_TermsServiceLink, tv_PrivacyPolicyLink;
    Button btn_SignOut;
    /**
     * Shown around the Google hand-off and the account request; dismissDialog checks it for null,
     * showDialog does not.
     */
    DialogLoadingIndicator progressIndicator;
    private GoogleSignInClient mGoogleSignInClient;
    FirebaseAuth mAuth;

    /**
     * Request code for the Google sign-in intent; onActivityResult checks it after
     * REQUEST_CODE_CUSTOMER_TYPE and before handing any other code to the Facebook callback
     * manager.
     */
    int RC_SIGN_IN = 100;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Receives Facebook login results only when onActivityResult forwards them to it.
     */
    CallbackManager mCallbackManager;
    List<String> permissionNeeds = Arrays.asList("email");

    //Variable used to check if its a facebook or gmail login.
    public int mediaTypeFB = 0;

    String ivSecretKey = "";

    //Variable used in Logging - Start
    String jsonString;
    //Variable used in Logging - End

    String personName, personPhotoUrl;

    String email;
    /**
     * Application-wide state: the FCM token, user details, encrypted GUID and corporation number
     * are written into it here.
     */
    ApplicationData appData;

    /**
     * Request code for the customer-type page; a return with this code that is not RESULT_CANCELED
     * opens the success page.
     */
    private final int REQUEST_CODE_CUSTOMER_TYPE = 1000;
    /**
     * Holds the FCM token once the instance-ID lookup in onCreate succeeds;
     * createJsonObjectCreateAccount falls back to it when ApplicationData has no token.
     */
    String fcmToken_To_Be_Used_If_Empty = "" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);


        appData = (ApplicationData) getApplication();
        mAuth = FirebaseAuth.getInstance();

        // The token arrives asynchronously, so a sign-up may already be under way when this
        // listener runs; the listener is bound to this activity's lifecycle.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(WelcomeActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        fcmToken_To_Be_Used_If_Empty = instanceIdResult.getToken();

                        // A token already in preferences is kept and the new one only fills an
                        // empty slot, but the field above always receives it for later fallback.
                        if(Utils.isEmpty(StoreSharePreference.SSP().getString("FCMToken")) || StoreSharePreference.SSP().getString("FCMToken") == null)
                        {
                            StoreSharePreference.SSP().putString("FCMToken", fcmToken_To_Be_Used_If_Empty);
                            appData.fcmToken = fcmToken_To_Be_Used_If_Empty;
                        }
                        Log.e("Token", fcmToken_To_Be_Used_If_Empty);
                    }
                });

        // initialize must run first, because the sign-in setup and click wiring below attach
        // listeners to views it looks up.
        initialize();
        initGoogleSignIn(); /*Initialize Google SignIn facility.*/
        initFacebookSignIn();  /*Initialize Facebook Signin facility.*/
        clickEvents();
    }

    void initialize() {
        progressIndicator = DialogLoadingIndicator.getInstance();

        llRootLayout = (LinearLayout) findViewById(R.id.ll_rootLayout);
        signUpEmail = findViewById(R.id.sign_up_email);
        tvLogin = findViewById(R.id.tv_login);

        tvTitle = findViewById(R.id.titlebar_title_textview);
        tvAction = findViewById(R.id.action);
        layoutFacebook = findViewById(R.id.facebook_button_layout);
        layoutGooglePlus = findViewById(R.id.layout_google_sign_in);

        // The shared title bar's action text and back image are hidden; back presses go through
        // onBackPressed instead.
        tvAction.setVisibility(View.GONE);
        backImg = findViewById(R.id.titlebar_back_Image);
        backImg.setVisibility(View.GONE);
        tvTitle.setText("Welcome");

        tv_TermsServiceLink = (TextView) findViewById(R.id.tv_termsService);
        tv_PrivacyPolicyLink = (TextView) findViewById(R.id.tv_privacyPolicy);


        // Logs the signing-certificate hashes every time the screen is set up.
        printHashKey(WelcomeActivity.this);

    }


    /**
     * Logs the key hash of each signing certificate of the app.
     */

    public void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Each certificate gets a SHA-1 digest, which is Base64-encoded with default flags
                // before logging.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i(TAG, "printHashKey() Hash Key: " + hashKey);
            }
        } catch (final NoSuchAlgorithmException e) {
            // Failures are only logged, so an error in the package lookup or the digest never
            // stops onCreate.
            Log.e(TAG, "printHashKey()", e);
        } catch (final Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
    }

    void clickEvents() {

        tv_TermsServiceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both legal links open whatever app handles ACTION_VIEW for the URL held in
                // string resources.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.lets_talk_terms_of_service_link)));
                startActivity(browserIntent);
            }
        });

        tv_PrivacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.lets_talk_privacy_policy_link)));
                startActivity(browserIntent);
            }
        });

        signUpEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Email sign-up and login open their own screens without finishing this one, so
                // back returns here.
                Intent iCreateAccountPage = new Intent(WelcomeActivity.this, CreateAccountActivity.class);
                startActivity(iCreateAccountPage);
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent loginPage = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(loginPage);
            }
        });
    }

    private void initGoogleSignIn() {
        // Requesting an ID token with the web client ID lets handleGoogleSignInResult turn the
        // account into a Firebase credential; requestEmail adds the address to the account.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);


        // Taps go through signIn, which checks connectivity and disables this layout while the
        // flow runs.
        layoutGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    private void initFacebookSignIn() {
        mCallbackManager = CallbackManager.Factory.create();
        layoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks a second tap until the callback's cancel or error, the cancel branch of
                // onActivityResult, an error in handleFacebookSignIn, or createAccount makes it
                // clickable again.
                layoutFacebook.setClickable(false);
                // Marks a Facebook login as started, so onActivityResult forwards request codes it
                // does not recognise to mCallbackManager.
                mediaTypeFB = 101;
                LoginManager.getInstance().logInWithReadPermissions(WelcomeActivity.this, Arrays.asList("email"));
            }
        });

        // Registered on each onCreate; results reach it only through
        // mCallbackManager.onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The result carries only the access token; handleFacebookSignIn fetches the
                // profile fields separately.
                handleFacebookSignIn(loginResult);
            }

            @Override
            public void onCancel() {
                layoutFacebook.setClickable(true);
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                layoutFacebook.setClickable(true);
            }
        });

        /*Firebase Auth Listener*/
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    personName = user.getDisplayName();
                    startActivity(new Intent(WelcomeActivity.this, ConnectToDistrict.class));
                }
            }
        };

    }


    /**
     * Requests the user's own Graph profile with the login token and, when it answers, calls
     * createAccount with sign-up type 1. A missing picture, email or name makes getJSONObject or
     * getString throw, and the catch then hides the dialog, signs out of Firebase, Facebook and
     * Google, and re-enables the Facebook button.
     */
    private void handleFacebookSignIn(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // The photo URL arrives nested as picture.data.url.
                            JSONObject jObjPic = object.getJSONObject("picture");
                            JSONObject p = jObjPic.getJSONObject("data");
                            String imageProfileUrl = p.getString("url");

                            String userId = loginResult.getAccessToken().getUserId();

                            String email = object.getString("email");
                            String full_name = object.getString("name");
                            String[] nameParts = full_name.split("\\s+");
                            String firstName = nameParts[0];
                            String lastName = nameParts.length > 1 ? nameParts[1] : "";

                            // The whole name string is sent in the account request, not the split
                            // parts.
                            createAccount(full_name, email, imageProfileUrl, 1);  /*Sign Up Type ID for Facebook*/

                        } catch (Exception pExp) {
                            pExp.printStackTrace();
                            dismissDialog();
                            signOutFirebaseAccounts();
                            layoutFacebook.setClickable(true);
                        }
                    }
                });

        // Graph returns only the listed fields, so this list must include every key read in
        // onCompleted.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture"); // Parameters that you want to get.
        request.setParameters(parameters);
        // executeAsync returns at once; onCompleted runs when the response arrives.
        request.executeAsync();
    }


    /**
     * Starts Google sign-in only when online; offline it shows a short snackbar and leaves the
     * button enabled.
     */
    private void signIn() {
        if (InternetConnection.checkConnection(getApplicationContext())) {
            showDialog();
            layoutGooglePlus.setClickable(false);   /*Disabling it again if enabled.*/

            /*Defined Runnable to perform sleep function*/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler was created on the UI thread, so its delayed task already runs
                    // there and runOnUiThread executes the block directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Signing the client out before building the intent clears the Google
                            // account chosen earlier, so the picker is offered again.
                            mGoogleSignInClient.signOut();
                            Intent iGoogleSignin = mGoogleSignInClient.getSignInIntent();
                            startActivityForResult(iGoogleSignin, RC_SIGN_IN);
                            // The indicator is hidden once the sign-in screen is launched;
                            // handleGoogleSignInResult shows it again when the result comes back.
                            dismissDialog();
                        }
                    });
                }
            }, 500);
        } else {
            showNoInternetConnection();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes results in a fixed order: a cancel re-enables both social buttons whatever the
     * request code, then the customer-type code is checked, then Google's RC_SIGN_IN, and only
     * after that the Facebook callback manager if a Facebook login was started. For example, a
     * customer-type page closed with RESULT_CANCELED takes the first branch, so the success page
     * is not opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED) {
            layoutGooglePlus.setClickable(true);
            layoutFacebook.setClickable(true);
        } else {
            if (requestCode == REQUEST_CODE_CUSTOMER_TYPE) {
                loadNextSuccessAccountCreationPage();
            } else {
                if (requestCode == RC_SIGN_IN) {
                    // getSignedInAccountFromIntent returns a task that is already complete, which
                    // handleGoogleSignInResult reads synchronously.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleGoogleSignInResult(task);
                } else {
                    if (mediaTypeFB == 101) {
                        mCallbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                    else {
                        // Any other request code with no Facebook login pending only restores both
                        // buttons.
                        layoutGooglePlus.setClickable(true);
                        layoutFacebook.setClickable(true);
                    }
                }
            }
        }

    }


    /**
     * Exchanges the Google account's ID token for a Firebase credential and signs in; on success
     * the Firebase user's name, email and photo go to createAccount with sign-up type 2.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            showDialog();
            // getResult throws ApiException when Google sign-in failed; the outer catch then hides
            // the dialog and re-enables the Google button without signing out.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());

            // The ID token exists only because initGoogleSignIn requested it; no access token is
            // passed.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                Log.w(TAG, "signInWithCredential", task.getException());
                                Log.i(TAG, "###ToastUser Signed In Facebook");

                                FirebaseUser user = mAuth.getCurrentUser();
                                if (user != null) {
                                    // A missing display name becomes an empty string and a missing
                                    // photo URL is sent as empty.
                                    String full_name = user.getDisplayName() != null ? user.getDisplayName() : "";
                                    String email = user.getEmail();
                                    String imageProfileUrl = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";
                                    // Splitting an empty string yields one empty element, so
                                    // nameParts[0] cannot go out of bounds here.
                                    String[] nameParts = full_name.split("\\s+");
                                    String firstName = nameParts[0];
                                    String lastName = nameParts.length > 1 ? nameParts[1] : "";

                                    dismissDialog();
                                    // createAccount shows the indicator again for its network
                                    // call.
                                    createAccount(full_name, email, imageProfileUrl, 2);    //Sign Up Type for Google +

                                } else {
                                    dismissDialog();
                                    // A successful task with no current user is treated as a
                                    // failure: all three providers are signed out so the next
                                    // attempt starts fresh.
                                    signOutFirebaseAccounts();
                                    layoutGooglePlus.setClickable(true);
                                }

                            } else {
                                // If sign in fails, display a message to the user.
                                dismissDialog();
                                signOutFirebaseAccounts();
                                layoutGooglePlus.setClickable(true);
                                Log.i(TAG, "###ToastAuthentication error");
                            }
                        }
                    });
        } catch (Exception pExp) {
            pExp.printStackTrace();
            dismissDialog();
            layoutGooglePlus.setClickable(true);
        }
    }

    /**
     * Clears the Firebase, Facebook and Google client sessions together, so a failed sign-up
     * leaves none of them signed in.
     */
    private void signOutFirebaseAccounts() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        mGoogleSignInClient.signOut();
    }

    //Opens the Inbox screen if the customer type exists, otherwise the customer type selection page
    private void checkIFCustomerTypeExist(boolean pIsCustomerTypeExistFlag)
    {
        if(pIsCustomerTypeExistFlag)
        {
            loadNextMainInboxPage();
        }
        else
        {
            loadNextCustomerTypeSelectionPage();
        }
    }


    /**
     * Finishing takes the welcome screen off the back stack, so back from the inbox does not
     * return to it.
     */
    private void loadNextMainInboxPage() {
        Intent iLoadInbox = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(iLoadInbox);
        finish();
    }

    //This function is called when Customer Type does not exist.
    private void loadNextCustomerTypeSelectionPage() {

        Intent iLoadNextPageForCustomerType = new Intent(WelcomeActivity.this, EditCustomerTypeActivity.class);
        // Sets the IsCalledFromLogin extra to true for EditCustomerTypeActivity, and starts it for
        // a result with REQUEST_CODE_CUSTOMER_TYPE so that a return that is not cancelled opens
        // the success page.
        iLoadNextPageForCustomerType.putExtra("IsCalledFromLogin", true);
        startActivityForResult(iLoadNextPageForCustomerType, REQUEST_CODE_CUSTOMER_TYPE);
    }

    //This function is called from onActivityResult when the Customer Type page returns.
    private void loadNextSuccessAccountCreationPage() {
        // SuccessAccountCreatedActivity picks its message from the SignUpType that createAccount
        // saved.
        Intent iLoadNextPage = new Intent(WelcomeActivity.this, SuccessAccountCreatedActivity.class);
        startActivity(iLoadNextPage);
        finish();
    }

    /**
     * Encodes the given credential as Base64.
     */
    private String encodeCredentialToBase64(String strCredential) {

        String base64Encoded = "";
        try {
            byte[] encodedBytes = strCredential.getBytes("UTF-8");
            // With DEFAULT flags the output is line-wrapped and ends in a newline, and that text
            // is what the request sends as Email.
            base64Encoded = Base64.encodeToString(encodedBytes, Base64.DEFAULT);

            Log.i("Base 64 ", base64Encoded);
            return base64Encoded;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64Encoded;
    }


    // Creating Json Object For Creating the account.
    private JsonObject createJsonObjectCreateAccount(String pName, String pEmail, String pProfilePictureURL, int pSignUpType)
    {
        // The parent object is returned even if building fails partway, so a caught exception
        // yields a body with fewer fields rather than null.
        JsonObject jsonParentObject = new JsonObject();

        try {
            String fcmToken = appData.fcmToken;

            // When ApplicationData has no token yet, the token captured in onCreate is used and is
            // also saved to preferences and ApplicationData.
            if(Utils.isEmpty(fcmToken) || fcmToken == null)
            {
                fcmToken = fcmToken_To_Be_Used_If_Empty;
                StoreSharePreference.SSP().putString("FCMToken", fcmToken_To_Be_Used_If_Empty);
                appData.fcmToken = fcmToken_To_Be_Used_If_Empty;
            }


            String strEmailID = pEmail;

            // Only sign-up types 1 and 2 send the email Base64-encoded; other types send it as
            // given.
            if(pSignUpType == 1 || pSignUpType == 2)
            {
                strEmailID = encodeCredentialToBase64(pEmail);
            }

            JsonObject jsonObjectData = new JsonObject();
            jsonObjectData.addProperty("OS", OS_ANDROID);
            jsonObjectData.addProperty("DeviceId", fcmToken);
            jsonObjectData.addProperty("Email", strEmailID);
            jsonObjectData.addProperty("Name", pName);
            jsonObjectData.addProperty("Password", "");
            jsonObjectData.addProperty("SignUpType", pSignUpType);
            jsonObjectData.addProperty("ProfileURL", pProfilePictureURL);
            jsonObjectData.addProperty("IVSecretKey", ivSecretKey);

             // The fields are nested under objCreateAccount, and jsonString keeps the serialized
             // body so the error-log calls in createAccount can attach it.
             jsonParentObject.add("objCreateAccount", jsonObjectData);

             /*Converting JSONObject to a String*/
            jsonString = jsonParentObject.toString();

        }catch (Exception pExp)
        {
            pExp.printStackTrace();
            Utils.sendCustomerAppErrorLog(this,"CreateAccount",jsonString,pExp.toString());
        }

        return jsonParentObject;
    }


    /**
     * Posts the account request for a social sign-up and, on a successful reply, records the user
     * and picks the next screen. Offline, it sends nothing and shows an indefinite snackbar whose
     * RETRY calls this method again with the same four arguments.
     */
    private void createAccount(final String full_name, final String email, final String profileUrl, final int signUpType) {

        if (InternetConnection.checkConnection(getApplicationContext())) {
            showDialog();

            // Both social buttons become clickable again before the request is sent; the progress
            // indicator covers the wait.
            layoutFacebook.setClickable(true);
            layoutGooglePlus.setClickable(true);

            JsonObject jsonObjectData = createJsonObjectCreateAccount(full_name, email, profileUrl, signUpType);

            Call<ResponseBody> call = RetroClient.getApiService(this).createAccount(jsonObjectData);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        if (response.isSuccessful()) {

                            // The body is read once as a string and parsed; a non-JSON body throws
                            // into the catch below, which signs out of all providers.
                            String strResponse = response.body().string();
                            JSONObject responseObj = new JSONObject(strResponse);
                            // getBoolean, getInt and getString throw for a missing key, so a reply
                            // lacking Success, Val, MainCorpNo, CustomerID, Email, GUID,
                            // IsEmailVerified or IsLogin ends in the catch.
                            boolean isSuccess = responseObj.getBoolean("Success");

                            if (isSuccess) {
                                String strVal = responseObj.getString("Val");

                                int mainCorpNo = responseObj.getInt("MainCorpNo");
                                int customerID = responseObj.getInt("CustomerID");
                                String strResponseEmail = responseObj.getString("Email");
                                String strGuid = responseObj.getString("GUID");
                                boolean isEmailVerified = responseObj.getBoolean("IsEmailVerified");
                                boolean isLogin = responseObj.getBoolean("IsLogin");
                                boolean isCustomerTypeExist = true;

                                // IsCustomerTypeExist is optional: when it is absent the value
                                // stays true, so a returning login goes straight to the inbox.
                                if(responseObj.has("IsCustomerTypeExist"))
                                {
                                    isCustomerTypeExist = responseObj.optBoolean("IsCustomerTypeExist");
                                }

                                UserDetails userDetails = new UserDetails();
                                userDetails.setCustomerID(customerID);
                                // The email and name stored are the ones this call was given, not
                                // the Email value from the reply.
                                userDetails.setEmailID(email);
                                userDetails.setName(full_name);
                                userDetails.setProfilePictureURL(profileUrl);
                                appData.userDetails = userDetails;    /*Global user details*/


                                // Only the encrypted GUID is kept, in ApplicationData and in
                                // preferences, and GuidEncrypted records that the stored value is
                                // encrypted.
                                String strEncryptedGUID = Utils.encrypt(strGuid);
                                appData.keyGUID = strEncryptedGUID;
                                appData.mainCorpNo = mainCorpNo;

                                StoreSharePreference.SSP().putInt("CustomerID", customerID);
                                // SignUpType saved here (1 for Facebook, 2 for Google) is read by
                                // SuccessAccountCreatedActivity to choose its message.
                                StoreSharePreference.SSP().putInt("SignUpType", signUpType);
                                StoreSharePreference.SSP().putString("Email", email);
                                StoreSharePreference.SSP().putString("SecurityKeyGUID", strEncryptedGUID);
                                StoreSharePreference.SSP().putBoolean("GuidEncrypted", true);


                                // When IsLogin is true, the user goes to the inbox or the
                                // customer-type page depending on IsCustomerTypeExist; otherwise a
                                // new account always goes to the customer-type page, whose return
                                // leads to the success page.
                                if(isLogin)
                                {
                                    checkIFCustomerTypeExist(isCustomerTypeExist);
                                }
                                else {
                                    loadNextCustomerTypeSelectionPage();        /*After creating Account, Calling the next page at Success*/
                                }

                                // The indicator is hidden after the next screen has been started.
                                dismissDialog();

                            } else {
                                dismissDialog();
                                // getJSONArray throws if Errors is absent, which lands in the
                                // catch; only the first entry is shown and logged, and an empty
                                // array shows nothing.
                                JSONArray errorArray = responseObj.getJSONArray("Errors");
                                if (errorArray.length() > 0) {
                                    String strErrorDesc = getErrorDescription(errorArray);
                                    showSnackBarErrorMsg(strErrorDesc);

                                    Utils.sendCustomerAppErrorLog(WelcomeActivity.this,"CreateAccount",jsonString,strErrorDesc);
                                }

                            }


                        } else {
                            dismissDialog();
                            // A non-2xx HTTP status only shows a generic message; providers stay
                            // signed in on this path, unlike the exception and failure paths.
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }

                    } catch (Exception pExp) {
                        dismissDialog();
                        signOutFirebaseAccounts();
                        pExp.printStackTrace();
                        Utils.sendCustomerAppErrorLog(WelcomeActivity.this,"CreateAccount",jsonString,pExp.toString());
                    }
                }

                // Network-level failure: the dialog closes, all providers are signed out and a
                // connection-lost message is shown; the error log is sent even if those steps
                // throw.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        dismissDialog();
                        signOutFirebaseAccounts();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();
                    } catch (Exception pExp) {
                        pExp.printStackTrace();
                    }

                    Utils.sendCustomerAppErrorLog(WelcomeActivity.this,"CreateAccount",jsonString,t.toString());
                }
            });

        }
        else
        {
            // RETRY goes back through the same connectivity check, so it shows this snackbar again
            // while still offline.
            Snackbar.make(llRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createAccount(full_name, email, profileUrl, signUpType);
                        }
                    }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }




    /**
     * Returns the error description of the first entry in the error array.
     */

    private String getErrorDescription(JSONArray pErrorArray) throws JSONException {
        // Callers check the length first, so index 0 exists; both ErrorCode and ErrorDescription
        // must be present, or the JSONException reaches createAccount's catch.
        JSONObject errorDescObj = pErrorArray.getJSONObject(0);
        String errorCode = errorDescObj.getString("ErrorCode");
        return errorDescObj.getString("ErrorDescription");
    }




    //For displaying an error message.
    public void showSnackBarErrorMsg(String errorMsg) {
        // Shown on the root layout for the long duration, with no action.
        Snackbar.make(llRootLayout, errorMsg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The OK action has an empty handler, so tapping it only dismisses the indefinite snackbar.
     */
    public void showSnackBarErrorMsgWithButton(String errorMsg) {
        Snackbar.make(llRootLayout, errorMsg, Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
    }


    public void showDialog() {
        progressIndicator.showProgress(WelcomeActivity.this);
    }

    public void dismissDialog() {

        // The null check lets this run safely before initialize has set the indicator.
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }

    private void showNoInternetConnection() {
        Snackbar.make(llRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so back leaves the app flow instead of returning to an earlier screen.
        finishAffinity();
        finish();
    }
}
