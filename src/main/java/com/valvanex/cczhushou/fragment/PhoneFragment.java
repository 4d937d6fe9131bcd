/*
 * Runs the phone-number sign-up form: it checks the typed account, password and code, asks for a
 * code by account, registers the account, and then logs straight in with the same values. The
 * username, password and yzm fields carry the input from the click handler to the background tasks
 * and to doLogin. A register result whose getA() is "1" leads to doLogin, which stores the
 * credentials locally, fills the MyApplication session fields, saves the login through Util, sets
 * result 200 on the host and finishes it. The agreement checkbox must be checked before any
 * register request is sent.
 */
package com.valvanex.cczhushou.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.db.UserLoginInfoDao;
import com.valvanex.cczhushou.domain.RealLoginResult;
import com.valvanex.cczhushou.domain.YzmResult;
import com.valvanex.cczhushou.network.GetDataImpl;
import com.valvanex.cczhushou.network.HttpUrl;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.util.APPUtil;
import com.valvanex.cczhushou.util.CountDownTimerUtils;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.Util;

import java.util.regex.Pattern;

import okhttp3.Request;

/**
 * 手机号注册
 */
public class PhoneFragment extends BaseFragment implements View.OnClickListener {
    private EditText et_username,et_password,et_yzm;
    private Button btn_get_identifycode,btn_register;
    private ImageView iv_pwdishow;
    private CheckBox checkBox;
    private TextView tvPrivacy,tv_agreement;

    /**
     * These hold the text as read at the last click, not the live input, and the async callbacks
     * read them later.
     */
    private String username;
    private String password;
    private String yzm;

    /**
     * Any match of find() anywhere in the string rejects the input, so one character that is not
     * an English letter or digit is enough to fail the account or password check.
     */
    private Pattern pat=Pattern.compile("[^A-Za-z0-9]");//正则判断

