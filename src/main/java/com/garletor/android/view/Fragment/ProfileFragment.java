/*
 * Runs the profile screen. Visitors get a two-step sign-in form, and signed-in users get a panel
 * with their name, VIP or free days, and links to other screens. Step 1 sends an email to the
 * server to check whether it has an account. Step 2 reuses the same text field for a password and
 * either logs in or fetches a nonce and registers. Both paths store the returned cookie, then
 * chain updateFcmId, activateGift and fetchUserInfo; the last saves the account fields and redraws
 * the panel through bindUserInfo. The fields step, registering and email carry state between the
 * two submit clicks.
 */
package com.garletor.android.view.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garletor.android.Interfaces.OnSubtitleDeleteClicked;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.Dialogs.LogOutDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

import unnamed.RequestHelper;

public class ProfileFragment extends BaseFragment {
	
	/**
	 * Also set as the root view's tag in onCreateView.
	 */
	public static String TAG = ProfileFragment.class.getSimpleName();
	
	public RelativeLayout toolbarLayout;
	public TextView loginTitle;
	public TextView helloText;
	public TextView vipText;
	public TextView freeText;
	public TextView changeEmailText;
	public TextView forgetPassText;
	public TextView errorText;
	/**
	 * Hidden by default in the touch handler's logic; shown for 2000 ms after a press on the
	 * avatar ends while the animation was playing.
	 */
	public TextView nazamKonText;
	public LinearLayout loginLayout;
	public FrameLayout emailFrame;
	public FrameLayout loadingLayout;
	public FrameLayout vipLayout;
	public FrameLayout buyPackageLayout;
	public FrameLayout freeLayout;
	public ImageView refreshButton;
	public ImageView etIcon;
	public ImageView avatarImage;
	/**
	 * Holds the email at step 1 and the password at step 2; updateForMode empties it and swaps its
	 * hint and icon when the step changes.
	 */
	public EditText emailEditText;
	public ScrollView mainScroll;
	// "No internet" sheet shown when a request gets no answer at all; made with the view.
	public BottomSheetDialog mInternetToast;
	
	/**
	 * Read only at step 2 and set from the username_exists reply: true when the email has no
	 * account, so submit registers, and false when it has one, so submit logs in.
	 */
	public boolean registering = true;
	/**
	 * The trimmed email accepted at step 1, kept so step 2 can send it after the text field has
	 * been cleared and reused for the password.
	 */
	public String email = "";
	/**
	 * With values other than 1 and 2 the submit card does nothing and validateInput rejects
	 * everything.
	 */
	public int step = 1;
	//1: email
	//2: password/new password
	
	public ProfileFragment() {
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.profile_fragment, container, false);
		
		view.setTag(TAG);
		
		// Reset for every new view, so a view recreated after reaching step 2 starts again on the
		// email step.
		step = 1;
		
		changeEmailText = view.findViewById(R.id.change_email_text);
		forgetPassText = view.findViewById(R.id.forget_pass_text);
		loginLayout = view.findViewById(R.id.login_layout);
		etIcon = view.findViewById(R.id.et_icon);
		emailEditText = view.findViewById(R.id.email_et);
		emailFrame = view.findViewById(R.id.email_frame);
		loginTitle = view.findViewById(R.id.login_title);
		loadingLayout = view.findViewById(R.id.loading_layout);
		nazamKonText = view.findViewById(R.id.nazam_kon);
		toolbarLayout = view.findViewById(R.id.toolbar_layout);
		helloText = view.findViewById(R.id.hello_txt);
		vipLayout = view.findViewById(R.id.vip_layout);
		vipText = view.findViewById(R.id.vip_text);
		freeText = view.findViewById(R.id.free_text);
		freeLayout = view.findViewById(R.id.free_layout);
		mainScroll = view.findViewById(R.id.main_scroll);
		refreshButton = view.findViewById(R.id.menu_btn_refresh);
		errorText = view.findViewById(R.id.error_txt);
		avatarImage = view.findViewById(R.id.avatar);
		buyPackageLayout = view.findViewById(R.id.buy_package_layout);
		
