/*
 * Signs a user in: the state button checks that the account and password are not empty, encrypts
 * both with AESUtil and posts them as a login body with loginType "1". A successful result shows
 * any passTip, stores the returned User under "USER" through SharePrefUtil and opens MainActivity.
 * This screen is then finished, so back does not return to it. The forget link opens
 * ForgetPwActivity on top of this screen.
 */
package com.brisara.traffic.main.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.hjq.toast.ToastUtils
import com.iflytek.cloud.msc.util.AESUtil
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.ClearEditText
import com.brisara.basic.view.EyeImageView
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.bean.User

class LoginActivity:BaseActivity(),View.OnClickListener{
    override fun onCreatee(savedInstanceState: Bundle?) {
        val state=(findViewById(R.id.state_button) as TextView)
        state.setOnClickListener(this)
        (findViewById(R.id.iv_eye) as EyeImageView).setEditText(findViewById(R.id.et_pw)as ClearEditText)
        (findViewById(R.id.tv_forget_pw) as TextView).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_forget_pw->startActivity(Intent(mContext,ForgetPwActivity::class.java))
            R.id.state_button->login()
        }
    }
    private fun login(){
        val user_id=(findViewById(R.id.et_phone) as ClearEditText).text.toString().trim()
        val user_pw=(findViewById(R.id.et_pw) as ClearEditText).text.toString().trim()
        if (TextUtils.isEmpty(user_id)) {
            ToastUtils.show("请输入员工号")
            return
        }
        if (TextUtils.isEmpty(user_pw)) {
            ToastUtils.show("请输入登录密码")
            return
        }
        // Both values are encrypted with the same key, so only ciphertext goes into the request
        // body.
        val user_new = AESUtil.encrypt(user_id, "AES_KEY_PLACEHOLDER".toByteArray())
        val pw_new = AESUtil.encrypt(user_pw, "AES_KEY_PLACEHOLDER".toByteArray())
        Requestt.requestHttpResult(Api.getLoginService().login(BodyCreater.getInstance().put("userAccount",user_new)
                .put("userPwd",pw_new).put("loginType","1").create()))
                .subscribe(object:RxObserver<HttpResult<User>>(this){
                    override fun onSuccess(t: HttpResult<User>?) {
                        if (t!=null&&t.isSuccess()){
                            if (!t.data.passTip.isNullOrEmpty()){
                                ToastUtils.show(t.data.passTip)
                            }
                            // The user is stored before MainActivity is started, so the record is
                            // already saved when the next screen launches.
                            SharePrefUtil.putObj("USER",t.data)
                            startActivity(Intent(mContext,MainActivity::class.java))
                            finish()
                        }else ToastUtils.show(t?.message?:"请求出错")

                    }

                })

    }
    override fun getNetData() {
    }

    override fun getLayoutId(): Int = R.layout.activity_login
}
