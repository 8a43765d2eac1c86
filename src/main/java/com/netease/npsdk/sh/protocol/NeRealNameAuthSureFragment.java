/*
 * Shows a confirmation dialog of the name, number and adult status entered for real-name
 * registration, and submits them when the user agrees. onCreateView reads the four values from the
 * arguments and calls initView, which fills the views and registers this fragment as click
 * listener for the agree, cancel and close controls. onNoDoubleClick then handles those clicks. A
 * successful registration refreshes stored account data, opens one of two follow-up dialogs chosen
 * by the reply and dismisses this one. The back key and outside touches never close the dialog.
 */
package com.netease.npsdk.sh.protocol;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.heartbeat.InCaisCommon;
import com.netease.npsdk.sh.heartbeat.NeUserCaisFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.AcessInfo;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.protocol.RealNameRegProtocol;
import com.netease.npsdk.utils.ResourceUtils;

public class NeRealNameAuthSureFragment extends BaseFragment {

    private RelativeLayout imClose;
    private Button btnCancel;
    private Button btnAgree;
    /**
     * mName, mNumber and mPhone are set only in onCreateView and are sent unchanged to
     * RealNameRegProtocol; initView displays the first two.
     */
    private String mName;
    private String mNumber;
    private String mPhone;
    /**
     * A value of 1 selects the adult wording in initView, and this value is written to UserInfo
     * after a successful registration; any other value, including the 0 of a missing argument,
     * selects the warning wording.
     */
    private int mAdult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_sure_fragment"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes the key so the dialog stays open; other keys
        // return false and keep their default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;// 拦截返回键，不关闭对话框
				} else {
					return false;
				}
			}
		});

        // The arguments bundle must be set before the dialog is shown; a missing string key yields
        // null, and TextView shows null as empty text.
        mName = getArguments().getString("name");
        mNumber = getArguments().getString("number");
        mPhone = getArguments().getString("phone");
        mAdult = getArguments().getInt("adult");
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    private void initView(View view){
        TextView tv = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "auth_sure_tile"));
        String strChinese = ResourceUtils.getString(getActivity(), "ne_sh_real_name_auth_sure_content");
        Spanned text;
        // The flag overload of Html.fromHtml exists only from API 24, so older devices use the
        // single-argument form on the same markup string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(strChinese, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(strChinese);
        }
        tv.setText(text);
        // Tapping the title adds NeUserCaisFragment through a new transaction on the activity's
        // fragment manager; this dialog stays open underneath.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                NeUserCaisFragment neUserCaisFragment = new NeUserCaisFragment();
                transaction.add(neUserCaisFragment, "NeUserCaisFragment");
                transaction.commitAllowingStateLoss();
            }
        });

        btnAgree = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        btnAgree.setOnClickListener(this);
        btnCancel = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_cancle"));
        btnCancel.setOnClickListener(this);
        imClose = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(this);

        TextView textView = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "adult"));
        // For mAdult 1 the adult text is drawn dark grey; for 0 or any other value the other text
        // is drawn red.
        if (mAdult == 1) { //成年人
            textView.setText(ResourceUtils.getString(getActivity(), "ne_sh_real_name_auth_sure_adult_content_one"));
            textView.setTextColor(Color.parseColor("#333333"));
        }else {
            textView.setText(ResourceUtils.getString(getActivity(), "ne_sh_real_name_auth_sure_adult_content"));
            textView.setTextColor(Color.parseColor("#E60113"));
        }

        TextView name = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "name"));
        TextView number = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "number"));
        name.setText(mName);
        number.setText(mNumber);
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Agree sends name, number and phone through RealNameRegProtocol; this dialog stays open
        // until the success callback dismisses it.
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_agree")){
            new RealNameRegProtocol(getActivity(), mName, mNumber, mPhone, new NPRealNameRegListener() {
                @Override
                public void realNameRegSuccess(final String msg) {
                    // The reply text is read as an integer and decides which follow-up dialog
                    // opens below; only the value 1 leads to NeRealNameAuthBlockFragment.
                    int adult = Integer.parseInt(msg);
                    FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                    // Storage is refreshed in this order before either follow-up dialog is added:
                    // adult value, history account list, current account record, login info, then
                    // history accounts.
                    UserInfo.setAdult(mAdult);//更新adult字段
                    AccountUtil.updateHistoryAccount(getActivity(), NPUserCenter.instance().accountList);//保存adult字段
                    AccountUtil.recordAccount(getActivity(), true);
                    AcessInfo.saveUserLoginInfo(getActivity(), false);
                    HistoryAccountsInfo.setHistoryAccount(getActivity());
                    // 1：已实名但未成年
                    if (adult == 1) {
                        NeRealNameAuthBlockFragment realNameAuthBlockFragment = new NeRealNameAuthBlockFragment();
                        transaction.add(realNameAuthBlockFragment, "NeRealNameAuthBlockFragment");
                        transaction.commitAllowingStateLoss();
                    }else{
                        //cais 检测没有实名制用户
                        if(InCaisCommon.isRecordNoRealNameUser(getActivity(),
                                String.valueOf(UserInfo.getUserId()))){
                            InCaisCommon.recordNoRealNameUser(getActivity(),"");
                        }

                        NeHaveRealNameAuthFragment haveRealNameAuthFragment = new NeHaveRealNameAuthFragment();
                        transaction.add(haveRealNameAuthFragment, "NeHaveRealNameAuthFragment");
                        transaction.commitAllowingStateLoss();
                    }
                    // Dismissal comes after the follow-up dialog is committed; the state-loss
                    // variants let both steps run even if the callback arrives after the activity
                    // saved its state.
                    dismissAllowingStateLoss();
                }

                @Override
                public void realNameRegFail(String msg) {

                }
            });
        }else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_cancle")){
            // Cancel and the close control both only dismiss the dialog, sending nothing.
            dismissAllowingStateLoss();
        }else if(v.getId() == ResourceUtils.getResourceId(getActivity(), "close")){
            dismissAllowingStateLoss();
        }
    }
}