    /**
     * Starts false, meaning the password is masked, and flips on each eye-icon click.
     */
    private boolean is_pwdshow = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_view must be set before initView, because every lookup there goes through it.
        fragment_view = inflater.inflate(R.layout.fragment_phone, container, false);
        initView();
        return fragment_view;
    }

    /**
     * Binds the views and sends every clickable one to onClick. The checkbox and the three inputs
     * get no listener and are only read when a click happens.
     */
    private void initView() {
        checkBox = fragment_view.findViewById(R.id.checkbox);
        iv_pwdishow = (ImageView) fragment_view.findViewById(R.id.iv_pwdishow);
        iv_pwdishow.setOnClickListener(this);


        et_username = fragment_view.findViewById(R.id.et_username);
        et_password = fragment_view.findViewById(R.id.et_pwd);
        et_yzm = fragment_view.findViewById(R.id.et_yzm);

        btn_register = fragment_view.findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);

        btn_get_identifycode = fragment_view.findViewById(R.id.btn_get_identifycode);
        btn_get_identifycode.setOnClickListener(this);

        tvPrivacy = fragment_view.findViewById(R.id.tv_privacy);
        tvPrivacy.setOnClickListener(this);
        tv_agreement = fragment_view.findViewById(R.id.tv_agement);
        tv_agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard for every click, using the clicked view's window token, and
        // skips this step if the service is missing.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager!=null){
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        switch (v.getId()){
            case R.id.btn_register:
                if (checkBox.isChecked()){
                    username = et_username.getText().toString();
                    password = et_password.getText().toString();
                    yzm  = et_yzm.getText().toString();
                    // Checks run from empty to format, and the first failure returns after showing
                    // a single toast, so the user sees one problem at a time.
                    if (TextUtils.isEmpty(username)){
                        Toast.makeText(context,"请输入账号",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(password)){
                        Toast.makeText(context,"请输入密码",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(yzm)){
                        Toast.makeText(context,"请输入验证码",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Example: "abc12" fails on length 5, "abc_123" passes the length test but '_'
                    // is matched by pat, and "abc123" passes.
                    if (username.length()<6||username.length()>12|| pat.matcher(username).find()){
                        Toast.makeText(context,"账号只能由6到12位英文或数字组成",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (password.length()<6||password.length()>12||pat.matcher(password).find()){
                        Toast.makeText(context,"密码只能由6到12位英文或数字组成",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only the length of the code is checked, so any six characters get through
                    // here.
                    if (yzm.length()!=6){
                        Toast.makeText(context,"验证码格式错误",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The request runs in doInBackground, off the UI thread, and onPostExecute
                    // comes back on the UI thread to show toasts or go on to doLogin.
                    new AsyncTask<Void,Void, YzmResult>(){

                        @Override
                        protected YzmResult doInBackground(Void... voids) {
                            return GetDataImpl.getInstance(context).requestPhoneRegisterUrl(username,yzm,password,
                                    APPUtil.getAgentId(context));
                        }

                        @Override
                        protected void onPostExecute(YzmResult yzmResult) {
                            super.onPostExecute(yzmResult);
                            // A null result shows nothing at all, and a non-null result whose
                            // getA() is not "1" shows its getB() text.
                            if (yzmResult!=null&&yzmResult.getA().equals("1")){
                                doLogin();
                            }else if (yzmResult!=null) {
                                Toast.makeText(context,yzmResult.getB(),Toast.LENGTH_SHORT).show();
                            }


                        }
                    }.execute();
                }else {
                    Util.toast(context,"请先同意用户协议及隐私政策");
                }

                break;
            case R.id.btn_get_identifycode:
                // Asking for a code needs only a valid account, checked by the same rules as in
                // the register branch, and the agreement checkbox is not consulted.
                username = et_username.getText().toString();
                if (TextUtils.isEmpty(username)){
                    Toast.makeText(context,"请输入账号",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (username.length()<6||username.length()>12|| pat.matcher(username).find()){
                    Toast.makeText(context,"账号只能由6到12位英文或数字组成",Toast.LENGTH_SHORT).show();
                    return;
                }
                // "4" is passed through exactly as written.
                NetWork.getInstance().requestYzmUrl(username, "4", new OkHttpClientManager.ResultCallback<YzmResult>() {


                    @Override
                    public void onResponse(YzmResult response) {

                        // response is used without a null check, and a getA() other than "1" shows
                        // getB() and starts no countdown.
                        if (response.getA().equals("1")){
                            Toast.makeText(context,"验证码已经发送",Toast.LENGTH_SHORT).show();
                            // 60000 ms with 1000 ms ticks gives 60 ticks on the code button.
                            new CountDownTimerUtils(context, btn_get_identifycode,60000,1000).start();
                        }else {
                            Toast.makeText(context,response.getB(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // Any failed request gets the same generic toast, and no countdown starts.
                        Toast.makeText(context,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.tv_privacy:
                Util.openWeb(context,"隐私政策", HttpUrl.privacy_url);
                break;
            case R.id.tv_agement:
                Util.openWeb(context,"用户协议", HttpUrl.agreement_url);
                break;
            case R.id.iv_pwdishow:
                if (iv_pwdishow != null) {
                    // Both branches move the cursor back to the end of the text after the input
                    // type changes, so it stays where the user was typing.
                    if (is_pwdshow) {
                        is_pwdshow = false;
                        iv_pwdishow.setImageResource(R.mipmap.wancms_eye_close);
                        et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        Editable editable = et_password.getText();
                        Selection.setSelection(editable, editable.length());
                    } else {
                        iv_pwdishow.setImageResource(R.mipmap.wancms_eye_open);
                        is_pwdshow = true;
                        et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        Editable editable = et_password.getText();
                        Selection.setSelection(editable, editable.length());
                    }
                }
                break;

        }

    }

    /**
     * Logs in with the username and password fields saved by the register click, so it only makes
     * sense after that branch has filled them. The network call runs in the background.
     */
    private void doLogin() {
           new AsyncTask<Void,Void, RealLoginResult>(){

               @Override
               protected RealLoginResult doInBackground(Void... voids) {
                   return GetDataImpl.getInstance(context).requestLoginUrl(username,password,
                           APPUtil.getAgentId(context));
               }

               @Override
               protected void onPostExecute(RealLoginResult loginResult) {
                   super.onPostExecute(loginResult);
                   if (loginResult != null && loginResult.getA().equals("1")){
                       // The lookup uses the username returned in getC(), while the delete and
                       // save use the typed username. An existing record is deleted and saved
                       // again, so the stored password matches this sign-up.
                       boolean isSaved = UserLoginInfoDao.getInstance(context).findUserLoginInfoByName(loginResult.getC().getUsername());
                       if (!isSaved){
                           //没有保存过当前用户
                           UserLoginInfoDao.getInstance(context).saveUserLoginInfo(username,password);
                       }else {
                           //保存过当前用户，则清除本地保存数据后重新保存
                           UserLoginInfoDao.getInstance(context).deleteUserLoginByName(username);
                           UserLoginInfoDao.getInstance(context).saveUserLoginInfo(username,password);
                       }
                       // The session goes into static MyApplication fields and is then persisted
                       // with the "1" flag through Util.saveLogin, which reads those same fields.
                       MyApplication.username = username;
                       MyApplication.id = loginResult.getC().getId();
                       MyApplication.isLogined = true;
                       MyApplication.role = loginResult.getC().getNicename();
                       Util.saveLogin(context, "1", MyApplication.id, MyApplication.username, MyApplication.role);
                       Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                       // The host gets result code 200 before it finishes, so its caller can tell
                       // that sign-up and login succeeded.
                       context.setResult(200);
                       context.finish();
                   }else if (loginResult != null) {
                       // A failed login leaves the account registered but not logged in, and only
                       // the getB() text is shown.
                       Toast.makeText(context,loginResult.getB(),Toast.LENGTH_SHORT).show();
                   }
               }
           }.execute();
    }
}
