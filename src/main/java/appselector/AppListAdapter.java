/*
 * Shows app rows with a name and an icon re-rendered as a bitmap, and filters them by name. The
 * constructor keeps its own copy of the full list in allApps; filter rebuilds the adapter's shown
 * list from that copy, and bindViewHolder casts each shown item to AppInfo before bindAppInfo
 * renders it.
 */
package appselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obravex.customaim.R;
import com.obravex.customaim.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import recycler.RecyclerAdapter;
import recycler.RecyclerViewHolder;

/**
 * Displays a list of AppInfo data.
 */
public class AppListAdapter extends RecyclerAdapter {
    /**
     * Full, unfiltered set of items; filter reads candidates only from here, never from the shown
     * list.
     */
    ArrayList<AppInfo> allApps;

    public AppListAdapter(List data, Context context, OnItemClickListener listener) {
        super(R.layout.item_app, data);
        allApps=new ArrayList<>();
        // Copying into a separate list keeps every entry available after filter clears the shown
        // list.
        allApps.addAll(data);
        setOnItemClickListener(listener);
    }


    /**
     * Bitmap, vector and adaptive icons all end up as a 48dp square. Any other drawable type
     * leaves the icon view empty.
     */
    protected void bindAppInfo(final RecyclerViewHolder holder, AppInfo data) {

        ((TextView) holder.getView(R.id.app_name)).setText(data.getAppName());
        // A recycled row drops the previous app's icon first.
        ((ImageView) holder.getView(R.id.app_icon)).setImageDrawable(null);
        if (data.getIcon(mContext) instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) data.getIcon(mContext)).getBitmap();

            //Proper icon scaling for all displays
            float density = holder.getView(R.id.app_name).getResources().getDisplayMetrics().density;
            int sizeInDp = 48;
            // The 48dp target is converted to pixels and truncated: at density 2.625 it is 126 px,
            // at 1.5 it is 72 px.
            int sizeInPixels = (int) (sizeInDp * density);

            ImageView appIcon = holder.getView(R.id.app_icon);
            appIcon.setImageDrawable(new BitmapDrawable(holder.getView(R.id.app_name).getResources(), Bitmap.createScaledBitmap(bitmap, sizeInPixels, sizeInPixels, true)));
        } else if (data.getIcon(mContext) instanceof VectorDrawable) {

            // Vector icons have no bitmap of their own, so one is drawn at the drawable's
            // intrinsic size into an ARGB_8888 bitmap, keeping transparency, before being scaled
            // as in the bitmap case.
            Bitmap bitmap = Bitmap.createBitmap(data.getIcon(mContext).getIntrinsicWidth(), data.getIcon(mContext).getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            data.getIcon(mContext).setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            data.getIcon(mContext).draw(canvas);

            //Proper icon scaling for all displays
            float density = holder.getView(R.id.app_name).getResources().getDisplayMetrics().density;
            int sizeInDp = 48;
            int sizeInPixels = (int) (sizeInDp * density);

            ImageView appIcon = holder.getView(R.id.app_icon);
            appIcon.setImageDrawable(new BitmapDrawable(holder.getView(R.id.app_name).getResources(), Bitmap.createScaledBitmap(bitmap, sizeInPixels, sizeInPixels, true)));
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && data.getIcon(mContext) instanceof AdaptiveIconDrawable) {
            try {
                // createBitmap throws for a non-positive intrinsic width or height, and the catch
                // below turns that into an empty icon.
                Bitmap bitmap = Bitmap.createBitmap(data.getIcon(mContext).getIntrinsicWidth(), data.getIcon(mContext).getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                data.getIcon(mContext).setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                data.getIcon(mContext).draw(canvas);

                //Proper icon scaling for all displays
                float density = holder.getView(R.id.app_name).getResources().getDisplayMetrics().density;
                int sizeInDp = 48;
                int sizeInPixels = (int) (sizeInDp * density);

                ImageView appIcon = holder.getView(R.id.app_icon);
                appIcon.setImageDrawable(new BitmapDrawable(holder.getView(R.id.app_name).getResources(), Bitmap.createScaledBitmap(bitmap, sizeInPixels, sizeInPixels, true)));
            }catch (Exception e){
                // A failed render is reported and the icon is left empty.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

        }

    }
    /**
     * Matching is a case-insensitive substring test on the app name: searching "Ma" keeps "Maps"
     * and "Gmail". An empty search restores every entry; a null search throws at isEmpty.
     */
    public void filter(String search) {
        List<AppInfo> shownApps=getData();
        // The list getData returns is cleared and refilled in place rather than replaced.
        shownApps.clear();
        if (search.isEmpty()) {
            shownApps.addAll(allApps);
        } else {
            search = search.toLowerCase();
            for (AppInfo app : allApps) {
                if (app.getAppName().toLowerCase().contains(search))
                    shownApps.add(app);
            }
        }
        // Needed because the list changed under the adapter; without it the rows would keep
        // showing stale items.
        notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(RecyclerViewHolder holder, Object data) {
        bindAppInfo(holder, (AppInfo) data);
    }

}
