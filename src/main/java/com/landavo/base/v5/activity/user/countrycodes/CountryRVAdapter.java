package com.landavo.base.v5.activity.user.countrycodes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavo.base.v5.R;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.view.recyclerview.RecyclerViewFastScroller;

import java.util.ArrayList;

/**
 * Adapter for the country picker list. Rows are bound from entries whose toString() is comma
 * separated, with the second field used as the region code for the name lookup and the flag
 * drawable.
 */
public class CountryRVAdapter extends RecyclerView.Adapter<CountryRVAdapter.ViewHolder> implements CountryRVInterface, RecyclerViewFastScroller.BubbleTextGetter {

    private ArrayList<Object> mDataset;
    private CountryRVInterface countryRVInterface;
    private Context mContext;
    /**
     * Filtered list shown by the RecyclerView. mDataset keeps the full list, and getItemCount,
     * bind and the animate methods all work on mModels.
     */
    private ArrayList<Object> mModels;

    //Constructor.
    public CountryRVAdapter(ArrayList<Object> passengerList, CountryRVInterface countryRVInterface, Context context) {
        this.mDataset = passengerList;
        this.countryRVInterface = countryRVInterface;
        this.mContext = context;
        // This sized allocation is replaced on the next line. The copy loop then fills mModels
        // with the same entries as passengerList in the same order.
        mModels = new ArrayList<>(passengerList.size());
        mModels = new ArrayList<>();
        for (int i = 0; i < passengerList.size(); i++) {
            mModels.add(passengerList.get(i));
        }
    }

    /**
     * Description - Add string at specific position in array
     *
     * @param position - Int position
     * @param item     - String item
     */
    public void add(int position, String item) {
        // The shown list gets the item too, because the view counts and binds mModels.
        mDataset.add(position, item);
        addItem(position, item);
    }

    /**
     * Description - Remove string from array
     *
     * @param item - String item
     */
    public void remove(String item) {
        // The position is the item's row in the shown list; an absent item changes nothing.
        int position = mModels.indexOf(item);
        mDataset.remove(item);
        if (position >= 0) {
            removeItem(position);
        }
    }

    /**
     * Description - Create a holder object for RecyclerView
     *
     * @param parent   - ViewGroup parent object
     * @param viewType -  int view type
     * @return ViewHolder object
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout - Country card view
        View countryView = inflater.inflate(R.layout.item_country_list, parent, false);

        // Return a new holder instance
        return new ViewHolder(countryView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Dataset entry for this position
        String mDatasetSet = mDataset.get(position).toString();
        // Set the string - Country name
        String[] separatedDataset = mDatasetSet.split(",");
        // Index 1 must exist, so an entry with no comma throws ArrayIndexOutOfBoundsException
        // here.
        viewHolder.tvCountryName.setText((Utilities.GetCountryZipCode(separatedDataset[1])).trim());

        //Set the image - Flag
        String countryName = (separatedDataset[1].trim()).toLowerCase();
        // The code "do" maps to the drawable named "dom". A lowercase name "do" is reserved in
        // Java and cannot be a resource name.
        if (separatedDataset[1].trim().toLowerCase().equalsIgnoreCase("do")) {
            countryName = "dom";
        }
        // getIdentifier returns 0 when no drawable matches, and setImageResource(0) clears the
        // image.
        int resourceId = mContext.getResources().getIdentifier("drawable/" + countryName, null, mContext.getPackageName());
        viewHolder.ivCountryFlag.setImageResource(resourceId);

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current entry is reported by its index in the full list, which the
                // caller reads, so a filter or move since the bind does not change the country.
                countryRVInterface.setSelectedPosition(mDataset.indexOf(mModels.get(viewHolder.getAdapterPosition())));
            }
        });

        // Render the current model for this position
        viewHolder.bind(mModels.get(position));
    }

    @Override
    public int getItemCount() {
        // The count comes from mModels, so positions here can index mDataset in onBindViewHolder
        // only while both lists line up.
        return mModels.size();
    }

    /**
     * The order matters: removals first, then additions, then moves. Each step assumes the indices
     * left by the one before it, which lets mModels end up in the order of models.
     */
    public void animateTo(ArrayList<Object> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(ArrayList<Object> newModels) {
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = mModels.size() - 1; i >= 0; i--) {
            final Object model = mModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(ArrayList<Object> newModels) {
        // Inserts at the item's target index. The earlier removals guarantee that the items before
        // it already match newModels, so i is never past the end.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Object model = newModels.get(i);
            if (!mModels.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<Object> newModels) {
        // Walks from the end, moving each item to its final index. Equality uses Object.equals, so
        // with duplicate entries only the first match is moved.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = newModels.get(toPosition);
            final int fromPosition = mModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Object removeItem(int position) {
        final Object model = mModels.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Object model) {
        mModels.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Object model = mModels.remove(fromPosition);
        mModels.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void refresh(ArrayList<Object> objectArrayList) {
        // Replaces the whole list without animation. The new list is a copy, so later changes to
        // the caller's list do not affect the adapter.
        mModels = new ArrayList<>(objectArrayList);
        notifyDataSetChanged();
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Reads the shown list, so after filtering the letter is the row's own. An empty name
        // throws on charAt(0).
        String mDatasetSet = mModels.get(pos).toString();
        // Set the string - Country name
        String[] separatedDataset = mDatasetSet.split(",");
        String bubbleText = Utilities.GetCountryZipCode(separatedDataset[1]).trim();
        return Character.toString(bubbleText.charAt(0));
    }

    /**
     * This required callback does nothing here, because clicks go straight to the injected
     * countryRVInterface.
     */
    @Override
    public void setSelectedPosition(int pos) {

    }

    @Override
    public void setSelectedObject(Object object) {

    }

    // Provide a direct reference to each the views in data items
    // Cache all the children for faster access
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCountryName;
        public ImageView ivCountryFlag;
        public LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);

            // Store the item to global variables
            tvCountryName = (TextView) itemView.findViewById(R.id.txtViewCountryName);
            ivCountryFlag = (ImageView) itemView.findViewById(R.id.imgViewFlag);
            container = (LinearLayout) itemView.findViewById(R.id.recycler_view_country_container);

        }

        // Render data from Model into item in Recycler.
        public void bind(final Object model) {

            // Repeats the binding done in onBindViewHolder but for the model taken from mModels,
            // so that one wins when the two lists differ.
            String mDatasetSet = model.toString();
            // Set the string - Country name
            String[] separatedDataset = mDatasetSet.split(",");
            tvCountryName.setText((Utilities.GetCountryZipCode(separatedDataset[1])).trim());

            //Set the image - Flag
            String countryName = (separatedDataset[1].trim()).toLowerCase();
            if (separatedDataset[1].trim().toLowerCase().equalsIgnoreCase("do")) {
                countryName = "dom";
            }
            int resourceId = mContext.getResources().getIdentifier("drawable/" + countryName, null, mContext.getPackageName());
            ivCountryFlag.setImageResource(resourceId);

        }
    }
}
