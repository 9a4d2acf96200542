/*
 * Shows free and used space for the app's storage directories and lets the user choose which one
 * the session stores as the default storage. onCreateView gets the app-specific directories from
 * ContextCompat.getExternalFilesDirs and fills a free-space text and progress bar for each. It
 * marks the card whose path equals SessionManager.getDefaultStorage(), and when two directories
 * exist it installs click handlers that switch the stored path. Card alpha holds the selection: 1
 * is selected and 0.5 is not, and each handler reads the other card's alpha to decide whether to
 * act. formatSize builds the size text, and copyDirectoryOneLocationToAnotherLocation copies a
 * file tree.
 */
package com.garletor.android.view.Fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import me.grantland.widget.AutofitTextView;

public class SettingsFragment extends BaseFragment {
    public CardView internalCard,externalCard;
    public ImageView internalCheck,externalCheck;
    public RoundCornerProgressBar internalProgress,externalProgress;
    /**
     * Filled in onCreateView and read again by the card click handlers. Index 0 is the primary
     * storage shown on the internal card and index 1 is the secondary storage on the external
     * card. Any entry can be null when that storage is not available.
     */
    public File[] storageDirs;
    public SessionManager sessionManager;
    public AutofitTextView internalFreeSpaceText,externalFreeSpaceText;
    /**
     * Set in onAttach and used both to query storage directories and to reach MainActivity, so the
     * casts to MainActivity rely on the fragment being hosted by it.
     */
    public WeakReference<Context> contextRef2;

