/*
 * Runs a login screen that accepts an account name and password, or hands off to QQ or WeChat
 * authorization, then stores the signed-in user's id, name, role and avatar in static
 * MyApplication fields and closes. Password login validates the input, calls GetDataImpl on an
 * AsyncTask, and on success records the credentials in UserLoginInfoDao so the drop-down popup can
 * offer them later. QQ login starts in the SDK listener, which saves openid and token and starts a
 * thread that fetches the unionid. onActivityResult then fetches the QQ profile and starts
 * WeixinLoginAsyTask, which joins that thread before posting all values to the server. onResume
 * starts the same task for a WeChat login when MyApplication.loginType is set to it.
 */
package com.valvanex.cczhushou.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.db.UserLoginInfoDao;
import com.valvanex.cczhushou.domain.BoxUserInfo;
import com.valvanex.cczhushou.domain.RealLoginResult;
import com.valvanex.cczhushou.domain.WXLoginResult;
import com.valvanex.cczhushou.network.GetDataImpl;
import com.valvanex.cczhushou.network.HttpUrl;
import com.valvanex.cczhushou.network.NetworkManage;
import com.valvanex.cczhushou.util.APPUtil;
import com.valvanex.cczhushou.util.DimensionUtil;
import com.valvanex.cczhushou.util.LogUtils;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.Util;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares its fields between the click handler, the SDK listeners and the two inner classes, so
 * most state lives here rather than being passed as arguments.
 */
public class LoginActivityOld extends BaseActivity implements View.OnClickListener {
    private Context context;
    private Button btn_login;
    /**
     * Set from the text fields on each login click; the login task reads these fields, not a copy,
     * both in the background and when saving the account.
     */
    private String username;
    private String password;
    private EditText et_username, et_password;
    protected LayoutInflater inflater;
    private Tencent mTencent;
    private TextView btn_register;
    private String access_token;
    private PwAdapter pw_adapter;
    private PopupWindow pw_select_user;
    /**
     * Saved accounts shown by the popup; PwAdapter reads this field on every call, so userselect
     * replacing the list is seen on the next refresh.
     */
    private List<BoxUserInfo> userLoginInfos;
    /**
     * Captured once in onCreate; userselect uses it to choose between the width-based and
     * height-based popup sizes.
     */
    private boolean isPortrait;
    private BoxUserInfo userInfo;
    private ImageView iv_login_wechat, iv_login_qq, iv_login_visitor;
    private TextView tvTitle;
    private ImageView back;
    private TextView btn_forget;
    private IWXAPI api;
    /**
     * Worker that fetches the QQ unionid; WeixinLoginAsyTask joins it so the unionid is set before
     * the request is built. It stays null until a QQ authorization completes, and then the join is
     * skipped.
     */
    private Thread thread;
    private String unionid;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = LoginActivityOld.this;

