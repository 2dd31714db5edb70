/*
 * Shows the product catalog as two linked lists: the left one holds the top-level models and the
 * right one the children of the selected left entry. processLogic builds the empty lists and
 * adapters. Each time the fragment becomes visible after that, the lists are refilled from
 * ProductCatalog with the first entry selected. selectedTitle and selectedContent track the
 * choices and are copied into each adapter's selectedPosition, which decides the row colors.
 * Picking a model opens AddGuideActivity with the chosen model id.
 */
package com.elnomex.seats.ui.device.add;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseFragment;
import com.elnomex.seats.catalog.DeviceModel;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.contract.device.add.ManualAddContract;
import com.elnomex.seats.presenter.device.add.ManualAddPresenter;

import java.util.ArrayList;
import java.util.List;

public class ManualAddFragment extends BaseFragment<ManualAddPresenter>
        implements BaseQuickAdapter.OnItemClickListener,
        ManualAddContract.View {

    private static final String TAG = ManualAddFragment.class.getSimpleName();

    @BindView(R.id.title_recycler_view)
    RecyclerView mTitleRecyclerView;
    @BindView(R.id.content_recycler_view)
    RecyclerView mContentRecyclerView;

    private List<DeviceModel> titleModels;
    private List<DeviceModel> contentModels;

    private ModelAdapter titleAdapter;
    private ModelAdapter contentAdapter;

    /**
     * Set in processLogic, because setUserVisibleHint can arrive before the views and adapters
     * exist and must do nothing then.
     */
    private boolean initialized = false;

    private int selectedTitle = 0;
    private int selectedContent = 0;

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();

        initialized = true;
        titleModels = new ArrayList<>();
        titleAdapter = new ModelAdapter(titleModels);
        mTitleRecyclerView.setAdapter(titleAdapter);
        contentModels = new ArrayList<>();
        contentAdapter = new ModelAdapter(contentModels);
        mContentRecyclerView.setAdapter(contentAdapter);

        mTitleRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mContentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        titleAdapter.setOnItemClickListener(this);
        contentAdapter.setOnItemClickListener(this);

        // With these values, unselected title rows show txt_content text on main_bg, unselected
        // content rows show txt_content_gray on white, and the selected row in either list shows
        // theme_skin on white.
        titleAdapter.setTitleColor(R.color.txt_content);
        titleAdapter.setContentColor(R.color.main_bg);
        titleAdapter.setSelectedTextColor(R.color.white);
        contentAdapter.setTitleColor(R.color.txt_content_gray);
        contentAdapter.setContentColor(R.color.white);
        contentAdapter.setSelectedTextColor(R.color.white);
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    /**
     * Rebuilds the right list from the children of the title at selectedTitle and selects its
     * first row. A title without children leaves the right list empty, and callers must set
     * selectedTitle first.
     */
    private void refreshContent() {
        contentModels.clear();
        selectedContent = 0;
        if (titleModels.get(selectedTitle).hasChildren()) {
            List<DeviceModel> testModels = titleModels.get(selectedTitle).getChildren();
            contentModels.addAll(testModels);
        }
        contentAdapter.setSelectedPosition(selectedContent);
        contentAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (initialized) {
                // A null catalog leaves both lists as they were. Otherwise the selection returns
                // to the first title and that title's children are shown.
                if (ProductCatalog.getInstance().getProducts() != null) {
                    selectedTitle = 0;
                    selectedContent = 0;
                    titleModels.clear();
                    titleModels.addAll(ProductCatalog.getInstance().getProducts());
                    titleAdapter.setSelectedPosition(selectedTitle);
                    titleAdapter.notifyDataSetChanged();
                    refreshContent();
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_manual;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Both adapters share this listener, so the adapter's identity tells which list was
        // tapped.
        if (adapter == titleAdapter) {
            // The first tap on a title only selects it and reloads the right list. Tapping the
            // already selected title opens the guide with that title's own id. For example,
            // tapping title 2 while title 0 is selected shows title 2's children, and tapping
            // title 2 again opens its guide.
            if (position != selectedTitle) {
                selectedTitle = position;
                selectedContent = 0;
                titleAdapter.setSelectedPosition(selectedTitle);
                titleAdapter.notifyDataSetChanged();
                refreshContent();
            } else {
                Intent intent = new Intent(mActivity, AddGuideActivity.class);
                intent.putExtra("intent_model_id", titleModels.get(selectedTitle).getId());
                intent.putExtra("intent_from_activity", 2);
                startActivity(intent);
            }
        } else if (adapter == contentAdapter) {
            // A content tap always opens the guide, after moving the highlight if needed.
            if (position != selectedContent) {
                selectedContent = position;
                contentAdapter.setSelectedPosition(selectedContent);
                contentAdapter.notifyDataSetChanged();
            }
            Intent intent = new Intent(mActivity, AddGuideActivity.class);
            intent.putExtra("intent_model_id", contentModels.get(selectedContent).getId());
            intent.putExtra("intent_from_activity", 2);
            startActivity(intent);
        }
    }

    /**
     * Highlights the row whose layout position equals selectedPosition. The caller must notify the
     * adapter after changing it, as onItemClick and refreshContent do.
     */
    private class ModelAdapter extends BaseQuickAdapter<DeviceModel, BaseViewHolder> {

        private int selectedPosition;

        private int titleColor = R.color.txt_content;
        private int contentColor = R.color.txt_content;
        private int selectedTextColor = R.color.txt_content;

        public ModelAdapter(@Nullable List<DeviceModel> data) {
            super(R.layout.item_model, data);
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setContentColor(int contentColor) {
            this.contentColor = contentColor;
        }

        public void setSelectedTextColor(int selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceModel item) {
            helper.setText(R.id.model_txt, item.getName());
            // Unselected rows take titleColor as text and contentColor as background. The selected
            // row uses theme_skin text and selectedTextColor as its background.
            if (helper.getLayoutPosition() != selectedPosition) {
                helper.setTextColor(R.id.model_txt, ContextCompat.getColor(mContext, titleColor));
                helper.setBackgroundColor(R.id.model_txt, ContextCompat.getColor(mContext, contentColor));
            } else {
                helper.setTextColor(R.id.model_txt, ContextCompat.getColor(mContext, R.color.theme_skin));
                helper.setBackgroundColor(R.id.model_txt, ContextCompat.getColor(mContext, selectedTextColor));
            }
        }
    }
}
