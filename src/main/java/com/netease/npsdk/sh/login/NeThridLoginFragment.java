/*
 * Builds the login-choice dialog from the login types held in LoginInfo. The first entry (mType 1)
 * or first two entries (mType 2) become large buttons. Up to three of the following entries become
 * a small icon row, or two of them plus a "more" entry when the list is longer. onCreateView reads
 * the isshow and issecond arguments, then initView builds both areas, and setPrivacyAgreement
 * fills the agreement line, whose tick state is saved through SPManager. Every login tap must pass
 * a 500 ms repeat guard and then isUnCheckAgreeProtocol, which blocks it with a toast while the
 * agreement is shown but unticked.
 */
package com.netease.npsdk.sh.login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.common.web.WebActivity;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The login list, mType, the logo code and the agreement URLs all come from static LoginInfo
 * fields, so the dialog shows whatever LoginInfo holds when the view is created.
 */
public class NeThridLoginFragment extends BaseFragment {

    private LinearLayout llLoginTypes;
    private LinearLayout llLoginTypesThird;
    private ImageView imClose;
    private ImageView imBack;
    private CheckBox checkProtocol;
    /**
     * Entries for the small icon row, rebuilt in initView; it may end with a made-up entry of type
     * 0 that stands for "more login types".
     */
    private List<LoginType> mList = new ArrayList<>();
    /**
     * Entries for the large button area; it stays empty unless mType is 1 or 2 and the list is
     * long enough.
     */
    private List<LoginType> mListContent = new ArrayList<>();
    private ImageView imLogo;
    /**
     * Set from the "isshow" argument; false makes the back button INVISIBLE, so it still takes its
     * place in the layout.
     */
    private boolean isShow;
    /**
     * Set from the "issecond" argument; true makes the icon row INVISIBLE, although its entries
     * are still built.
     */
    private boolean isSecond = false;
    private TextView tvProtocol;
    private View llProtocol;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a non-null container, the two-argument inflate attaches the layout to it and
        // returns the container, so the view lookups in initView search from there.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_third_login_fragment"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // getArguments must not be null; a missing key reads as false. Both flags are read here
        // because initView, called next, depends on them.
        isShow = getArguments().getBoolean("isshow");
        isSecond = getArguments().getBoolean("issecond");
        initView(view);
        //设置隐私协议
        setPrivacyAgreement();
        return view;
    }

    /**
     * Minimum gap in milliseconds between two accepted login taps, used by both areas.
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Separate timestamps for the icon row and the large buttons, so a tap in one area never
     * delays the other.
     */
    private long lastClickTime = 0;
    private long lastThirdLoginClickTime = 0;
    private void initView(View view) {
        tvProtocol = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "tv_protocol"));
        checkProtocol = (CheckBox) view.findViewById(ResourceUtils.getResourceId(getActivity(), "check_protocol"));
        llProtocol = view.findViewById(ResourceUtils.getResourceId(getActivity(), "ll_protocol"));

        imBack = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_back"));
        imBack.setOnClickListener(this);
        if (isShow){
            imBack.setVisibility(View.VISIBLE);
        }else {
            imBack.setVisibility(View.INVISIBLE);
        }

        imLogo = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_logo"));
        LogHelper.log("code++++"+LoginInfo.mLogo);
        // Codes 1 to 6 each pick a logo drawable and code 7 hides the logo while keeping its
        // space; any other value leaves the logo as the layout defines it.
        switch ((int)LoginInfo.mLogo){
            case 1:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_logo_l"));
                break;
            case 2:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_logo"));
                break;
            case 3:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_logo_sdk_boltrend_game_l"));
                break;
            case 4:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_logo_sdk_boltrend_game_r"));
                break;
            case 5:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_bc_logo_1"));
                break;
            case 6:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_bc_logo"));
                break;
            case 7:
                imLogo.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        imClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(this);

        llLoginTypes = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "login_types"));
        // INVISIBLE rather than GONE keeps the row's height, so the rest of the dialog does not
        // shift when issecond is set.
        if (!isSecond){
            llLoginTypes.setVisibility(View.VISIBLE);
        }else {
            llLoginTypes.setVisibility(View.INVISIBLE);
        }

        //前面的登录方式放在第三方登录区，其余的放在常用登录区
        List<LoginType> list = LoginInfo.mListLoginTypes;
        // The list must be non-null here, because size() is called before any check.
        int size = list.size();
        // Worked example with mType 2: size 7 gives indices 2 and 3 plus "more", three entries in
        // all; size 5 gives indices 2, 3 and 4; size 2 gives an empty row, because subList(2,2) is
        // empty.
        if (LoginInfo.mType==2) {
            if (size>=2) {
                if(size<=5){
                    mList = new ArrayList<>(list.subList(2,size));
                }else{
                    mList = new ArrayList<>(list.subList(2,4));
                }
                if (list != null && size > 5) {
                    // The "more" entry carries only a name and type 0, which the tap handler below
                    // maps to MoreLoginFragment.
                    LoginType loginType = new LoginType();
                    loginType.setName(ResourceUtils.getString(getActivity(), "more_login_type"));
                    loginType.setType(0);
                    mList.add(loginType);
                }
            }
        } else if (size >= 1) {
            if(size<=4){
                mList = new ArrayList<>(list.subList(1,size));
            }else{
                mList = new ArrayList<>(list.subList(1,3));
            }
            if (list != null && size > 4) {
                LoginType loginType = new LoginType();
                loginType.setName(ResourceUtils.getString(getActivity(), "more_login_type"));
                loginType.setType(0);
                mList.add(loginType);
            }
        }
        //添加常用登录方式
        for (int i = 0; i < mList.size(); i++) {
            // Declared final so the anonymous tap listener can capture this entry.
            final LoginType type = mList.get(i);
            //负责存放图片和文字
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    // The timestamp below is also updated by taps that this check ignores, so taps
                    // kept less than 500 ms apart go on being ignored. A tap stopped by the
                    // agreement check returns early and leaves the timestamp unchanged.
                    if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){
                        if(isUnCheckAgreeProtocol()) return;
                        // Type -1 runs the same quick login as 5 but sets the visitor flag first;
                        // 0 opens MoreLoginFragment with the current mType; 1 opens
                        // NeLoginFragment; 3 adds the email fragment; 7 starts WeiXinLogin. Any
                        // other code does nothing here.
                        switch (type.getType()){
                            //游客登录
                            case -1:
                                NPConst.IS_CCF_VISITOR = true;
                                onQuickLogin();
                                break;
                            //更多登录方式
                            case 0:
                                MoreLoginFragment moreLoginFragment = MoreLoginFragment.newInstance(LoginInfo.mType);
                                FragmentManager fm = getActivity().getFragmentManager();
                                moreLoginFragment.showAllowingStateLoss(fm,"MoreLoginFragment");
                                break;
                            //快速登录
                            case 5:
                                onQuickLogin();
                                break;
                            case 1:
                                FragmentManager fragmentManager = getActivity().getFragmentManager();
                                NeLoginFragment.newInstance(false,true,true,true).showAllowingStateLoss
                                        (fragmentManager,"NeLoginFragment");
                                break;
                            case 3:
                                NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
                                Bundle bundle = new Bundle();
                                // The email fragment receives oType 1 and noShowNumber true
                                // through its arguments bundle, which is set before the
                                // transaction adds it.
                                bundle.putInt("oType",1);
                                bundle.putBoolean("noShowNumber",true);
                                emailLoginFragment.setArguments(bundle);
                                FragmentTransaction transaction_email = getActivity().getFragmentManager().beginTransaction();
                                transaction_email.add(emailLoginFragment,"NeEmailLoginFragment");
                                // commitAllowingStateLoss does not throw when the activity state
                                // is already saved, but the added fragment may then be lost if the
                                // activity is restored.
                                transaction_email.commitAllowingStateLoss();
                                break;
                            //微信登录逻辑
                            case 7:
                                new WeiXinLogin().onLogin(getActivity());
                                break;
                            default:
                                break;
                        }
                    }
                    lastClickTime = currentTime;
                }
            });
            LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpLayout.gravity = Gravity.CENTER_VERTICAL;
            // Each entry after the first is preceded by a 1x10 dp grey divider with a 9 dp left
            // margin, and the entry gets its own 9 dp left margin, so n entries get n-1 dividers.
            if (i > 0) {
                lpLayout.setMargins(dip2pixel(9), 0, 0, 0);
                TextView tvLine = new TextView(getActivity());
                LinearLayout.LayoutParams llpLine = new LinearLayout.LayoutParams(dip2pixel(1), dip2pixel(10));
                llpLine.setMargins(dip2pixel(9), 0, 0, 0);
                tvLine.setBackgroundColor(Color.parseColor("#ECECEC"));
                llpLine.gravity = Gravity.CENTER_VERTICAL;
                llLoginTypes.addView(tvLine, llpLine);
            }
            llLoginTypes.addView(layout, lpLayout);
            ImageView im = new ImageView(getActivity());
            LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(
                    dip2pixel(21),
                    dip2pixel(21));
            layout.addView(im, ilp);

            TextView tv = new TextView(getActivity());
            LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lpTv.setMargins(dip2pixel(4), 0, 0, 0);
            tv.setPadding(0, 0, 0, 0);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setTextColor(Color.parseColor("#505050"));
            // sp2pixel already yields pixels, so the size is given in COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(10));
            layout.addView(tv, lpTv);

            // Types -1 and 5 share the quick icon and label, 1 and 2 share the password icon, and
            // 3 and 4 share the email label with different icons. A type not listed here gets no
            // icon and no label.
            switch (type.getType()) {
                case -1:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
                    break;
                case 0:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_more"));
                    tv.setText(ResourceUtils.getString(getActivity(), "more_login_type"));
                    break;
                case 1:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone"));
                    break;
                case 3:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_email"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
                    break;
                case 5:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
                    break;
                case 6:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_logon_vainglory"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_vg"));
                    break;
                case 2:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone_pass"));
                    break;
                case 7:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_wechat"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_wx"));
                    break;
                case 4:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_ne_email"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
                    break;
                case 8:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_facebook"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_facebook"));
                    break;
                case 9:
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_google"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_google"));
                default:
                    break;
            }
        }

        //第三方登录
        llLoginTypesThird = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(),"login_types_third"));

        //第三方登录区显示列表中的前一种或前两种登录方式
        switch (LoginInfo.mType){
            case 1:
                if (size>=1){
                    mListContent = new ArrayList<LoginType>(list.subList(0,1));
                }
                break;
            case 2:
                if (size>=2){
                    mListContent = new ArrayList<LoginType>(list.subList(0,2));
                }
                break;
            default:
                break;
        }

        int contentSize = mListContent.size();
        for (int i=0;i<contentSize;i++){
            final LoginType loginType = mListContent.get(i);
            final LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // Each large button fills the width, is 34 dp tall and has 5 dp above and below it;
            // the icon and the text are centred inside it.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dip2pixel(34));
            llp.setMargins(0,dip2pixel(5),0,dip2pixel(5));
            llLoginTypesThird.addView(ll,llp);
            ll.setGravity(Gravity.CENTER);

            final ImageView im = new ImageView(getActivity());
            LinearLayout.LayoutParams llp_im = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.addView(im,llp_im);

            final TextView tv = new TextView(getActivity());
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.getPaint().setFakeBoldText(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(12));
            LinearLayout.LayoutParams llp_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            llp_tv.setMargins(dip2pixel(4),0,0,0);
            ll.addView(tv,llp_tv);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long currentTime = System.currentTimeMillis();
                    // Same repeat guard as the icon row, but kept in lastThirdLoginClickTime. Only type 7
                    // starts a login from this area.
                    if(currentTime - lastThirdLoginClickTime > MIN_CLICK_DELAY_TIME){
                        if(isUnCheckAgreeProtocol()) return;
                        switch (loginType.getType()){
                            case 7:
                                new WeiXinLogin().onLogin(getActivity());
                                break;
                            default:
                                break;
                        }
                    }
                    lastThirdLoginClickTime = currentTime;
                }
            });
            // The background drawable, icon and label depend on the type. Types 7 and 8 keep the
            // white bold text set above, while type 9 switches it to dark grey.
            switch (loginType.getType()){
                case 7:
                    tv.setText(ResourceUtils.getString(getActivity(),"ne_sh_login_type_wx"));
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_social_wechat"));
                    ll.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_wx_login"));
                    break;
                case 8:
                    tv.setText(ResourceUtils.getString(getActivity(),"ne_sh_login_type_facebook"));
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_social_facebook"));
                    ll.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_facebook_login"));
                    break;
                case 9:
                    tv.setText(ResourceUtils.getString(getActivity(),"ne_sh_login_type_google"));
                    tv.setTextColor(Color.parseColor("#666666"));
                    im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_social_google"));
                    ll.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_google_login"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Ids are looked up by resource name through ResourceUtils and compared with the tapped
        // view's id.
        int id = view.getId();
        if (ResourceUtils.getResourceId(getActivity(), "close") == id) {
            // The host's loginUiClose callback runs only while IUtils reports no login, and before
            // close(). The listener from NPUserCenter must not be null.
            if (!IUtils.getLoginFlag()) {
                NPLoginListener npLoginListener = NPUserCenter.instance().getLoginListener();
                npLoginListener.loginUiClose();
            }
            close();
        }else if (id == ResourceUtils.getResourceId(getActivity(), "im_back")){
            // Back dismisses only this dialog and does not call the login listener.
            dismissAllowingStateLoss();
        }
    }
    //判断是否选中协议
    private boolean isUnCheckAgreeProtocol(){
        //如果协议开关关闭则直接返回不判断
        if(!LoginInfo.agreementShowFlagOpen()) return false;
        //如果没有协议内容不判断
        if(LoginInfo.protocolAllNull()) return false;
        //判断是否勾选了协议
        boolean isCheck = checkProtocol.isChecked();
        // The checkbox is only required under the same two conditions that make
        // setPrivacyAgreement show the agreement line, so a hidden checkbox never blocks a login.
        if(!isCheck){
           ToastUtils.showToast(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_please_agree_to_the_service_agreement"));
            return true;
        }
        return false;
    }

    //隐私协议
    private void setPrivacyAgreement() {
        //协议开关关闭直接不显示协议
        if(!LoginInfo.agreementShowFlagOpen()){
            // GONE removes the agreement line completely, and isUnCheckAgreeProtocol then skips
            // the tick check under the same flag.
            llProtocol.setVisibility(View.GONE);
            return;
        }
        //3个链接地址如果全为空则直接不显示协议
        if(LoginInfo.protocolAllNull()){
            llProtocol.setVisibility(View.GONE);
            return;
        }
        // The saved tick state is restored before the listener is attached, so restoring it does
        // not write the same value back.
        boolean check = SPManager.getAgreementCheckState(getActivity());
        checkProtocol.setChecked(check);
        checkProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SPManager.setAgreementCheckState(getActivity(), isChecked);
            }
        });
        String prefix = ResourceUtils.getString(getActivity(), "ne_sh_agree_protocol");
        // A title stays empty when its URL is empty, so that part adds no text and gets no link.
        String agreementTitle = "";
        String privacyTitle = "";
        String underAgeTitle = "";
        if(!TextUtils.isEmpty(LoginInfo.mAgreementUrl)){
            agreementTitle = ResourceUtils.getString(getActivity(),"ne_sh_title_of_user_agreement");
        }
        if(!TextUtils.isEmpty(LoginInfo.mPrivacyUrl)){
            privacyTitle = ResourceUtils.getString(getActivity(),"ne_sh_title_of_privacy_policy");
        }
        if(!TextUtils.isEmpty(LoginInfo.mUnderAgeUrl)){
            underAgeTitle = ResourceUtils.getString(getActivity(),"ne_sh_title_of_children_privacy_policy");
        }

        // Worked example: a prefix of length 4, an agreement title of 6, an empty privacy title
        // and an under-age title of 8 give 18 characters; the links cover [4,10) for the agreement
        // and [10,18) for the under-age URL.
        SpannableString ss = new SpannableString(prefix + agreementTitle + privacyTitle + underAgeTitle);
        if(!TextUtils.isEmpty(agreementTitle)){
            ss.setSpan(getClickableSpan(LoginInfo.mAgreementUrl), prefix.length(), (prefix + agreementTitle).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if(!TextUtils.isEmpty(privacyTitle)){
            ss.setSpan(getClickableSpan(LoginInfo.mPrivacyUrl), (prefix + agreementTitle).length(), (prefix + agreementTitle + privacyTitle).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if(!TextUtils.isEmpty(underAgeTitle)){
            ss.setSpan(getClickableSpan(LoginInfo.mUnderAgeUrl), (prefix + agreementTitle + privacyTitle).length(),
                    (prefix + agreementTitle + privacyTitle + underAgeTitle).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The prefix is drawn in lighter grey and everything after it, meaning the titles, in
        // darker grey.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), prefix.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvProtocol.setText(ss);
        // A fully transparent highlight means a tapped link shows no background flash.
        tvProtocol.setHighlightColor(Color.parseColor("#00000000"));
        // LinkMovementMethod is needed for the ClickableSpans to receive taps at all.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns a link span that opens the given URL in WebActivity and is drawn in the paint's link
     * colour with no underline.
     */
    public ClickableSpan getClickableSpan(final String webUrl){
        return new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // Empty URLs are ignored, even though setPrivacyAgreement only creates spans for
                // non-empty ones.
                if(TextUtils.isEmpty(webUrl)) return;
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url",webUrl);
                // Started through the activity with request code 0, so any result goes to the
                // activity and not to this fragment.
                getActivity().startActivityForResult(intent,0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The underline is turned off so the titles read as plain coloured text, in the
                // paint's linkColor.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
    }
}
