/*
 * Offers four subscription packages, with prices read from SessionManager when the view is built.
 * Each card calls startPayment with its full price string. startPayment logs add-to-cart and
 * checkout events to Answers, then opens the payment gateway URL with the amount, email and user
 * id. The back button is sent to whichever host activity type is showing the fragment.
 */
package com.garletor.android.view.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.garletor.android.R;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.EmptyActivity;
import com.garletor.android.view.Activity.MainActivity;

import java.math.BigDecimal;
import java.util.Currency;

public class BuyPackageFragment extends BaseFragment {

	public static String tag = BuyPackageFragment.class.getSimpleName();
	/**
	 * Full prices kept as strings, used both for display and as the payment amount.
	 */
	public String firstPrice, secondPrice, thirdPrice, fourthPrice;



	public BuyPackageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.buy_package_fragment, container, false);
		view.setTag(tag);
		RelativeLayout rel = view.findViewById(R.id.toolbar_layout);
		// Appending an empty string turns the stored number into text, for example 150000 into
		// "150000".
		firstPrice = sessionManager.getFirstPackagePrice() + "";
		secondPrice = sessionManager.getSecondPackagePrice() + "";
		thirdPrice = sessionManager.getThirdPackagePrice() + "";
		fourthPrice = sessionManager.getFourthPackagePrice() + "";
		view.findViewById(R.id.menu_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The host may be either MainActivity or EmptyActivity, so back is routed to
				// whichever one it is.
				if (contextRef.get() instanceof MainActivity) ((MainActivity) contextRef.get()).onBackPressed();
				else if (contextRef.get() instanceof EmptyActivity) ((EmptyActivity) contextRef.get()).onBackPressed();
			}
		});
		view.findViewById(R.id.buy_package_layout);
		// Dropping the last digit divides by ten, turning the rial amount used for payment into
		// tomans: 150000 shows as 15000 in Farsi digits. An empty price string makes substring
		// throw, and the catch leaves that label and the ones after it unset.
		try{
			// Prices are shown without their last digit
			TextView txt1 = view.findViewById(R.id.price1);
			txt1.setText("اشتراک یک ماه " +  func.FarsiNum(firstPrice.substring(0 ,firstPrice.length()-1)) + " تومان");
			TextView txt2 = view.findViewById(R.id.price2);
			txt2.setText("اشتراک دو ماه " +  func.FarsiNum(secondPrice.substring(0,secondPrice.length()-1)) + " تومان");
			TextView txt3 = view.findViewById(R.id.price3);
			txt3.setText("اشتراک سه ماه " +  func.FarsiNum(thirdPrice.substring(0,thirdPrice.length()-1)) + " تومان");
			TextView txt4 = view.findViewById(R.id.price4);
			txt4.setText("اشتراک شش ماه " +  func.FarsiNum(fourthPrice.substring(0 ,fourthPrice.length()-1)) + " تومان");
		}
		catch (Exception e){
			e.printStackTrace();
		}

		view.findViewById(R.id.first_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPayment(firstPrice);
			}
		});

		view.findViewById(R.id.second_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPayment(secondPrice);
			}
		});

		view.findViewById(R.id.third_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPayment(thirdPrice);
			}
		});

		view.findViewById(R.id.fourth_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPayment(fourthPrice);
			}
		});

		return view;

	}

	/**
	 * Analytics sit in their own try, so a price that BigDecimal cannot parse skips only the
	 * events and the payment page still opens.
	 */
	public final void startPayment(String price){
		try{
			Answers.getInstance().logAddToCart(new AddToCartEvent().putCurrency(Currency.getInstance("IRR")).putItemPrice(new BigDecimal(price)));
			Answers.getInstance().logStartCheckout(new StartCheckoutEvent().putCurrency(Currency.getInstance("IRR")).putItemCount(1).putTotalPrice(new BigDecimal(price)));
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// The amount sent is the full stored price, not the shortened one shown on screen.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sessionManager.getKey_payment_gateway_url() + "app_pay/pay.php?amount="+ price + "&email=" + sessionManager.getEMAIL() + "&user_id=" + sessionManager.getUserId())));
	}
}
