/*
 * Shows the phone-number login dialog and sends the typed number off for a verification code.
 * onCreateView reads display flags from the arguments set by a newInstance factory. It then builds
 * the number field, area-code picker, login-method shortcuts and the optional agreement row. Taps
 * are routed through onNoDoubleClick, and the paths that open another login screen or request a
 * code first ask isUnCheckAgreeProtocol, which can block them. Static state in LoginInfo and
 * UserInfo supplies the prefilled account, default area code, logo choice, shortcut list and
 * agreement URLs.
 */
package com.netease.npsdk.sh.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.common.web.WebActivity;
import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.login.adapter.AreaCodeAdapter;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.protocol.VerifyCodeProtocol;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页登录界面
 */
public class NeLoginFragment extends BaseFragment {

	private RelativeLayout llAreaCode;
	private TextView tvAreaCode;
	private EditText edMobileNumber;
	private ImageView imClose;
	private ImageView imClean;
	private Button btnNext;
	private LinearLayout llPhoneNumberInput;
	private RelativeLayout llShowAreaCode;
	private ListView mListView;
	private View view;
	/**
	 * Area code split from the saved account in initView; it only seeds the area-code label.
	 */
	private String mCode;
	private ImageView imLogo;
	/**
	 * Holds the prefilled number at first, then the trimmed typed number in onVerifyCodeClick,
	 * where non-86 numbers become "code-number".
	 */
	private String mMobileNumber;
	/**
	 * Debounce window in milliseconds for the shortcut row built in showSubLoginList.
	 */
	private final int MIN_CLICK_DELAY_TIME = 500;
	/**
	 * Time of the last shortcut tap. It is updated even for ignored taps, so a steady burst of
	 * taps closer than the window keeps being ignored.
	 */
	private long lastClickTime = 0;
	private boolean isShowBack = false;
	private boolean isSecond = false;
	private boolean isShowPassword;
	/**
	 * When true, showSubLoginList replaces the whole shortcut list with a single "more" entry.
	 */
	private boolean subLoginHide = false;
	private LinearLayout llLoginTypes;
	/**
	 * Starts as an empty list. showSubLoginList either points it at the shared LoginInfo list or
	 * replaces it with a trimmed copy.
	 */
	private List<LoginType> mList = new ArrayList<LoginType>();
	private View passwordLogin;
	private View otherLogin;
	/**
	 * When true, initView skips prefilling the number from the saved UserInfo account.
	 */
	private boolean noShowNumber = false;
	private View llProtocol;
	private TextView tvProtocol;
	private CheckBox checkProtocol;
	// 隐私协议页面level
	private int pageLevel;

	/**
	 * Always stores isshow and issecond as true and noShowNumber as false. Only this factory
	 * stores isShowPassword, so the other factories fall back to the default of true read in
	 * onCreateView.
	 */
	public static NeLoginFragment newInstance(boolean isShowPasswordLogin) {
		NeLoginFragment mLoginFragment = new NeLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isshow", true);
		bundle.putBoolean("issecond", true);
		bundle.putBoolean("noShowNumber", false);
		bundle.putBoolean("isShowPassword", isShowPasswordLogin);
		mLoginFragment.setArguments(bundle);
		return mLoginFragment;
	}

	/**
	 * Stores no pageLevel, so onCreateView reads the default of 2 and the agreement row stays
	 * hidden.
	 */
	public static NeLoginFragment newInstance(boolean islogin, boolean isShowBack, boolean isSecondLogin, boolean noShowNumber) {
		NeLoginFragment mNeLoginFragment = new NeLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isshow", isShowBack);
		bundle.putBoolean("issecond", isSecondLogin);
		bundle.putBoolean("noShowNumber", noShowNumber);
		mNeLoginFragment.setArguments(bundle);
		return mNeLoginFragment;
	}

	/**
	 * The only factory that stores pageLevel. Passing 1 here is the only way to enable the
	 * agreement row and the checks in isUnCheckAgreeProtocol.
	 */
	public static NeLoginFragment newInstance(boolean islogin, boolean isShowBack, boolean isSecondLogin, boolean noShowNumber, int pageLevel) {
		NeLoginFragment mNeLoginFragment = new NeLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isshow", isShowBack);
		bundle.putBoolean("issecond", isSecondLogin);
		bundle.putBoolean("noShowNumber", noShowNumber);
		bundle.putInt("pageLevel", pageLevel);
		mNeLoginFragment.setArguments(bundle);
		return mNeLoginFragment;
	}

