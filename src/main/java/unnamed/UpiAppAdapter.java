/*
 * Supplies list rows for apps given as ResolveInfo entries. It inflates one layout per new row and
 * reuses recycled views through a ViewHolder kept in the view's tag. Each row shows the app's
 * label and icon, looked up through the stored PackageManager. An item is the ResolveInfo itself,
 * and its id is its position.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cashfree.pg.R$id;
import com.cashfree.pg.R$layout;

import java.util.List;

public class UpiAppAdapter extends BaseAdapter {


    public List<ResolveInfo> apps;
    public PackageManager packageManager;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A view is inflated and tagged only when no recycled view is given. Otherwise its tag
        // must already hold a ViewHolder, which holds because every returned view was tagged here.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R$layout.cf_item_upi_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ResolveInfo info = apps.get(position);
        holder.label.setText(String.format("", packageManager.getApplicationLabel(info.activityInfo.applicationInfo)));
        // The icon is loaded through PackageManager on every bind, so rows scrolling back into
        // view load their icons again.
        holder.icon.setImageDrawable(info.loadIcon(packageManager));
        return convertView;
    }

    public UpiAppAdapter(List<ResolveInfo> apps, PackageManager packageManager) {
        this.apps = apps;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries are added or removed.
        return position;
    }

    public static class ViewHolder {

        public TextView label;
        public ImageView icon;

        /**
         * Looks up the label and icon views once per inflated row, so binding does not repeat
         * findViewById.
         */
        public ViewHolder(View header) {
            label = header.findViewById(R$id.appName);
            icon = header.findViewById(R$id.logoIcon);
            header.findViewById(R$id.upiListItem);
        }

    }

}
