/*
 * Shows a dialog of extra login methods taken from LoginInfo.mListLoginTypes, laid out as rows of
 * two buttons, each with an icon and a label for its type. newInstance stores the ui type and the
 * optional showAllSubLogin flag as arguments, and onCreateView reads them back before initView
 * builds the rows. initView skips a number of leading entries that depends on those two values,
 * then creates every row and button in code. A tap on a button starts the matching login flow
 * unless it comes within 500 ms of the previous tap. The back icon only dismisses this dialog; the
 * close icon also tells the login listener that the UI closed when no one is logged in.
 */
package com.netease.npsdk.sh.login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多登录方式ui
 */
public class MoreLoginFragment extends BaseFragment {

    private ImageView imBack;
    private ImageView imClose;
    private LinearLayout llMoreLoginTypes;

    /**
     * Read from the "type" argument; with showAllSubLogin it decides how many leading login types
     * are skipped.
     */
    private int uiType;
    /**
     * Defaults to false when the single-argument newInstance was used.
     */
    private boolean showAllSubLogin;

    //每2个点击事件的时间间隔，单位(毫秒)
    private final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;

    public static final MoreLoginFragment newInstance(int uiType) {
        MoreLoginFragment fragment = new MoreLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", uiType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the other factory, plus the flag that shrinks how many leading entries are skipped.
     */
    public static final MoreLoginFragment newInstance(int uiType,boolean showAllSubLogin) {
        MoreLoginFragment fragment = new MoreLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", uiType);
        bundle.putBoolean("showAllSubLogin", showAllSubLogin);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_more_login_fragment"), container);
        // The dialog ignores touches outside it, so it closes only through the back or close
        // icons.
        getDialog().setCanceledOnTouchOutside(false);
        // Relies on the arguments that newInstance sets.
        Bundle args = getArguments();
        uiType = args.getInt("type");
        showAllSubLogin = args.getBoolean("showAllSubLogin",false);
        initView(view);
        return view;
    }

    /**
     * Starts empty, so when no case below fills it, no buttons are created.
     */
    private List<LoginType> mList = new ArrayList<>();
    private void initView(View view) {
        imBack = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_back"));
        imBack.setOnClickListener(this);
        imClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(this);

        llMoreLoginTypes = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "more_types"));
        llMoreLoginTypes.setGravity(Gravity.CENTER);