	/**
	 * The only factory that stores subLoginHide.
	 */
	public static NeLoginFragment newInstance(boolean islogin, boolean isShowBack, boolean isSecondLogin, boolean noShowNumber,
											  boolean subLoginHide) {
		NeLoginFragment mNeLoginFragment = new NeLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isshow", isShowBack);
		bundle.putBoolean("issecond", isSecondLogin);
		bundle.putBoolean("noShowNumber", noShowNumber);
		bundle.putBoolean("subLoginHide", subLoginHide);
		mNeLoginFragment.setArguments(bundle);
		return mNeLoginFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Every view lookup below goes through ResourceUtils by resource name, so the layout must
		// define each of these names.
		view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_login_fragment"), container);
		// Outside touches do not cancel the dialog. A touch that reaches the decor view hides the
		// area-code list instead and is consumed.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow()
				.getDecorView()
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						llShowAreaCode.setVisibility(View.GONE);
						return true;
					}
				});
		// getArguments() is used without a null check, so the fragment must come from a
		// newInstance factory. Absent keys fall back to pageLevel 2, isShowPassword true, and
		// false for the rest.
		pageLevel = getArguments().getInt("pageLevel", 2);
		isShowBack = getArguments().getBoolean("isshow");
		isSecond = getArguments().getBoolean("issecond");
		isShowPassword = getArguments().getBoolean("isShowPassword", true);
		noShowNumber = getArguments().getBoolean("noShowNumber", false);
		subLoginHide = getArguments().getBoolean("subLoginHide", false);
		// initView must run first, because setPrivacyAgreement uses the protocol views it looks
		// up.
		initView(view);
		setPrivacyAgreement();
		return view;
	}

	private void initView(View view) {
		tvProtocol = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "tv_protocol"));
		checkProtocol = (CheckBox) view.findViewById(ResourceUtils.getResourceId(getActivity(), "check_protocol"));
		llProtocol = view.findViewById(ResourceUtils.getResourceId(getActivity(), "ll_protocol"));

		imClean = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "clean"));
		imClean.setOnClickListener(this);

		llPhoneNumberInput = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "phone_number"));
		llAreaCode = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "area_code_layout"));
		llAreaCode.setOnClickListener(this);
		llShowAreaCode = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "show_area_code"));
		ImageView imBack = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_back"));
		imLogo = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_logo"));
		tvAreaCode = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "area_code"));
		passwordLogin = view.findViewById(ResourceUtils.getResourceId(getActivity(), "password_login"));
		otherLogin = view.findViewById(ResourceUtils.getResourceId(getActivity(), "other_login"));
		//根据 LoginInfo.mLogo 显示logo
		LogHelper.log("code++++" + LoginInfo.mLogo);
		// LoginInfo.mLogo is cast to int to pick a logo drawable. Value 7 hides the logo but
		// keeps its space, and values outside 1 to 7 leave the logo as the layout defines it.
		int code = (int) LoginInfo.mLogo;
		switch (code) {
			case 1:
				imLogo.setVisibility(View.VISIBLE);
				imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_logo_l"));
				break;
			case 2:
				imLogo.setVisibility(View.VISIBLE);
				imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_logo"));
				break;
			case 3:
				imLogo.setVisibility(View.VISIBLE);
				imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_logo_sdk_boltrend_game_l"));
				break;
			case 4:
				imLogo.setVisibility(View.VISIBLE);
				imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_logo_sdk_boltrend_game_r"));
				break;
			case 5:
				imLogo.setVisibility(View.VISIBLE);
				imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_bc_logo_1"));
				break;
			case 6:
				imLogo.setVisibility(View.VISIBLE);
				imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_bc_logo"));
				break;
			case 7:
				imLogo.setVisibility(View.INVISIBLE);
				break;
		}
		// INVISIBLE rather than GONE keeps the header spacing the same whether or not back is
		// shown.
		if (isShowBack) {
			imBack.setVisibility(View.VISIBLE);

		} else {
			imBack.setVisibility(View.INVISIBLE);
		}
		imBack.setOnClickListener(this);
		btnNext = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "next"));
		btnNext.setOnClickListener(this);
		edMobileNumber = (EditText) view.findViewById(ResourceUtils.getResourceId(getActivity(), "moble_number"));
		// The background swaps on every focus change, but the bold text and clear icon are only
		// refreshed when focus is gained.
		edMobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					llPhoneNumberInput.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
					if (!TextUtils.isEmpty(edMobileNumber.getText())) {
						edMobileNumber.getPaint().setFakeBoldText(true);
						imClean.setVisibility(View.VISIBLE);
					} else {
						edMobileNumber.getPaint().setFakeBoldText(false);
						imClean.setVisibility(View.INVISIBLE);
					}
				} else {
					llPhoneNumberInput.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
				}

			}
		});
		edMobileNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Spaces are stripped as they are typed. setText fires this listener again with
				// the clean text, so for example "138 0013" becomes "1380013" with the cursor at
				// the end.
				if (s.toString().contains(" ")) {
					String result = s.toString().replace(" ", "");
					edMobileNumber.setText(result);
					edMobileNumber.setSelection(result.length());
				}
				// Typed text is dark and bold and shows the clear icon and active button drawable.
				// An empty field reverts to grey, normal weight and the default drawable.
				if (!ToolUtils.isEmpty(s.toString())) {
					edMobileNumber.setTextColor(Color.parseColor("#333333"));
					edMobileNumber.getPaint().setFakeBoldText(true);
					btnNext.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step"));
					imClean.setVisibility(View.VISIBLE);
				} else {
					edMobileNumber.setTextColor(Color.parseColor("#CCCCCC"));
					edMobileNumber.getPaint().setFakeBoldText(false);
					btnNext.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step_default"));
					imClean.setVisibility(View.INVISIBLE);
				}
				// The enabled state is read from the field itself rather than from s, so it
				// reflects the text after any space stripping above.
				if (TextUtils.isEmpty(edMobileNumber.getText())) {
					btnNext.setEnabled(false);
				} else {
					btnNext.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		//初始化获取到UserInfo中的手机号码
		LogHelper.log("UserInfo.getLoginType()++++++++" + UserInfo.getLoginType());
		LogHelper.log("UserInfo.getAccount()++++++++" + UserInfo.getAccount());
		// The number is prefilled only when noShowNumber is false, the saved login type is 1 or
		// 11, and the saved account is not empty.
		if (!noShowNumber && (UserInfo.getLoginType() == 1 || UserInfo.getLoginType() == 11)
				&& !TextUtils.isEmpty(UserInfo.getAccount())) {
			String account = UserInfo.getAccount();
			// A saved account in "code-number" form is split at the hyphen, so "852-91234567"
			// gives code "852" and number "91234567". A bare number is taken to use code 86.
			if (account.contains("-")) {
				mCode = account.split("-")[0];
				mMobileNumber = account.split("-")[1];
			} else {
				mCode = "86";
				mMobileNumber = account;
			}
			edMobileNumber.setText(mMobileNumber);
			tvAreaCode.setText(mCode);
			edMobileNumber.requestFocus();
			edMobileNumber.setSelection(mMobileNumber.length());
		} else {
			// With no prefill, the area code falls back to LoginInfo.mAreaCode, then to "86".
			if (!TextUtils.isEmpty(LoginInfo.mAreaCode)) {
				tvAreaCode.setText(LoginInfo.mAreaCode);
			} else {
				tvAreaCode.setText("86");
			}
		}
		imClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
		imClose.setOnClickListener(this);
		// Second-level screens hide the other-login entry but keep its space, and its click
		// listener is only attached when it is shown.
		if (!isSecond) {
			otherLogin.setVisibility(View.VISIBLE);
			otherLogin.setOnClickListener(this);
		} else {
			otherLogin.setVisibility(View.INVISIBLE);
		}

		// Same pattern for password login, driven by isShowPassword, which defaults to true.
		if (isShowPassword) {
			passwordLogin.setVisibility(View.VISIBLE);
			passwordLogin.setOnClickListener(this);
		} else {
			passwordLogin.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 展示第二面板的登录方式
	 */
	private void showSubLoginList() {
		// Builds the row of login shortcuts into llLoginTypes from LoginInfo.mListLoginTypes,
		// applying the limits below first.
		mList = LoginInfo.mListLoginTypes;
		if (subLoginHide) {
			mList = new ArrayList<LoginType>();
			LoginType loginType = new LoginType();
			loginType.setName(ResourceUtils.getString(getActivity(), "more_login_type"));
			loginType.setType(-2);
			mList.add(loginType);
		} else if (mList != null && mList.size() > 3) {
			// Lists longer than three are cut to the first two plus a type 0 "more" entry, so five
			// types show three items. Copying the subList keeps the add below from writing into
			// the shared LoginInfo list.
			mList = new ArrayList<LoginType>(mList.subList(0, 2));
			LoginType loginType = new LoginType();
			loginType.setName(ResourceUtils.getString(getActivity(), "more_login_type"));
			loginType.setType(0);
			mList.add(loginType);
		}
		final FragmentManager fm = getActivity()
				.getFragmentManager();
		for (int i = 0; i < mList.size(); i++) {
			final LoginType type = mList.get(i);
			LinearLayout layout = new LinearLayout(getActivity());
			// Each shortcut gets its own listener that captures its LoginType. The debounce and
			// agreement check run before the type switch.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
						if(isUnCheckAgreeProtocol()){
							return;
						}
						// Types 5 and -1 both start quick login, and -1 also sets
						// NPConst.IS_CCF_VISITOR first. Type 0 and type -2 open MoreLoginFragment
						// with different arguments. Type 3 adds the email login fragment, and type
						// 7 starts WeiXin login. Any other type does nothing on click.
						switch (type.getType()) {
							case 5://快速登录
								onQuickLogin();
								break;
							case -1:
								//快速登录
								NPConst.IS_CCF_VISITOR = true;
								onQuickLogin();
								break;
							case 0:
								//更多登录
								MoreLoginFragment moreLoginFragment = MoreLoginFragment
										.newInstance(0);
								FragmentManager fm1 = getActivity().getFragmentManager();
								moreLoginFragment.showAllowingStateLoss(fm1,
										"MoreLoginFragment");
								break;
							case -2:
								MoreLoginFragment moreLoginFragment1 = MoreLoginFragment
										.newInstance(LoginInfo.mType, true);
								moreLoginFragment1.showAllowingStateLoss(fm,
										"MoreLoginFragment");
								break;
							case 3:
								//邮件登录
								NeEmailLoginFragment emailLoginFragment = new
										NeEmailLoginFragment();
								Bundle bundle = new Bundle();
								bundle.putInt("oType", 1);
								bundle.putBoolean("noShowNumber", true);
								emailLoginFragment.setArguments(bundle);
								FragmentTransaction transaction_email = getActivity()
										.getFragmentManager().beginTransaction();
								// The email fragment is added with a tag and no container, and
								// noShowNumber is passed in its arguments.
								transaction_email.add(emailLoginFragment, "NeEmailLoginFragment");
								transaction_email.commitAllowingStateLoss();
								break;
							case 7:
								//WeiXin
								new WeiXinLogin().onLogin(getActivity());
								break;
							default:
								break;
						}
					}
					lastClickTime = currentTime;
				}
			});
			LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout
					.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lpLayout.gravity = Gravity.CENTER_VERTICAL;
			// From the second item on, a 1×10 dip grey divider with a 9 dip left margin goes
			// before the item, and the item itself also gets a 9 dip left margin.
			if (i > 0) {
				lpLayout.setMargins(dip2pixel(9), 0, 0, 0);
				TextView tvLine = new TextView(getActivity());
				LinearLayout.LayoutParams llpLine = new LinearLayout.LayoutParams(dip2pixel(1),
						dip2pixel(10));
				llpLine.setMargins(dip2pixel(9), 0, 0, 0);
				tvLine.setBackgroundColor(Color.parseColor("#ECECEC"));
				llpLine.gravity = Gravity.CENTER_VERTICAL;
				llLoginTypes.addView(tvLine, llpLine);
			}
			llLoginTypes.addView(layout, lpLayout);
			ImageView imIcon = new ImageView(getActivity());
			LinearLayout.LayoutParams lpicon = new LinearLayout.LayoutParams(dip2pixel(21),
					dip2pixel(21));
			TextView tv = new TextView(getActivity());
			LinearLayout.LayoutParams lptv = new LinearLayout.LayoutParams(LinearLayout
					.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lptv.setMargins(dip2pixel(4), 0, 0, 0);
			tv.setPadding(0, 0, 0, 0);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// A type -2 entry is drawn as red 12sp text with no icon attached. All other entries
			// get a 21 dip icon and grey 10sp text.
			if (type.getType() == -2) {
				tv.setTextColor(Color.parseColor("#E60012"));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(12));
			} else {
				tv.setTextColor(Color.parseColor("#505050"));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(10));
				layout.addView(imIcon, lpicon);
			}
			layout.addView(tv, lptv);


			// Icons and labels come from string and drawable resources chosen per type, not from
			// the LoginType name. Types with no case here keep an empty label.
			switch (type.getType()) {
				case -2:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_more"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_other_login_method"));
					break;
				case -1:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
					break;
				case 0:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_more"));
					tv.setText(ResourceUtils.getString(getActivity(), "more_login_type"));
					break;
				case 1:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId
							(getActivity(), "ne_sh_icon_sdk_login_password"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone"));
					break;
				case 2:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId
							(getActivity(), "ne_sh_icon_sdk_login_password"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone_pass"));
					break;
				case 3:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_email"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
					break;
				case 4:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId
							(getActivity(), "ne_sh_icon_sdk_login_ne_email"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
					break;
				case 5:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
					break;
				case 6:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId
							(getActivity(), "ne_sh_icon_sdk_logon_vainglory"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_vg"));
					break;
				case 7:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId
							(getActivity(), "ne_sh_icon_sdk_login_wechat"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_wx"));
					break;
				case 8:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId
							(getActivity(), "ne_sh_icon_sdk_login_facebook"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_facebook"));
					break;
				case 9:
					imIcon.setBackgroundResource(ResourceUtils.getDrawableId
							(getActivity(), "ne_sh_icon_sdk_login_google"));
					tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_google"));
					break;
			}
		}
	}

	@Override
	public void onNoDoubleClick(View view) {
		// The clicked view's id is compared with ids resolved by name at runtime, one branch per
		// clickable view.
		int id = view.getId();
		if (ResourceUtils.getResourceId(getActivity(), "close") == id) {
			// When IUtils.getLoginFlag() is false, the login listener is told the UI closed before
			// close() runs.
			if (!IUtils.getLoginFlag()) {
				NPLoginListener npLoginListener = NPUserCenter.instance().getLoginListener();
				npLoginListener.loginUiClose();
			}
			close();
		} else if (ResourceUtils.getResourceId(getActivity(), "next") == id) {
			if(isUnCheckAgreeProtocol()){
				return;
			}
			onVerifyCodeClick();
		} else if (ResourceUtils.getResourceId(getActivity(), "im_back") == id) {
			// Back dismisses only this dialog, unlike close().
			dismissAllowingStateLoss();
		} else if (ResourceUtils.getResourceId(getActivity(), "area_code_layout") == id) {
			showAreaCodeDialog();
		} else if (ResourceUtils.getResourceId(getActivity(), "clean") == id) {
			// Clearing the text also fires the watcher, which resets the colour, the button and
			// the clear icon.
			edMobileNumber.setText("");
			imClean.setVisibility(View.INVISIBLE);
		} else if (ResourceUtils.getResourceId(getActivity(), "password_login") == id) {
			if(isUnCheckAgreeProtocol()){
				return;
			}
			final FragmentManager fm = getActivity()
					.getFragmentManager();
			// Password login opens as its own dialog and this screen stays where it is.
			NePhonePassWordFragment.newInstance(false, "").showAllowingStateLoss(fm,
					"NePhoneLoginFragment");

		} else if (ResourceUtils.getResourceId(getActivity(), "other_login") == id) {
			if(isUnCheckAgreeProtocol()){
				return;
			}
			MoreLoginFragment moreLoginFragment =  MoreLoginFragment.newInstance(0, true);
			FragmentManager fm = getActivity().getFragmentManager();
			moreLoginFragment.showAllowingStateLoss(fm, MoreLoginFragment.class.getName());
		}
	}

	private void onVerifyCodeClick() {
		// An empty trimmed number shows the wrong-number toast. An all-space entry cannot reach
		// here anyway, because the watcher strips spaces.
		mMobileNumber = edMobileNumber.getText().toString().trim();
		if (mMobileNumber == null || mMobileNumber.equals("")) {
			Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_phoneno_wrong"), Toast.LENGTH_SHORT).show();
		} else {
			final String areaCode = tvAreaCode.getText().toString();
			//弹出验证码获取的Dialog
			if (areaCode.equals("86")) {
				// Only code 86 has a length check, and it needs exactly 11 characters, so a
				// 10-digit entry only shows the wrong-number toast. Other codes are sent unchecked
				// as "code-number", such as "852-91234567".
				if (mMobileNumber.length() == 11) {
					requestVerifyCode(mMobileNumber, areaCode);
				} else {
					Toast.makeText(getActivity(),
							ResourceUtils.getString(getActivity(), "toastmsg_phoneno_wrong"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				mMobileNumber = areaCode + "-" + mMobileNumber;
				requestVerifyCode(mMobileNumber, areaCode);
			}
		}
	}

	private void requestVerifyCode(final String mobileNumber, final String areaCode) {
		// Asks VerifyCodeProtocol for a code with type 1 and an empty extra argument. Result 0
		// shows a toast and opens VerifyCodeFragment with the same area code and number. Result 21
		// shows nothing, and any other result shows the returned info text.
		VerifyCodeProtocol.instance().getVerifyCode(getActivity(), 1, mobileNumber, "", new NPInfoListener() {
			@Override
			public void onCallBack(int code, String info) {
				if (code == 0) {
					Toast.makeText(getActivity(),
							ResourceUtils.getString(getActivity(), "toastmsg_captcha_sent"),
							Toast.LENGTH_SHORT).show();
					VerifyCodeFragment verifyCodeFragment = VerifyCodeFragment
							.newInstance(1, areaCode, mobileNumber);
					verifyCodeFragment.showAllowingStateLoss(getFragmentManager(),
							"VerifyCodeFragment");
				}else if (code == 21) {

				}else {
					Toast.makeText(getActivity(), info,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// After the framework detach, Fragment's private child-manager field is cleared
			// through reflection, so a later attach does not start with the old child manager. If
			// the field is missing or access fails, the RuntimeException thrown here escapes
			// onDetach.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private void showAreaCodeDialog() {
		// Shows the list overlay and builds a fresh adapter on every open. The log line reads
		// arrAreas[0], so getAreaCodes must return at least one entry.
		llShowAreaCode.setVisibility(View.VISIBLE);
		mListView = (ListView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "area_code_list"));
		final String arrAreas[] = ToolUtils.getAreaCodes(getActivity());
		LogHelper.log("NeLoginFragment arrArea[0] = " + arrAreas[0]);
		AreaCodeAdapter adapter = new AreaCodeAdapter(getActivity(), arrAreas);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				llShowAreaCode.setVisibility(View.GONE);
				String result = arrAreas[position];
				if (!ToolUtils.isEmpty(result)) {
					// The label takes whatever follows the first "+", so an entry "Name+852" sets
					// "852". An entry with no "+" leaves the code unchanged.
					String[] area = result.split("\\+");
					if (area != null && area.length >= 2) {
						tvAreaCode.setText(area[1]);
					}
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the change. The views are neither rebuilt nor reset here.
		super.onConfigurationChanged(newConfig);

		LogHelper.log("onConfigurationChanged++++++++++++++++++");

	}

	/**
	 * 隐私协议勾选检查
	 * */
	private boolean isUnCheckAgreeProtocol() {
		// Returns true, meaning the action is blocked, only when pageLevel is 1, the agreement
		// flag is open, some protocol is configured and the box is unchecked. It shows a toast in
		// that case. The conditions match setPrivacyAgreement, so a block can only happen while
		// the row is visible.
		if (pageLevel != 1) {
			return false;
		} else {
			if (!LoginInfo.agreementShowFlagOpen()) {
				return false;
			} else if (LoginInfo.protocolAllNull()) {
				return false;
			} else {
				boolean isCheck = checkProtocol.isChecked();
				if (!isCheck) {
					ToastUtils.showToast(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_please_agree_to_the_service_agreement"));
				}
				return !isCheck;
			}
		}
	}

	/**
	 * 同意协议展示控制
	 * */
	private void setPrivacyAgreement(){
		// The row is hidden unless pageLevel is 1, the agreement flag is open and at least one
		// protocol is configured.
		if(pageLevel != 1){
			llProtocol.setVisibility(View.GONE);
		}else {
			if(!LoginInfo.agreementShowFlagOpen()){
				llProtocol.setVisibility(View.GONE);
			}else if(LoginInfo.protocolAllNull()){
				llProtocol.setVisibility(View.GONE);
			}else {
				// 获取本地checkbox状态
				boolean check = SPManager.getAgreementCheckState(getActivity());
				// The saved state is restored before the listener is attached, so restoring it
				// does not write it back. Each later toggle is saved through SPManager.
				checkProtocol.setChecked(check);
				checkProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// 保存checkbox状态到本地
						SPManager.setAgreementCheckState(getActivity(), isChecked);
					}
				});
				// The text is the prefix followed by the title of each URL that is set. A title is
				// left empty when its URL is empty, so its span is skipped.
				String prefix = ResourceUtils.getString(getActivity(), "ne_sh_agree_protocol");
				String agreementTitle = "";
				String privacyTitle = "";
				String underAgeTitle = "";
				if (!TextUtils.isEmpty(LoginInfo.mAgreementUrl)) {
					agreementTitle = ResourceUtils.getString(getActivity(), "ne_sh_title_of_user_agreement");
				}
				if (!TextUtils.isEmpty(LoginInfo.mPrivacyUrl)) {
					privacyTitle =  ResourceUtils.getString(getActivity(), "ne_sh_title_of_privacy_policy");
				}
				if (!TextUtils.isEmpty(LoginInfo.mUnderAgeUrl)) {
					underAgeTitle = ResourceUtils.getString(getActivity(), "ne_sh_title_of_children_privacy_policy");
				}
				SpannableString ss = new	 SpannableString(prefix + agreementTitle + privacyTitle + underAgeTitle);
				if (!TextUtils.isEmpty(agreementTitle)) {
					// Spans sit end to end after the prefix. With a prefix of 6 chars, an
					// agreement title of 4, no privacy URL and a children title of 6, the links
					// cover [6,10) and [10,16).
					ss.setSpan(getClickableSpan(LoginInfo.mAgreementUrl), prefix.length(), (prefix + agreementTitle).length(), Spanned
							.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				if (!TextUtils.isEmpty(privacyTitle)) {
					ss.setSpan(getClickableSpan(LoginInfo.mPrivacyUrl), (prefix + agreementTitle).length(), (prefix + agreementTitle + privacyTitle).length(), Spanned
							.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				if (!TextUtils.isEmpty(underAgeTitle)) {
					ss.setSpan(getClickableSpan(LoginInfo.mUnderAgeUrl), (prefix + agreementTitle + privacyTitle).length(), (prefix + agreementTitle + privacyTitle + underAgeTitle)
							.length(), Spanned
							.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				// The prefix is coloured #666666 and everything after it #333333.
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), prefix.length(), ss.length(), Spanned
						.SPAN_EXCLUSIVE_EXCLUSIVE);

				tvProtocol.setText(ss);
				// A fully transparent highlight means tapping a link shows no coloured background.
				tvProtocol.setHighlightColor(Color.parseColor("#00000000"));
				// LinkMovementMethod is what sends taps to the ClickableSpans. Without it the
				// links do not respond.
				tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	/**
	 * Returns a span that opens WebActivity with the given URL in the "url" extra, started from
	 * the host activity with request code 0. An empty URL makes the tap do nothing.
	 * updateDrawState draws the text in the paint's link colour without an underline.
	 */
	public ClickableSpan getClickableSpan(final String webUrl) {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
                if(TextUtils.isEmpty(webUrl)){
                    return;
                }
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", webUrl);
                getActivity().startActivityForResult(intent, 0);
            }
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}

		};
	}
}
