/*
 * Builds an account-and-password login screen inside an SDK activity. Construction inflates the
 * layout, binds the widgets, prefills the last saved credentials, adds one button per configured
 * third-party login type and loads the saved accounts on a worker thread. Clicks reach onClick,
 * which hands login, registration and password recovery to the presenter, or opens a lazily built
 * dropdown of saved accounts. Picking, deleting or emptying accounts in that dropdown updates the
 * fields and the stored data. Login results come back through the nested LoginViewCallback, which
 * reports errors or closes the screen and forwards success parameters to the game's registered
 * login callback.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.callback.LoginErrorCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.global.login.adapter.AccountListAdapter
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter
import com.lanrato.riversdk.global.login.utils.LoginTypeUtils
import java.util.Locale

/**
 * The view is passed as listener both to the account list's item clicks and to the adapter's
 * delete and empty callbacks.
 */
class GlobalLoginView(activity: Activity?, private val presenter: GlobalLoginPresenter) : IView(activity),
    AdapterView.OnItemClickListener, AccountListAdapter.OnDeleteCallback {
    /**
     * activity!! throws when a null activity is passed, although the parameter type allows null;
     * this one callback instance is shared by password login and every third-party button.
     */
    private val loginCallback = LoginViewCallback(activity!!, presenter)
    /**
     * Created on the first tap of the more-accounts icon and reused afterwards.
     */
    private var accountListView: PopupWindow? = null
    private val llAuthrizedAppList: LinearLayout
    private val etAccount: EditText
    private val etPassword: EditText
    private val btnLogin: Button
    private val btnRegister: Button
    private val ivForgetPwd: ImageView
    private val ivMoreAccount: ImageView
    /**
     * Replaced wholesale by initLocalData on a worker thread; the popup adapter receives whichever
     * list object is held when the popup is first built.
     */
    private var mAccountList: ArrayList<UserInfo> = ArrayList()

    /**
     * Only the login button uses this listener, with 1000 as its interval; a click that comes too
     * soon is just logged, while the other widgets use the view itself as listener.
     */
    private val abortFastClickListener = object: OnAbortFastClickListener(1000, this) {
        override fun onClickTooFast(v: View) {
            LogHelper.d(TAG, "$v click too fast!")
        }
    }

    init {
        tag = TAG
        // Layout and ids are looked up by name at runtime, so each name must exist in the host
        // app's resources for findViewById to find the widget.
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_view_layout"), this)
        llAuthrizedAppList  = findViewById(ResourceUtils.getResourceId(context, "ll_authrized_app_list"))
        etAccount = findViewById(ResourceUtils.getResourceId(context, "et_account"))
        etPassword = findViewById(ResourceUtils.getResourceId(context, "et_password"))
        setEditTextPwdInputType(etPassword)
        btnLogin = findViewById(ResourceUtils.getResourceId(context, "btn_login"))
        btnRegister = findViewById(ResourceUtils.getResourceId(context, "btn_register"))
        ivForgetPwd = findViewById(ResourceUtils.getResourceId(context, "iv_forget_pwd"))
        ivMoreAccount = findViewById(ResourceUtils.getResourceId(context, "iv_more_account"))

        btnLogin.setOnClickListener(abortFastClickListener)
        btnRegister.setOnClickListener(this)
        ivForgetPwd.setOnClickListener(this)
        ivMoreAccount.setOnClickListener(this)
        // Stays hidden until updateAccountList finds more than one saved account.
        ivMoreAccount.visibility = View.GONE
        // 初始化最后一个登录的账号密码
        initView()
        // 加载本地数据库登录数据
        initLocalData()
    }

    private fun addAuthorizedLoginBtn(context: Context) {
        val thirdLoginTypeArray = LoginTypeUtils.getThirdLoginTypeArray(context)
        // With no configured types the method returns early, so not even the anonymous button is
        // added.
        if(thirdLoginTypeArray == null || thirdLoginTypeArray.isEmpty()) {
            return
        }
        // Going through a set drops duplicate type names from the configuration.
        val loginTypeList = ArrayList(thirdLoginTypeArray.toSet())
        // 添加游客登录
        if (!loginTypeList.contains(UserType.ANYNOMOUS_TYPE.name)) {
            loginTypeList.add(0, UserType.ANYNOMOUS_TYPE.name)
        }
        // 华为渠道添加华为登录
        if (context.packageName.lowercase(Locale.getDefault()).contains(".huawei")) {
            if (!loginTypeList.contains(UserType.HUAWEI_TYPE.name)) {
                loginTypeList.add(UserType.HUAWEI_TYPE.name)
            }
        }
        // Sorting by name gives an order independent of configuration order; the anonymous entry
        // is then moved to the front. Example: [B, A, B] becomes [B, A], then [ANYNOMOUS_TYPE, B,
        // A], sorts to [A, ANYNOMOUS_TYPE, B], ends as [ANYNOMOUS_TYPE, A, B].
        loginTypeList.sort()
        // 删除游客登录项
        loginTypeList.remove(UserType.ANYNOMOUS_TYPE.name)
        // 添加游客登录放在最前面
        loginTypeList.add(0, UserType.ANYNOMOUS_TYPE.name)
        for (loginType in loginTypeList) {
            LogHelper.d(TAG, "login type=${loginType}")
            val type = UserType.toUserType(loginType)
            val loginBtn = LoginTypeUtils.createLoginButton(type, getActivity(), presenter, loginCallback)
            // createLoginButton may return null for a type; such entries are skipped and leave no
            // gap in the row.
            if (loginBtn == null) {
                continue
            }
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            // Equal weight 1 on every button spreads them evenly across the row.
            params.weight = 1F
            llAuthrizedAppList.addView(loginBtn, params)
        }
    }

    private fun initLocalData() {
        // The database read runs off the main thread; updateAccountList then posts the icon change
        // back to the main thread.
        TaskExecutor.getInstance().execute(Runnable {
            mAccountList = ArrayList(GlobalLoginDao.getAllAccountInfo(mActivity))
            updateAccountList()
        })
    }

    private fun initPopWindow() {
        // Reads the laid-out width of the account field's parent so the dropdown spans the whole
        // input row; it is only built from a click, after layout.
        val w = (etAccount.parent as View).width
        // Height is 300 pixels and focusable is true, so a back press or outside touch dismisses
        // it; etAccount is only the initial content view and is replaced by the inflated list
        // below.
        accountListView = PopupWindow(etAccount, w, 300, true)
        accountListView!!.setOnDismissListener { // 关闭后刷新更多账号按钮的显示状态
           updateAccountList()
        }
        val contentView = LayoutInflater.from(mActivity).inflate(
            ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_pop_account_list"), null
        )
        val listview = contentView.findViewById<ListView>(ResourceUtils.getResourceId(mActivity, "lvAccountList"))
        listview.adapter = AccountListAdapter(mActivity, mAccountList, this)
        listview.onItemClickListener = this
        accountListView!!.contentView = contentView
        accountListView!!.isTouchable = true
        //设置PopupWindow的背景
        accountListView!!.setBackgroundDrawable(BitmapDrawable())
    }

    private fun initView() {
        // Fields are filled only when both an account and a password are stored, so the blank pair
        // written by empty() leaves them empty.
        val lastAccount = GlobalLoginDao.getLastLoginAccount(getActivity())
        val lastPwd = GlobalLoginDao.getLastLoginPwd(getActivity())
        if (StringUtils.isNotEmpty(lastAccount) && StringUtils.isNotEmpty(lastPwd)) {
            etAccount.setText(lastAccount)
            etPassword.setText(lastPwd)
        }
        val context = getContext()
       addAuthorizedLoginBtn(context)
    }

    private fun showAccountList() {
        if (accountListView == null) {
            initPopWindow()
        }
        // Anchored directly below the account field with no offset.
        accountListView!!.showAsDropDown(etAccount, 0, 0)
    }

    private fun updateAccountList() {
        // Posted to the main thread because initLocalData calls this from a worker thread; the
        // icon shows only with two or more saved accounts.
        TaskExecutor.getInstance().runOnMainThread(Runnable { ivMoreAccount.visibility = if (mAccountList.size > 1) View.VISIBLE else View.GONE })
    }

    override fun onClick(v: View) {
        // Every click is reported to monitoring before it is dispatched.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v === btnLogin) {
            // Both inputs are trimmed; checking them is left to presenter.normalLogin.
            val account = etAccount.text.toString().trim()
            val pwd = etPassword.text.toString().trim()
            presenter.normalLogin(getActivity(), account, pwd, loginCallback)
        } else if (v === btnRegister) {
            presenter.showRegisterView()
        } else if (v === ivForgetPwd) {
            presenter.openFindPwd(getActivity())
        } else if (v === ivMoreAccount) {
            showAccountList()
        }
    }

    override fun onItemClick(paramAdapterView: AdapterView<*>?, paramView: View?, paramInt: Int, paramLong: Long) {
        if (accountListView != null) {
            accountListView!!.dismiss()
        }
        // paramInt indexes mAccountList directly, so the adapter's rows must follow that list's
        // order.
        val accountInfo = mAccountList[paramInt]
        etAccount.setText(accountInfo.username)
        etPassword.setText(accountInfo.pwd)
    }

    override fun onCreate(activity: Activity?) {}
    override fun onStart(activity: Activity?) {}
    override fun onResume(activity: Activity?) {}
    override fun onRestart(activity: Activity?) {}
    override fun onPause(activity: Activity?) {}
    override fun onStop(activity: Activity?) {}
    override fun onDestroy(activity: Activity?) {}

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        GlobalLoginManager.onActivityResult(activity, requestCode, resultCode, data)
    }


    override fun delete(paramAccountInfo: UserInfo) {
        GlobalLoginDao.deleteAccountInfo(mActivity, paramAccountInfo.username)
        // Only when the deleted account is the one currently in the field are both fields
        // refilled, from the first entry of mAccountList.
        if (paramAccountInfo.username == etAccount.text.toString().trim() && mAccountList.size > 0) {
            val accountInfo = mAccountList[0]
            etAccount.setText(accountInfo.username)
            etPassword.setText(accountInfo.pwd)
        }
    }

    /**
     * Besides clearing the fields, it writes an empty last-login pair, so the next construction
     * leaves the fields blank.
     */
    override fun empty() {
        etAccount.setText("")
        etPassword.setText("")
        ivMoreAccount.visibility = View.GONE
        GlobalLoginDao.setLastLoginAccount(mActivity, "")
        GlobalLoginDao.setLastLoginPwd(mActivity, "")
        if (accountListView != null) {
            accountListView!!.dismiss()
        }
    }


    /**
     * Errors become a toast plus an optional game notification, failures first show a dialog, and
     * success closes the screen unless closeActivityAfterLoginSucc is false, then forwards params
     * to the game.
     */
    open class LoginViewCallback(
        private val activity: Activity,
        private val presenter: GlobalLoginPresenter,
        private val closeActivityAfterLoginSucc: Boolean = true
    ) : LoginCallback<Map<String, String>> {
        override fun onError(statusCode: Int, errorMsg: String) {
            errorCallback(statusCode, errorMsg)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // showLoginErrorDialog takes two lambdas here; the first does nothing, the second
            // passes its string argument with the original status code to errorCallback.
            GlobalLoginManager.showLoginErrorDialog(activity, errorMsg,
                {
                } ) {
                    errorCallback(statusCode, it)
            }
        }

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            if (closeActivityAfterLoginSucc) {
                // The screen is closed before the game callback runs.
                presenter.close(activity)
            }
            val loginCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            GlobalLoginManager.callback2Game(params, loginCallback)
        }

          private fun errorCallback(statusCode: Int, errorMsg: String) {
            // An empty message is dropped: no toast and no game notification.
            if (StringUtils.isNotEmpty(errorMsg)) {
                ToastUtil.toastByData(activity, errorMsg)
                // The game is told of errors only when its registered LOGIN callback also
                // implements LoginErrorCallback; otherwise the safe cast yields null and only the
                // toast appears.
                val callback: LoginErrorCallback? = (SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) as? LoginErrorCallback)
                callback?.onLoginError(activity, statusCode, errorMsg)
            }
        }
       
       
    }

    companion object {
        const val TAG = "GlobalLoginView"

        fun newInstance(activity: Activity?, presenter: GlobalLoginPresenter): GlobalLoginView {
            val view = GlobalLoginView(activity, presenter)
            // Sets the same tag that init already assigned.
            view.tag = TAG
            return view
        }
    }
}
