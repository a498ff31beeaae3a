/*
 * Static helpers here convert between hex text and bytes, encrypt and decrypt strings with AES,
 * render ZXing barcodes into bitmaps, read OkHttp response bodies, build JSON request headers and
 * read or clear login values kept in the "user_info_storage" preferences. buildHeaders takes its
 * jwt-token value from getUserToken, which reads the same preference key that clearUserToken
 * removes. generateBarcode asks detectNonLatinCharset whether to request UTF-8. The instance side
 * shows custom dialogs built from inflated layouts. Every show method cancels whatever dialog the
 * shared field holds before storing and showing a new one, and the private click handlers and
 * dismissDialog act on that field.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lannero.mscp4e.models.Type;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

/**
 * Static methods need no instance; an instance is needed only for the dialog methods, because they
 * keep the current dialog in a field.
 */
public class AppHelper {

    private static final String logTag = "o";
    /**
     * Most recently created dialog, null until the first show call. Each show method cancels the
     * old one before replacing it, so one instance keeps at most one of its dialogs on screen.
     */
    AlertDialog dialog;

    /**
     * These handlers all dismiss the dialog held in the field at click time. Because showing a new
     * dialog cancels the old one, that is the dialog whose view was clicked.
     */
    private void onCloseIconClicked(View view) {
        dialog.dismiss();
    }

    private void onPrimaryClicked(View view){
        dialog.dismiss();
    }

    private void onActionPrimaryClicked(View view) {
        dialog.dismiss();
    }

    private void onErrorCloseIconClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Dismisses before finishing so the dialog window is removed before the activity that owns it
     * goes away.
     */
    private void onExitClicked(Activity activity, View view){
        dialog.dismiss();
        activity.finish();
    }

    /**
     * Opens the system details screen for this app. The package URI names which app, and NEW_TASK
     * lets a non-Activity context start it.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean shouldAskStoragePermission(Context context) {
        // The permission check runs only on API 23 through 32, where WRITE_EXTERNAL_STORAGE is a
        // runtime permission. Its outcome goes only to the log, and the method returns false on
        // every API level.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            boolean shouldAskPermissions = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            Log.d("shouldAskPermissions", "shouldAskPermissions result:" + shouldAskPermissions);
        }
        return false;
    }


    /**
     * Parses pairs of hex digits into bytes, high digit first; lowercase works because the text is
     * uppercased and trimmed first. Null or odd-length input yields null, any non-hex character
     * yields null, and an empty string yields an empty array. Example: " 0aff" becomes "0AFF", and
     * the pairs give 0*16+10 = 10 and 15*16+15 = 255, stored as the bytes 10 and -1.
     */
    public static byte[] hexStringToBytes(String s) {
        byte buf[] = null;
        if (s != null) {
            s = s.toUpperCase().trim();
            int sLength = s.length();
            if (sLength % 2 == 0) {
                buf = new byte[sLength / 2];
                for (int i = 0; i < sLength; i++) {
                    int char0 = s.charAt(i);
                    int char1 = 0;
                    if (char0 >= '0' && char0 <= '9') {
                        char1 = (char0 - '0') * 16;
                    } else if (char0 >= 'A' && char0 <= 'F') {
                        char1 = (char0 - 'A' + 10) * 16;
                    } else {
                        return null;
                    }

                    // The pre-increment moves to the low digit, and with the loop's own increment
                    // i advances by two per byte, so i / 2 below is the byte index: i=1 writes
                    // buf[0], i=3 writes buf[1]. The even-length check keeps this read in range.
                    char0 = s.charAt(++i);
                    int char0Int;
                    if (char0 >= '0' && char0 <= '9') {
                        char0Int = char0 - '0';
                    } else if (char0 >= 'A' && char0 <= 'F') {
                        char0Int = char0 - 'A' + 10;
                    } else {
                        return null;
                    }
                    char1 =  char1 + char0Int;
                    buf[i / 2] = (byte) char1;
                }

            }
        }
        return buf;
    }

