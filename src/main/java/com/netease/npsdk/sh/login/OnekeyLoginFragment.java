/*
 * Shows a one-tap login screen for the phone number that the shared OneKeyManager has prefetched,
 * together with an agreement checkbox, linked agreement text and a row of icons for other login
 * methods. A tap on the main button runs in three steps: it checks that the agreement box is
 * ticked, then refreshes the prefetched number if it has expired or is not usable, then asks the
 * operator for a token. The token and access code go to BoltrendLoginUtils as a JSON credential.
 * If the prefetch or the token request fails, the screen opens NeLoginFragment and dismisses
 * itself. The loading dialog and the enabled state of the main button are shared by both flows and
 * must be reset on every callback path.
 */
package com.netease.npsdk.sh.login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.npsdk.common.web.WebActivity;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnekeyLoginFragment extends BaseFragment {

    /**
     * Log tag used for the one-pass token callbacks in this class.
     */
    public static final String TAG = "QuickLogin";
    private TextView tvMobileNumber;
    private Button btnOnePass;
    private Button otherPhoneLogin;
    private ImageView mClose;
    private ImageView mBack;
    private ImageView imLogo;
    /**
     * Shared by the prefetch and token flows; whichever callback ends a flow must dismiss it.
     */
    LoadingDialog mLoadingDialog;

    /**
     * Singleton obtained in onCreateView; it holds the prefetched number, the operator type and
     * the token state that this screen reads.
     */
    private OneKeyManager loginManager;
    /**
     * Defaults to false, so the back arrow stays invisible unless the boolean factory method
     * passed true.
     */
    private boolean isShowBack = false;
    private View view;
    private TextView tvProtocol;
    private CheckBox checkProtocol;
    private View llProtocol;
    private LinearLayout loginTypes;
    private TextView privateAgreement;

    /**
     * Creates the screen with no arguments, so isShowBack keeps its default of false.
     */
    public static final OnekeyLoginFragment newInstance() {
        return new OnekeyLoginFragment();
    }

    /**
     * Stores the flag under the "isShowBack" key, which onCreateView reads back. The same value is
     * passed to the fallback NeLoginFragment when one-key login fails.
     */
    public static final OnekeyLoginFragment newInstance(boolean isShowBack) {
        OnekeyLoginFragment fragment = new OnekeyLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowBack", isShowBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Every layout and view id is looked up by name at runtime through ResourceUtils, not
        // through a generated R class. With a non-null container, inflate attaches the layout and
        // returns the container itself.
        view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_onekey_login_fragment"), container);
        mLoadingDialog = new LoadingDialog(getActivity());
        loginManager = OneKeyManager.getInstance();

        // A fragment built by the no-argument newInstance has no Bundle, so this guard keeps the
        // default false.
        if (getArguments() != null) {
            isShowBack = getArguments().getBoolean("isShowBack", false);
        }
        // initView must run after loginManager is set, because it reads the mobile number and
        // operator type from it.
        initView(view);
        return view;
    }

    @Override
    protected boolean isFullscreenDialog() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Looks up the views by resource name, sends the four button clicks to this fragment, and
     * fills in the number, logo, agreement text and login-type icons.
     */
    private void initView(View view) {

        tvProtocol = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "tv_protocol"));
        checkProtocol = (CheckBox) view.findViewById(ResourceUtils.getResourceId(getActivity(), "check_protocol"));
        llProtocol = view.findViewById(ResourceUtils.getResourceId(getActivity(), "ll_protocol"));
        tvMobileNumber = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "moble_number"));
        btnOnePass = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "one_pass"));
        otherPhoneLogin = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "other_phone_login"));
        mClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        mBack = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_back"));
        imLogo = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_logo"));
        loginTypes = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "login_types"));
        btnOnePass.setOnClickListener(this);
        otherPhoneLogin.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mBack.setOnClickListener(this);
        tvMobileNumber.setText(loginManager.getMobileNumber());

        // INVISIBLE rather than GONE keeps the arrow's space, so the header layout does not shift.
        mBack.setVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);

        setImLogo();
        setPrivacyAgreement();
        setLoginTypes();
    }

    /**
     * Builds one weighted icon per entry of LoginInfo.mListLoginTypes. When there are more than
     * four entries, the first three are kept and an extra type-0 "more" entry is added, so the row
     * never shows more than four icons. For example, six types give three icons plus "more", while
     * exactly four types are all shown as they are.
     */
    private void setLoginTypes() {
        List<LoginType> list = LoginInfo.mListLoginTypes;
        if (list != null && list.size() > 4) {
            // The sublist is copied into a new ArrayList so that adding the "more" entry does not
            // change the shared static list.
            list = new ArrayList<>(list.subList(0, 3));
            LoginType loginType = new LoginType();
            loginType.setName(ResourceUtils.getString(getActivity(), "more_login_type"));
            loginType.setType(0);
            list.add(loginType);
        }
        // Old icons are removed before the null check, so a null list leaves the row empty.
        loginTypes.removeAllViews();
        if (list == null) {
            return;
        }
        for (LoginType type : list) {
            ImageView loginTypeIcon = new ImageView(getActivity());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every icon has weight 1, so the icons share the row width equally.
            params.weight = 1;
            loginTypeIcon.setLayoutParams(params);
            // A type with no case here gets an icon with no image. Types 1 and 2 share the
            // password drawable.
            switch (type.getType()) {
                case 1:
                    loginTypeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
                    break;
                case 2:
                    loginTypeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
                    break;
                case 3:
                    loginTypeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_email"));
                    break;
                case 5:
                    loginTypeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
                    break;
                case 6:
                    loginTypeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_logon_vainglory"));
                    break;
                case 7:
                    loginTypeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_wechat"));
                    break;
                case 8:
                    loginTypeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_facebook"));
                    break;
                case 9:
                    loginTypeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_google"));
                    break;
                case 0:
                    loginTypeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_more"));
                    break;
            }
            loginTypeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that come 500 ms or less after lastClickTime are ignored. Each tap also
                    // requires the agreement box to be ticked.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        if (isUnCheckAgreeProtocol()) return;
                        // Only types 1, 3, 5, 7 and 0 have an action here. Icons for other types
                        // do nothing when tapped.
                        switch (type.getType()) {
                            case 1:
                                FragmentManager fragmentManager = getActivity().getFragmentManager();
                                NeLoginFragment.newInstance(false, true, true, true).showAllowingStateLoss(fragmentManager,
                                        "NeLoginFragment");
                                break;
                            case 3:
                                NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
                                Bundle bundle = new Bundle();
                                // The email login screen is added as a fragment without a
                                // container, with oType 1 and noShowNumber set in its arguments.
                                bundle.putInt("oType", 1);
                                bundle.putBoolean("noShowNumber", true);
                                emailLoginFragment.setArguments(bundle);
                                FragmentTransaction transaction_email = getActivity().getFragmentManager().beginTransaction();
                                transaction_email.add(emailLoginFragment, "NeEmailLoginFragment");
                                transaction_email.commitAllowingStateLoss();
                                break;
                            case 5:
                                onQuickLogin();
                                break;
                            case 7:
                                new WeiXinLogin().onLogin(getActivity());
                                break;
                            case 0:
                                performMoreLoginClick();
                                break;
                        }
                    }
                    lastClickTime = currentTime;
                }
            });
            loginTypes.addView(loginTypeIcon);
        }
    }

    /**
     * Chooses the logo drawable from LoginInfo.mLogo after casting it to int. Values 1 to 6
     * each pick a drawable and make the logo visible, 7 hides it, and any other value leaves the
     * logo as the layout defines it.
     */
    private void setImLogo() {
        LogHelper.log("code++++" + LoginInfo.mLogo);
        switch ((int) LoginInfo.mLogo) {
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
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "one_pass")) {
            if (isUnCheckAgreeProtocol()) return;
            // An expired prefetch is refreshed with doOnePass set, so a successful refresh goes
            // straight on to token retrieval. The token is requested directly only when the last
            // prefetch succeeded and its token is still valid.
            if (loginManager.overPreMobileTime()) {
                getPreMobileNumber(true, true);
            } else {
                if (loginManager.isPrefetchMobileSuccess() && loginManager.isYDTokenValid()) {
                    mLoadingDialog.show();
                    onOnePassClick();
                } else {
                    getPreMobileNumber(true, true);
                }
            }
        } else if (id == ResourceUtils.getResourceId(getActivity(), "other_phone_login")) {
            if (isUnCheckAgreeProtocol()) return;
            NeLoginFragment neLoginFragment = NeLoginFragment.newInstance(false, true, false, true, true);
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            neLoginFragment.showAllowingStateLoss(fragmentManager, "NeLoginFragment");
        } else if (id == ResourceUtils.getResourceId(getActivity(), "close")) {
            // The game's loginUiClose callback is notified only when IUtils.getLoginFlag() is
            // false; close() runs in both cases.
            if (!IUtils.getLoginFlag()) {
                NPLoginListener npLoginListener = NPUserCenter.instance().getLoginListener();
                npLoginListener.loginUiClose();
            }
            close();
        } else if (id == ResourceUtils.getResourceId(getActivity(), "im_back")) {
            // The back arrow only dismisses this dialog, while close goes through close().
            dismissAllowingStateLoss();
        }
    }

    /**
     * 主动获取预取号码一键登录
     */
    private void onOnePassClick() {
        // Success and error both dismiss the loading dialog and enable the button again. This also
        // ends a flow that getPreMobileNumber started with doOnePass true, where the dialog was
        // left showing.
        loginManager.onePass(new QuickLoginTokenListener() {
            @Override
            public void onGetTokenSuccess(String ydToken, String accessCode) {
                LogHelper.e(TAG, "onekey [onePass] Success");
                mLoadingDialog.dismiss();
                btnOnePass.setEnabled(true);
                login(ydToken, accessCode);
            }

            @Override
            public void onGetTokenError(String ydToken, String msg) {
                LogHelper.e(TAG, "onekey [onePass] Failed to get operator token:" + msg);
                mLoadingDialog.dismiss();
                btnOnePass.setEnabled(true);

                // The getActivity check skips the fallback when the fragment is no longer
                // attached. Otherwise the password login screen opens and this screen is
                // dismissed, so only one of them stays.
                if (getActivity() != null) {
                    String text = ResourceUtils.getString(getActivity(), "ne_sh_one_key_token_error");
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    NeLoginFragment.newInstance(false, isShowBack, false, true).showAllowingStateLoss(fragmentManager,
                            "NeLoginFragment");
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public boolean onExtendMsg(JSONObject msg) {
                return super.onExtendMsg(msg);
            }
        });
    }

    /**
     * 获取预取号码
     *
     * @param doOnePass true 需要在预取号码成功的回调中一键登录  false 不需要在预取号码成功的回调中一键登录
     * @param showToast true 预取号码失败提示  false 预取号码失败不提示
     */
    private void getPreMobileNumber(boolean doOnePass, boolean showToast) {
        // Returns early while a prefetch is already running, so repeated taps cannot start
        // overlapping requests. Both call sites pass true for both flags.
        if (loginManager.isPrefetching()) {
            return;
        }
        // The button is disabled and the dialog shown before the request; each callback branch
        // undoes both, or hands them over to onOnePassClick.
        btnOnePass.setEnabled(false);
        mLoadingDialog.show();

        loginManager.getPreMobileNumber(new OneKeyManager.CustomPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String ydToken, String mobileNumber) {
                tvMobileNumber.setText(loginManager.getMobileNumber());
                // The agreement text is rebuilt because the operator type, and with it the
                // operator agreement link, can change after a new prefetch.
                setPrivacyAgreement();
                // If the refreshed number differs from the last one, no token is requested. The
                // user sees the "invalid" toast and must tap again, now against the new number
                // shown on screen.
                if (loginManager.isSameMobileAsLast()) {
                    if (doOnePass) {
                        onOnePassClick();
                    } else {
                        mLoadingDialog.dismiss();
                        btnOnePass.setEnabled(true);
                    }
                } else {
                    mLoadingDialog.dismiss();
                    String text = ResourceUtils.getString(getActivity(), "ne_sh_one_key_login_invalid");
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    btnOnePass.setEnabled(true);
                }
            }

            @Override
            public void onGetMobileNumberError(String ydToken, String msg) {
                mLoadingDialog.dismiss();
                LogHelper.e("onekey [onGetMobileNumberError] callback error msg is:" + msg);
                btnOnePass.setEnabled(true);
                // As with token errors, the fallback to NeLoginFragment needs an attached
                // activity. The showToast flag controls only the message, not the fallback.
                if (getActivity() != null) {
                    if (showToast) {
                        String text = ResourceUtils.getString(getActivity(), "ne_sh_one_key_token_error");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    }
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    NeLoginFragment.newInstance(false, isShowBack, false, true).showAllowingStateLoss(fragmentManager,
                            "NeLoginFragment");
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * 一键登录
     *
     * @param ydToken          运营商token
     * @param accessCode       运营商授权码
     */
    private void login(String ydToken, String accessCode) {
        // The credential is a JSON string made of the fixed OneKeyManager.BUSINESS_ID and the two
        // operator values. It is passed with an empty second argument and login type code 11.
        JSONObject credential = new JSONObject();
        try {
            credential.put("businessId", OneKeyManager.BUSINESS_ID);
            credential.put("ydToken", ydToken);
            credential.put("accessCode", accessCode);
            LogHelper.e(TAG, "credential created");
            BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", credential.toString(), 11);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing if the fragment is destroyed while a callback is
        // pending, so it is dismissed here.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 更多登录方式
     */
    private void performMoreLoginClick() {
        // Opens the full list of login methods as a separate dialog fragment, built with argument
        // 4.
        MoreLoginFragment moreLoginFragment = MoreLoginFragment.newInstance(4);
        FragmentManager fm = getActivity().getFragmentManager();
        moreLoginFragment.showAllowingStateLoss(fm, "MoreLoginFragment");
    }

    //判断是否同意用户协议
    private boolean isUnCheckAgreeProtocol() {
        // Returns true, after showing a toast, when the box is not ticked, so callers can simply
        // return.
        boolean isCheck = checkProtocol.isChecked();
        if (!isCheck) {
            ToastUtils.showToast(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_please_agree_to_the_service_agreement"));
            return true;
        }
        return false;
    }

    //设置隐私协议
    private void setPrivacyAgreement() {
        // The saved state is applied before the listener is attached. On the first call this means
        // restoring the state does not write to SPManager; on later calls the earlier listener
        // writes back the same value.
        boolean check = SPManager.getAgreementCheckState(getActivity());
        checkProtocol.setChecked(check);
        checkProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPManager.setAgreementCheckState(getActivity(),isChecked);
            }
        });
        // Each title is included only when the agreement flag is open and its URL is non-empty.
        // Empty parts add zero length, so the span offsets below stay correct.
        String prefix = ResourceUtils.getString(getActivity(), "ne_sh_agree_protocol");
        String agreementTitle = "";
        String privacyTitle = "";
        String underAgeTitle = "";
        if (LoginInfo.agreementShowFlagOpen()) {
            if (!TextUtils.isEmpty(LoginInfo.mAgreementUrl)) {
                agreementTitle = ResourceUtils.getString(getActivity(), "ne_sh_title_of_user_agreement");
            }
            if (!TextUtils.isEmpty(LoginInfo.mPrivacyUrl)) {
                privacyTitle = ResourceUtils.getString(getActivity(), "ne_sh_title_of_privacy_policy");
            }
            if (!TextUtils.isEmpty(LoginInfo.mUnderAgeUrl)) {
                underAgeTitle = ResourceUtils.getString(getActivity(), "ne_sh_title_of_children_privacy_policy");
            }
        }
        String mobileAgreement = "";
        String mobileAgreementUrl = null;
        // Operator types 1, 2 and 3 each pick a service agreement and its URL. Any other value
        // adds no operator text and leaves mobileAgreementUrl null.
        switch (loginManager.getOperatorType()) {
            case 1:
                mobileAgreement = ResourceUtils.getString(getActivity(), "ne_sh_ct_service_agreement");
                mobileAgreementUrl = LoginInfo.ctccUrl;
                break;
            case 2:
                mobileAgreement = ResourceUtils.getString(getActivity(), "ne_sh_cm_service_agreement");
                mobileAgreementUrl = LoginInfo.cmccUrl;
                break;
            case 3:
                mobileAgreement = ResourceUtils.getString(getActivity(), "ne_sh_cu_service_agreement");
                mobileAgreementUrl = LoginInfo.cuccUrl;
                break;
        }
        // The offsets are cumulative lengths. For example, a prefix of 5 characters, titles of 4
        // and 4, an empty third title and an operator agreement of 6 give link spans at [5,9),
        // [9,13) and [13,19).
        SpannableString ss = new SpannableString(prefix + agreementTitle + privacyTitle + underAgeTitle + mobileAgreement);
        if (!TextUtils.isEmpty(agreementTitle)) {
            ss.setSpan(getClickableSpan(LoginInfo.mAgreementUrl), prefix.length(), (prefix + agreementTitle).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(privacyTitle)) {
            ss.setSpan(getClickableSpan(LoginInfo.mPrivacyUrl), (prefix + agreementTitle).length(), (prefix + agreementTitle + privacyTitle).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(underAgeTitle)) {
            ss.setSpan(getClickableSpan(LoginInfo.mUnderAgeUrl), (prefix + agreementTitle + privacyTitle).length(), (prefix + agreementTitle + privacyTitle + underAgeTitle).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(mobileAgreement)) {
            ss.setSpan(getClickableSpan(mobileAgreementUrl), prefix.length() + (agreementTitle + privacyTitle + underAgeTitle).length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The prefix gets one grey and everything after it a darker grey. The clickable spans
        // themselves draw with the paint's link color in updateDrawState.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, prefix.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), prefix.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvProtocol.setText(ss);
        // A transparent highlight removes the colored block that would otherwise flash behind a
        // tapped link.
        tvProtocol.setHighlightColor(Color.parseColor("#00000000"));
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns a link span that opens the URL in WebActivity, passed under the "url" extra and
     * started through the host activity with request code 0.
     */
    public ClickableSpan getClickableSpan(String webUrl) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // An empty or null URL makes the span do nothing, which covers the null mobileAgreementUrl case
                // for an unknown operator.
                if (TextUtils.isEmpty(webUrl)) return;
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", webUrl);
                getActivity().startActivityForResult(intent, 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Uses the theme's link color and removes the underline, so links differ from the
                // surrounding text by color alone.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
    }
}
