/*
 * Gathers stateless static helpers that the screens call directly: input checks, AES encryption of
 * a stored value, fire-and-forget error reporting, bitmap sampling, dp conversion, keyboard
 * control, toasts, and text for file sizes and device names. encrypt and decrypt share the one key
 * constant and a common byte layout, so only a value written by encrypt reads back through
 * decrypt. sendCustomerAppErrorLog reads the stored CustomerID through StoreSharePreference and
 * posts through the RetroClient API service. It catches every failure, so callers can report
 * errors from inside their own error handling.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.commons.ConstantsValues;
import com.google.gson.JsonObject;
import com.services.retrofit.RetroClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

    private static final String TAG = "Utils";

    /* AES key of the stored GUID (16 bytes = AES-128). */
    private static final byte[] GUID_KEY = "syvonexGuidKey16".getBytes(StandardCharsets.UTF_8);

    /**
     * Eight colours; getColorCode wraps any position onto this array.
     */
    private static final String[] COLOR_CODES = {"#1E88E5", "#43A047", "#E53935", "#8E24AA",
            "#FB8C00", "#00897B", "#3949AB", "#6D4C41"};

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Encrypts with AES/CBC under a fresh random IV; the result is Base64 of IV + cipher text.
     * Null is treated as "".
     */
    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            // A new IV on each call makes two encryptions of the same text differ, which is why
            // decrypt reads the IV back from the data instead of using a fixed one.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(GUID_KEY, "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal((plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
            // The layout is the 16-byte IV followed by the cipher text; e.g. a 5-byte text pads to
            // one 16-byte block, so out holds 32 bytes and its Base64 is 44 characters.
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt", e);
            // Any failure yields "" here, the same value decrypt gives on failure, so the result
            // is never null.
            return "";
        }
    }

    /** Inverse of encrypt. Null, "" or a value that does not decrypt gives "". */
    public static String decrypt(String enc) {
        if (isEmpty(enc))
            return "";
        try {
            byte[] in = Base64.decode(enc, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV that encrypt wrote; the cipher text is everything from
            // offset 16 to the end.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(GUID_KEY, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt", e);
            return "";
        }
    }

    /**
     * Reports a failed call to the server (CustomerAppErrorLog), fire and forget. Never throws.
     */
    public static void sendCustomerAppErrorLog(Context ctx, String apiName, String requestJson, String responseOrError) {
        try {
            JsonObject objErrorLog = new JsonObject();
            // The body sent is {"objErrorLog": {...}}, with the customer taken from the stored
            // CustomerID preference.
            objErrorLog.addProperty("CustomerID", StoreSharePreference.SSP().getInt("CustomerID"));
            objErrorLog.addProperty("OS", ConstantsValues.OS_ANDROID);
            objErrorLog.addProperty("MethodName", apiName);
            objErrorLog.addProperty("Request", requestJson == null ? "" : requestJson);
            objErrorLog.addProperty("Response", responseOrError == null ? "" : responseOrError);
            objErrorLog.addProperty("Device", getDeviceName());
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("objErrorLog", objErrorLog);
            // enqueue runs the call in the background, so this method returns before the server
            // answers and the outcome reaches only the two callbacks below.
            RetroClient.getApiService(ctx).sendCustomerAppErrorLog(jsonObject).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The body is closed unread so OkHttp can release the connection it holds.
                    if (response.body() != null)
                        response.body().close();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(TAG, "CustomerAppErrorLog: " + t);
                }
            });
        } catch (Throwable t) {
            // Catching Throwable keeps any failure while building or sending the report away from
            // the caller, matching the promise that this never throws.
            Log.e(TAG, "CustomerAppErrorLog", t);
        }
    }

    public static boolean verifyEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isConnected(Context ctx) {
        return InternetConnection.checkConnection(ctx);
    }

    /** Analytics "screen viewed" hook; here it only logs. */
    public static void firebaseInstance(Activity activity, String screenName, int screenNo) {
        Log.d(TAG, "screen " + screenName + " (" + screenNo + ")");
    }

    /** Largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image no larger than the request on both sides keeps 1 and decodes at full size.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: a 4000x3000 image for 1000x750 halves to 2000x1500; factor 1 passes so it
            // becomes 2, 1000x750 still passes so it becomes 4, then 500 fails and 4 is returned,
            // giving exactly 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static void deleteDirectory(File dir, Context ctx) {
        if (dir == null || !dir.exists())
            return;
        // listFiles gives null when dir is not a directory or cannot be read; then only dir itself
        // is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    deleteDirectory(file, ctx);
                else
                    file.delete();
            }
        }
        // The children go first because File.delete does not remove a directory that still has
        // entries.
        dir.delete();
    }

    public static float density(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    public static int dipToPix(Resources resources, int dp) {
        // The cast truncates toward zero; e.g. at density 1.5, 10 dp gives 15 and 3 dp gives 4
        // from 4.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float dipToPixel(int dp, Context ctx) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /** A colour "#RRGGBB" picked by position. */
    public static String getColorCode(int position) {
        // Math.abs keeps negative positions in range; e.g. position 10 gives index 2 and -3 gives
        // index 3.
        return COLOR_CODES[Math.abs(position) % COLOR_CODES.length];
    }

    /** "Manufacturer Model", the manufacturer capitalised, e.g. "Samsung SM-N900". */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // When the model already begins with the manufacturer, ignoring case, only the model is
        // returned so the name is not doubled.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return capitalize(model);
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (isEmpty(s))
            return "";
        // Only the first character changes; the rest keeps its case.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** Size of the file as text, e.g. "512 B", "1.2 KB", "3.4 MB". */
    public static String getFileSize(File file) {
        // A null file counts as 0 bytes and reads "0 B".
        long size = file == null ? 0 : file.length();
        if (size < 1024)
            return size + " B";
        // Pattern 0.# keeps at most one decimal and drops a trailing zero; e.g. 1536 bytes gives
        // "1.5 KB" and 2097152 bytes gives "2 MB".
        DecimalFormat format = new DecimalFormat("0.#");
        if (size < 1024 * 1024)
            return format.format(size / 1024.0) + " KB";
        return format.format(size / (1024.0 * 1024.0)) + " MB";
    }

    public static void hideKeyboard(View view, Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardActivity(Activity activity) {
        if (activity == null)
            return;
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View is passed on so hideKeyboard still receives
        // a non-null view.
        if (view == null)
            view = new View(activity);
        hideKeyboard(view, activity);
    }

    public static void showKeyboard(View view, Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus is requested first because showSoftInput acts on the view that holds focus.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }
}
