/*
 * Lists apps in a recycler that mixes two view types: type 1 rows carry an add-app button and type
 * 2 rows show an app's name and an icon re-rendered as a 48dp bitmap. The constructor maps each
 * type to its layout, addAppInfo appends items through addData, and bindViewHolder casts each item
 * to AppInfo and lets bindAppItem choose the binding by the holder's view type.
 */
package appselector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obravex.customaim.R;
import com.obravex.customaim.model.AppInfo;

import java.util.List;

import recycler.MultiTypeRecyclerAdapter;
import recycler.RecyclerViewHolder;

/**
 * Displays a list of AppInfo data.
 */
public class MultiTypeAppAdapter extends MultiTypeRecyclerAdapter{

    public MultiTypeAppAdapter(List data, OnItemClickListener listener) {
        super(data);
        // These type numbers must match the case labels in bindAppItem; a holder of any other type
        // would bind nothing.
        addItemType(1, R.layout.item_add_app);
        addItemType(2, R.layout.item_app);
        setOnItemClickListener(listener);
    }




    public void addAppInfo(AppInfo appInfo) {
        addData(appInfo);
    }

    protected void bindAppItem(final RecyclerViewHolder holder, AppInfo data) {
        switch (holder.getItemViewType()) {
            case 1:
                // The item's data is not read for this row; only the button is shown and wired.
                holder.getView(R.id.add_app).setVisibility(View.VISIBLE);
                holder.getView(R.id.add_app).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The position is read when the click happens, not at bind time, so it
                        // reflects moves since the row was bound, and the adapter's item click
                        // listener receives it with this adapter as the source.
                        getOnItemClickListener().onItemClick(MultiTypeAppAdapter.this, view, holder.getAdapterPosition());
                    }
                });
                break;
            case 2:
                ((TextView) holder.getView(R.id.app_name)).setText(data.getAppName());
                // A recycled row drops the previous app's icon first.
                ((ImageView) holder.getView(R.id.app_icon)).setImageDrawable(null);
                if (data.getIcon(mContext) instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) data.getIcon(mContext)).getBitmap();

                    //Proper icon scaling for all displays
                    float density = holder.getView(R.id.app_name).getResources().getDisplayMetrics().density;
                    int sizeInDp = 48;
                    // At density 3.0 the icon becomes 144 px square; the cast drops fractions, so
                    // density 2.625 gives 126 px.
                    int sizeInPixels = (int) (sizeInDp * density);

                    ImageView appIcon = holder.getView(R.id.app_icon);
                    appIcon.setImageDrawable(new BitmapDrawable(holder.getView(R.id.app_name).getResources(), Bitmap.createScaledBitmap(bitmap, sizeInPixels, sizeInPixels, true)));
                } else if (data.getIcon(mContext) instanceof VectorDrawable) {

                    // The vector is drawn at its intrinsic size onto a transparent ARGB_8888
                    // bitmap, then scaled to the same square as bitmap icons.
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
                        // A non-positive intrinsic width or height makes createBitmap throw, which
                        // the catch below handles.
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
                break;
        }

    }
    @Override
    protected void bindViewHolder(RecyclerViewHolder holder, Object data) {
        bindAppItem(holder, (AppInfo) data);
    }
}
