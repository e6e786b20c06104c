/*
 * Shows rooms as radio-button rows in a search dialog and filters them by name. getFilter builds a
 * case-sensitive substring filter over the full room list and swaps the filtered result into
 * arrRm, which getCount and getView read. When a row's checked state changes, the room's id and
 * name go to the PowerRoomActivity, a room-information request is queued through WebApiUtils, and
 * the dialog closes. The request's result comes back as a local broadcast tagged "22", not as a
 * return value.
 */
package com.solreMex.powermanagementmobile.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;

import com.solreMex.powermanagementmobile.PowerRoomActivity;
import com.solreMex.powermanagementmobile.R;
import com.solreMex.powermanagementmobile.model.RoomModel;
import com.solreMex.powermanagementmobile.utils.PMMUtils;
import com.solreMex.powermanagementmobile.utils.WebApiUtils;

import java.util.ArrayList;

public class RoomAdapter extends ArrayAdapter<RoomModel> implements Filterable {
    /**
     * Rows read by getCount and getView. It starts as the same list object as allRooms and is
     * replaced by each filter result that has at least one match.
     */
    public ArrayList<RoomModel> arrRm;
    /** Every room given, which each filter runs over. */
    private final ArrayList<RoomModel> allRooms;
    Context mContext;
    ViewHolder vHolder;
    /**
     * Opened from the "Server" preferences file; getRoomDetails reads the server base address from
     * it.
     */
    SharedPreferences pref;
    /**
     * Receives the picked room's id, and its search field gets the picked room's name.
     */
    PowerRoomActivity model;
    /**
     * Dismissed as the last step of a pick.
     */
    Dialog dialog;

    public RoomAdapter(Context context, int resource, ArrayList<RoomModel> objects, Dialog alert, PowerRoomActivity model) {
        super(context, resource, objects);
        this.arrRm = objects;
        this.allRooms = objects;
        this.mContext = context;
        this.dialog = alert;
        this.model = model;
        // The constructor passes objects to the superclass and keeps it in both arrRm and
        // allRooms.
        pref = mContext.getSharedPreferences("Server", Context.MODE_PRIVATE);
    }

    /**
     * A new Filter is built on each call. It filters all rooms given and replaces arrRm, the list
     * getView and getCount read, and leaves the list given to the superclass as it is.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // If nothing matches, arrRm is left as it is, so the list keeps showing its
                // previous rows.
                if (results.count > 0) {
                    arrRm = (ArrayList<RoomModel>) results.values;
                    // Tells the list view to drop and rebuild its rows from the new arrRm.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<RoomModel> result = new ArrayList<RoomModel>();
                // The filter always scans allRooms, not arrRm, so a shorter search after a longer
                // one can find rooms the longer one left out.
                for (RoomModel item : allRooms) {

                    // Case-sensitive substring match. For example, "Lab" matches "Lab 2" and "Chem
                    // Lab" but not "lab 3".
                    if (item.getRoomName().contains(constraint)) {
                        result.add(item);
                    }
                }
                results.count = result.size();
                results.values = result;

                return results;
            }
        };
    }

    @Override
    public int getCount() {
        // The count comes from arrRm rather than the superclass list, so it follows the last
        // filter.
        return arrRm.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated only when there is none to recycle, and its holder is stored
        // as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search, null);

            vHolder = new ViewHolder();
            vHolder.rdb_pText = (RadioButton) convertView.findViewById(R.id.rdb_pText);
            // Each new row view loads its typeface from assets afresh.
            vHolder.rdb_pText.setTypeface(PMMUtils.assignTypeFaceSans(mContext));

            convertView.setTag(vHolder);
        } else {
            // A recycled row reuses its holder instead of looking up the radio button again.
            vHolder = (ViewHolder) convertView.getTag();
        }

        // If position is past the end of arrRm, the row is returned unchanged with whatever text
        // it last had.
        if (arrRm.size() > position) {
            final RoomModel item = arrRm.get(position);
            if (item != null) {

                vHolder.rdb_pText.setText(item.getRoomName());
                // The listener is replaced on every bind, so a recycled row acts for the item it
                // shows now.
                vHolder.rdb_pText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        model.setRmId(item.getRoomId());
                        model.getTvRmSearch().setText(item.getRoomName());
                        getRoomDetails(item.getRoomId());
                        dialog.dismiss();

                    }
                });

            }

        }

        return convertView;

    }


    /**
     * Caches a row's radio button so recycled rows skip the view lookup.
     */
    public class ViewHolder {

        RadioButton rdb_pText;
    }

    /**
     * Appends the endpoint path and roomId to the saved server base. For example, base B and id 5
     * give B/api/MobileApi/GetRoomInformation?roomId=5. The id is inserted as given, without
     * encoding.
     */
    public void getRoomDetails(String RmId) {
        String url = pref.getString("Server", "") + "/api/MobileApi/GetRoomInformation?roomId=" + RmId;
        WebApiUtils.WebCall(mContext, url, "22");
    }
}