    /**
     * Inverse of hexStringToBytes: each byte is masked to 0..255, written in uppercase and
     * left-padded to two digits. Example: {10, -1} gives "a" padded to "0A" and "ff" shown as
     * "FF", so "0AFF". Null gives null and an empty array gives an empty string.
     */
    public static String bytesToHexString(byte[] input) {
        if (input == null) {
            return null;
        }
        if(input.length == 0) {
            return "";
        }
        // The capacity is only a starting size; the builder grows to the two characters per byte
        // it ends up holding.
        StringBuilder sb = new StringBuilder(input.length);
        String hexStr;
        for (byte b : input) {
            hexStr = Integer.toHexString(b & 0xFF);

            if (hexStr.length() < 2) {
                sb.append(0);
            }
            sb.append(hexStr.toUpperCase());
        }
        return sb.toString();
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        // Reports true only when an active network exists and is both available and connected. Any
        // exception from the connectivity service is swallowed and leaves the result false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkAvailable = false;
        try {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkAvailable = activeNetworkInfo != null &&
                    connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception ignored) {
        }
        return networkAvailable;
    }


    /**
     * Copies the asset named fileName from the root of the assets folder into the app's internal
     * files directory under the same name, replacing any earlier copy. The name must match a root
     * asset exactly; when none matches, or the listing fails, nothing is written and "!found" is
     * logged. Copy errors are logged, not thrown.
     */
    public static void copyAssetFile(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("PDFFILE", "Failed to get asset file list.", e);
        }
        boolean found = false;
        if (files != null) for (String filename : files) {
            if(filename.equals(fileName)) {
                found = true;
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(filename);
                    File file = context.getFilesDir();
                    // getFilesDir normally exists already; creating it here keeps the output
                    // stream from failing if it does not.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    file = new File(file.getAbsolutePath() + File.separator + filename);
                    // Files.newOutputStream needs java.nio.file, available from API 26; older
                    // devices use FileOutputStream. Both truncate an existing file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        out = Files.newOutputStream(file.toPath());
                    } else {
                        out = new FileOutputStream(file);
                    }
                    copyStream(in, out);
                } catch (IOException e) {
                    Log.e("PDFFILE", "Failed to copy asset file: " + filename, e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                }
            }
        }
        Log.d("PDFFILE",found ? "found" : "!found");
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only the count actually read is written,
     * so a short final chunk adds no stray bytes. Neither stream is closed here; the caller owns
     * them.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Reverses encryptAes with the same key, AES in ECB mode with PKCS5 padding, and decodes the
     * plaintext as UTF-8. Input that is not a whole number of 16-byte blocks, or whose padding
     * does not check, makes the cipher throw. That failure, and any other, prints the stack trace
     * and returns null.
     */
    public static String decryptAes(byte[] encrypted) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec("AES_KEY_16_CHARS".getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Removes only the token entry. commit writes synchronously, so a later getUserToken returns
     * "" as soon as this returns.
     */
    public static void clearUserToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("user_token");
        edit.commit();
    }

    /**
     * Renders contents as a black-on-white ARGB_8888 bitmap. Null contents, or contents the
     * encoder rejects with IllegalArgumentException, give null, while a WriterException reaches
     * the caller. The bitmap takes the matrix size, which the encoder may set differently from
     * width and height.
     */
    public static Bitmap generateBarcode(final String contents, final BarcodeFormat format, final int width, final int height) throws WriterException {

        if(contents == null) return null;
        // Hints are only created for text with a character above 0xFF; otherwise null hints leave
        // the encoder on its default charset.
        String nonLatin = detectNonLatinCharset(contents);
        Map<EncodeHintType, Object> hints= null;
        if(nonLatin != null) {
            hints= new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, nonLatin);
        }
        final MultiFormatWriter barcodeWriter = new MultiFormatWriter();
        final BitMatrix matrix;
        try {
            matrix = barcodeWriter.encode(contents,format,width,height,hints);
        }
        catch(final IllegalArgumentException iae) {
            return null;
        }

        final int mwidth = matrix.getWidth();
        final int mHeight = matrix.getHeight();
        final int[] pixels = new int[mwidth*mHeight];
        // Pixels are stored row by row, so (x, y) lands at y * width + x; in a 200-wide matrix,
        // (5, 2) is index 405. Set modules become black and the rest white.
        for(int y=0;y<mHeight;y++)  {
            final int offset = y * mwidth;
            for(int x=0;x<mwidth;x++) {
                pixels[offset+x] = matrix.get(x,y) ? Color.BLACK : Color.WHITE;
            }
        }

        final Bitmap bmp = Bitmap.createBitmap(mwidth,mHeight,Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels,0,mwidth,0,0,mwidth,mHeight);
        return bmp;
    }



    /**
     * Encrypts the UTF-8 bytes of plainText with AES in ECB mode and PKCS5 padding, so the output
     * is a whole number of 16-byte blocks: 5 bytes of text give 16, exactly 16 give 32. Null text
     * or any cipher failure prints the stack trace and returns null.
     */
    public static byte[] encryptAes(String plainText) {
        SecretKeySpec secretKey = new SecretKeySpec("AES_KEY_16_CHARS".getBytes(), "AES");
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Walks the view tree depth first. A view that is not a ViewGroup, null included, comes back
     * as a one-element list, while a ViewGroup with no children comes back empty. The dialog
     * methods use the result to reach the TextViews below the dialog root.
     */
    public static ArrayList<View> flattenViews(View view) {
        if (!(view instanceof ViewGroup))
        {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(view);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<>();

        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(view);
            viewArrayList.addAll(flattenViews(child));

            result.addAll(viewArrayList);
        }
        return result;

    }

    /**
     * Builds menu entries for a screen type. Type 1 gives the logged-in list when hasUserToken is
     * true and the public list otherwise; 3 gives the public list with MSC CONNECT first; 14 gives
     * the plain public list. Types 2, 4 to 13 and 15 to 22 give the logged-in list, and any other
     * value gives an empty list. Only logged-in entries pass a second value to Type.
     */
    public static ArrayList getMenuItems(int menuType, boolean hasUserToken) {
        ArrayList menuItems = new ArrayList();
        switch (menuType){
            case 1:
                if(hasUserToken) {
                    menuItems.add(new Type("PERSONAL DATA", DrawableIds.profileIdsEn));
                    menuItems.add(new Type("IPM EVALUATION", DrawableIds.tGraphIdsEn));
                    menuItems.add(new Type("PAYSLIPS", DrawableIds.payslipsIdsEn));
                    menuItems.add(new Type("RESOURCES", DrawableIds.resourcesIdsEn));
                    menuItems.add(new Type("LATEST NEWS", DrawableIds.newsIdsEn));
                    menuItems.add(new Type("GIVE US FEEDBACK!", MenuIcons.feedbackIdsEn));
                    menuItems.add(new Type("LOGOUT", DrawableIds.logoutIdsEn));
                } else {
                    menuItems.add(new Type("MSC WORLD"));
                    menuItems.add(new Type("MSC CAREERS"));
                    menuItems.add(new Type("OUR VALUES"));
                    menuItems.add(new Type("APP VERSION"));
                    menuItems.add(new Type("LOGIN"));
                }
                break;
            case 3:
                menuItems.add(new Type("MSC CONNECT"));
                menuItems.add(new Type("MSC WORLD"));
                menuItems.add(new Type("MSC CAREERS"));
                menuItems.add(new Type("OUR VALUES"));
                menuItems.add(new Type("APP VERSION"));
                menuItems.add(new Type("LOGIN"));
                break;
            case 14:
                menuItems.add(new Type("MSC WORLD"));
                menuItems.add(new Type("MSC CAREERS"));
                menuItems.add(new Type("OUR VALUES"));
                menuItems.add(new Type("APP VERSION"));
                menuItems.add(new Type("LOGIN"));
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                menuItems.add(new Type("PERSONAL DATA", DrawableIds.profileIdsEn));
                menuItems.add(new Type("IPM EVALUATION", DrawableIds.tGraphIdsEn));
                menuItems.add(new Type("PAYSLIPS", DrawableIds.payslipsIdsEn));
                menuItems.add(new Type("RESOURCES", DrawableIds.resourcesIdsEn));
                menuItems.add(new Type("LATEST NEWS", DrawableIds.newsIdsEn));
                menuItems.add(new Type("GIVE US FEEDBACK!", MenuIcons.feedbackIdsEn));
                menuItems.add(new Type("LOGOUT", DrawableIds.logoutIdsEn));
                break;
        }
        return menuItems;
    }

    /**
     * Converts both display sides from pixels to dp and returns the smaller, which stays the same
     * however the device is rotated. Example: 1080 by 1920 at density 3.0 gives 360 and 640, so
     * 360.
     */
    public static float getSmallestScreenWidthDp(WindowManager windowManager) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        float density = displayMetrics.density;

        return Math.min(widthPixels / density, heightPixels / density);
    }

    /**
     * Reads the whole body as text and joins lines with no separator, since readLine drops line
     * breaks: "a\nb" comes back as "ab". The reader uses the platform default charset. A read
     * error prints the stack trace and returns what was read so far; a null body gives null.
     */
    public static String readResponseBody(ResponseBody responseBody) {
        if(responseBody!=null) {
            final StringBuilder sb = new StringBuilder();
            final BufferedReader br = new BufferedReader(new InputStreamReader(responseBody.byteStream()));
            try {
                String s;
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Returns "" when no employee id is stored, and logs the value under the class log tag.
     */
    public static String getEmployeeId(Context context){
        SharedPreferences prefs = context.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);
        final String employeeId = prefs.getString("employee_id", "");
        Log.d(logTag,"UserEmployeeID: " + employeeId);
        return employeeId;
    }

    /**
     * Returns "" rather than null when no token is stored, so buildHeaders always has a value to
     * put.
     */
    public static String getUserToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);
        return prefs.getString("user_token", "");
    }

    /**
     * Every map gets JSON Content-Type and Accept headers. withBasicAuth adds an Authorization
     * value that OkHttp's Credentials.basic builds as "Basic " plus the Base64 of user and
     * password joined by a colon. withJwtToken adds the stored token, which is "" after
     * clearUserToken. Both flags may be set together.
     */
    public static HashMap buildHeaders(Context context, boolean withBasicAuth, boolean withJwtToken) {
        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        if(withBasicAuth) {
            headers.put("Authorization", Credentials.basic("token", "BASIC_AUTH_PASSWORD"));
        }
        if(withJwtToken) {
            headers.put("jwt-token", getUserToken(context));
        }
        return headers;
    }

    /**
     * Returns "UTF-8" at the first character above 0xFF, which lies outside ISO-8859-1. Returns
     * null when every character fits, empty text included, and generateBarcode reads null as no
     * hints needed.
     */
    public static String detectNonLatinCharset(final CharSequence text) {
         for(int i = 0; i< text.length(); i++) {
            char c = text.charAt(i);
            if(c > 0xFF) return "UTF-8";
        }
        return null;
    }

    /**
     * Checks only that both '@' and '.' appear somewhere: "a.b@c" passes and "a@b" fails. Null
     * input throws NullPointerException.
     */
    public static boolean isValidEmail(String emailStr) {
        return (emailStr.contains("@") && emailStr.contains("."));
    }

    /**
     * Accepts exactly what Integer.valueOf parses: "42" and "-7" pass, while "4.2", "" and
     * anything beyond the int range fail. Null fails too, because the parse throws
     * NumberFormatException for it.
     */
    public static boolean isNumeric(String input) {
        try {
            Integer.valueOf(input);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Shows an info dialog on device.
     */

    public void showInfoDialog(Activity activity, String title, String message) {
        // Loads the font from assets on every call and applies it to every TextView and Button
        // that flattenViews finds. The close icon and the primary button both just dismiss.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        View dialogView = inflater.inflate(LayoutIds.dialog_msg, null);
        TextView titleTv = dialogView.findViewById(ViewIds.tv_title);
        TextView messageTv = dialogView.findViewById(ViewIds.tv_message);
        ImageView closeIconIv = dialogView.findViewById(ViewIds.iv_close_icon);

        titleTv.setText(title);
        messageTv.setText(message);

        closeIconIv.setOnClickListener(closeIcon -> {
            onCloseIconClicked(closeIcon);
        });

        Button primaryButton = dialogView.findViewById(ViewIds.bt_accept);

        ArrayList<View> allViews = flattenViews(dialogView);
        for (View view : allViews) {
            if(view instanceof TextView){
                ((TextView)view).setTypeface(font);
            }
            if(view instanceof Button){
                ((Button)view).setTypeface(font);
            }
        }

        primaryButton.setOnClickListener(primaryButtonListener -> {
            onPrimaryClicked(primaryButtonListener);
        });


        builder.setView(dialogView);

        // Cancelling first keeps an earlier dialog from staying on screen once the field is
        // overwritten and no handler can reach it.
        if(this.dialog != null) this.dialog.cancel();
        this.dialog = builder.create();
        this.dialog.show();

    }

    /**
     * Uses the same message layout as showInfoDialog but keeps the layout's own font. A supplied
     * listener replaces dismissal on both the button and the close icon, so the dialog stays open
     * unless that listener closes it, for example through dismissDialog. With no listener the
     * button dismisses and the close icon gets no handler.
     */
    public void showActionDialog(Activity activity, String title, String message, View.OnClickListener onClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        View dialogView = inflater.inflate(LayoutIds.dialog_msg, null);
        TextView titleTv = dialogView.findViewById(ViewIds.tv_title);
        titleTv.setText(title);

        TextView messageTv = dialogView.findViewById(ViewIds.tv_message);
        ImageView closeIconIv = dialogView.findViewById(ViewIds.iv_close_icon);
        messageTv.setText(message);
        Button primaryButton = dialogView.findViewById(ViewIds.bt_accept);

        // if listener passed use it otherwise just dismiss
        if(onClickListener !=null){
            primaryButton.setOnClickListener(onClickListener);
            closeIconIv.setOnClickListener(onClickListener);
        } else {
            primaryButton.setOnClickListener(primaryButtonListener -> onActionPrimaryClicked(primaryButtonListener));
        }

        builder.setView(dialogView);

        if(this.dialog != null) this.dialog.cancel();
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Uses the confirm layout with two buttons. setCancelable(false) blocks back-press and
     * outside-touch dismissal, so the dialog closes only through the listeners, dismissDialog or
     * the next show call. A null listener leaves its button with no handler.
     */
    public void showConfirmDialog(Activity activity, String title, String message, View.OnClickListener acceptClickListener, View.OnClickListener cancelClickListener ) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        View dialogView = inflater.inflate(LayoutIds.dialog_confirm, null);
        TextView titleTv = dialogView.findViewById(ViewIds.tv_title);
        TextView messageTv = dialogView.findViewById(ViewIds.tv_message);

        titleTv.setText(title);
        messageTv.setText(message);

        Button acceptBt = dialogView.findViewById(ViewIds.bt_confirm);
        Button cancelBt = dialogView.findViewById(ViewIds.bt_cancel);

        if(acceptClickListener != null) acceptBt.setOnClickListener(acceptClickListener);
        if(cancelClickListener != null) cancelBt.setOnClickListener(cancelClickListener);

        builder.setView(dialogView);
        builder.setCancelable(false);

        if(this.dialog != null) this.dialog.cancel();
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Shows a fixed title and message. The close icon only dismisses, while the primary button
     * dismisses and then finishes the activity passed in.
     */
    public void showErrorDialog(Activity activity) {

        Typeface font = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        View dialogView = inflater.inflate(LayoutIds.dialog_msg, null);
        TextView titleTv = dialogView.findViewById(ViewIds.tv_title);
        TextView messageTv = dialogView.findViewById(ViewIds.tv_message);
        ImageView closeIconIv = dialogView.findViewById(ViewIds.iv_close_icon);
        titleTv.setText("Pelago");
        messageTv.setText("Is not possible to load the web page requested at the moment. Please try again later");

        closeIconIv.setOnClickListener(closeListener -> onErrorCloseIconClicked(closeListener));

        Button primaryButton = dialogView.findViewById(ViewIds.bt_accept);
        ArrayList<View> allViews = flattenViews(dialogView);
        for (View view : allViews) {
            if(view instanceof TextView){
                ((TextView)view).setTypeface(font);
            }
            if(view instanceof Button){
                ((Button)view).setTypeface(font);
            }
        }

        primaryButton.setOnClickListener(primaryButtonListener -> {
            onExitClicked(activity, primaryButtonListener);
        });

        builder.setView(dialogView);

        if(this.dialog != null) this.dialog.cancel();
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Dismisses shown dialog
     */
    public void dismissDialog() {
        // Does nothing when no dialog was shown or it is already hidden. The field keeps the
        // dismissed dialog, which the next show call cancels without effect.
        if(this.dialog!= null && this.dialog.isShowing()) this.dialog.dismiss();
    }
}
