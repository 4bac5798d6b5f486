/*
 * Builds the settings screen: city switching, feedback, privacy page, app-store rating and two
 * WeChat share buttons, each recording a stat event before acting. The displayed city is set from
 * two sources: the activity-scoped CityViewModel's LiveData and CitySelectedEvent posts on the
 * default EventBus. Whichever arrives last wins. The view is inflated once and kept, so views,
 * listeners, EventBus registration and the observer are each set up once per fragment instance.
 */
package com.dratetia.garbageclassification.ui.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dratetia.clshare.sdk.ShareChannel
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.app.statEvent
import com.dratetia.garbageclassification.event.CitySelectedEvent
import com.dratetia.garbageclassification.share.ShareHelper
import com.dratetia.garbageclassification.ui.BaseFragment
import com.dratetia.garbageclassification.ui.CommonBrowserActivity
import com.dratetia.garbageclassification.ui.recognition.CitySelectActivity
import com.dratetia.garbageclassification.viewmodel2.CityViewModel
import com.dratetia.libraries.clui.toolbar.ClToolbar
import com.dratetia.support.courier.Courier
import com.dratetia.support.courier.CourierRequest
import com.dratetia.support.core.utils.ToolbarUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SettingsFragment : BaseFragment() {
    /**
     * NONE skips locking, which holds because it is only read from click listeners on the main
     * thread. Creation waits until the first share tap.
     */
    private val shareHelper by lazy(LazyThreadSafetyMode.NONE) { createShareHelper() }

    private lateinit var contentView: View
    private lateinit var titleBar: ClToolbar
    private lateinit var changeLocationLayout: ViewGroup
    private lateinit var locationCityTextView: TextView
    private lateinit var feedbackTextView: TextView
    private lateinit var privacyProtocolTextView: TextView
    private lateinit var evaluateUsTextView: TextView
    private lateinit var shareTitleTextView: TextView
    private lateinit var shareToWeChatFriendsTextView: TextView
    private lateinit var shareToWeChatCircleTextView: TextView

    private lateinit var locationViewModel: CityViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is built only once and reused afterwards
        if (!::contentView.isInitialized) {
            contentView = inflater.inflate(R.layout.fragment_setting, container, false)
            initViews()
            observeLocation()
        }
        return contentView
    }

    private fun initViews() {
        // EventBus rejects a second register of the same subscriber, so this call runs only inside
        // the once-only branch of onCreateView. onDestroy undoes it.
        EventBus.getDefault().register(this)

        titleBar = contentView.findViewById(R.id.navigationBar)
        ToolbarUtils.adjustForStatusBar(activity, titleBar)
        // Clears the navigation icon so the title bar shows no back button.
        titleBar.navigationIcon = null
        changeLocationLayout = contentView.findViewById(R.id.change_location_layout)
        locationCityTextView = contentView.findViewById(R.id.change_location_city)
        feedbackTextView = contentView.findViewById(R.id.feedback)
        privacyProtocolTextView = contentView.findViewById(R.id.privacy_protocol)
        evaluateUsTextView = contentView.findViewById(R.id.evaluate_us)
        shareTitleTextView = contentView.findViewById(R.id.share_title)
        shareToWeChatFriendsTextView = contentView.findViewById(R.id.share_wechat)
        shareToWeChatCircleTextView = contentView.findViewById(R.id.share_wechat_circle)

        titleBar.title = "设置"

        changeLocationLayout.setOnClickListener {
            statEvent(this@SettingsFragment, "100_shezhi", "切换城市")
            // The cast succeeds only when the clicked view's context is an Activity.
            CitySelectActivity.launch(it.context as Activity)
        }

        feedbackTextView.setOnClickListener {
            statEvent(this@SettingsFragment, "100_shezhi", "意见反馈")
            val bundle = Bundle()
            bundle.putString("categoryId", "900")
            // Opens the fillFeedback screen of the clfeedback module through Courier by name, with
            // the categoryId extra in the bundle.
            Courier.getInstance().startActivity(context, CourierRequest.Builder().setActivityName("fillFeedback").setModuleName("clfeedback").setBundle(bundle).build())
        }

        evaluateUsTextView.setOnClickListener {
            statEvent(this@SettingsFragment, "100_shezhi", "给个好评")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=${requireContext().packageName}")
            val activities = requireContext().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // resolveActivity returns null when no installed app handles market: links. The toast
            // then stands in for startActivity, which would throw ActivityNotFoundException.
            if (activities != null) {
                requireContext().startActivity(intent)
            } else {
                Toast.makeText(context, "找不到应用市场", Toast.LENGTH_SHORT).show()
            }
        }

        privacyProtocolTextView.setOnClickListener {
            statEvent(this@SettingsFragment, "100_shezhi", "隐私协议")
            CommonBrowserActivity.open(requireContext(), "https://links.example/url/WuiFKRtj")
        }

        shareToWeChatFriendsTextView.setOnClickListener {
            statEvent(this@SettingsFragment, "100_shezhi", "分享给好友")
            shareHelper.shareTo(ShareChannel.TYPE_WEIXIN)
        }

        shareToWeChatCircleTextView.setOnClickListener {
            statEvent(this@SettingsFragment, "100_shezhi", "分享朋友圈")
            shareHelper.shareTo(ShareChannel.TYPE_WEIXIN_CIRCLE)
        }
    }

    /**
     * EventBus delivers on the posting thread by default, and this sets a TextView directly, so
     * the event must be posted on the main thread.
     */
    @Subscribe
    fun onEvent(event: CitySelectedEvent) {
        val selectedCity = event.city
        locationCityTextView.text = selectedCity.name
    }

    private fun observeLocation() {
        // Scoped to the activity, so other fragments of the same activity share this CityViewModel
        // and its current city.
        locationViewModel = ViewModelProviders.of(requireActivity()).get(CityViewModel::class.java)
        // A null city shows the prompt text instead of a name.
        locationViewModel.getCurrentCity()
            .observe(this@SettingsFragment, Observer { city ->
                if (city != null) {
                    locationCityTextView.text = city.name
                } else {
                    locationCityTextView.text = "请选择城市"
                }
            })
        // Starts the load whose result reaches the observer attached above.
        locationViewModel.loadCurrentCity()
    }

    private fun createShareHelper(): ShareHelper {
        // Since creation is lazy, activity is read at the first share tap, while the fragment is
        // attached.
        val shareHelper = ShareHelper(activity)
        shareHelper.setShareProvider(ShareInfoProvider())
        shareHelper.setShareListener(ShareResultListener())
        return shareHelper
    }

    override fun onResume() {
        super.onResume()
        hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistration is tied to onDestroy, not onDestroyView, matching the once-per-instance
        // registration.
        EventBus.getDefault().unregister(this)
    }

}