    /**
     * Simple class name, set as the tag of the inflated root view.
     */
    public static String fragmentTag = SettingsFragment.class.getSimpleName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextRef2 = new WeakReference<>(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        view.setTag(fragmentTag);

        internalCard = view.findViewById(R.id.internalCard);
        externalCard = view.findViewById(R.id.externalCard);

        internalCheck = view.findViewById(R.id.ic_check_internal);
        externalCheck = view.findViewById(R.id.ic_check_external);

        internalProgress = view.findViewById(R.id.internalProgress);
        externalProgress = view.findViewById(R.id.externalProgress);

        // Shared session object whose default-storage path is both read to mark the selected card
        // and written by the click handlers.
        sessionManager = AppController.getInstance().getSessionManager();

        internalFreeSpaceText = view.findViewById(R.id.internalfreeSpaceTxt);
        externalFreeSpaceText = view.findViewById(R.id.externalfreeSpaceTxt);

        view.findViewById(R.id.menu_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef2.get()).onBackPressed();
            }
        });

        // Runs after onAttach has filled contextRef2. The result has one entry per storage device,
        // with the primary storage first.
        storageDirs = ContextCompat.getExternalFilesDirs(contextRef2.get(), null);
        // Any exception during setup is printed and the view is still returned, so the screen
        // shows whatever was bound before the failure.
        try {
            if (storageDirs.length == 2 && storageDirs[0] != null && storageDirs[1] != null) { //both internal and external storages are available
                internalFreeSpaceText.setText("فضای آزاد: " + func.FarsiNum(formatSize(storageDirs[0].getFreeSpace())));
                externalFreeSpaceText.setText("فضای آزاد: " + func.FarsiNum(formatSize(storageDirs[1].getFreeSpace())));

                // Each bar runs from 0 to the total bytes and shows used bytes as total minus
                // free: 64 GB total with 20 GB free shows 44 GB.
                internalProgress.setMax(storageDirs[0].getTotalSpace());
                internalProgress.setProgress(storageDirs[0].getTotalSpace() - storageDirs[0].getFreeSpace());
                externalProgress.setMax(storageDirs[1].getTotalSpace());
                externalProgress.setProgress(storageDirs[1].getTotalSpace() - storageDirs[1].getFreeSpace());

                // Only the card whose path equals the stored default is highlighted. If neither
                // path matches, both cards keep their layout appearance.
                if (sessionManager.getDefaultStorage().equals(storageDirs[0].getPath())) {
                    internalCard.setAlpha(1f);
                    internalCard.setCardElevation(getResources().getDimension(R.dimen._4sdp));
                    internalCheck.setVisibility(View.VISIBLE);

                    externalCard.setAlpha(0.5f);
                    externalCard.setCardElevation(0);
                    externalCheck.setVisibility(View.GONE);
                } else if (sessionManager.getDefaultStorage().equals(storageDirs[1].getPath())) {
                    internalCard.setAlpha(0.5f);
                    internalCard.setCardElevation(0);
                    internalCheck.setVisibility(View.GONE);

                    externalCard.setAlpha(1f);
                    externalCard.setCardElevation(getResources().getDimension(R.dimen._4sdp));
                    externalCheck.setVisibility(View.VISIBLE);
                }

                // Switches the default to the primary storage. The message is shown on every tap,
                // but the switch happens only while the external card is the selected one (alpha
                // 1), so a tap on the already-selected internal card changes nothing.
                internalCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) contextRef2.get()).showBottomSheet(R.drawable.yek_notif_icon, "محل ذخیره سازی اطلاعات با موفقیت تغییر کرد");
                        if(storageDirs.length == 2 && externalCard.getAlpha() == 1f && storageDirs[1] != null) {
                            File oldDir = new File(sessionManager.getDefaultStorage());
                            if(!storageDirs[1].exists()) {
                                oldDir.mkdirs();
                            }

                            // Makes sure a Download folder exists under the secondary directory
                            // before the default moves away from it.
                            File mainFile = new File(storageDirs[1].getPath()+"/Download");
                            if(!mainFile.exists()) {
                                mainFile.mkdirs();
                            }

                            // Both branches end in the same state: the internal card is at full
                            // alpha with its check shown, the primary path is saved as default,
                            // and the highlight moves from the external card to the internal one.
                            if(storageDirs[1].listFiles().length > 1 && storageDirs[0] != null) {
                                if(!storageDirs[0].isDirectory()) {
                                    storageDirs[0].mkdirs();
                                }

                                internalCard.setAlpha(1f);
                                internalCheck.setVisibility(View.VISIBLE);
                                externalCard.setAlpha(0.5f);
                                externalCheck.setVisibility(View.GONE);
                                sessionManager.setDefaultStorage(storageDirs[0].getPath());
                                // Elevation is animated through the cardElevation property from 0
                                // to 4sdp, while the other card drops to 0 at once.
                                ObjectAnimator.ofFloat(internalCard, "cardElevation", 0, getResources().getDimension(R.dimen._4sdp)).start();
                                externalCard.setCardElevation(0);

                            } else {
                                internalCard.setAlpha(1f);
                                internalCheck.setVisibility(View.VISIBLE);
                                externalCard.setAlpha(0.5f);
                                externalCheck.setVisibility(View.GONE);
                                sessionManager.setDefaultStorage(storageDirs[0].getPath());
                                ObjectAnimator.ofFloat(internalCard, "cardElevation", 0, getResources().getDimension(R.dimen._4sdp)).start();
                                externalCard.setCardElevation(0);
                            }
                        }
                    }
                });

                // Mirror of the internal handler. It acts only while the internal card is selected
                // and makes sure the primary directory and its Download folder exist. It then
                // saves the secondary path as default and moves the highlight to the external
                // card.
                externalCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) contextRef2.get()).showBottomSheet(R.drawable.yek_notif_icon, "محل ذخیره سازی اطلاعات با موفقیت تغییر کرد");
                        if (storageDirs.length == 2 && internalCard.getAlpha() == 1f && storageDirs[0] != null && storageDirs[1] != null) {
                            if (!storageDirs[0].exists()) {
                                storageDirs[0].mkdirs();
                            }
                            File mainFile = new File(storageDirs[0].getPath() + "/Download");
                            if (!mainFile.exists()) {
                                mainFile.mkdirs();
                            }
                            if (storageDirs[0].listFiles().length > 1) {
                                if (!storageDirs[1].isDirectory()) {
                                    storageDirs[1].mkdirs();
                                }

                                internalCard.setAlpha(0.5f);
                                internalCheck.setVisibility(View.GONE);

                                externalCard.setAlpha(1f);
                                externalCheck.setVisibility(View.VISIBLE);


                                sessionManager.setDefaultStorage(storageDirs[1].getPath());
                                ObjectAnimator.ofFloat(externalCard, "cardElevation", 0, getResources().getDimension(R.dimen._4sdp)).start();
                                internalCard.setCardElevation(0);

                            } else {
                                internalCard.setAlpha(0.5f);
                                internalCheck.setVisibility(View.GONE);

                                externalCard.setAlpha(1f);
                                externalCheck.setVisibility(View.VISIBLE);

                                sessionManager.setDefaultStorage(storageDirs[1].getPath());
                                ObjectAnimator.ofFloat(externalCard, "cardElevation", 0, getResources().getDimension(R.dimen._4sdp)).start();
                                internalCard.setCardElevation(0);
                            }
                        }
                    }
                });
            } else if (storageDirs.length == 1 && storageDirs[0] != null) { // only internal storage is available
                // Only the primary storage exists, so its bar is filled and the external card is
                // hidden. No click handlers are installed, so the default cannot be switched on
                // this screen.
                internalFreeSpaceText.setText("فضای آزاد" + func.FarsiNum(formatSize(storageDirs[0].getFreeSpace())));
                internalProgress.setMax(storageDirs[0].getTotalSpace());
                internalProgress.setProgress(storageDirs[0].getTotalSpace() - storageDirs[0].getFreeSpace());
                externalCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  view;
    }

    /**
     * Divides by 1024 at most twice and truncates each time, so results are whole bytes, kilobytes
     * or megabytes and never go above megabytes. For example, 1,500,000 bytes becomes 1464 KB and
     * then 1 MB, giving "1" with the megabyte suffix. Values under 1024 get no suffix.
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = " کیلوبایت";
            size /= 1024;
            if (size >= 1024) {
                suffix = " مگابایت";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas go in every three digits from the right. For 5,368,709,120 bytes the value is
        // 5120 MB, the offset starts at 1 and gives "5,120", then the offset drops to -2 and the
        // loop ends.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Copies a file or directory tree recursively. Directories are made one level at a time with
     * mkdir, which works because each parent is created before its children are visited. Files are
     * streamed in 1024-byte chunks, and FileOutputStream overwrites an existing target.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            // Each child name is joined to both the source and the target directory, so every
            // entry keeps its name in the copy.
            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {

                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }

        } else {

            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {

                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;

                // A read result of 0 or less ends the copy. The streams are closed also when an
                // exception is thrown.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

}
