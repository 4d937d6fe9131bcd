/*
 * Lets a user reset a forgotten password. One button requests a verification code for the entered
 * phone number, and another checks the form and submits the reset. Both buttons go through
 * onClick, which copies the entered phone, code and password into the username, verifyCode and
 * password fields before calling getVerifyCode or resetPassword, so those fields must be filled
 * first. The code request uses NetWork's callback API. The reset runs GetDataImpl work inside an
 * AsyncTask and handles the result on the UI thread.
 */
package com.valvanex.cczhushou.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.domain.YzmResult;
import com.valvanex.cczhushou.network.GetDataImpl;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.util.APPUtil;
import com.valvanex.cczhushou.util.Util;
import com.valvanex.cczhushou.view.CountdownView;

import okhttp3.Request;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
    private EditText etPhone,etVerify,etPassword,etPasswordConfirm;
    /**
     * Countdown button for requesting a code; resetState is called on the invalid-number path and
     * on every failed request, so the button becomes usable again.
     */
    private CountdownView btnVerify;
    private TextView btnConfirm;
    /**
     * Read from the inputs in onClick just before the request that uses them; they do not follow
     * later typing.
     */
    private String username,verifyCode,password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
        initTitle("忘记密码");
        APPUtil.settoolbar(getWindow(),this);
    }

    private void initView(){
        etPhone = (EditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);
        btnVerify = (CountdownView) findViewById(R.id.btn_verify);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnVerify.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Requests a code for the number already stored in username, passing the fixed value "5" as
     * given. A network error, a null response, or a response whose A is not "1" resets the
     * countdown button.
     */
    private void getVerifyCode(){
        NetWork.getInstance().requestYzmUrl(username, "5",
            new OkHttpClientManager.ResultCallback<YzmResult>() {
                @Override
                public void onError(Request request, Exception e) {
                    btnVerify.resetState();
                    Util.toast(context, "网络异常，请稍后再试");
                }

                @Override
                public void onResponse(YzmResult response) {
                    if (null == response) {
                        btnVerify.resetState();
                        return;
                    }
                    // B is shown whenever a response arrives, whether or not A is "1".
                    Util.toast(context, response.getB());
                    if (!"1".equals(response.getA())) {
                        btnVerify.resetState();
                    }
                }
            });
    }

    /**
     * Runs the reset request in the background; password is passed in two argument positions
     * because onClick has already checked that both password fields match.
     */
    private void resetPassword(){
        new AsyncTask<Void,Void,YzmResult>(){

            @Override
            protected YzmResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(context).requestForgetPwdUrl(
                        username, verifyCode, password, password,
                        APPUtil.getAgentId(context));
            }

            @Override
            protected void onPostExecute(YzmResult result) {
                super.onPostExecute(result);
                // A null result ends without any message; A equal to "1" shows the success toast
                // and closes the screen, and any other value shows B.
                if (null == result) {
                    return;
                }
                if ("1".equals(result.getA())) {
                    Toast.makeText(context, "密码重置成功",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(context, result.getB(),Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Hides the soft keyboard before handling either button.
     */
    @Override
    public void onClick(View v) {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        switch (v.getId()){
            case R.id.btn_verify:
                username = etPhone.getText().toString();
                // Only the length is checked, so "1380000000" (10 characters) is rejected while
                // any 11 characters pass; resetState runs here as it does on the request failure
                // paths.
                if(username.length()!=11){
                    Util.toast(this,"请输入正确的手机号码");
                    btnVerify.resetState();
                    break;
                }
                getVerifyCode();
                break;
            case R.id.btn_confirm:
                username = etPhone.getText().toString();
                // Checks run in order (phone exactly 11 characters, code exactly 6, password at
                // least 6, confirmation equal), and the first failure shows its toast and stops
                // without sending anything.
                if(username.length()!=11){
                    Util.toast(this,"请输入正确的手机号码");
                    break;
                }
                verifyCode = etVerify.getText().toString();
                if(verifyCode.length()!=6){
                    Util.toast(this,"请输入正确的验证码");
                    break;
                }
                password = etPassword.getText().toString();
                if(password.length()<6){
                    Util.toast(this,"密码只能由6到12位小写英文或数字组成");
                    break;
                }
                if(!password.equals(etPasswordConfirm.getText().toString())){
                    Util.toast(this,"请保证前后输入的密码一致");
                    break;
                }
                resetPassword();
                break;
        }
    }
}
