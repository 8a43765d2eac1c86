/*
 * Shows the user-agreement dialog that must be accepted before login starts. onCreateView blocks
 * the back key and outside touches, reads the user id argument and has initView wire both buttons
 * and two underlined link texts to onClick. Agreeing updates the agreement counter, dismisses the
 * dialog and starts login. Cancelling reports a failed login and broadcasts an exit action, and
 * the links open NeUserHelpActivity for the protocol or privacy text.
 */
package com.netease.npsdk.sh.protocol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.profile.NeUserHelpActivity;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class NeUserProtocolSureFragment extends BaseFragment implements View.OnClickListener {

    private static final int LOGIN_FAIL = -200;
    private Button btnCancel;
    private Button btnAgree;
    /**
     * Filled from the "userId" argument, which ProtocolManager sets to the current UserInfo id as
     * a string.
     */
    private String mUid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
         LogHelper.log("NeUserProtocolFragment onCreateView");
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_user_protocol_sure"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes the key, so neither back nor an outside touch
        // can close the dialog.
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

        mUid = getArguments().getString("userId");
        initView(view);
        return view;

    }

    private void initView(View view) {
        LogHelper.log("NeUserProtocolFragment initView");
        btnAgree = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        btnAgree.setOnClickListener(this);
        btnCancel = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_cancle"));
        btnCancel.setOnClickListener(this);

        TextView textview = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "show_protocol"));
        textview.setOnClickListener(this);

        TextView textviewPrivate = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "show_private"));
        textviewPrivate.setOnClickListener(this);

        // Setting the paint flags makes both link texts draw underlined.
        TextPaint paint = textview.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextPaint paint2 = textviewPrivate.getPaint();
        paint2.setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

   /**
    * 修改协议状态
    * @param userId
    * @param version
    */
    public void modifyAgreeStatus(String userId, long version) {
        SharedPreferences sp = getActivity().getSharedPreferences("AgreeUserProtocol",
                Context.MODE_PRIVATE);
        sp.edit().putLong(userId, version).apply();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_agree")){
            // ProtocolManager.showUserProtocolBeforeLogin skips the dialog when
            // SPManager.getAgreementShowNum reads 1, so this counter decides whether the dialog
            // appears again; the dialog is dismissed before startLogin runs.
            SPManager.setAgreementShowNum(getActivity(),1);
            dismissAllowingStateLoss();
            NPUserCenter.instance().startLogin();

        }else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_cancle")){
            // Cancel clears the login flag, records the account with false and calls loginFail on
            // the login listener with the reason "cancle_user_protocol". The dialog is not
            // dismissed here. The exit action is suffixed with the middle app id, so only
            // receivers registered for that exact action get it.
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(getActivity(), false);
            NPUserCenter.instance().getLoginListener().loginFail("cancle_user_protocol");
            Intent intent_exit = new Intent();
            intent_exit.setAction("ExitFragment_" + IUtils.getMiddleAppid());
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent_exit);
            }
        }else if (ResourceUtils.getResourceId(getActivity(), "show_protocol") == v.getId()) {
            // Each link opens NeUserHelpActivity with a single boolean extra, "protocol" or
            // "private", set to true.
            Intent intent = new Intent(getActivity(), NeUserHelpActivity.class);
            intent.putExtra("protocol", true);
            startActivity(intent);
        }else if (ResourceUtils.getResourceId(getActivity(), "show_private") == v.getId()) {
            Intent intent = new Intent(getActivity(), NeUserHelpActivity.class);
            intent.putExtra("private", true);
            startActivity(intent);
        }
    }



}
