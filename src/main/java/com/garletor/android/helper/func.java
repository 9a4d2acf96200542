/*
 * Static helpers with no shared state, covering digit conversion, device and screen queries, file
 * copying and deleting, formatting, sharing and locale setup. The lookup methods search the app's
 * external files directories, where getExternalFilesDirs puts primary storage at index 0 and
 * removable storage, if any, at index 1. They share one path layout: <root>/<movie
 * id>/<title><ext> for movies and <root>/<series id>/season<n>/episode<number><title><ext> for
 * episodes, with ".tmp" appended for the Temp variants and spaces turned into underscores. A
 * caller that writes files must follow the same layout for these lookups to find them.
 */
package com.garletor.android.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.garletor.android.R;
import com.garletor.android.app.AppController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class func {

    /**
     * Replaces each ASCII digit with the escaped character at the same index of the second array,
     * one replace pass per digit. Other characters are kept, and null or empty input is returned
     * unchanged.
     */
    public static String FarsiNum(String str) {
        try {
            if (str != null && !str.isEmpty()) {
                String[] english = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
                String[] farsi = { "\u06F1", "\u06F2", "\u06F3", "\u06F4", "\u06F5", "\u06F6","\u06F7", "\u06F8", "\u06F9", "\u06F0"};
                for (int i = 0; i < english.length; i++)
                    str = str.replace(english[i], farsi[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Reverse of FarsiNum, using the same two index-paired arrays. Null or empty input comes back
     * as it was.
     */
    public static String EnglishNum(String str) {
        try {
            if (str != null && !str.isEmpty()) {
                String[] english = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
                String[] farsi = { "\u06F1", "\u06F2", "\u06F3", "\u06F4", "\u06F5", "\u06F6","\u06F7", "\u06F8", "\u06F9", "\u06F0"};
                for (int i = 0; i < english.length; i++)
                    str = str.replace(farsi[i], english[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Gathers the names of interfaces that are up and checks whether their joined, lowercased list
     * contains "tun0". Any exception, for example from getNetworkInterfaces, gives false rather
     * than propagating.
     */
    public static boolean checkIfHasVpn() {
        try {
            List<String> interfaces = new ArrayList<String>();
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (intf.isUp())
                    interfaces.add(intf.getName());
            }
            return interfaces.toString().toLowerCase().contains("tun0");
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Takes the window token from the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new detached View is used so the call still gets a View object.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the importance check for the first process whose name equals myPackage. A null
     * process list, no matching name, or an API level below 21 all give false.
     */
    public static boolean isForeground(Context context, String myPackage) {
        // On API 21 and later getRunningTasks lists the caller's own tasks also while they are in
        // the background, so the importance of the package's process tells instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            ActivityManager manager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
            List< ActivityManager.RunningAppProcessInfo > processes = manager.getRunningAppProcesses();
            if (processes != null) for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(myPackage)) return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
            return false;
        } else return false;
    }

    /**
     * Reports whether path lies under the secondary external files directory. Matching is a
     * case-insensitive substring test. The primary directory is tested first, so a path that
     * contains the primary root gives false. Only a two-entry result with both roots present can
     * give true.
     */
    public static boolean isInSdCard(Context ctx, String path){
        File[] fs = ContextCompat.getExternalFilesDirs(ctx, null);
        if(fs.length==2 && fs[0] !=null && fs[1] !=null){
            if(path.toLowerCase().trim().contains(fs[0].getPath().toLowerCase().trim())) return false;
            else if(path.toLowerCase().trim().contains(fs[1].getPath().toLowerCase().trim())) return true;
            return false ;
        } else if(fs.length==1 && fs[0] !=null){
            return false ;
        }
        return false;
    }

    /**
     * Deletes children depth-first and then the folder itself, since File.delete removes only
     * empty directories. A failed file delete is logged and the walk goes on. The final
     * folder.delete result is ignored.
     */
    public static void deleteRecursive(File folder) {
        Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + folder.getPath());
        if (folder.isDirectory()) {
            String[] children = folder.list();
            for (int i = 0; i < children.length; i++) {
                File tempf = new File(folder, children[i]);
                if(tempf.isDirectory()) {
                    Log.d("DeleteRecursive", "Recursive Call" + tempf.getPath());
                    deleteRecursive(tempf);
                }
                else{
                    Log.d("DeleteRecursive", "Delete File" + tempf.getPath());
                    boolean d = tempf.delete();
                    if(!d) Log.d("DeleteRecursive", "DELETE FAIL");
                }
            }
        }
        folder.delete();
    }

    /**
     * Builds the expected finished-file path under secondary storage first, then primary, and
     * returns the first one that exists, or "" if neither does. For example, series 7, season 2,
     * episode "3", title "The End" and url ".../v.mkv" give <root>/7/season2/episode3The_End.mkv.
     * Spaces are replaced across the whole path, root included.
     */
    public static String findEpisodeWithUrl(Context context, int series_id, int season_number, String episode_number, String episode_title, String url){
        String path="";
        File[] fs = ContextCompat.getExternalFilesDirs(context, null);
        // The extension runs from the last '.' up to the first '?' or the end, so ".../a.mp4?t=1"
        // and ".../a.mp4" give ".mp4". A '.' after the '?' makes substring throw.
        String ext = url.substring(url.lastIndexOf('.'), (url + "?").indexOf("?"));
        if(fs.length>1 && fs[1] !=null){
            path = fs[1].getPath() + "/" + series_id + "/season" + season_number + "/episode" + episode_number + episode_title + ext;
            File temp = new File(path.replace(" ", "_"));
            if(temp.exists()) return temp.getPath();
        }
        if(fs.length>0 && fs[0] !=null){
            path = fs[0].getPath() + "/" + series_id + "/season" + season_number + "/episode" + episode_number + episode_title + ext;
            File temp = new File(path.replace(" ", "_"));
            if(temp.exists()) return temp.getPath();
        }
        return "";
    }

    /**
     * Same two-root search as findEpisodeWithUrl, but for <root>/<movie_id>/<movie_title><ext>.
     * For example, id 12, "Big Fish" and ".../f.mp4?x=1" give <root>/12/Big_Fish.mp4.
     */
    public static String findMovie(Context context, int movie_id, String movie_title, String url){
        String path="";
        File[] fs = ContextCompat.getExternalFilesDirs(context, null);
        String ext = url.substring(url.lastIndexOf('.'), (url + "?").indexOf("?"));
        if(fs.length>1 && fs[1] !=null){
            path = fs[1].getPath() + "/" + movie_id + "/" + movie_title + ext;
            File temp = new File(path.replace(" ", "_"));
            if(temp.exists()) return temp.getPath();
        }
        if(fs.length>0 && fs[0] !=null){
            path = fs[0].getPath() + "/" + movie_id + "/" + movie_title + ext;
            File temp = new File(path.replace(" ", "_"));
            if(temp.exists()) return temp.getPath();
        }
        return "";
    }

    /**
     * Same as findMovie, but looks for the name with ".tmp" appended after the extension, such as
     * <root>/12/Big_Fish.mp4.tmp.
     */
    public static String findTempMovie(Context context, int movie_id, String movie_title, String url){
        String path="";
        File[] fs = ContextCompat.getExternalFilesDirs(context, null);
        String ext = url.substring(url.lastIndexOf('.'), (url + "?").indexOf("?"));
        if(fs.length>1 && fs[1] !=null){
            path = fs[1].getPath() + "/" + movie_id + "/" + movie_title + ext + ".tmp";
            File temp = new File(path.replace(" ", "_"));
            if(temp.exists()) return temp.getPath();
        }
        if(fs.length>0 && fs[0] !=null){
            path = fs[0].getPath() + "/" + movie_id + "/" + movie_title + ext + ".tmp";
            File temp = new File(path.replace(" ", "_"));
            if(temp.exists()) return temp.getPath();
        }
        return "";
    }

    /**
     * Finds an episode without knowing its extension. It lists the season folder on each root and
     * takes any file whose name starts with the episode prefix plus a dot and does not end in
     * ".tmp". For example, number "3" and title "The End" match "episode3The_End.mkv" but not
     * "episode3The_End.mkv.tmp".
     */
    public static String findEpisode(Context context, int series_id, int season_number, String episode_number, String episode_title){
        String path="";
        // the last match wins; a match on the primary storage overrides the secondary one
        String result="";
        File[] fs = ContextCompat.getExternalFilesDirs(context, null);
        if(fs.length>1 && fs[1] !=null){
            path = fs[1].getPath() + "/" + series_id + "/season" + season_number;
            File temp = new File(path);
            if(temp.isDirectory()){
                File[] lists = temp.listFiles();
                for(File f:lists){
                    if(f.getName().startsWith("episode" + episode_number + episode_title.replace(" ", "_") + ".") && !f.getName().endsWith(".tmp"))
                        result = f.getPath();
                }
            }
        }
        if(fs.length>0 && fs[0] !=null){
            path = fs[0].getPath() + "/" + series_id + "/season" + season_number;
            File temp = new File(path);
            if(temp.isDirectory()){
                File[] lists = temp.listFiles();
                for(File f:lists){
                    if(f.getName().startsWith("episode" + episode_number + episode_title.replace(" ", "_") + ".") && !f.getName().endsWith(".tmp"))
                        result = f.getPath();
                }
            }
        }
        return result;
    }

    /**
     * Same as findEpisodeWithUrl, but for the ".tmp" form of the episode file name. Secondary
     * storage is checked first, and "" is returned when neither root has the file.
     */
    public static String findTempEpisode(Context context, int series_id, int season_number, String episode_number, String episode_title, String url){
        String path="";
        File[] fs = ContextCompat.getExternalFilesDirs(context, null);
        String ext = url.substring(url.lastIndexOf('.'), (url + "?").indexOf("?"));
        if(fs.length>1 && fs[1] !=null){
            path = fs[1].getPath() + "/" + series_id + "/season" + season_number + "/episode" + episode_number + episode_title + ext + ".tmp";
            File temp = new File(path.replace(" ", "_"));
            if(temp.exists()) return temp.getPath();
        }
        if(fs.length>0 && fs[0] !=null){
            path = fs[0].getPath() + "/" + series_id + "/season" + season_number + "/episode" + episode_number + episode_title + ext + ".tmp";
            File temp = new File(path.replace(" ", "_"));
            if(temp.exists()) return temp.getPath();
        }
        return "";
    }

    /**
     * Re-encodes text to ISO-8859-1 bytes and decodes those bytes as UTF-8. This undoes a decode
     * where UTF-8 bytes were read as Latin-1, so "Ã©" becomes "é". It returns null only if a
     * charset is unsupported.
     */
    public static String fixEncoding(String response) {
        try {
            byte[] u = response.toString().getBytes("ISO-8859-1");
            return new String(u, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors a file or a whole tree into targetLocation, creating missing directories on the way.
     * It throws IOException when a directory cannot be made. Existing target files are
     * overwritten, because FileOutputStream truncates them.
     */
    public static void copyDirectory(File sourceLocation , File targetLocation) throws IOException{
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }
            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),new File(targetLocation, children[i]));
            }
        } else {
            // A single file may be copied into a folder that does not exist yet, so its parent is
            // created first.
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) { out.write(buf, 0, len); }
            in.close();
            out.close();
        }
    }

    /**
     * Copies one file byte for byte through a 1 KB buffer and overwrites dst. The nested finally
     * blocks close out before in, and each one closes even if a read or write throws. The parent
     * directory of dst is not created here.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) { out.write(buf, 0, len); }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns the bottom edge of the window's visible display frame, in pixels. This excludes
     * areas such as a shown soft keyboard, so it can be smaller than the physical screen height.
     */
    public static int getScreenHeight(Activity ctx) {
        View v = ctx.getWindow().getDecorView();
        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    /**
     * Looks up the system "navigation_bar_height" dimension in pixels. It returns 50 when the
     * platform has no such resource.
     */
    public static int getNavigationBarHeight(Activity ctx) {
        Resources resources = ctx.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 50;
    }

    /**
     * Reports a navigation bar size only on devices with neither a permanent menu key nor a
     * hardware back key. In every other case, and when the dimension is missing, it returns 0.
     */
    public static int getNavBarHeight(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if(!hasMenuKey && !hasBackKey) {
            //The device has a navigation bar
            Resources resources = context.getResources();

            int orientation = resources.getConfiguration().orientation;
            boolean isTablet = (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            int resourceId;
            // Tablets keep the bar at the bottom in both orientations, so landscape uses its
            // landscape height. Phones in landscape move the bar to the side, so its width is read
            // instead.
            if (isTablet) {
                resourceId = resources.getIdentifier(orientation
                        == Configuration.ORIENTATION_PORTRAIT ?
                        "navigation_bar_height" : "navigation_bar_height_landscape",
                        "dimen", "android");
            }
            else {
                resourceId = resources.getIdentifier(orientation
                        == Configuration.ORIENTATION_PORTRAIT ?
                        "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * appName is a package name. getPackageInfo throws NameNotFoundException for an unknown
     * package, which is turned into false.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Decodes the error response body as UTF-8 and returns its "error" JSON field. For example,
     * {"error":"Invalid token"} gives "Invalid token". A missing response, an empty body, a
     * missing field, or a body that is not JSON all give "".
     */
    public static String getVolleyErrorMessage(VolleyError error) {
        String body = "";
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                body = new String(error.networkResponse.data, "utf-8");
                if (!body.equals("")) {
                    return new JSONObject(body).optString("error","");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds "35" plus seven digits, each being the length mod 10 of one Build field, so the
     * result is a nine-character string. Its hashCode fills the UUID's high bits and the serial's
     * hashCode fills the low bits. The same device therefore gets the same string while these
     * values stay unchanged.
     */
    public static String getUniquePsuedoID() {
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);
        String serial = null;
        try {
            // The serial is read through reflection. If any step throws, the fixed word "serial"
            // is hashed instead and the UUID below is returned.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial"; // some value
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Creates a full-width, wrap-height TextView for a LinearLayout parent, with only a top
     * margin. size is taken as raw pixels, not scaled sp.
     */
    public static TextView generateTextView(Context context, String text, Typeface typeface, int size, int marginTop) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, marginTop, 0, 0);
        TextView textView = new TextView(context);
        textView.setTypeface(typeface);
        textView.setGravity(Gravity.START);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  size);
        textView.setTextColor(Color.BLACK);
        textView.setLayoutParams(param);
        textView.setText(text);
        return textView;
    }

    /**
     * Free bytes available to the app at dir, computed as available blocks times block size. The
     * long getters are used from API 18. An invalid path or any other exception gives 0.
     */
    public static long getFreeMemory(String dir){
        try{
            StatFs statFs = new StatFs(dir);
            long result = 0;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                result = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            }else{
                result = statFs.getAvailableBlocks() * statFs.getBlockSize();
            }
            return result;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Logs a share event, then shares either a composed PNG or, with no cover, only the title as
     * plain text. The event's content id is the writer argument.
     */
    public static void shareCover(Activity activity, Bitmap cover, String title, String director, String writer, String type){
        try{

            Answers.getInstance().logShare(new ShareEvent()
                    .putContentName(title)
                    .putContentType(type)
                    .putContentId(writer));

            if(cover != null){
                FileOutputStream out = null;
                Bitmap decodedCover = null;

                File dir = new File(activity.getExternalFilesDir(null).getPath());
                if(!dir.isDirectory()) dir.mkdirs();

                // The share template is scaled to a fixed 1200×1200 canvas, and the coordinates
                // below assume that size.
                Bitmap icon = BitmapFactory.decodeResource(activity.getResources(),R.drawable.share_template).copy(Bitmap.Config.ARGB_8888, true);
                Bitmap scaledImage = Bitmap.createScaledBitmap(icon, 1200, 1200, false);
                Canvas canvas;
                if (!scaledImage.isMutable())
                {
                    Bitmap bitmap = scaledImage.copy(Bitmap.Config.ARGB_8888, true);
                    canvas = new Canvas(bitmap);
                }
                else
                    canvas = new Canvas(scaledImage);
                canvas.drawBitmap(scaledImage, 0, 0, null);

                // The cover is scaled to 484×704 and drawn with its top-left corner at (360, 282).
                decodedCover = Bitmap.createScaledBitmap(cover, 484, 704, false).copy(Bitmap.Config.ARGB_8888, true);
                canvas.drawBitmap(decodedCover, 360, 282, null);

                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Typeface yekan = Typeface.createFromAsset(activity.getAssets(),"iranyekan_bold.ttf");
                textPaint.setTextSize(60);
                textPaint.setTypeface(yekan);
                textPaint.setStyle(Paint.Style.FILL);
                // Half the measured text width is subtracted from x 600 to centre each line on the
                // 1200-wide canvas. For example, a title 300 px wide starts at x 450. The title is
                // 60 px at baseline 1090, and the director is 45 px at baseline 1160.
                float offset = textPaint.measureText(title) / 2;
                canvas.drawText(title, 600 - offset, 1090,  textPaint);

                textPaint.setTextSize(45);
                offset = textPaint.measureText(director) / 2;
                canvas.drawText(director, 600 - offset, 1160,  textPaint);

                try {
                    // Each share writes to the same share.png and overwrites the previous image. A
                    // failed write is only logged, and the intent below is still sent.
                    out = new FileOutputStream(activity.getExternalFilesDir(null).getPath() + "/" + "share" + ".png");
                    scaledImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Exposes the PNG through the app's FileProvider authority as a content URI.
                    // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it. The text joins
                    // the title, the director, a fixed escaped line and the download URL kept by
                    // the session manager.
                    Uri uri = FileProvider.getUriForFile(activity, "com.garletor.android.provider", new File(activity.getExternalFilesDir(null).getPath() + "/" + "share" + ".png"));
                    String description = title + " " + director + "\n" + "\u062f\u0627\u0646\u0644\u0648\u062f \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u06cc\u06a9 \u0645\u0648\u0648\u06cc:" + "\n" + AppController.getInstance().getSessionManager().getKey_app_download_url();

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, description);
                    intent.putExtra(Intent.EXTRA_TITLE, description);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("image/png");

                    activity.startActivity(Intent.createChooser(intent, "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0627\u0632 \u0637\u0631\u06cc\u0642..."));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                // Without a cover there is no image to build, so only the title goes out as plain
                // text through the same chooser.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, title);
                    intent.setType("text/plain");
                    activity.startActivity(Intent.createChooser(intent, "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0627\u0632 \u0637\u0631\u06cc\u0642..."));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }finally {

        }
    }

    /**
     * The order of replacements matters here. A backtick first becomes an apostrophe and then,
     * like every apostrophe, becomes '+'. For example, "Spider-Man, It's" gives
     * "Spider+Man++It+s".
     */
    public static String strip_problematic_search_elements(final String TERM_TO_SEARCH) {
        return TERM_TO_SEARCH
                .replace(" ", "+")
                .replace(",", "+")
                .replace("-", "+")
                .replace("`", "'")
                .replace("'", "+");
    }

    /**
     * Returns the <root>/<id> paths that exist as directories, listing primary before secondary,
     * so the result has at most two entries. A null context gives null. No match, or a storage
     * array whose length is neither 1 nor 2, gives an empty list.
     */
    public static List<String> findMoviefolder(Context context, int id){
        if(context==null) return null;

        List<String> paths = new ArrayList<>();
        File[] fs = ContextCompat.getExternalFilesDirs(context, null);
        if(fs.length == 2){
            if(fs[0] != null){
                File[] files = fs[0].listFiles();
                if(files != null && files.length > 0 && fs[0].isDirectory()){
                    for(File file:files){
                        if(file.getName().equals(id + "") && file.isDirectory()) paths.add(fs[0].getPath()+"/"+id);
                    }
                }
            }
            if(fs[1] != null){
                File[] files = fs[1].listFiles();
                if(files != null && files.length > 0 && fs[1].isDirectory()){
                    for(File file:files){
                        if(file.getName().equals(id + "") && file.isDirectory()) paths.add(fs[1].getPath()+"/"+id);
                    }
                }
            }
        }else if(fs.length == 1){
            if(fs[0] != null){
                File[] files = fs[0].listFiles();
                if(files != null && files.length > 0 && fs[0].isDirectory()){
                    for(File file:files){
                        if(file.getName().equals(id + "") && file.isDirectory()) paths.add(fs[0].getPath()+"/"+id);
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Removes <root>/<id> on each root only when it is an existing directory with no entries.
     * Folders that still hold files are left alone.
     */
    public static void deleteExtraFolderIfEmpty(Context context, int id){
        File[] fs = ContextCompat.getExternalFilesDirs(context, null);
        if(fs.length>0 && fs[0]!=null) {
            File folder = new File(fs[0].getPath() + "/" + id);
            if(folder.isDirectory()){
                if(folder.listFiles().length == 0) folder.delete();
            }
        }
        if(fs.length>1 && fs[1]!=null) {
            File folder = new File(fs[1].getPath() + "/" + id);
            if(folder.isDirectory()){
                if(folder.listFiles().length == 0) folder.delete();
            }
        }
    }

    /**
     * Shuffles the 500 values 1000 to 1499 and takes the one at index 200. The result is a random
     * value in that range, with each value equally likely.
     */
    public static Integer generateRandomNumber(){
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i=1000; i<1500; i++) list.add(i);
        Collections.shuffle(list);
        return list.get(200);
    }

    /**
     * Chooses the 1024-based unit from the base-1024 logarithm of size, then prints with grouping
     * and at most one decimal. For example, 1536 gives digitGroups 1 and 1536/1024 = 1.5, so
     * "1.5kB". Zero or negative sizes return "0".
     */
    public static String mformatFileSize(long size) {
        if (size <= 0) return "0";
        String[] units = { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat format = new DecimalFormat("#,##0.#");
        return format.format(size / Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    /**
     * Forces an English default locale and applies it to this context's resources, so later
     * resource lookups through them resolve English values. From API 17 the layout direction
     * follows the same locale, which gives left-to-right.
     */
    public static void setLocale(Context context) {
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(locale);
        }

        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

}
