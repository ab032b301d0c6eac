/*
 * Shows a list of Preset objects as rows built from the preset_item layout, each row displaying
 * the preset's name. Recycled row views keep their TextView in the view tag, which avoids
 * repeating the lookup.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skyill.equalizer.sound.booster.audio.control.R;

import java.util.List;

public class PresetListAdapter extends BaseAdapter {

    private Context context;
    private List<Preset> items;
    private LayoutInflater inflater;

    public PresetListAdapter(Context context, List<Preset> items) {
        this.context = context;
        // The list is held by reference, so later changes to it show up once the adapter is
        // notified.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position yields a null item and an id of 0, so presets are reachable only through
        // the list passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView presetNameTv;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.preset_item, null);
            presetNameTv = (TextView) convertView.findViewById(R.id.preset_name);
            // The tag is stored only when a row is inflated, which the else branch relies on to
            // get the TextView back from a recycled row.
            convertView.setTag(presetNameTv);
        } else {
            presetNameTv = (TextView) convertView.getTag();
        }

        presetNameTv.setText(items.get(position).getName());
        return convertView;
    }
}