        APPUtil.settoolbar(getWindow(), this);

        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once here, so a later rotation that does not recreate the activity leaves this
        // value stale for popup sizing.
        isPortrait =  context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        initView();

    }

    private void initView() {

        tvTitle = (TextView) findViewById(R.id.navigation_title);
        tvTitle.setText("登录");
        btn_forget = (TextView) findViewById(R.id.btn_forget);
        btn_forget.setOnClickListener(this);
        btn_register = (TextView) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_pwd);
        back = (ImageView) findViewById(R.id.tv_back);
        back.setOnClickListener(this);
        findViewById(R.id.iv_userselect).setOnClickListener(this);
        iv_login_qq = (ImageView) findViewById(R.id.iv_login_qq);
        iv_login_qq.setOnClickListener(this);
        iv_login_wechat = (ImageView) findViewById(R.id.iv_login_wechat);
        iv_login_wechat.setOnClickListener(this);
    }

    @Override
    public void onClick( View view) {
        // Hides the soft keyboard for every click before dispatching on the view id.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        switch (view.getId()) {
            case R.id.btn_forget:
                Intent intent = new Intent(context, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_register:


                Intent i = new Intent(context, RegisterActivity.class);
                // Started for a result so onActivityResult can close this screen as well when
                // request 100 comes back with result 200.
                startActivityForResult(i, 100);
                break;
            case R.id.btn_login:



                username = et_username.getText().toString();
                password = et_password.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(context, "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Checks run in order: empty account, empty password, then length 6 to 12 with no
                // match of pat, for each field. The first failing check shows its toast and stops.
                // Example: "abc12" has length 5 and is refused here even though pat finds nothing.
                if(username.length() < 6 || username.length() > 12 || pat.matcher(username).find()) {
                    Toast.makeText(context, "账号只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(password.length() < 6 || password.length() > 12 || pat.matcher(password).find()) {
                    Toast.makeText(context, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request runs in doInBackground off the main thread; onPostExecute runs on
                // the main thread, so it may show toasts and finish the activity.
                new AsyncTask<Void, Void, RealLoginResult>() {

                    @Override
                    protected RealLoginResult doInBackground(Void... params) {
                        return GetDataImpl.getInstance(context)
                                .requestLoginUrl(username, password, APPUtil.getAgentId(context));
                    }

                    @Override
                    protected void onPostExecute(RealLoginResult realLoginResult) {
                        super.onPostExecute(realLoginResult);
                        // A null result shows a wrong-password toast, a null getA() returns with
                        // no feedback, "1" is success, and any other value shows the server text
                        // from getB().
                        if (realLoginResult == null) {
                            Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
                        } else {
                            if (realLoginResult.getA() == null) {
                                return;
                            }
                            //登陆成功
                            if (realLoginResult.getA().equals("1")) {
                                // A name already saved is deleted and written again with the
                                // password just typed, rather than being saved a second time.
                                boolean isexist = UserLoginInfoDao.getInstance(context).findUserLoginInfoByName(username);
                                if (!isexist) {
                                    UserLoginInfoDao.getInstance(context).saveUserLoginInfo(username, password);
                                } else {
                                    UserLoginInfoDao.getInstance(context).deleteUserLoginByName(username);
                                    UserLoginInfoDao.getInstance(context).saveUserLoginInfo(username, password);
                                }

                                Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
                                //登陆成功后保存用户信息

                                MyApplication.username = realLoginResult.getC().getUsername();
                                MyApplication.id = realLoginResult.getC().getId();
                                MyApplication.isLogined = true;
                                MyApplication.role = realLoginResult.getC().getNicename();
                                MyApplication.headimgurl = realLoginResult.getC().getAvatar();
                                //sp保存用户信息
                                Util.saveLogin(context, "1",
                                        MyApplication.id,
                                        MyApplication.username,
                                        MyApplication.role,
                                        MyApplication.headimgurl);

                                // Sets result code 200 before closing, the same code this screen
                                // treats as success when it comes back from the register screen.
                                setResult(200);
                                finish();
                            } else {
                                Toast.makeText(context, realLoginResult.getB(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }.execute();

                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_userselect:
                userselect(view);
                break;
            case R.id.iv_login_qq:
                if (!isQQClientAvailable(context)) {
                    Toast.makeText(context, "请安装QQ后在进行授权登录", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A new Tencent instance is created on each click; listener receives the
                // authorization reply through onActivityResult.
                mTencent = Tencent.createInstance("", getApplicationContext());
                mTencent.login(this, "all", listener);
                break;
            case R.id.iv_login_wechat:
                // sendReq asks the WeChat app for authorization with the snsapi_userinfo scope.
                // The reply is not handled in this class; onResume only continues a WeChat login
                // when MyApplication.loginType is "weixin".
                api = WXAPIFactory.createWXAPI(context, "", true);
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(context, "请安装微信后在进行授权登录", Toast.LENGTH_SHORT).show();
                    break;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                api.sendReq(req);
                break;
        }
    }

    private Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
    public interface onRegisterBack {
        void toRegister();
    }

    private boolean is_pwdshow = false;




    /**
     * Returns the input unchanged if encoding throws, so callers always get a string back for
     * non-null input.
     */
    private String urlEncodeUTF8(String s) {
        try {
            s = URLEncoder.encode(s,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }




    /**
     * Scans every installed package for either of two QQ package names, ignoring case; a null
     * package list counts as not installed.
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite")
                        || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles the QQ authorization reply that onActivityResult forwards to the SDK.
     */
    private IUiListener listener = new IUiListener() {

        @Override
        public void onComplete(Object response) {

            try {
                // getString and getInt throw JSONException when a key is missing. That ends in the
                // error toast, and any fields set before the failure stay set.
                MyApplication.openid = ((JSONObject) response).getString("openid");
                MyApplication.access_token = ((JSONObject) response).getString("access_token");
                MyApplication.expires_in = ((JSONObject) response).getInt("expires_in");

                // The thread is kept in the shared field so WeixinLoginAsyTask can wait for the
                // unionid before it sends the login.
                if (MyApplication.access_token != null) {
                    thread = new Thread(unionidRun);
                    thread.start();
                }
                LogUtils.e("qq第三方登录openid=" + MyApplication.openid);
                // expires_in is read a second time as a string for the SDK, while MyApplication
                // keeps the int form read above.
                mTencent.setAccessToken(MyApplication.access_token, ((JSONObject) response).getString("expires_in"));
                mTencent.setOpenId(MyApplication.openid);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "登录错误", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(context, "登录错误" + e.errorMessage, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "用户取消了登录", Toast.LENGTH_SHORT).show();
        }
    };


    public Runnable unionidRun = new Runnable() {
        public void run() {
            getQQUnionid();

        }
    };

    private void getQQUnionid() {
        try {
            // Substitutes the URL-encoded token for the ACCESSTOKEN placeholder in the configured
            // address.
            String url = HttpUrl.GET_QQ_UNIONID.replace("ACCESSTOKEN", urlEncodeUTF8(MyApplication.access_token));
            String s = NetworkManage.getInstance().doGetHttpResponse(url);
            // Strips the callback wrapper so the body parses as JSON. Example: "callback(
            // {"unionid":"u1"} );" becomes " {"unionid":"u1"} ", and JSONObject accepts the
            // leading space.
            s = s.replace("callback(","");
            s = s.replace(");","");
            LogUtils.e("callback="+s);
            try {
                // If parsing fails, MyApplication.unionid keeps its previous value. Every
                // exception is only logged, so the thread always ends normally and a join on it
                // returns.
                MyApplication.unionid = new JSONObject(s).getString("unionid");
                LogUtils.e("unionid=" + MyApplication.unionid);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onResume() {

        super.onResume();
        // Resumes a WeChat login using the name and avatar already placed in MyApplication, with
        // "weixin" as the login type.
        if(MyApplication.loginType == "weixin"){
            LogUtils.e("onresume");
            new WeixinLoginAsyTask(MyApplication.username,MyApplication.headimgurl,"weixin").execute();
        }
    }



    /**
     * 点第一次显示下拉选择栏表
     * 再点就消失
     * @param v
     */
    private void userselect(View v) {
        // A second tap while the popup is showing only dismisses it.
        if (pw_select_user != null && pw_select_user.isShowing()) {
            pw_select_user.dismiss();
        } else {
            // Clears the old list before the reference is replaced with a fresh load from the DAO.
            if (userLoginInfos != null) {
                userLoginInfos.clear();
            }

            userLoginInfos = UserLoginInfoDao.getInstance(this).getUserLoginInfo();

            // With no saved users, no popup is created or shown.
            if(userLoginInfos == null) {//没有保存的登录用户
                return;
            }
            if (pw_adapter == null) {
                pw_adapter = new PwAdapter();
            }
            int width = 0;
            int height = 0;
            if (HttpUrl.isDebug) {
                LogUtils.e("isPortrait:" + isPortrait);
            }
            // Portrait uses the screen width and 80dp; landscape uses the screen height and 50dp.
            // The popup width below is the difference between the two.
            if (isPortrait) {
                width = DimensionUtil.getWidth(context);
                height = DimensionUtil.dip2px(context, 80);
            } else {
                width = DimensionUtil.getHeight(context);
                height = DimensionUtil.dip2px(context, 50);
            }


            if (pw_select_user == null) {
                View contentView = inflater.inflate(R.layout.wancms_pw_list, null);
                ListView lv = (ListView) contentView.findViewById(R.id.lv_pw);

                lv.setCacheColorHint(Color.TRANSPARENT);
                lv.setAdapter(pw_adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing an entry closes the popup and fills both fields with that saved
                        // account's name and password.
                        pw_select_user.dismiss();
                        //设置账号
                        userInfo = userLoginInfos.get(position);
                        et_username.setText(userInfo.username);
                        et_password.setText(userInfo.password);
                        et_username.setEnabled(true);

                    }
                });

                // Created only on the first show, so this width is fixed from then on. Example: a
                // width of 1080px with 80dp at density 3 (240px) gives an 840px popup.
                pw_select_user = new PopupWindow(contentView, width - height, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                //用于点击空白处消失
                pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pw_select_user.setContentView(contentView);
            } else {
                //刷新适配器
                pw_adapter.notifyDataSetChanged();
            }

            // showAsDropDown places the popup's left edge at the anchor's left plus this offset.
            // With the 840px example the offset is -840 + 102 = -738, so the right edge ends 34dp
            // past the anchor's left edge.
            pw_select_user.showAsDropDown(v, -(width - height) + DimensionUtil.dip2px(context, 34), 0);
        }


        //用户选中后会自动填充密码

    }

    /**
     * 用户选择显示的弹出框，既显示输入过的账号
     */
    private class PwAdapter extends BaseAdapter {
        /**
         * Overwritten by every getView call, so it only ever holds the last row's delete button.
         */
        private ImageView iv_delete;
        @Override
        public int getCount() {
            return userLoginInfos.size();
        }

        @Override
        public Object getItem( int position) {
            return userLoginInfos.get(position);
        }

        @Override
        public long getItemId( int position) {
            return position;
        }

        @Override
        public View getView( final int position, View view, ViewGroup viewGroup) {
            View v = view;
            if (v == null) {
                v = inflater.inflate(R.layout.wancms_pw_list_item, null);
            }
            TextView tvUsername = (TextView) v.findViewById(R.id.tv_username);
            iv_delete = (ImageView) v.findViewById(R.id.ib_delete);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick( View view) {
                                                 //判断该用户是不是输入框中内容的用户 如果是清空该用户
                                                 String name = et_username.getText().toString().trim();
                                                 // If the entry being deleted is the one in the
                                                 // account field (compared after trim), both fields
                                                 // are cleared.
                                                 if (name.equals(userLoginInfos.get(position).username)) {
                                                     et_username.setText("");
                                                     et_password.setText("");
                                                 }
                                                 //查找该内容删除
                                                 UserLoginInfoDao.getInstance(context).deleteUserLoginByName(userLoginInfos.get(position).username);
                                                 //然后内存中移除刷新BaseAdapter
                                                 userLoginInfos.remove(position);
                                                 if (pw_adapter != null) {
                                                     pw_adapter.notifyDataSetChanged();
                                                 }

                                             }
                                         }

            );
            tvUsername.setText(userLoginInfos.get(position).username);
            return v;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When registration comes back with 200, this screen closes too, and the QQ check below
        // still runs.
        if (requestCode == 100
                && resultCode == 200) {
            finish();
        }
        LogUtils.e("登陆获取结果");
        // Forwarding to the SDK first lets listener store the token on mTencent, which the
        // UserInfo request below reads.
        if(requestCode== 11101 && resultCode==RESULT_OK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            Tencent.handleResultData(data, listener);
            UserInfo info = new UserInfo(this, mTencent.getQQToken());
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    LogUtils.e("获取qq用户数据错误");

                }
                @Override
                public void onComplete(final Object response) {
                    try {
                        JSONObject j=(JSONObject)response;

                        // Passes the QQ nickname and the figureurl_qq_2 avatar to the shared login
                        // task with type "qq".
                        new WeixinLoginAsyTask(j.getString("nickname"),j.getString("figureurl_qq_2"),"qq").execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
                    }
                }
                /**
                 * 如果用户取消 登录
                 */
                @Override
                public void onCancel() {
                    LogUtils.e("用户取消获取qq用户数据");
                }
            };
            info.getUserInfo(listener);
        }

    }

    /**
     * Sends a third-party login for QQ or WeChat, depending on the type passed in, and marks the
     * user as logged in on success.
     */
    private class WeixinLoginAsyTask extends AsyncTask<Void, Void, WXLoginResult> {

        private JSONObject json;
        private String nickname, headimgurl;
        /**
         * The constructor always overwrites this default with its type argument.
         */
        private String loginType = "qq";
        public WeixinLoginAsyTask(String nickname,String headimgurl,String type) {
            this.nickname = nickname;
            this.headimgurl = headimgurl;
            this.loginType = type;
        }

        @Override
        protected WXLoginResult doInBackground(Void... params) {
            json = new JSONObject();
            try {
                // Blocks this background thread until the unionid fetch finishes. An interruption
                // is only logged, and the request then goes ahead with whatever unionid is set.
                if (thread != null) {
                    thread.join();  //等QQ的unionid取回
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Without an openid no request is sent; the null result makes onPostExecute do
            // nothing.
            if(MyApplication.openid != null) {
                try {
                    json.put("g", MyApplication.openid);
                    json.put("h", MyApplication.access_token);
                    json.put("m", MyApplication.unionid);
                    json.put("i", String.valueOf(MyApplication.expires_in));
                    json.put("j", nickname);
                    json.put("k", headimgurl);
                    json.put("l", loginType);
                    // Besides the values gathered from the SDK, the payload carries a fixed "2",
                    // the game id, an empty string, the agent id and the app id under
                    // single-letter keys.
                    json.put("c", "2");
                    json.put("d", MyApplication.gameId);
                    json.put("e", "");
                    json.put("f", APPUtil.getAgentId(context));
                    json.put("x", MyApplication.appId);
                    LogUtils.e("第三方登录参数" + "m==" + MyApplication.unionid);
                } catch (JSONException e) {
                    // The error is only logged; the request below is still sent with whatever keys
                    // were added before the failure.
                    LogUtils.e("第三方登录参数异常");

                }
            }  else {
                LogUtils.e("openid=null");
                return null;
            }
            return GetDataImpl.getInstance(context).WeixinLogin(json.toString());
        }

        @Override
        protected void onPostExecute(WXLoginResult wxLoginResult) {
            super.onPostExecute(wxLoginResult);

            if(wxLoginResult != null){

                // On "1", sets the login fields and closes. Unlike password login, this path
                // neither calls Util.saveLogin nor sets an activity result.
                if (wxLoginResult.getZ().equals("1")) {
                    Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
                    //登陆成功后保存用户信息
                    MyApplication.isLogined = true;
                    MyApplication.id = wxLoginResult.getUu();//id
                    MyApplication.role = wxLoginResult.getR();//昵称
                    MyApplication.username = wxLoginResult.getB();//登录用户名
                    LoginActivityOld.this.finish();
                }else {
                    Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
}
