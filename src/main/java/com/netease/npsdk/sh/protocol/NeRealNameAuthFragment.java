/*
 * Shows a dialog that cannot be cancelled, where the user enters a real name and an ID card
 * number. The two values are posted on a network thread to a real-name check endpoint, and the
 * outcome is sent back through mHandler so it is handled on the handler's looper thread. A success
 * opens NeRealNameAuthSureFragment with the entered values and the adult flag from the response,
 * and a server-side rejection shows the server message. Closing the dialog reports a pay failure
 * when it was opened for payment; otherwise it may query the heartbeat service, whose status code
 * mHandler turns into one of several limit or notice dialogs.
 */
package com.netease.npsdk.sh.protocol;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPExecutor;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.heartbeat.HeartbeatUtils;
import com.netease.npsdk.sh.heartbeat.InCaisCommon;
import com.netease.npsdk.sh.heartbeat.NeUserCaisLimitFragment;
import com.netease.npsdk.sh.heartbeat.NeUserCaisTimePeriod;
import com.netease.npsdk.sh.heartbeat.NeUserInCais;
import com.netease.npsdk.sh.heartbeat.NoRealNameLoginLimitFragment;
import com.netease.npsdk.sh.heartbeat.bean.HeartBean;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NeRealNameAuthFragment extends BaseFragment {
    //实名认证
    private EditText edName;
    private ImageView imNameClean;
    private EditText edNumber;
    private ImageView imNumberClean;
    private RelativeLayout rlName;
    private RelativeLayout rlNumber;
    private TextView tvErrorMsg;
    private Button btnUpload;
    private RelativeLayout imClose;
    /**
     * Written on the network thread from the response's "isAdult" field and read by the
     * REAL_AUTH_SUCCESS branch; optInt yields 0 when the field is missing.
     */
    private int mAdult;
    /**
     * Read once from the "pay" argument; it alone decides which branch the close button takes.
     */
    private boolean isPay;

    /**
     * Local message codes 1, 2 and 3 share mHandler with raw heartbeat statuses (-1, -3, 200,
     * 140005 to 140010), so new codes must not reuse any of those values.
     */
    private final int REAL_AUTH_SUCCESS = 1;
    private final int REAL_AUTH_FAIL = 2;
    private final int REAL_FAIL = 3;
    /**
     * Substituted for any heartbeat status that HeartbeatUtils.isNoHandleHeartStatus reports, so
     * all of those statuses end in the login-fail toast.
     */
    private static final int LOGIN_FAIL = -200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout and every view below are looked up by resource name at runtime, so renaming a
        // resource breaks the lookup without any compile error.
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_fragment"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // The back key is consumed, and outside touches do not cancel, so the dialog closes only
        // through the close button or a programmatic dismissal.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // An arguments bundle must be set before showing, or getArguments() returns null and this
        // line throws; a bundle without "pay" reads as false. The value is also copied into the
        // static HeartbeatConfig.isPay for other code to read.
        isPay = getArguments().getBoolean("pay");
        HeartbeatConfig.isPay = isPay;
        getDialog().setCanceledOnTouchOutside(false);
        initView(rootView);

        return rootView;
    }

    /**
     * Binds the views and wires the listeners. Clicks on close, upload and the two clear icons are
     * the ones onNoDoubleClick tells apart by id.
     */
    private void initView(View view) {
        imClose = view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(this);
        edName = view.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_real_name"));
        imNameClean = view.findViewById(ResourceUtils.getResourceId(getActivity(), "real_name_clean"));
        imNameClean.setOnClickListener(this);
        edNumber = view.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_real_number"));
        imNumberClean = view.findViewById(ResourceUtils.getResourceId(getActivity(), "real_number_clean"));
        imNumberClean.setOnClickListener(this);
        rlName = view.findViewById(ResourceUtils.getResourceId(getActivity(), "real_name"));
        rlNumber = view.findViewById(ResourceUtils.getResourceId(getActivity(), "real_number"));
        tvErrorMsg = view.findViewById(ResourceUtils.getResourceId(getActivity(), "error_msg"));
        btnUpload = view.findViewById(ResourceUtils.getResourceId(getActivity(), "upload"));
        btnUpload.setOnClickListener(this);

        edName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Spaces are stripped as they are typed; setText re-enters this watcher, but the
                // second pass finds no space, so it stops. Typing "Li Ming" becomes "LiMing" with
                // the cursor set to 6, the end of the text.
                if (charSequence.toString().contains(" ")) {
                    String s = charSequence.toString().replace(" ", "");
                    edName.setText(s);
                    edName.setSelection(s.length());
                }
                // Any non-empty content clears a previous server error shown in tvErrorMsg.
                if (!TextUtils.isEmpty(edName.getText())) {
                    imNameClean.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText("");
                } else {
                    imNameClean.setVisibility(View.INVISIBLE);
                }
                // The same check runs in both watchers, so an edit in either field re-evaluates
                // the button: it is enabled only while both fields are non-empty.
                if (!TextUtils.isEmpty(edName.getText()) && !TextUtils.isEmpty(edNumber.getText())) {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step"));
                    btnUpload.setEnabled(true);
                } else {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step_default"));
                    btnUpload.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same space stripping as the name field; for example, an ID typed in groups with
                // spaces is joined into one string.
                if (charSequence.toString().contains(" ")) {
                    String s = charSequence.toString().replace(" ", "");
                    edNumber.setText(s);
                    edNumber.setSelection(s.length());
                }
                // Shows the clear icon and resets the error line while the number field has
                // content.
                if (!TextUtils.isEmpty(edNumber.getText())) {
                    imNumberClean.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText("");
                } else {
                    imNumberClean.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(edName.getText()) && !TextUtils.isEmpty(edNumber.getText())) {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step"));
                    btnUpload.setEnabled(true);
                } else {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step_default"));
                    btnUpload.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // On focus, the focused field gets the highlighted frame and the other field's clear icon
        // is hidden, so after a focus change at most one clear icon is visible.
        edName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    rlName.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                    rlNumber.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                    imNumberClean.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(edName.getText())) {
                        imNameClean.setVisibility(View.VISIBLE);
                    } else {
                        imNameClean.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });
        // Mirror of the name-field focus handling with the roles swapped.
        edNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    rlName.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                    rlNumber.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                    imNameClean.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(edNumber.getText())) {
                        imNumberClean.setVisibility(View.VISIBLE);
                    } else {
                        imNumberClean.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Each branch compares the clicked id with an id resolved by resource name at click time.
        if (view.getId() == ResourceUtils.getResourceId(getActivity(), "close")) {
            if (!isPay) {
                // When HeartbeatConfig.isClick is set, the flag is reset and the dialog just
                // closes, with no heartbeat query.
                if (HeartbeatConfig.isClick) {
                    HeartbeatConfig.isClick = false;
                    dismissAllowingStateLoss();
                } else {
                    // The limit dialog appears only when InCaisCommon reports a recorded
                    // no-real-name user and the current user id is not among the recorded ones;
                    // otherwise the current user is recorded and the heartbeat is queried.
                    if (InCaisCommon.hasNoRealNameUser(getActivity()) && !InCaisCommon.isRecordNoRealNameUser(getActivity(), String.valueOf(UserInfo.getUserId()))) {
                        NoRealNameLoginLimitFragment noRealNameLoginLimitFragment = new NoRealNameLoginLimitFragment();
                        noRealNameLoginLimitFragment.showAllowingStateLoss(getActivity().getFragmentManager(), NoRealNameLoginLimitFragment.class.getName());
                    } else {
                        InCaisCommon.recordNoRealNameUser(getActivity(), String.valueOf(UserInfo.getUserId()));
                        HeartbeatUtils.queryHeart(new HeartbeatUtils.HeartbeatCallBack() {
                                    @Override
                                    public void onResult(HeartBean heartBean) {
                                        // The callback's thread is not fixed here, so the status
                                        // is passed through mHandler and all UI work happens on
                                        // the handler's looper. For example, status 140009 becomes
                                        // msg.what 140009 and opens the time-period dialog.
                                        Message msg = mHandler.obtainMessage();
                                        int result = heartBean.getStatus();
                                        if (HeartbeatUtils.isNoHandleHeartStatus(result)) {
                                            result = LOGIN_FAIL;
                                        }
                                        msg.what = result;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                    }
                }
            } else {
                // On the payment path the dialog is closed first, then the static
                // NPSDKHelper.payListener gets code 3; that listener must be set whenever the
                // dialog is opened with "pay" true.
                close();
                NPSDKHelper.payListener.payFail(3, "pay failed");
            }
        } else if (view.getId() == ResourceUtils.getResourceId(getActivity(), "upload")) {
            // The request runs on the NetworkIO executor because network calls must stay off the
            // main thread; every result comes back only as a handler message.
            NPExecutor.NetworkIO.execute(new Runnable() {

                @Override
                public void run() {
                    String url = NPConst.BASE_URL +"/bs/account/post";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("realName", edName.getText().toString());
                        jsonObject.put("idCard", edNumber.getText().toString());
                        // No phone number is collected here, so the field is sent as an empty
                        // string.
                        jsonObject.put("mobile", "");
                        // the request carries the user's name and ID card number, so its content is not logged
                        LogHelper.log("object++++++++++");
                        String response = HttpUtils.postRequestNP(url, "/user/realNameCheck", jsonObject.toString());
                        //服务器数据不为空
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObjResponse = new JSONObject(response);
                            // Status 200 counts as success only when a "data" object is present; a
                            // 200 without "data" sends no message, and the dialog stays as it is.
                            if (jsonObjResponse.optInt("status") == 200) {
                                JSONObject dataObj = jsonObjResponse.optJSONObject("data");
                                if (dataObj != null) {
                                    mAdult = dataObj.optInt("isAdult");
                                    mHandler.sendEmptyMessage(REAL_AUTH_SUCCESS);
                                }

                            } else {
                                // Any other status sends REAL_FAIL with the server's "message"
                                // text, or an empty string when that field is missing.
                                Message msg = mHandler.obtainMessage();
                                msg.what = REAL_FAIL;
                                msg.obj = jsonObjResponse.optString("message");
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            mHandler.sendEmptyMessage(REAL_AUTH_FAIL);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON (an error page) fails like an empty one.
                        mHandler.sendEmptyMessage(REAL_AUTH_FAIL);
                    }
                }
            });

        } else if (view.getId() == ResourceUtils.getResourceId(getActivity(), "real_name_clean")) {
            edName.setText("");
            imNameClean.setVisibility(View.INVISIBLE);
        } else if (view.getId() == ResourceUtils.getResourceId(getActivity(), "real_number_clean")) {
            edNumber.setText("");
            imNumberClean.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One handler serves both the upload results (REAL_AUTH_SUCCESS, REAL_AUTH_FAIL, REAL_FAIL)
     * and the heartbeat statuses forwarded from the close path.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment has detached; returning early keeps the
            // getActivity() calls below from running without an activity.
            if (getActivity() == null) {
                return;
            }
            // A transaction is begun for every message, but it is committed only in the branches
            // that add a fragment.
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            switch (msg.what) {
                case LOGIN_FAIL:
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                    break;
                case REAL_AUTH_SUCCESS:
                    // The confirmation dialog gets the current field texts, read now on the
                    // handler thread, together with an empty phone and the adult flag stored by
                    // the network thread.
                    NeRealNameAuthSureFragment realNameAuthSureFragment = new NeRealNameAuthSureFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", edName.getText().toString());
                    bundle.putString("number", edNumber.getText().toString());
                    bundle.putString("phone", "");
                    bundle.putInt("adult",mAdult);
                    realNameAuthSureFragment.setArguments(bundle);
                    ft.add(realNameAuthSureFragment, "NeRealNameAuthSureFragment");
                    ft.commitAllowingStateLoss();
                    break;
                case REAL_AUTH_FAIL:
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                    break;
                // The server message is shown both as a toast and in the error line; the next
                // non-empty edit in either field clears the line.
                case REAL_FAIL:
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    tvErrorMsg.setText(errorMsg);
                    break;
                case -1:
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                    break;
                // Users with a verified value of 1 and an adult value of 0 get
                // NeRealNameAuthNoCompleteFragment, and all others get NeUserInCais; this dialog
                // stays open in this case.
                case HeartbeatConfig.HEART_CODE_ERR_TICKET:
                    if (UserInfo.getVerified() == 1 && UserInfo.getAdult() == 0) {
                        NeRealNameAuthNoCompleteFragment realNameAuthNoCompleteFragment = new NeRealNameAuthNoCompleteFragment();
                        ft.add(realNameAuthNoCompleteFragment, "NeRealNameAuthNoCompleteFragment");
                        ft.commitAllowingStateLoss();

                    } else {
                        NeUserInCais neUserInCais = new NeUserInCais();
                        ft.add(neUserInCais, "NeUserInCais");
                        ft.commitAllowingStateLoss();
                    }
                    break;
                // Handling of this status is delegated entirely to InCaisCommon.
                case HeartbeatConfig.HEART_REQ_ERROR:
                    InCaisCommon.onHeartCodeSuccess(getActivity());
                    break;
                // This dialog is dismissed before the limit dialog is added, so the two never
                // stack.
                case HeartbeatConfig.HEART_CODE_SUCCESS:
                    dismissAllowingStateLoss();
                    NeUserCaisLimitFragment neUserCaisLimitFragment = new NeUserCaisLimitFragment();
                    ft.add(neUserCaisLimitFragment, "NeUserCaisLimitFragment");
                    ft.commitAllowingStateLoss();
                    break;
                // These two statuses are deliberately ignored, and the dialog stays open.
                case HeartbeatConfig.HEART_CODE_IGNORE_CAIS:
                case HeartbeatConfig.HEART_CODE_ADULT:
                    break;
                case HeartbeatConfig.HEART_CODE_NOT_ALLOWED_LOGIN_IN_TIME:
                    NeUserCaisTimePeriod neUserCaisTimePeriod = new NeUserCaisTimePeriod();
                    ft.add(neUserCaisTimePeriod, "neUserCaisTimePeriod");
                    ft.commitAllowingStateLoss();
                    dismissAllowingStateLoss();
                    break;
                // The mapping is the reverse of 140005: verified minors get NeUserInCais, and all
                // others get NeRealNameAuthNoCompleteFragment. This dialog is then dismissed.
                case HeartbeatConfig.HEART_CODE_IN_CAIS:
                    if (UserInfo.getVerified() == 1 && UserInfo.getAdult() == 0) {
                        NeUserInCais neUserInCais = new NeUserInCais();
                        ft.add(neUserInCais, "NeUserInCais");
                        ft.commitAllowingStateLoss();
                    } else {
                        NeRealNameAuthNoCompleteFragment realNameAuthNoCompleteFragment = new NeRealNameAuthNoCompleteFragment();
                        ft.add(realNameAuthNoCompleteFragment, "NeRealNameAuthNoCompleteFragment");
                        ft.commitAllowingStateLoss();
                    }
                    dismissAllowingStateLoss();
                    break;
            }
        }
    };


    /**
     * Drops every queued message so none is handled once the fragment is destroyed; a message the
     * network thread sends later still reaches handleMessage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
