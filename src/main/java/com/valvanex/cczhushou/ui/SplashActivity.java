/*
 * Runs the launch screen: it reads an "actionId" extra to choose an extra destination and, after
 * one second, fetches a launch image and its game id. After four seconds, or when the user taps
 * skip, it opens MainActivity and then the chosen destination, and finishes. Tapping the launch
 * image instead opens MainActivity and then that game's detail page. Every path that navigates
 * early cancels the four-second timer so the main screen is not opened twice. The screen also
 * starts JPush, sets tags for the agent id, game id and "box", reports the registration id to the
 * server, and shows a toast for local broadcasts of MESSAGE_RECEIVED_ACTION.
 */
package com.valvanex.cczhushou.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.domain.ImgResult;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.util.APPUtil;
import com.valvanex.cczhushou.util.AppStatusManager;
import com.valvanex.cczhushou.util.ExampleUtil;
import com.valvanex.cczhushou.util.LogUtils;
import com.valvanex.cczhushou.util.MyApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

public class SplashActivity extends Activity {

    private MessageReceiver mMessageReceiver;
    /**
     * MessageReceiver only handles this action, and reads its text from the KEY_MESSAGE and
     * KEY_EXTRAS extras.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.valvanex.cczhushou.MESSAGE_RECEIVED_ACTION";
    private Intent startActivityIntent;
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Stays null when there is no actionId, when the id is unknown, or when the id is 8. In those
     * cases only MainActivity is opened.
     */
    private Intent actionIntent = null;
    private Context context;
    private TextView tv_jump;
    /**
     * Starts as "1". It is overwritten by the push extra for action 3, or later by the game id
     * from the launch-image response.
     */
    private String gid = "1";
    private ImageView imageView;
    /**
     * Holds only the four-second navigation timer. The skip tap, the image tap and onDestroy
     * cancel it, while the one-second image timer is not kept.
     */
    private Timer timer;
    private int actionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppStatusManager.getInstance().setAppStatus(1);
        startActivityIntent = new Intent(this, MainActivity.class);
        // A missing extra gives 0, which skips the whole switch.
        actionId = getIntent().getIntExtra("actionId", 0);
        LogUtils.e("康康actionId" + actionId);
        if (actionId != 0) {
            switch (actionId) {
                case 3://跳转游戏详情页
                    actionIntent = new Intent(this, GameDetailsLIActivity.class);
                    // A missing gid extra falls back to "1".
                    gid = getIntent().getStringExtra("gid") == null ? "1" : getIntent().getStringExtra("gid");
                    // Only a deal extra equal to 1 sets isDeal to true. For example, deal=1 gives
                    // true, and an absent extra or 2 gives false.
                    boolean deal = getIntent().getIntExtra("deal", 0) == 1;
                    actionIntent.putExtra("isDeal", deal);
                    actionIntent.putExtra("gid", gid);
                    break;
                case 5://跳转平台币充值
                    // Without a login, the user goes to the login screen with a toast instead of
                    // the recharge page.
                    if (MyApplication.isLogined) {
                        actionIntent = new Intent(this, PtbActivity.class);
                    } else {
                        actionIntent = new Intent(this, LoginActivityOld.class);
                        Toast.makeText(context, "只有登录后才能充值平台币", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6://跳转申请返利
                    if (MyApplication.isLogined) {
                        actionIntent = new Intent(this, RebateActivity.class);
                    } else {
                        actionIntent = new Intent(this, LoginActivityOld.class);
                        Toast.makeText(context, "只有登录后才能申请返利", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7://跳转活动页
                    actionIntent = new Intent(this, EventActivity.class);
                    break;
                case 8://暂未开放
                    Toast.makeText(context, "敬请期待", Toast.LENGTH_LONG).show();
                    break;
            }
        }
        setContentView(R.layout.activity_splash);
        imageView = (ImageView) findViewById(R.id.iv_splash);
        // The image request starts one second after onCreate, on the Timer's background thread.
        TimerTask imageTask = new TimerTask() {
            @Override
            public void run() {
                getImageUrl();
            }
        };
        Timer imageTimer = new Timer();
        imageTimer.schedule(imageTask, 1000);
        // Starting MainActivity first and then the action screen puts the action screen on top, so
        // going back from it lands on MainActivity.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                SplashActivity.this.startActivity(startActivityIntent);
                if (actionIntent != null) {
                    SplashActivity.this.startActivity(actionIntent);
                }
                finish();
            }
        };
        timer = new Timer();
        timer.schedule(task, 4000);
        registerMessageReceiver();
        JPushInterface.init(getApplicationContext());
        Set<String> registerTags = new HashSet<String>();
        String gameid = MyApplication.gameId;
        String agentId = APPUtil.getAgentId(this);
        registerTags.add(agentId);
        registerTags.add(gameid);
        registerTags.add("box");
        JPushInterface.setTags(getApplicationContext(), registerTags, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                // Only code 0 is logged. Any other result is ignored.
                if (responseCode == 0) {
                    LogUtils.e("设置成功");
                }
            }
        });
        LogUtils.e("极光推送参数=" + JPushInterface.getRegistrationID(getApplicationContext()));
        // Sends the JPush registration id with the platform "android" and tag "box". Both the
        // response and any error are ignored.
        NetWork.getInstance().getJpushUrl(JPushInterface.getRegistrationID(getApplicationContext()), "android", "", "box", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {

            }
        });
        tv_jump = (TextView) findViewById(R.id.tv_jump);
        // Does the same navigation as the timed task, but also cancels the timer so the task
        // cannot start the activities a second time.
        tv_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.this.startActivity(startActivityIntent);
                if (actionIntent != null) {
                    SplashActivity.this.startActivity(actionIntent);
                }
                timer.cancel();
                finish();
            }
        });
    }

    //获取启动图
    private void getImageUrl() {
        // Fetches the launch image for this phone type. Errors and a null response leave the
        // bundled splash image and no image click handler.
        NetWork.getInstance().requestImg(MyApplication.phoneType, new OkHttpClientManager.ResultCallback<ImgResult>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ImgResult response) {
                if (response == null) {
                    return;
                }

                // On "1", field c holds the game id and field b holds the image URL.
                if (response.getA().equals("1")) {
                    //启动图对应的游戏id，点击启动图时打开该游戏详情页
                    gid = response.getC();
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.mipmap.wancms_splash)
                            .error(R.mipmap.wancms_splash);
                    // The bundled splash image is the placeholder and the error image, and any
                    // exception from Glide is swallowed.
                    try {
                        Glide.with(SplashActivity.this)
                                .load(response.getB())
                                .apply(requestOptions)
                                .into(imageView);
                    } catch (Exception e) {
                    }
                    // The image is clickable only after a successful response. A tap opens the
                    // detail page for the gid from the response, and actionIntent is not started
                    // on this path.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timer.cancel();
                            SplashActivity.this.startActivity(startActivityIntent);
                            Intent intent = new Intent(SplashActivity.this, GameDetailsLIActivity.class);
                            intent.putExtra("gid", gid);
                            SplashActivity.this.startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers with LocalBroadcastManager, so the receiver only gets broadcasts sent inside this
     * app through that manager. onDestroy unregisters it.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    private void setCustomMsg(String msg) {
        Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a toast of "message : <text>" and adds an "extras : <text>" line only when the extras
     * are not empty. Any exception is swallowed.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + message + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    setCustomMsg(showMsg.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the pending four-second task from starting activities after this
        // screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        timer.cancel();
        super.onDestroy();
    }
}
