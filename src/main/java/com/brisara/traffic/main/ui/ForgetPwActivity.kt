/*
 * Runs a password reset in two steps: the countdown view asks for an SMS captcha for the entered
 * phone, and the confirm button checks the form and submits it. getCode must succeed first,
 * because findPW refuses to submit while captcha is null. The stored captcha's random value is
 * sent along with the code the user typed. Submission chains two calls, and the result of the
 * first becomes a key that the second needs together with the new password.
 */
package com.brisara.traffic.main.ui

import android.content.Intent
import android.graphics.Color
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
import com.brisara.basic.view.ClearEditText
import com.brisara.basic.view.CountDownView
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.bean.Captcha

class ForgetPwActivity:BaseActivity(),View.OnClickListener{
    override fun onCreatee(savedInstanceState: Bundle?) {
        val navigation=findViewById(R.id.navigation) as Navigation
        navigation.title("忘记密码").left(true)
        val countDownView=findViewById(R.id.count_down_view) as CountDownView
        // The arguments are the idle label, the colours and the suffix shown after the seconds.
        // The countdown itself only starts in getCode, after a captcha response arrives.
        countDownView.setStyle("获取验证码", Color.parseColor("#2F69AA"),Color.parseColor("#2F69AA"),"s重新发送",Color.parseColor("#2F69AA"))
        (findViewById(R.id.count_down_view) as CountDownView).setOnClickListener(this)
        (findViewById(R.id.bt_sure) as TextView).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.count_down_view->{
                //获取验证码
                val et_yzm=findViewById(R.id.et_yzm) as ClearEditText
                et_yzm.requestFocus()
                getCode()
            }
            R.id.bt_sure->{
                //提交申请
                findPW()
            }
        }
    }

    /**
     * Set only by a successful getCode and sent as randomMobile alongside the typed code. It stays
     * set while the activity lives, so a later submit reuses it.
     */
    var captcha:Captcha?=null//获取的验证码返回数据
    private fun findPW(){
        val card_id=(findViewById(R.id.et_card_id) as ClearEditText).text?.trim().toString()
        val phone=(findViewById(R.id. et_phone) as ClearEditText).text?.trim().toString()
        val  yzm=(findViewById(R.id.et_yzm) as ClearEditText).text?.trim().toString()
        val  new_pw=(findViewById(R.id.et_new_pw) as ClearEditText).text?.trim().toString()
        if (TextUtils.isEmpty(card_id)) {
            ToastUtils.show("请输入正确的证件号")
            return
        }
        // Only the length is checked here, so any 11 characters pass.
        if (phone.length!=11) {
            ToastUtils.show("请输入正确的手机号码")
            return
        }
        if (captcha==null){
            ToastUtils.show("请获取验证码")
            return
        }
        // The range is inclusive: 6 and 10 characters pass, while 5 and 11 are rejected.
        if (new_pw.length !in 6..10){
            ToastUtils.show("新密码数字和字母组合，长度6-10位")
            return
        }
        val obj1=BodyCreater.getInstance().put("idno",card_id)
                .put("userMobile",phone).put("captchaMobile",yzm).put("randomMobile",captcha?.random)
        // The unwrapped result of findPw1 becomes the skey for findPw2. If the first call errors,
        // the flatMap is never reached and findPw2 is not sent.
        Requestt.request(Api.getLoginService().findPw1(obj1.create()))
                .flatMap<HttpResult<*>> {
                    Requestt.requestHttpResult(Api.getLoginService().findPw2(BodyCreater.getInstance().put("skey",it).put("newPwd",new_pw).create()))
                }.subscribe(object :RxObserver<HttpResult<*>>(this){
                    override fun onSuccess(t: HttpResult<*>?) {
                        if (t?.isSuccess()!!) {
                            ToastUtils.show("密码修改成功")
                            // On success LoginActivity is started without finishing this screen.
                            startActivity(Intent(mContext,LoginActivity::class.java))
                        }else ToastUtils.show(t.message)
                    }
                })

    }
    //获取验证码
    private fun getCode(){
        val phone=(findViewById(R.id. et_phone) as ClearEditText).text?.trim().toString()
        if (TextUtils.isEmpty(phone)|| phone.length!=11){
            ToastUtils.show("请输入正确的手机号码")
            return
        }
        // The phone is encrypted with AESUtil before it is sent to getCaptcha, together with the
        // literal "1".
        val newPhone=AESUtil.encrypt(phone,"AES_KEY_PLACEHOLDER".toByteArray())
        Requestt.request(Api.getLoginService().getCaptcha(newPhone,"1")).subscribe(object :RxObserver<Captcha>(this){
            override fun onSuccess(t: Captcha?) {
                captcha=t
                (findViewById(R.id.count_down_view) as CountDownView).start()
            }
        })
    }
    override fun getNetData() {
    }

    override fun getLayoutId(): Int = R.layout.activity_forget_pw
}
