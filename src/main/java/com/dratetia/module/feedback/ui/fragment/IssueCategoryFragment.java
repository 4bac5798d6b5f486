/*
 * Shows one level of categories as a vertical RecyclerView list, built from the Parcelable list in
 * the fragment's arguments. Each row shows the category name, an arrow when it has sub-categories,
 * and a check when its id equals the host activity's last chosen id. A tap goes to the activity's
 * category listener: onSubCategorySelected for a node with children, onLeafCategorySelected for
 * any other. The host must be a FeedbackIssueCategoriesActivity, and the fragment must be created
 * with newInstance so its arguments exist.
 */
package com.dratetia.module.feedback.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.module.feedback.FeedbackIssueCategoriesActivity;
import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.model.IssueCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the category tree; a category with sub-categories opens the next level, a leaf is
 * the choice.
 */
public class IssueCategoryFragment extends Fragment {

    /**
     * The list goes into the arguments Bundle, not a field, so the framework restores it when the
     * fragment is recreated.
     */
    public static IssueCategoryFragment newInstance(ArrayList<IssueCategory> categories) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("categories", categories);
        IssueCategoryFragment fragment = new IssueCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws ClassCastException under any other host activity. The activity is
        // captured once here and used by every row's listener.
        final FeedbackIssueCategoriesActivity activity = (FeedbackIssueCategoriesActivity) getActivity();
        // getArguments() returns null unless newInstance was used, and then this line throws.
        final List<IssueCategory> categories = getArguments().getParcelableArrayList("categories");
        // The layout's root must be a RecyclerView, because the inflated view is cast and returned
        // as is.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.clfb_fragment_issue_category, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An empty anonymous ViewHolder is enough, because binding looks up each view by
                // id on itemView every time.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.clfb_item_issue_category, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final IssueCategory category = categories.get(position);
                // A null sub-list and an empty one both count as a leaf. For example, a category
                // whose subCategories is [] is chosen directly instead of opening a level.
                final boolean hasChildren = category.getSubCategories() != null && !category.getSubCategories().isEmpty();
                View view = holder.itemView;
                ((TextView) view.findViewById(R.id.clfb_issue_category_name)).setText(category.getName());
                view.findViewById(R.id.clfb_issue_category_arrow).setVisibility(hasChildren ? View.VISIBLE : View.GONE);
                // TextUtils.equals treats two nulls as equal. So a category with a null id shows
                // the check whenever the last category id is also null.
                view.findViewById(R.id.clfb_issue_category_check).setVisibility(
                        TextUtils.equals(category.getId(), activity.getLastCategoryId()) ? View.VISIBLE : View.GONE);
                // Each bind sets a new listener, replacing the old one on a recycled row, so a tap
                // always acts on the category now shown.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasChildren) {
                            activity.getCategoryListener().onSubCategorySelected(category);
                        } else {
                            activity.getCategoryListener().onLeafCategorySelected(category);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return categories.size();
            }
        });
        return list;
    }
}
