package com.garletor.android.view.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garletor.android.R;
import com.garletor.android.view.Activity.MainActivity;

/**
 * Plain text page with the app's privacy policy, pushed from the showcase toolbar.
 */
public class PrivacyPolicyFragment extends BaseFragment {
    public static String TAG = PrivacyPolicyFragment.class.getSimpleName();

    public static final String PRIVACY_TEXT =
            "حریم خصوصی شما برای ما مهم است. این متن توضیح می دهد که برنامه چه اطلاعاتی را نگه می دارد و چگونه از آن استفاده می کند.\n\n"
            + "اطلاعات حساب: نام، ایمیل و شماره ای که هنگام ثبت نام یا ارسال پیام وارد می کنید فقط برای ورود به حساب، پشتیبانی و اشتراک شما استفاده می شود.\n\n"
            + "اطلاعات روی دستگاه: فهرست تماشا شده ها، نشان شده ها، تنظیمات زیرنویس و فایل های دانلود شده فقط روی دستگاه شما ذخیره می شوند.\n\n"
            + "پرداخت: پرداخت در درگاه بانکی انجام می شود و اطلاعات کارت شما به دست ما نمی رسد.\n\n"
            + "گزارش خطا: در صورت بروز خطا، گزارش فنی بدون اطلاعات شخصی برای بهبود برنامه ارسال می شود.\n\n"
            + "ما اطلاعات شما را به دیگران نمی فروشیم و جز در مواردی که قانون بخواهد در اختیار کسی قرار نمی دهیم.\n\n"
            + "برای پاک کردن حساب یا هر پرسشی درباره این متن، از بخش پشتیبانی با ما در تماس باشید.";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy_fragment, container, false);
        view.setTag(TAG);

        ((TextView) view.findViewById(R.id.privacy_text)).setText(PRIVACY_TEXT);

        view.findViewById(R.id.menu_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contextRef.get() instanceof MainActivity) ((MainActivity) contextRef.get()).onBackPressed();
            }
        });
        return view;
    }
}
