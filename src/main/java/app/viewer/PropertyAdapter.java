/*
 * Turns a map of named property sections into one flat row list for a RecyclerView, mixing section
 * header rows with property rows. The constructor puts the DEFAULT_CATEGORY properties first, with
 * no header. It then adds each other non-empty section as a header entry followed by its
 * properties, in the map's insertion order. getItemViewType tells the two row kinds apart by a
 * marker value, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * according to the holder's class.
 */
package app.viewer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.bim360team.R;

import viewer.section.SectionHeaderHolder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the value of every header entry; getItemViewType treats any entry whose value is
     * exactly this string as a header.
     */
    private static final String CATEGORY_VALUE = "CATEGORY_VALUE";

    /**
     * Built once in the constructor and indexed directly by adapter position.
     */
    public final ArrayList<Map.Entry<String, String>> entries = new ArrayList<>();

    public PropertyAdapter(LinkedHashMap<String, LinkedHashMap<String, String>> sectionList) {

        LinkedHashMap<String, String> defaultCategories = sectionList.get("DEFAULT_CATEGORY");
        // Default properties get no header row above them, and a missing or empty default section
        // adds nothing.
        if (defaultCategories != null && defaultCategories.size() > 0) {
            entries.addAll(defaultCategories.entrySet());
        }

        for (Map.Entry<String, LinkedHashMap<String, String>> entry : sectionList.entrySet()) {
            // Empty sections are skipped, so no header appears without rows. Example:
            // {DEFAULT_CATEGORY:{a:1}, Dims:{w:2,h:3}, Empty:{}} gives the rows a, Dims header, w,
            // h.
            if (!"DEFAULT_CATEGORY".equals(entry.getKey()) && entry.getValue().size() > 0) {
                entries.add(new AbstractMap.SimpleEntry<>(entry.getKey(), CATEGORY_VALUE));
                entries.addAll(entry.getValue().entrySet());
            }
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        Map.Entry<String, String> entry = entries.get(position);
        int viewType;
        // 1 marks a header row and 2 a property row; onCreateViewHolder switches on the same two
        // numbers.
        if (CATEGORY_VALUE.equals(entry.getValue())) {
            viewType = 1;
        } else {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branching on holder class works because onCreateViewHolder pairs type 1 with
        // SectionHeaderHolder and type 2 with PropertyViewHolder.
        if (holder instanceof SectionHeaderHolder) {

            SectionHeaderHolder castedHolder = ((SectionHeaderHolder) holder);

            String categoryName = entries.get(position).getKey();

            castedHolder.versionText.setText(categoryName);

        } else if (holder instanceof PropertyViewHolder) {
            PropertyViewHolder castedHolder = (PropertyViewHolder) holder;
            Map.Entry<String, String> entry = entries.get(position);
            castedHolder.titleView.setText(entry.getKey());

            // String.valueOf turns a null value into the text "null" instead of failing.
            castedHolder.valueView.setText(String.valueOf(entry.getValue()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 1 or 2; getItemViewType produces only those two.
        RecyclerView.ViewHolder holder = null;

        View view;

        switch (viewType) {
            case 1:
                // With attachToRoot false, the RecyclerView adds the row itself while the row
                // still gets the parent's layout params.
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.component_viewer_list_section_header, parent, false);

                holder = new SectionHeaderHolder(view);
                break;
            case 2:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.component_part_property_cell, parent, false);

                holder = new PropertyViewHolder(view);
                break;
        }

        return holder;
    }

    /**
     * As an inner class, each holder keeps a reference to its adapter; it looks up the title and
     * value views once per inflated row.
     */
    public class PropertyViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView valueView;

        public PropertyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.property_item_title);
            valueView = (TextView) itemView.findViewById(R.id.property_item_value);
        }
    }
}
