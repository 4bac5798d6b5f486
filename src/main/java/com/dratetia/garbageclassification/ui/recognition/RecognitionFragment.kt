/*
 * Builds a home screen for identifying garbage by voice, typed text or photo, and shows a
 * greeting, the current city and its weather. onCreateView inflates the layout only once and keeps
 * it, so initViews and initViewModel run a single time; initViews must come first because the
 * observers write into views it looks up. TakePicController, RecognitionController and
 * InputController receive the views, and RecognitionController and InputController share several
 * of them; from InputController the fragment only takes mode changes, which show or hide the
 * keyboard. A city chosen elsewhere arrives over EventBus and triggers a new weather request, and
 * a returned photo path goes to SearchViewModel, whose result list opens the garbage page.
 */
package com.dratetia.garbageclassification.ui.recognition

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.dratetia.garbageclassification.R
import com.dratetia.garbageclassification.app.statEvent
import com.dratetia.garbageclassification.lifecycle.LambdaObserver
import com.dratetia.garbageclassification.event.CitySelectedEvent
import com.dratetia.garbageclassification.model.HomeServiceWeatherModel
import com.dratetia.garbageclassification.permission.GreetingProvider
import com.dratetia.garbageclassification.ui.BaseFragment
import com.dratetia.garbageclassification.ui.garbadge.GarbageActivity
import com.dratetia.garbageclassification.ui.recognition.controller.InputController
import com.dratetia.garbageclassification.ui.recognition.controller.RecognitionController
import com.dratetia.garbageclassification.ui.recognition.controller.TakePicController
import com.dratetia.garbageclassification.ui.recognition.viewmodel.SearchViewModel
import com.dratetia.garbageclassification.ui.recognition.viewmodel.WeatherViewModel
import com.dratetia.garbageclassification.ui.recognition.widget.BubbleView
import com.dratetia.garbageclassification.ui.recognition.widget.InputView
import com.dratetia.garbageclassification.ui.recognition.widget.VoiceToView
import com.dratetia.garbageclassification.ui.recognition.widget.VoiceWaveView
import com.dratetia.garbageclassification.util.prefs.AppPreferences
import com.dratetia.garbageclassification.viewmodel2.LoadState
import com.dratetia.libraries.clui.tips.ToastUtil
import com.dratetia.support.image.ImageLoader
import com.dratetia.support.image.ImageRequest
import com.dratetia.support.common.utils.DimenUtils
import com.dratetia.support.util.ui.ViewPaddingUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RecognitionFragment : BaseFragment() {
    /**
     * Kept for the fragment's whole life, so a later onCreateView returns this same view instead
     * of inflating a new one.
     */
    private lateinit var mainView: View

    private lateinit var viewTakePic: View
    private lateinit var viewSpeech: View
    private lateinit var voiceToView: VoiceToView
    private lateinit var viewWave: VoiceWaveView
    private lateinit var tvContent: TextView
    private lateinit var ivPic: ImageView
    private lateinit var tvVoiceTitle: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvInput: TextView
    private lateinit var tvCancel: TextView
    private lateinit var etContent: EditText
    private lateinit var tvTakePic: TextView
    private lateinit var viewInput: InputView
    private lateinit var tvLocation: TextView
    private lateinit var viewBubble: BubbleView
    private lateinit var ivWeather: ImageView
    private lateinit var tvWeather: TextView
    private lateinit var tvTime: TextView

    private lateinit var viewTransition: View
    private lateinit var viewRoot: ConstraintLayout

    private lateinit var takePicController: TakePicController
    private lateinit var recognitionController: RecognitionController
    private lateinit var inputController: InputController
    private lateinit var vm: WeatherViewModel
    private lateinit var searchViewModel: SearchViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Because the view is reused, EventBus registration and LiveData observers are set up
        // once; repeating them would register this fragment with EventBus twice and add duplicate
        // observers.
        if (!::mainView.isInitialized) {
            mainView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_recognition, container, false)

            initViews()
            initViewModel()
        }

        return mainView
    }

    private fun initViews() {
        // Registration lasts until onDestroy, not onDestroyView, so city events can update the
        // retained labels even while the view is detached.
        EventBus.getDefault().register(this)
        viewTakePic = mainView.findViewById(R.id.viewTakePic)
        tvContent = mainView.findViewById(R.id.tvContent)
        voiceToView = mainView.findViewById(R.id.voiceToView)
        viewInput = mainView.findViewById(R.id.viewInput)
        viewSpeech = mainView.findViewById(R.id.viewSpeech)
        tvCancel = mainView.findViewById(R.id.tvCancel)
        ivPic = mainView.findViewById(R.id.ivTakePic)
        etContent = mainView.findViewById(R.id.etInput)
        viewWave = mainView.findViewById(R.id.wave)
        tvTitle = mainView.findViewById(R.id.tvTitle)
        tvInput = mainView.findViewById(R.id.tvInput)
        tvTakePic = mainView.findViewById(R.id.tvTakePic)
        tvVoiceTitle = mainView.findViewById(R.id.tvVoiceTitle)
        tvLocation = mainView.findViewById(R.id.tvLocation)
        viewBubble = mainView.findViewById(R.id.viewBubble)
        ivWeather = mainView.findViewById(R.id.ivWeather)
        tvWeather = mainView.findViewById(R.id.tvWeather)
        tvTime = mainView.findViewById(R.id.tvTips)
        viewRoot = mainView.findViewById(R.id.viewRoot)
        viewTransition = mainView.findViewById(R.id.viewTransition)

        tvTime.text = GreetingProvider.getGreeting()
        tvLocation.text = AppPreferences.getCurrentCity()
        ViewPaddingUtils.expand(tvLocation, DimenUtils.dpToPx(20f), DimenUtils.dpToPx(20f), DimenUtils.dpToPx(20f), DimenUtils.dpToPx(20f))
        tvLocation.setOnClickListener {
            // Casts the label's context to Activity, so the layout must be inflated with an
            // Activity context or this click throws ClassCastException.
            CitySelectActivity.launch(tvLocation.context as Activity)
            statEvent(this, "100_home", "切换城市")
        }

        takePicController = TakePicController(viewTakePic)
        recognitionController = RecognitionController(
            voiceToView, viewWave, tvContent, tvTitle, tvVoiceTitle, viewInput, tvInput, ivPic,
            tvTakePic, viewTakePic
        )
        // The listener receives true when InputController switches to text mode, which opens the
        // keyboard on etContent; false hides it.
        inputController = InputController(
            tvTitle, tvVoiceTitle, viewInput, tvInput, tvTakePic, viewTakePic, ivPic,
            voiceToView, viewSpeech, tvCancel, etContent, object : InputController.ModeChangeListener {
                override fun onModeChanged(textMode: Boolean) {
                    if (textMode) {
                        showKeyboard(etContent)
                    } else {
                        hideKeyboardView(etContent)
                    }
                }
            }
        )
    }

    @Subscribe
    fun onEvent(event: CitySelectedEvent) {
        // The label shows the event's city name directly, while on creation it reads
        // AppPreferences.getCurrentCity().
        tvLocation.text = event.city.name
        // Clearing the icon and text keeps the previous city's weather from showing until the new
        // request's observer fills them in.
        ivWeather.setImageDrawable(null)
        tvWeather.text = null
        // The result arrives through the weather observer set up in initViewModel, not here.
        vm.requestWeather()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check guards the case where onCreateView never ran and initViews never registered
        // this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun initViewModel() {
        // Scoped to this fragment, and observed with the fragment itself as lifecycle owner, which
        // fits the view being kept for the fragment's whole life.
        vm = ViewModelProviders.of(this).get(WeatherViewModel::class.java)
        vm.weather.observe(this, LambdaObserver { home: HomeServiceWeatherModel ->
            ImageLoader.display(context, ImageRequest.ImageRequestBuilder().imageView(ivWeather).url(home.image).build())
            // For example, weather "Cloudy" and temperature 18 are shown as "Cloudy 18℃".
            tvWeather.setText(home.weather + " " + home.temperature + "℃")
        })
        // Initial request when the screen is first built; later requests come only from city
        // changes.
        vm.requestWeather()
        // Photo search: the first recognised name opens its results.
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        // An empty list shows a "nothing recognised" toast instead of opening GarbageActivity; any
        // other list opens it with only its first name.
        searchViewModel.resultList.observe(this, LambdaObserver { names: List<String> ->
            if (names.isEmpty()) ToastUtil.showToast(context, "没有识别出垃圾") else GarbageActivity.launch(requireActivity(), names[0])
        })
        // Only Failure states are shown; a null message falls back to a default "recognition
        // failed" text.
        searchViewModel.errorInfo.observe(this, LambdaObserver { state: LoadState ->
            if (state is LoadState.Failure) ToastUtil.showToast(context, state.message ?: "识别失败")
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Null data, a missing "photoData" extra or an empty list all leave path null.
        val path = data?.getStringArrayListExtra("photoData")?.firstOrNull()
        // All three must hold: the request code matches TakePicController.REQUEST_CODE, the result
        // code equals 2222, and a path exists; otherwise the result is ignored.
        if (requestCode == TakePicController.REQUEST_CODE && resultCode == 2222 && path != null) {
            searchViewModel.search(path)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops voice input whenever the fragment leaves the foreground, so it does not keep
        // running while the screen is hidden.
        voiceToView.stop()
    }

    companion object
}