		// Makes the avatar a press-and-hold animation: it plays while a finger is down and stops
		// on release. A release that stopped playback also shows nazamKonText for two seconds,
		// unless it is already visible. A GIF that fails to load is only printed and the inflated
		// image stays.
		try{
			final GifDrawable avatarDrawable = new GifDrawable(getResources(), R.mipmap.avatar_gif);
			avatarImage.setImageDrawable(avatarDrawable);
			avatarImage.setOnTouchListener((v, event) -> {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (!avatarDrawable.isPlaying()) {
							avatarDrawable.start();
						}
						break;
					case MotionEvent.ACTION_UP:
						if(avatarDrawable.isPlaying()){
							avatarDrawable.stop();
							if(nazamKonText.getVisibility() == View.GONE){
								nazamKonText.setVisibility(View.VISIBLE);
								new Handler().postDelayed(() -> {
									nazamKonText.setVisibility(View.GONE);
								}, 2000);
							}
						}
						break;
				}
				// Returning true consumes ACTION_DOWN, which is what lets this listener receive
				// the matching ACTION_UP.
				return true;
			});
			// Stopped right after setup so the avatar stays still until the first press.
			avatarDrawable.stop();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarLayout.getLayoutParams();
		
		// Built per view from contextRef; every handler below reads and writes the session through
		// it.
		sessionManager = new SessionManager(contextRef);
		
