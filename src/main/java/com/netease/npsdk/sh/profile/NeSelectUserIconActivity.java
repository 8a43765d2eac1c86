/*
 * Lets the user pick a new avatar from a list sent by the server and saves the choice to the
 * profile. initView starts a worker thread that downloads the list, builds full image URLs and
 * posts a result to mHandler, which runs on the main looper and either fills the grid or shows an
 * error toast. Tapping a cell records mPosition and enables save. Saving sends an update-profile
 * request; when the server answers with code 0 the URL is stored in UserInfo and the screen
 * closes, and NeProfilePortActivity shows the new avatar in onResume.
 */
package com.netease.npsdk.sh.profile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.profile.adapter.NeSelectUserIconAdapter;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.usercenter.chunk.UpdateProfileReqChunk;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeSelectUserIconActivity extends BaseActivity {
    /**
     * Holds the full avatar URLs. It is filled only on the worker thread before MSG_SUCCESS is
     * posted, and is then read on the main thread by the adapter and by the save request.
     */
    private List<String> mList = new ArrayList<String>();
    private NeSelectUserIconAdapter mAdapter;
    private GridView mGridView;
    private ImageView imBack;
    /**
     * Grid index of the last tapped avatar. It starts at 0 but is only read after a tap, because
     * save stays disabled until MSG_SAVE enables it.
     */
    private int mPosition;
    private TextView tvSave;
    private final int MSG_SAVE = 1;
    private final int MSG_SUCCESS = 2;
    private final int MSG_FAIL = 3;
    /**
     * Bound to the main looper so worker results touch views only on the UI thread. MSG_SAVE
     * enables the save button and turns its text white, MSG_SUCCESS builds the adapter and click
     * handling, and MSG_FAIL shows msg.obj or, when that is empty or absent, the network error
     * string.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAVE:
                    tvSave.setTextColor(Color.parseColor("#ffffff"));
                    tvSave.setEnabled(true);
                    break;
                case MSG_SUCCESS:
                    // The adapter and item listener are created only here, after the list arrives,
                    // so the grid has no cells to tap before loading ends; the transparent
                    // ColorDrawable replaces the default selector.
                    mAdapter = new NeSelectUserIconAdapter(getApplicationContext(), mList);
                    mGridView.setAdapter(mAdapter);
                    mGridView.setSelector(new ColorDrawable(0));
                    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            mAdapter.selectItem(position);

                            mPosition = position;

                            Message msg = Message.obtain();
                            msg.what = MSG_SAVE;
                            msg.arg1 = position;
                            mHandler.sendMessage(msg);

                            LogHelper.log("postion+++++++++" + position);
                        }
                    });
                    break;
                case MSG_FAIL:
                    String rst = (String) msg.obj;
                    if (!TextUtils.isEmpty(rst)) {
                        Toast.makeText(getApplicationContext(), rst, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_select_user_icon"));
        initView();
    }

    private void initView() {
        mGridView = (GridView) findViewById(ResourceUtils.getResourceId(this, "select_user_icon_grid_view"));

        imBack = (ImageView) findViewById(ResourceUtils.getResourceId(this, "back"));
        imBack.setOnClickListener(this);

        tvSave = (TextView) findViewById(ResourceUtils.getResourceId(this, "save"));
        tvSave.setEnabled(false);
        tvSave.setOnClickListener(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The response must be JSON with code 0 and a data object holding baseUrl and a
                // non-empty list. Each entry is appended to baseUrl, so baseUrl b with entries x
                // and y gives b+x and b+y. A nonzero code passes the server msg to MSG_FAIL; an
                // empty body, or a missing data or list, posts MSG_FAIL with no text.
                String result = HttpUtils.executeHttpGet(NPConst.GET_USER_AVATARS);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("code");
                        if (code == 0) {
                            JSONObject obj = object.optJSONObject("data");
                            if (obj != null) {
                                String baseUrl = obj.optString("baseUrl");
                                JSONArray array = obj.optJSONArray("list");
                                if (array != null && array.length() > 0) {
                                    int size = array.length();
                                    for (int i = 0; i < size; i++) {
                                        mList.add(baseUrl + array.optString(i));
                                    }

                                    if (mList != null && mList.size() > 0) {
                                        mHandler.sendEmptyMessage(MSG_SUCCESS);
                                    } else {
                                        mHandler.sendEmptyMessage(MSG_FAIL);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(MSG_FAIL);
                                }
                            } else {
                                mHandler.sendEmptyMessage(MSG_FAIL);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.what = MSG_FAIL;
                            msg.obj = object.optString("msg");
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_FAIL);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_FAIL);
                }
            }
        }).start();

    }

    @Override
    public void onNoDoubleClick(View view) {
        // The loading dialog is shown before the request and dismissed first in the response
        // callback. ComReq sends UpdateProfileReqChunk with an empty first argument and the chosen
        // URL, and the reply is read in order as a U8 result code followed by a UTF-8 message with
        // a ULEB128 length.
        if (view.getId() == ResourceUtils.getResourceId(this, "save")) {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            UpdateProfileReqChunk updateProfileChunk = new UpdateProfileReqChunk("", mList.get(mPosition));
            ComReq cq = new ComReq();
            cq.request(getApplicationContext(), 2, false,
                    updateProfileChunk, NPSdkProtocol.UPDATE_PROFILE_REQ, NPSdkProtocol.UPDATE_PROFILE_RESP,
                    new IHttpListener() {
                        @Override
                        public void response(boolean result, IPR reader, String rst) {
                            loadingDialog.dismiss();
                            if (result) {
                                int result_code = reader.readU8();
                                String msg = reader.readUTF8AsStringWithULEB128Length();
                                // Only code 0 updates UserInfo and closes the screen. Other codes
                                // show the server message, if there is one, and keep the screen
                                // open for another try, while a false result shows the network
                                // error.
                                if (result_code == 0) {
                                    Toast.makeText(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), "toastmsg_save_success"), Toast.LENGTH_SHORT).show();
                                    UserInfo.setAvatarUrl(mList.get(mPosition));

                                    finish();
                                } else {
                                    if (!TextUtils.isEmpty(msg)) {
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        } else if (view.getId() == ResourceUtils.getResourceId(this, "back")) {
            // Back finishes without saving; imBack registers this activity as its listener, so its
            // clicks arrive here.
            finish();
        }
    }
}
