/*
 * Shows a dialog that lays out the given login choices as a two-column grid of icon-and-label
 * buttons and cannot be closed by touching outside it. The constructor inflates the layout, wires
 * a RecyclerView to LoginViewAdapter and LoginButtonsDecoration, and registers the dialog itself
 * as the adapter's click listener. A click on a NORMAL_TYPE button closes the dialog and reports
 * START_LOGIN_ACTIVITY with an empty map to the caller's LoginCallback. Any other type is passed
 * to KoreaPrivacyLoginPresenter.login, and its results are relayed to the same callback. Whether
 * the back key may cancel the dialog is read from the SDK settings.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.ItemClickListener
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.constants.CallLoginType
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.global.login.presenter.KoreaPrivacyLoginPresenter
import java.util.Objects

/**
 * The dialog acts as the item click listener for its own adapter, so onItemClick below receives
 * every button press.
 */
class KoreaPrivacyLoginDialog (val activity:Activity,
                               private val loginButtonInfoList:List<LoginButtonInfo>,
                               private val loginCallback: LoginCallback<Map<String,String>>
) : BaseDialog(activity), ItemClickListener<KoreaPrivacyLoginDialog.LoginButtonInfo>{
    private val rvLoginButtons:RecyclerView
    private val viewAdapter: LoginViewAdapter
    private val presenter:KoreaPrivacyLoginPresenter=KoreaPrivacyLoginPresenter()
    init {
        setCanceledOnTouchOutside(false)
        val layoutView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_korea_privacy_login_layout"), null)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        rvLoginButtons = layoutView.findViewById(ResourceUtils.getResourceId(context, "rv_login_buttons"))
        rvLoginButtons.overScrollMode=RecyclerView.OVER_SCROLL_NEVER
        rvLoginButtons.setLayoutManager(GridLayoutManager(context, 2))
        viewAdapter= LoginViewAdapter(context, loginButtonInfoList)
        rvLoginButtons.setAdapter(viewAdapter)
        rvLoginButtons.addItemDecoration(LoginButtonsDecoration(context.applicationContext))
        // The adapter checks the listener only when it binds a row, so this must be set before the
        // list is bound; rows bound earlier would get no click handler.
        viewAdapter.setOnItemClickListener(this)
        setContentView(layoutView)
        fullScreen()
        // Back-key cancel is allowed only when allowCloseLoginView is exactly "1"; null or any
        // other value leaves the dialog uncancelable.
        val showLoginList: String? = SDKInformation.getInstance().getRiverSDKSettings(context)
            .allowCloseLoginView
        setCancelable("1" == showLoginList)
    }
    override fun onItemClick(view: View?, data: LoginButtonInfo, position: Int) {
        // The account button does no login here; it closes the dialog and leaves the caller to
        // react to START_LOGIN_ACTIVITY.
        if(data.userType == UserType.NORMAL_TYPE){
            dismiss()
            presenter.trackShowKoreaPrivacyLoginDialog("account")
            loginCallback.onSuccess(START_LOGIN_ACTIVITY, emptyMap())
        } else{
            presenter.trackShowKoreaPrivacyLoginDialog(CallLoginType.get(data.userType))
            // For third-party types, the dialog closes only on success. On failure or error it
            // stays open, so the user can pick another button.
            presenter.login(activity, data.userType, DataBundle(),object : LoginCallback<Map<String, String>> {
                override fun onSuccess(statusCode: Int, data: Map<String, String>) {
                    dismiss()
                    loginCallback.onSuccess(statusCode,data)
                }

                override fun onFailure(statusCode: Int, msg: String) {
                    loginCallback.onFailure(statusCode,msg)
                }

                override fun onError(statusCode: Int, msg: String) {
                    loginCallback.onError(statusCode,msg)
                }

            })

        }
    }


    private class LoginViewAdapter(private val context: Context,
                                   private val buttonInfos:List<LoginButtonInfo>): RecyclerView.Adapter<LoginButtonHolder>() {
        private var onItemClickListener: ItemClickListener<LoginButtonInfo>? = null
        override fun getItemCount(): Int {
            return buttonInfos.size
        }

        fun setOnItemClickListener(listener: ItemClickListener<LoginButtonInfo>) {
            onItemClickListener = listener
        }

        override fun onBindViewHolder(holder: LoginButtonHolder, position: Int) {
            // The row is taken from holder.adapterPosition rather than the position argument,
            // which keeps the item in step with the holder's current place.
            val info = buttonInfos[holder.adapterPosition]
            holder.tvLoginAppName.text = ResourceUtils.getString(context, info.loginAppName)
            // The icon and label are resolved by resource name at bind time, so a LoginButtonInfo
            // holds names rather than resource ids.
            holder.ivLoginIcon.setImageResource(ResourceUtils.getDrawableId(context, info.iconResName))

            if (onItemClickListener != null) {
                // Clicks that come too soon after the last accepted one, by the 2000 window given
                // here, go to onClickTooFast and are only logged.
                holder.itemView.setOnClickListener(object : OnAbortFastClickListener(2000) {
                    override fun onClickProxy(v: View) {
                      // The position is read at click time, so it reflects any change since
                      // binding.
                      onItemClickListener!!.onItemClick(holder.itemView, info, holder.adapterPosition)
                    }

                    override fun onClickTooFast(v: View) {
                        LogHelper.d("KoreaPrivacyLoginView",info.loginAppName+" click too fast!")
                    }
                })
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LoginButtonHolder {
            return LoginButtonHolder(context,LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"g1_sdk_korea_privacy_login_button"),viewGroup, false))
        }
    }

    private class LoginButtonHolder(context: Context?,itemView:View) :RecyclerView.ViewHolder(itemView){
        var tvLoginAppName: TextView
        var ivLoginIcon: ImageView

        init {
            tvLoginAppName =itemView.findViewById(ResourceUtils.getResourceId(context,"tv_login_app_name"))
            ivLoginIcon =itemView.findViewById(ResourceUtils.getResourceId(context,"iv_login_app_icon"))
        }
    }

    private class LoginButtonsDecoration(val context:Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Positions 0 and 1 form the first row, so every later item gets a top gap. Odd
            // positions are the right column and get a left gap. For example, position 3 gets
            // both, and position 2 gets only the top gap.
            if(parent.getChildAdapterPosition(view)>1){
                outRect.top=DisPlayUtil.toDp(context,20)
            }
            if(parent.getChildAdapterPosition(view)%2==1){
                outRect.left=DisPlayUtil.toDp(context,10)
            }
        }
    }


    /**
     * Equality and hashCode use all three fields. Because they are var, changing one after the
     * object is placed in a hash-based collection changes its hash.
     */
    class LoginButtonInfo(var userType: UserType,var iconResName: String,var loginAppName:String) {
        override fun equals(o: Any?): Boolean {
            if (this === o) {
                return true
            }
            if(o==null || javaClass != o.javaClass) {
                return false
            }
            val that = o as LoginButtonInfo
            return userType == that.userType && iconResName == that.iconResName && loginAppName == that.loginAppName
        }

        override fun hashCode(): Int {
            return Objects.hash(userType, iconResName, loginAppName)
        }
    }

    companion object {
        private const val TAG="KoreaPrivacyLoginView"
        // Status code reported to the login callback when the account login button is chosen
        const val START_LOGIN_ACTIVITY = 37100
    }
}
