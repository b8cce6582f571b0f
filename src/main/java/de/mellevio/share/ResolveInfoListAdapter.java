/*
 * Adapts resolved activities to rows of a caller-supplied layout, each showing the entry's label
 * and icon. getView inflates a new row on every call and never reuses convertView. It fills only
 * the views with ids android.R.id.text1 and android.R.id.icon that the layout actually contains.
 */
package de.mellevio.share;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ResolveInfoListAdapter extends ArrayAdapter<ResolveInfo> {
	
	private LayoutInflater inflater;
	private int listitemResource;

	public ResolveInfoListAdapter(Context context, int listitemResource, List<ResolveInfo> objects) {
		super(context, listitemResource, objects);
		
		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.listitemResource = listitemResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageManager pm = getContext().getPackageManager();
		
		// Passing the parent with attachToRoot false applies its layout params without adding the
		// row to it.
		View rowView = inflater.inflate(this.listitemResource, parent, false);
		ResolveInfo dataset = getItem(position);
		ActivityInfo activityInfo = dataset.activityInfo;
		
		TextView textView = (TextView)rowView.findViewById( android.R.id.text1 );
		ImageView imageView = (ImageView)rowView.findViewById( android.R.id.icon );
		
		// A layout without either id simply skips that part of the row.
		if (textView != null ) {
			CharSequence label = dataset.loadLabel( pm );
			textView.setText( label );
		}
		
		if (imageView != null ) {
			Drawable icon = activityInfo.loadIcon( pm );
			imageView.setImageDrawable( icon );
		}
		
		return rowView;
	}

}
