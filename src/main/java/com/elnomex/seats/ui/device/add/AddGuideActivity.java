/*
 * Shows an add-device guide: a pager of guide images with dot indicators and a joined text block,
 * then hands the device id, model id and MAC address on to DeviceBindActivity. The intent's
 * fromActivity value picks the flow. For 1 or 3 the device id arrives with the intent, and the
 * presenter loads its model, whose reply in onModelLoaded builds the guide. For 2 the model
 * arrives with the intent, so the guide is built at once. The user then types or scans an id, and
 * onBindClick asks the presenter for that id's model, which must match before binding goes ahead.
 */
package com.elnomex.seats.ui.device.add;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.device.add.AddGuideContract;
import com.elnomex.seats.presenter.device.add.AddGuidePresenter;
import com.elnomex.seats.ui.scan.ScanAddActivity;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddGuideActivity extends BaseActivity<AddGuidePresenter> implements ViewPager.OnPageChangeListener, TextWatcher, AddGuideContract.View {
    private final static String TAG = AddGuideActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTxt;
    @BindView(R.id.device_id_txt)
    TextView mDeviceIdTxt;
    @BindView(R.id.scan_layout)
    RelativeLayout mScanLayout;
    @BindView(R.id.device_id_edt)
    EditText mDeviceIdEdt;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.point_layout)
    LinearLayout mPointLayout;
    @BindView(R.id.content_txt)
    TextView mContentTxt;
    @BindView(R.id.info_layout)
    LinearLayout mInfoLayout;

    @BindView(R.id.loading_fail)
    LinearLayout mFailLayout;

    /**
     * Filled from the intent when fromActivity is 1 or 3, and from the text box or a scan result
     * when it is 2. It is sent to the presenter and forwarded to the bind screen.
     */
    private String deviceId;
    private String modelId;
    private String macAddress;
    /**
     * 1 or 3 means the id is known and the model is looked up. 2 means the model is known and the
     * id is checked against it. The value is forwarded unchanged to DeviceBindActivity.
     */
    private int fromActivity;

    /**
     * Index of the focused indicator dot. It starts at 0 to match the pager's first page and is
     * changed only by setFocusedPoint.
     */
    private int currentPage = 0;

    private ImageView[] pointViews;
    /**
     * Each entry holds "url" (drawable id), "view" (the page's ImageView) and "txt" (guide text).
     * The adapter holds this same list, so entries added here show up after notifyDataSetChanged.
     */
    private List<Map<String, Object>> pageData;//页面数据
    private GuidePagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_guide;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(R.color.bar_bg)
                .init();
    }

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();
        mTitleTxt.setText(R.string.add_device);
        mContentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        pageData = new ArrayList<>();
        pagerAdapter = new GuidePagerAdapter(pageData);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        // Defaults to 1 when the extra is absent, so a bare intent follows the look-up-by-id flow.
        fromActivity = getIntent().getIntExtra("intent_from_activity", 1);
        macAddress = getIntent().getStringExtra("intent_mac_address");
        if (fromActivity == 1 || fromActivity == 3) {
            deviceId = getIntent().getStringExtra("intent_device_id");
            mDeviceIdTxt.setText(getString(R.string.device_id) + "：" + deviceId);
            if (NetworkUtils.checkNetwork(mContext, false)) {
                mPresenter.loadDeviceModel(deviceId);
            } else {
                // Without a network the failure layout is shown, and tapping it retries through
                // onFailClick.
                mFailLayout.setVisibility(View.VISIBLE);
            }
        } else if (fromActivity == 2) {
            mDeviceIdTxt.setVisibility(View.GONE);
            mScanLayout.setVisibility(View.VISIBLE);
            // Here the guide comes straight from the intent's model, with no network call, while
            // the scan and input area lets the user supply the id.
            modelId = getIntent().getStringExtra("intent_model_id");
            mInfoLayout.setVisibility(View.VISIBLE);
            loadGuidePages();
            LogUtils.logWarning(TAG, "层级列表里面的设备型号：" + modelId);
        }
        mDeviceIdEdt.addTextChangedListener(this);
    }

    /**
     * Order matters here. The page is added, then the adapter is notified. Next the offscreen
     * limit is set to the page count so every page view stays attached. The dots are created only
     * after that, so the array size equals pageData's size, and last the text is set.
     */
    private void loadGuidePages() {
        addPageForModel(modelId);
        pagerAdapter.notifyDataSetChanged();
        mViewPager.setOffscreenPageLimit(pageData.size());
        initPointIndicators();
        updateContentText();
    }

    /**
     * Joins every page's "txt" with newlines between entries but none at the end. Pages "A" and
     * "B" give "A\nB", and a single page gives its text alone.
     */
    private void updateContentText() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pageData.size(); i++) {
            builder.append(pageData.get(i).get("txt").toString());
            if (i != pageData.size() - 1) {
                builder.append("\n");
            }
        }
        mContentTxt.setText(builder.toString());
    }

    /**
     * 设置指定指示器获取焦点
     * @param position The position.
     */
    private void setFocusedPoint(int position) {
        // Ignores out-of-range positions and the already-focused page. With currentPage 0 and
        // position 1, dot 1 becomes focused, dot 0 goes back to normal, and currentPage becomes 1.
        if (position < 0 || position > pageData.size() - 1 || currentPage == position) {
            return;
        }
        //当前页的底部指示器设置聚焦状态
        pointViews[position].setImageResource(R.mipmap.page_indicator_focused);
        //当前页之前的底部指示器设置正常状态
        pointViews[currentPage].setImageResource(R.mipmap.page_indicator);
        //更新当前页的位置
        currentPage = position;
    }

    /**
     * 初始化底部指示器
     */
    private void initPointIndicators() {
        // One dot per page. Every dot but the first gets a 10px left margin, so the dots are
        // spaced evenly and the row starts flush.
        pointViews = new ImageView[pageData.size()];
        //底部指示器初始化
        for (int i = 0; i < pageData.size(); i++) {
            pointViews[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.setMargins(10, 0, 0, 0);
            }
            pointViews[i].setPadding(10, 10, 10, 10);
            params.gravity = Gravity.CENTER_VERTICAL;
            pointViews[i].setLayoutParams(params);
            pointViews[i].setImageResource(R.mipmap.page_indicator);
            pointViews[i].setTag(i);
            //添加到底部小圆点的布局里
            mPointLayout.addView(pointViews[i]);
        }
        //设置当前页的底部指示器为选中状态
        pointViews[currentPage].setImageResource(R.mipmap.page_indicator_focused);
        //如果只有一页则隐藏指示器
        if (pageData.size() > 1) {
            mPointLayout.setVisibility(View.VISIBLE);
        } else {
            mPointLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setFocusedPoint(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onModelLoaded(String modelId) {
        if (fromActivity == 2) {
            if (modelId.equals(this.modelId)) {
                jumpToBind();
            } else {
                showErrorMsg(R.string.model_id_error);
            }
        } else {
            mInfoLayout.setVisibility(View.VISIBLE);
            mFailLayout.setVisibility(View.GONE);
            this.modelId = modelId;
            loadGuidePages();
        }
    }

    @Override
    public void showModelError(String message) {
        // In flow 2 the guide already exists from the intent, so only the message is shown. The
        // other flows show the retry layout as well.
        if (fromActivity != 2) {
            mFailLayout.setVisibility(View.VISIBLE);
        }
        showErrorMsg(message);
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.bind_btn)
    public void onBindClick() {
        // Only flow 2 reads the id from the text box; the other flows keep the id from the intent.
        if (fromActivity == 2) {
            deviceId = mDeviceIdEdt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(deviceId)) {
            showErrorMsg(R.string.device_id_null);
        } else {
            Object device = DeviceManager.getInstance().getDeviceById(deviceId);
            // A device that DeviceManager already knows by this id is rejected before any network
            // call or jump.
            if (device != null) {
                showErrorMsg(R.string.device_has_user);
            } else {
                // Flow 2 must confirm the id's model through the presenter first, and
                // onModelLoaded then decides. The other flows already loaded the model, so they
                // bind straight away.
                if (fromActivity == 2) {
                    if (NetworkUtils.checkNetwork(mContext, true)) {
                        mPresenter.loadDeviceModel(deviceId);
                    }
                } else {
                    jumpToBind();
                }
            }
        }
    }

    /**
     * Passes every piece of collected state to the bind screen and finishes, so going back does
     * not return to this guide.
     */
    private void jumpToBind() {
        Intent intent = new Intent(mContext, DeviceBindActivity.class);
        intent.putExtra("intent_device_id", deviceId);
        intent.putExtra("intent_model_id", modelId);
        intent.putExtra("intent_mac_address", macAddress);
        intent.putExtra("intent_from_activity", fromActivity);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.loading_fail)
    public void onFailClick() {
        if (NetworkUtils.checkNetwork(mContext, true)) {
            // Retries with the same deviceId; a successful reply arrives in onModelLoaded, which
            // hides the failure layout.
            mPresenter.loadDeviceModel(deviceId);
        }
    }

    @OnClick(R.id.scan_btn)
    public void onScanClick() {
        Intent intent = new Intent(mContext, ScanAddActivity.class);
        // Request code 102 is the one onActivityResult checks to accept the scanned id.
        startActivityForResult(intent, 102);
    }

    private class GuidePagerAdapter extends PagerAdapter {
        /**
         * Same list object as pageData, so getCount follows whatever loadGuidePages adds.
         */
        private List<Map<String, Object>> pages;

        public GuidePagerAdapter(List<Map<String, Object>> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The key returned by instantiateItem is the view itself, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            //根据指定位置从ViewGroup中移除对应的View
            container.removeView((ImageView) pages.get(position).get("view"));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            //根据指定位置将对应的View添加到ViewGroup中
            ImageView view = (ImageView) pages.get(position).get("view");
            view.setImageResource((Integer) pages.get(position).get("url"));
            container.addView(view, 0);
            return pages.get(position).get("view");
        }
    }

    private void addPageForModel(String model) {
        // Two specific model ids get their own guide image. Any other value, including null, gets
        // module 1. All three cases use the same text, and each call adds exactly one page.
        if ("nbgdck".equals(model)) {
            Map<String, Object> section2 = new HashMap<>(6);
            section2.put("url", R.mipmap.device_guide_module_2);
            section2.put("view", new ImageView(this));
            section2.put("txt", getString(R.string.device_guide_txt));
            pageData.add(section2);
        } else if ("lxqaqh".equals(model)) {
            Map<String, Object> section3 = new HashMap<>(6);
            section3.put("url", R.mipmap.device_guide_module_3);
            section3.put("view", new ImageView(this));
            section3.put("txt", getString(R.string.device_guide_txt));
            pageData.add(section3);
        } else {
            Map<String, Object> section1 = new HashMap<>(6);
            section1.put("url", R.mipmap.device_guide_module_1);
            section1.put("view", new ImageView(this));
            section1.put("txt", getString(R.string.device_guide_txt));
            pageData.add(section1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == RESULT_OK) {
            // Setting the scanned id into the text box also runs onTextChanged, so the scanned
            // value passes through the same character filter as typed input.
            deviceId = data.getStringExtra("intent_device_id");
            mDeviceIdEdt.setText(deviceId);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Strips characters the filter rejects. When anything was removed, the text is replaced
        // and the cursor moved to the end. The setText call fires this watcher again, and the
        // equality check stops there once the filtered text no longer changes.
        if (!TextUtils.isEmpty(s.toString())) {
            String str = AppUtils.removeInvalidChars(s.toString(), 1);
            if (!s.toString().equals(str)) {
                mDeviceIdEdt.setText(str);
                mDeviceIdEdt.setSelection(str.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