		// Built once per view and shared by all request error handlers, which check isShowing so
		// repeated failures do not stack it.
		mInternetToast = new BottomSheetDialog(contextRef.get(), R.style.AppBottomSheetDialogTheme);
		View internetSheet = inflater.inflate(R.layout.bottom_simple_message, null);
		((ImageView) internetSheet.findViewById(R.id.sheet_icon)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.yek_notif_icon, null));
		((TextView) internetSheet.findViewById(R.id.sheet_title)).setText("اتصال به اینترنت برقرار نیست");
		mInternetToast.setContentView(internetSheet);
		
		// Chooses the form or the panel from the stored session; a signed-in user sees cached
		// session values here, with no network call until refresh.
		if(sessionManager.isLoggedIn()){
			loginLayout.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
			bindUserInfo();
		}else{
			loginLayout.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.GONE);
		}
		
		loginLayout.setOnClickListener(v -> {
		
		});
		
		view.findViewById(R.id.share_app_frame).setOnClickListener(v -> {
			try{
				// The message ends with the download URL kept in the session; any failure while
				// building or starting the chooser is printed and ignored.
				String message = "اپلیکیشن یک مووی رو از لینک زیر دانلود کن و بی نهایت فیلم ببین:" + "\n";
				message += "\n";
				
				message += sessionManager.getKey_app_download_url();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "ارسال از طریق..."));
			}catch(Exception ex){
				ex.printStackTrace();
			}
		});
		
		buyPackageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity)contextRef.get()).pushFragment(new BuyPackageFragment());
			}
		});
		
		view.findViewById(R.id.resert_password_frame).setOnClickListener(v ->
				((MainActivity)contextRef.get()).pushFragment(new ResetPasswordFragment()));
		
		forgetPassText.setOnClickListener(v ->
				((MainActivity)contextRef.get()).pushFragment(new ResetPasswordFragment()));
		
		changeEmailText.setOnClickListener(v -> {
			// Going back to step 1 empties the field through updateForMode, so the email has to be
			// typed again.
			step = 1;
			updateForMode();
		});
		
		view.findViewById(R.id.settings_frame).setOnClickListener(v ->
				((MainActivity)contextRef.get()).pushFragment(new SettingsFragment()));
		
		view.findViewById(R.id.name_layout).setOnClickListener(v ->
				((MainActivity)contextRef.get()).pushFragment(new ChangeNameFragment()));
		
		// One button serves both steps: step 1 asks the server about the email, and step 2 logs in
		// or registers depending on registering.
		view.findViewById(R.id.submit_card).setOnClickListener(v -> {
			if(step == 1){
				if(emailEditText.getText().toString().trim().equals("")){
					// An empty email only gets the red outline here, without the toast that
					// validateInput would show.
					emailFrame.setBackgroundResource(R.drawable.gray_round_rect_red_stroke);
				}else{
					final String email = emailEditText.getText().toString().trim();
					// validateInput returns true on bad input; for example "abc" fails the email
					// pattern, a toast appears and no request is sent.
					if(validateInput()){
						return;
					}
					// Inside a lambda this is the fragment, so this stores the local email, which
					// shadows the field, into the field.
					this.email = email;
					
					String usernameExistsURL = "";
					if(isActive()){
						loadingLayout.setVisibility(View.VISIBLE);
						func.hideKeyboard((MainActivity)contextRef.get());
					}
					
					StringRequest usernameExistsRequest;
					
					try{
						// The email is URL-encoded, so a "+" in it reaches the server as %2B
						// rather than as a space.
						usernameExistsURL = AppController.getInstance().getSessionManager().getKey_api_url() + "api/user/username_exists/?email=" + URLEncoder.encode(email, "utf-8");
					}catch(Exception e){
						e.printStackTrace();
					}
					
					usernameExistsRequest = new StringRequest(com.android.volley.Request.Method.GET, usernameExistsURL, response -> {
						try{
							JSONObject resObj = new JSONObject(response);
							// An ok status always moves to step 2, with user_exists choosing login
							// or registration; any other status shows the server's msg and stays
							// on step 1.
							if(resObj.getString("status").equals("ok")){
								if(resObj.getBoolean("user_exists")){
									if(isActive()){
										loadingLayout.setVisibility(View.GONE);
									}
									step = 2;
									registering = false;
									updateForMode();
								}else{
									if(isActive()){
										loadingLayout.setVisibility(View.GONE);
									}
									step = 2;
									registering = true;
									updateForMode();
								}
							}else{
								if(isActive()){
									loadingLayout.setVisibility(View.GONE);
								}
								Toast.makeText(contextRef.get(), resObj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}, error -> {
						if(isActive()){
							loadingLayout.setVisibility(View.GONE);
						}
						
						// A null networkResponse means no reply arrived, so the no-internet sheet
						// shows; if the sheet is already up, the condition fails and the general
						// error toast shows instead.
						if(error.networkResponse == null && !mInternetToast.isShowing()){
							mInternetToast.show();
							
						}else if(isActive()){
							Toast.makeText(contextRef.get(), getString(R.string.general_error_message), Toast.LENGTH_SHORT).show();
						}
					});
					RequestHelper.withRetryPolicy(15000, -1, 1.0f, usernameExistsRequest).addToRequestQueue(usernameExistsRequest, "username_exists");
				}
			}else if(step == 2){
				if(!registering){
					//wants to login
					String password = emailEditText.getText().toString().trim();
					if(validateInput()){
						return;
					}
					
					String loginUrl = "";
					if(isActive()){
						loadingLayout.setVisibility(View.VISIBLE);
						func.hideKeyboard((MainActivity)contextRef.get());
						errorText.setVisibility(View.GONE);
					}
					
					StringRequest loginRequest;
					
					try{
						String url = AppController.getInstance().getSessionManager().getKey_api_url();
						// Only the email saved at step 1 goes in the query string.
						url += "api/user/generate_auth_cookie/?email=" + URLEncoder.encode(email, "utf-8");
						loginUrl = url;
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// The password goes in the POST body, so it is not in the URL that servers and proxies log.
					loginRequest = new StringRequest(com.android.volley.Request.Method.POST, loginUrl, response -> {
						try{
							final JSONObject resObj = new JSONObject(response);
							// A reply without "cookie" throws here; the catch below hides the
							// overlay and redraws step 2 with an empty field.
							final String cookie = resObj.getString("cookie");
							
							// The FCM id is read before setFCM(false) and the cookie are stored,
							// and updateFcmId then builds its URL from getCOOKIE(), so the cookie
							// is saved before that call.
							final String oldFCM = sessionManager.getFcmId();
							sessionManager.setFCM(false);
							sessionManager.setLoginCookie(cookie);
							sessionManager.setEmail(email);
							
							try{
								// Starts the chain updateFcmId, then activateGift, then
								// fetchUserInfo; the overlay stays up until fetchUserInfo's reply
								// hides it.
								updateFcmId(oldFCM, false);
							}catch (Exception e){
								if(isActive()){
									loadingLayout.setVisibility(View.GONE);
								}
								updateForMode();
								e.printStackTrace();
							}
						}catch(Exception ex){
							if(isActive()){
								loadingLayout.setVisibility(View.GONE);
							}
							updateForMode();
							ex.printStackTrace();
						}
					}, error -> {
						if(isActive()){
							loadingLayout.setVisibility(View.GONE);
						}
						
						if(error.networkResponse == null && !mInternetToast.isShowing()){
							mInternetToast.show();
							
						}else if(isActive()){
							// The server's "error" text replaces the general message. error_code
							// 203 adds a forgot-password line and shows errorText, which opens
							// ResetPasswordFragment when tapped. If the body is not JSON or lacks
							// "error", the general message stays; if only error_code is missing,
							// the server text is kept.
							String msg = getString(R.string.general_error_message);
							
							try{
								final JSONObject resObj = new JSONObject(new String(error.networkResponse.data));
								msg = resObj.getString("error");
								switch(resObj.getInt("error_code")){
									case 203:
										msg += "\n";
										msg += "فراموشی رمز عبور؟";
										errorText.setVisibility(View.VISIBLE);
										errorText.setOnClickListener(errorView -> {
											((MainActivity)contextRef.get()).pushFragment(new ResetPasswordFragment());
										});
										break;
									default:
										break;
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
							
							Toast.makeText(contextRef.get(), msg, Toast.LENGTH_SHORT).show();
						}
					}){
						@Override
						protected Map<String, String> getParams(){
							return Collections.singletonMap("password", password);
						}
					};
					RequestHelper.withRetryPolicy(15000, -1, 1.0f, loginRequest).addToRequestQueue(loginRequest, "login");
				}else{
					//wants to register
					String password = emailEditText.getText().toString().trim();
					if(validateInput()){
						return;
					}
					if(isActive()){
						loadingLayout.setVisibility(View.VISIBLE);
						func.hideKeyboard((MainActivity)contextRef.get());
					}
					StringRequest getNonceRequest;
					String nonceUrl = "";
					
					try{
						String url = AppController.getInstance().getSessionManager().getKey_api_url();
						url += "api/get_nonce/?controller=user&method=register";
						nonceUrl = url;
					}catch(Exception e){
						e.printStackTrace();
					}
					
					getNonceRequest = new StringRequest(com.android.volley.Request.Method.GET, nonceUrl, response -> {
						try{
							JSONObject resObj = new JSONObject(response);
							if(resObj.getString("status").equals("ok")){
								String nonce = resObj.getString("nonce");
								// Returning here keeps the overlay visible; registerUser shows it
								// again and hides it on its own outcome.
								registerUser(this, password, nonce);
								return;
							}
							if(isActive()){
								loadingLayout.setVisibility(View.GONE);
							}
							Toast.makeText(contextRef.get(), resObj.getString("msg"), Toast.LENGTH_SHORT).show();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}, error -> {
						if(isActive()){
							loadingLayout.setVisibility(View.GONE);
						}
						
						if(error.networkResponse == null && !mInternetToast.isShowing()){
							mInternetToast.show();
							
						}else if(isActive()){
							Toast.makeText(contextRef.get(), getString(R.string.general_error_message), Toast.LENGTH_SHORT).show();
						}
					});
					RequestHelper.withRetryPolicy(15000, -1, 1.0f, getNonceRequest).addToRequestQueue(getNonceRequest, "get_register_nonce");
				}
			}
		});
		
		view.findViewById(R.id.log_out_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The text asks the user to confirm leaving the account; the dialog's
				// OnSubtitleDeleteClicked.onDelete callback acts as the logout action, and
				// position is not used.
				final LogOutDialog dialog = new LogOutDialog(contextRef.get(), R.style.MYAppTheme,
						"مطمئنی میخوای از حسابت خارج شی؟");
				
				dialog.setOnSubtitleDeleteClicked(new OnSubtitleDeleteClicked() {
					@Override
					public void onDelete(int position) {
						loginLayout.setVisibility(View.VISIBLE);
						refreshButton.setVisibility(View.GONE);
						// updateFcmId builds its URL with the current cookie before logOutUser
						// runs on the next line, and it sends a single space as the fcm_id value;
						// its reply handlers call logOutUser again.
						updateFcmId(" ", true);
						sessionManager.logOutUser();
						// The next sign-in starts at the email step.
						step = 1;
						dialog.dismiss();
						((MainActivity)contextRef.get()).resetController();
					}
				});
				
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(ContextCompat.getColor(contextRef.get(), R.color.dialog_bg)));
				
				dialog.show();
				
			}
		});
		
		view.findViewById(R.id.support_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle args=new Bundle();
				// Tells SupportFragment it was opened from the profile screen.
				args.putBoolean("isComingFromProfile",true);
				Fragment supportFragment=new SupportFragment();
				supportFragment.setArguments(args);
				
				((MainActivity)contextRef.get()).pushFragment(supportFragment);
			}
		});
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the account with the stored cookie; on success the panel is redrawn from
				// the fresh values.
				fetchUserInfo(ProfileFragment.this, sessionManager.getCOOKIE());
			}
		});
		
		view.findViewById(R.id.bookmarks_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)contextRef.get()).pushFragment(new BookmarksFragment());
			}
		});
		
		view.findViewById(R.id.rate_app_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Targets the Play Store app by package; when no activity handles that,
				// ActivityNotFoundException switches to the store's web page in any browser.
				Uri uri = Uri.parse("market://details?id=" + contextRef.get().getPackageName());
				Intent atMarketIntent=new Intent(Intent.ACTION_VIEW, uri);
				// NO_HISTORY keeps the store out of this task's back stack once left, and
				// NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate entry in recents.
				atMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				atMarketIntent.setPackage("com.android.vending");
				
				try{
					startActivity(atMarketIntent);
				}catch(ActivityNotFoundException anfe){
					atMarketIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + contextRef.get().getPackageName()));
					startActivity(atMarketIntent);
				}
			}
		});
		
		// Clears the exit transition on API 21 and above.
		if(Build.VERSION.SDK_INT>=21){
			setExitTransition(null);
		}
		
		return view;
	}
	
	public static void registerUser(ProfileFragment fragment, String password, String nonce){
		String registerUrl = "";
		if(fragment.isActive()){
			fragment.loadingLayout.setVisibility(View.VISIBLE);
			func.hideKeyboard((MainActivity)fragment.contextRef.get());
			fragment.errorText.setVisibility(View.GONE);
			fragment.emailFrame.setBackgroundResource(R.drawable.gray_round_rect);
		}
		StringRequest registerRequest;
		
		try{
			String url = AppController.getInstance().getSessionManager().getKey_api_url();
			String displayName = fragment.email.substring(0, fragment.email.indexOf("@"));
			url += "api/user/register/?username=" + URLEncoder.encode(fragment.email, "utf-8");
			url += "&email=" + URLEncoder.encode(fragment.email, "utf-8");
			url += "&nonce=" + URLEncoder.encode(nonce, "utf-8");
			url += "&display_name=" + URLEncoder.encode(displayName, "utf-8");
			url += "&notify=" + URLEncoder.encode("both", "utf-8");
			registerUrl = url;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The new password goes in the POST body, so it is not in the URL that servers and proxies log.
		registerRequest = new StringRequest(com.android.volley.Request.Method.POST, registerUrl, response -> {
			try{
				JSONObject resObj = new JSONObject(response);
				// An ok reply stores the cookie and continues the same updateFcmId chain as login;
				// any other status hides the overlay and shows the server's msg.
				if(resObj.getString("status").equals("ok")){
					String cookie = resObj.getString("cookie");
					
					
					if(resObj.getString("status").equals("ok")){
						String oldFCM = fragment.sessionManager.getFcmId();
						fragment.sessionManager.setFCM(false);
						fragment.sessionManager.setLoginCookie(cookie);
						fragment.sessionManager.setEmail(fragment.email);
						
						try{
							fragment.updateFcmId(oldFCM, false);
						}catch (Exception e){
							if(fragment.isActive()){
								fragment.loadingLayout.setVisibility(View.GONE);
							}
							fragment.updateForMode();
							e.printStackTrace();
						}
					}else{
						if(fragment.isActive()){
							fragment.loadingLayout.setVisibility(View.GONE);
						}
					}
					return;
				}
				if(fragment.isActive()){
					fragment.loadingLayout.setVisibility(View.GONE);
				}
				Toast.makeText(fragment.contextRef.get(), resObj.getString("msg"), Toast.LENGTH_SHORT).show();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}, error -> {
			if(fragment.isActive()){
				fragment.loadingLayout.setVisibility(View.GONE);
			}
			
			if(error.networkResponse == null && !fragment.mInternetToast.isShowing()){
				fragment.mInternetToast.show();
				
			}else if(fragment.isActive()){
				Toast.makeText(fragment.contextRef.get(), fragment.getString(R.string.general_error_message), Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams(){
				return Collections.singletonMap("user_pass", password);
			}
		};
		RequestHelper.withRetryPolicy(15000, -1, 1.0f, registerRequest).addToRequestQueue(registerRequest, "register");
	}
	
	/**
	 * Writes oldToken as the fcm_id user meta for the session cookie. The outcome is not checked:
	 * success and failure both go on to activateGift after a login, or to logOutUser after a
	 * logout, so a failed write never stops either flow.
	 */
	public final void updateFcmId(String oldToken, boolean logOut) {
		String updateUserUrl = "";
		try{
			String updateUserMetaUrl = AppController.getInstance().getSessionManager().getKey_api_url() + "api/user/update_user_meta";
			// The cookie is read when this method is called, not when the reply arrives.
			updateUserMetaUrl += "/?cookie=" + URLEncoder.encode(sessionManager.getCOOKIE(), "utf-8");
			updateUserMetaUrl += "&meta_key=" + URLEncoder.encode("fcm_id", "utf-8");
			updateUserMetaUrl += "&meta_value=" + URLEncoder.encode(oldToken, "utf-8");
			updateUserUrl = updateUserMetaUrl;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		StringRequest updateUserRequest = new StringRequest(com.android.volley.Request.Method.GET, updateUserUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(!logOut){
					activateGift();
				}else{
					sessionManager.logOutUser();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(!logOut){
					activateGift();
				}else{
					sessionManager.logOutUser();
				}
			}
		});
		RequestHelper.withRetryPolicy(15000, -1, 1.0f, updateUserRequest).addToRequestQueue(updateUserRequest, "update_fcm_id");
		
	}
	
	/**
	 * Returns true when the input is rejected, so callers stop on true. The outline is reset to
	 * gray first, and each rejection shows a toast and turns it red. Step 1 needs a non-empty
	 * value matching Patterns.EMAIL_ADDRESS, step 2 only a non-empty value, and any other step is
	 * always rejected.
	 */
	public final boolean validateInput(){
		emailFrame.setBackgroundResource(R.drawable.gray_round_rect);
		switch(step){
			case 1:
				if(emailEditText.getText().toString().trim().equals("")){
					Toast.makeText(contextRef.get(), "ایمیل نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
					emailFrame.setBackgroundResource(R.drawable.gray_round_rect_red_stroke);
					return true;
				}
				if(!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString().trim()).matches()){
					Toast.makeText(contextRef.get(), "ایمیل وارد شده معتبر نیست", Toast.LENGTH_SHORT).show();
					emailFrame.setBackgroundResource(R.drawable.gray_round_rect_red_stroke);
					return true;
				}
				break;
			case 2:
				if(emailEditText.getText().toString().trim().equals("")){
					Toast.makeText(contextRef.get(), "رمز عبور نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
					emailFrame.setBackgroundResource(R.drawable.gray_round_rect_red_stroke);
					return true;
				}
				break;
			default:
				return true;
		}
		return false;
	}
	
	/**
	 * Fills the panel from SessionManager alone. VIP with days left shows the VIP box; days left
	 * without VIP shows the free box; zero or fewer days hide both whatever the VIP flag. For
	 * example, 12 days shows FarsiNum("12") followed by the days word. It ends by scrolling the
	 * panel back to the top.
	 */
	public final void bindUserInfo(){
		helloText.setText(sessionManager.getDisplayName());
		if(sessionManager.isVip() && sessionManager.getVipDays() > 0){
			vipLayout.setVisibility(View.VISIBLE);
			freeLayout.setVisibility(View.GONE);
			vipText.setText(func.FarsiNum(sessionManager.getVipDays() + "") + " روز");
		}else if(sessionManager.getVipDays() > 0){
			vipLayout.setVisibility(View.GONE);
			freeLayout.setVisibility(View.VISIBLE);
			freeText.setText(func.FarsiNum(sessionManager.getVipDays() + "") + " روز");
		}else{
			vipLayout.setVisibility(View.GONE);
			freeLayout.setVisibility(View.GONE);
		}
		mainScroll.scrollTo(0, 0);
	}
	
	/**
	 * Redraws the form for step and registering and always empties the field, so text typed before
	 * a step change is lost. forgetPassText is hidden only for step 1; the registering branch
	 * leaves it as it was.
	 */
	public final void updateForMode(){
		errorText.setVisibility(View.GONE);
		emailEditText.setText("");
		emailFrame.setBackgroundResource(R.drawable.gray_round_rect);
		switch(step){
			case 1:
				loginTitle.setText("وارد حساب کاربری شوید");
				emailEditText.setHint("ایمیل خود را وارد کنید");
				changeEmailText.setVisibility(View.GONE);
				forgetPassText.setVisibility(View.GONE);
				etIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.yek_email_icon, null));
				break;
			case 2:
				if(registering){
					loginTitle.setText("کاربر جدید هستید، یک رمز انتخاب کنید");
					emailEditText.setHint("رمز عبور جدید");
					changeEmailText.setVisibility(View.VISIBLE);
					etIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.yek_password_icon, null));
				}else{
					loginTitle.setText("با این ایمیل قبلا حساب کاربری داشتید");
					emailEditText.setHint("رمز عبور");
					forgetPassText.setVisibility(View.VISIBLE);
					changeEmailText.setVisibility(View.VISIBLE);
					etIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.yek_password_icon, null));
				}
				break;
		}
	}
	
	/**
	 * Calls the gift endpoint with the id from func.getUniquePsuedoID() and the stored user id.
	 * With a reply or an error, it then calls fetchUserInfo, which finishes the sign-in. A reply
	 * whose text after func.fixEncoding contains "ok" also shows a toast saying a one-month gift
	 * was activated.
	 */
	public final void activateGift(){
		String activateGiftUrl = "";
		try{
			String url = AppController.getInstance().getSessionManager().getKey_api_url() + "wp-json/v1/gift";
			url += "?unique_id=" + URLEncoder.encode(func.getUniquePsuedoID(), "utf-8");
			url += "&user_id=" + URLEncoder.encode(sessionManager.getUserId() + "", "utf-8");
			activateGiftUrl = url;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		StringRequest giftRequest = new StringRequest(com.android.volley.Request.Method.GET, activateGiftUrl, response -> {
				final String str = func.fixEncoding(response);
				fetchUserInfo(this, sessionManager.getCOOKIE());
				if(str.contains("ok")){
					if(isActive()){
						Toast.makeText(contextRef.get(), "یک ماه اعتبار هدیه شما با موفقیت فعال شد", Toast.LENGTH_LONG).show();
					}
				}
			}, error -> {
			fetchUserInfo(this, sessionManager.getCOOKIE());
		});
		RequestHelper.withRetryPolicy(15000, -1, 1.0f, giftRequest).addToRequestQueue(giftRequest, "activate_gift");
		
	}
	
	/**
	 * Static; loads the account for a cookie and, on an ok status, stores it and switches the
	 * screen to the panel. Fields are stored in order, so a reply missing display_name keeps the
	 * new user id, type and avatar but throws before the rest. vip is optional, and only the value
	 * 1 counts as true. An error only hides the overlay and leaves the screen as it was.
	 */
	public static void fetchUserInfo(ProfileFragment fragment, String cookie){
		if(fragment.isActive()){
			fragment.loadingLayout.setVisibility(View.VISIBLE);
		}
		String getUserInfoUrl = "";
		try{
			String url = AppController.getInstance().getSessionManager().getKey_api_url();
			url += "api/user/get_userinfov2/?cookie=" + URLEncoder.encode(cookie, "utf-8");
			
			getUserInfoUrl = url;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		StringRequest updateUserRequest = new StringRequest(com.android.volley.Request.Method.GET, getUserInfoUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(fragment.isActive()){
					fragment.loadingLayout.setVisibility(View.GONE);
				}
				try{
					JSONObject resObj = new JSONObject(response);
					if(resObj.getString("status").equals("ok")){
						fragment.sessionManager.setUserId(resObj.getInt("user_id"));
						fragment.sessionManager.setSubscriptionType(resObj.getString("type"));
						fragment.sessionManager.setAvatar(resObj.getString("avatar"));
						fragment.sessionManager.setDisplayName(resObj.getString("display_name"));
						fragment.sessionManager.setVipDays(resObj.getInt("days_left"));
						fragment.sessionManager.setVip(resObj.optInt("vip", 0) == 1);
						fragment.loginLayout.setVisibility(View.GONE);
						fragment.refreshButton.setVisibility(View.VISIBLE);
						fragment.bindUserInfo();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(fragment.isActive()){
					fragment.loadingLayout.setVisibility(View.GONE);
				}
			}
		});
		RequestHelper.withRetryPolicy(15000, -1, 1.0f, updateUserRequest).addToRequestQueue(updateUserRequest, "get_user_info");
		
	}
	
}