        List<LoginType> list = LoginInfo.mListLoginTypes;
        // Without showAllSubLogin, ui types 1 and 4 skip the first 3 entries, type 2 skips 4, and
        // any other type skips 2.
        if (!showAllSubLogin) {
            switch (uiType) {
                case 1:
                    // A size of exactly 3 passes this check but yields an empty sublist, so no
                    // buttons appear.
                    if (list.size() >= 3) {
                        mList = new ArrayList<>(list.subList(3, list.size()));
                    }
                    break;
                case 2:
                    if (list.size() >= 4) {
                        mList = new ArrayList<>(list.subList(4, list.size()));
                    }
                    break;
                case 4:
                    if (list != null && list.size() >= 3) {
                        mList = new ArrayList<>(list.subList(3, list.size()));
                    }
                    break;
                default:
                    // A list of exactly 2 entries leaves mList empty here.
                    if (list != null && list.size() > 2) {
                        mList = new ArrayList<>(list.subList(2, list.size()));
                    }
                    break;
            }
        }else {
            // With showAllSubLogin, type 1 skips 1 entry, type 2 skips 2, and any other type shows
            // the whole list.
            switch (uiType) {
                case 1:
                    if (list.size() >= 1) {
                        mList = new ArrayList<>(list.subList(1, list.size()));
                    }
                    break;
                case 2:
                    if (list.size() >= 2) {
                        mList = new ArrayList<>(list.subList(2, list.size()));
                    }
                    break;
                case 4:
                    if (list != null && list.size() > 0) {
                        // Copied into a new list, so later changes to mList do not touch
                        // LoginInfo's shared list.
                        mList = new ArrayList<>(list);
                    }
                    break;
                default:
                    if (list != null && list.size() > 0) {
                        mList = new ArrayList<>(list);
                    }
                    break;
            }
        }
        int size = mList.size();
        LogHelper.log("size++1+++" + list.size());
        LogHelper.log("size+++++" + size);
        // The row count (size-1)/2+1 rounds size/2 up, e.g. size 5 gives 3 rows. With size 0,
        // integer division still gives 1 row, and that row stays empty.
        for (int i = 0; i < (size-1)/2+1; i++) {//two items per line
            int perLine = 2;
            // The last row takes what remains: for size 5, row 2 gets 5-4 = 1 button.
            int length = size-i*2;//current line item count
            // Every row before the last holds exactly two buttons; for size 4, rows 0 and 1 both
            // get 2.
            if(i<(size-1)/2){
                length = perLine;
            }
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get a 5 dp top gap.
            if (i > 0) {
                llp.setMargins(0, dip2pixel(5), 0, 0);
            }
            llMoreLoginTypes.addView(ll, llp);

            for (int j = 0; j < length; j++) {
                // Row i, column j maps to list position i*2+j, so the list fills the grid left to
                // right, top to bottom.
                int index = i*2+j;
                final LoginType type = mList.get(index);
                final LinearLayout ll_content = new LinearLayout(getActivity());
                ll_content.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_more_login_fragment"));
                ll_content.setGravity(Gravity.CENTER_VERTICAL);
                ll_content.setOrientation(LinearLayout.HORIZONTAL);
                // Each button has a fixed size of 119 by 34 dp.
                LinearLayout.LayoutParams llp_content = new LinearLayout.LayoutParams(dip2pixel(119), dip2pixel(34));
                final ImageView im = new ImageView(getActivity());
                ll_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long currentTime = System.currentTimeMillis();
                        // Taps within MIN_CLICK_DELAY_TIME of the previous tap are ignored.
                        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            // Only types 1, 3, 5, 7 and -1 act on a tap; other types get an icon
                            // but do nothing when tapped.
                            switch (type.getType()) {
                                case 1:
                                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                                    NeLoginFragment.newInstance(false, true, true, true).showAllowingStateLoss(fragmentManager, "NeLoginFragment");
                                    break;
                                case 3:
                                    // Email login is added as a fragment with oType 1 and
                                    // noShowNumber true.
                                    NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("oType", 1);
                                    bundle.putBoolean("noShowNumber", true);
                                    emailLoginFragment.setArguments(bundle);
                                    FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                                    transaction.add(emailLoginFragment, "NeEmailLoginFragment");
                                    // commitAllowingStateLoss lets the commit run even after the
                                    // activity has saved its state, at the cost of losing this
                                    // change if that state is restored.
                                    transaction.commitAllowingStateLoss();
                                    break;
                                case 5://跳到游客登陆
                                    onQuickLogin();
                                    break;
                                case 7://微信登录
                                    new WeiXinLogin().onLogin(getActivity());
                                    break;
                                case -1://游客登陆
                                    // Type -1 sets IS_CCF_VISITOR first and then runs the same
                                    // quick login as type 5.
                                    NPConst.IS_CCF_VISITOR = true;
                                    onQuickLogin();
                                    break;
                            }
                        }
                        // Updated on every tap, including ignored ones, so steady rapid tapping
                        // stays blocked until a gap longer than 500 ms.
                        lastClickTime = currentTime;
                    }
                });
                LinearLayout.LayoutParams llpim = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llpim.setMargins(dip2pixel(12), 0, 0, 0);
                // The second button in a row gets a 10 dp left margin to separate it from the
                // first.
                if (j > 0) {
                    llp_content.setMargins(dip2pixel(10), 0, 0, 0);
                }
                ll_content.addView(im, llpim);
                final TextView tv = new TextView(getActivity());
                tv.setPadding(0, 0, 0, 0);
                tv.setTextColor(Color.parseColor("#333333"));
                tv.getPaint().setFakeBoldText(true);
                // The size is converted from sp to pixels by sp2pixel and set in PX units, so the
                // scaling is applied only once.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(12));
                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams llp_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                llp_tv.setMargins(dip2pixel(10), 0, 0, 0);
                ll_content.addView(tv, llp_tv);
                ll.addView(ll_content, llp_content);
                // Types -1 and 5 share the quick icon and label, types 1 and 2 share an icon, and
                // types 3 and 4 share a label; any type not listed keeps an empty icon and text.
                switch (type.getType()) {
                    case 0:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_more"));
                        tv.setText(ResourceUtils.getString(getActivity(), "more_login_type"));
                        break;
                    case -1:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
                        break;
                    case 1:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone"));
                        break;
                    case 2:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone_pass"));
                        break;
                    case 3:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_email"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
                        break;
                    case 4:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_ne_email"));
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
                    case 7:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_wechat"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_wx"));
                        break;
                    case 8:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_facebook"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_facebook"));
                        break;
                    case 9:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_google"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_google"));
                        break;
                }
            }
        }
    }


    /**
     * Handles the back and close icons, which are registered with this fragment as their click
     * listener in initView.
     */
    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (ResourceUtils.getResourceId(getActivity(), "close") == id) {
            // The login listener hears loginUiClose only when no one is logged in; the dialog
            // closes in both cases.
            if (!IUtils.getLoginFlag()) {
                NPLoginListener npLoginListener = NPUserCenter.instance().getLoginListener();
                npLoginListener.loginUiClose();
            }
            close();
        } else if (ResourceUtils.getResourceId(getActivity(), "im_back") == id) {
            // Back only dismisses this dialog and sends no listener callback.
            dismissAllowingStateLoss();
        }
    }
}
