/*
 * Binds Aim items into recycler rows: each row's image view is tinted from the item's type and
 * selectable flag, then filled by Glide from the URL AimUtils builds for the item's image name.
 */
package appselector;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.obravex.customaim.R;
import com.obravex.customaim.model.Aim;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import recycler.RecyclerAdapter;
import recycler.RecyclerViewHolder;
import utils.AimUtils;
import utils.Logger;

public class AimAdapter extends RecyclerAdapter {


    public AimAdapter(int layoutResId, List data, OnItemClickListener listener, OnItemLongClickListener longClickListener) {
        super(layoutResId, data);
        setOnItemClickListener(listener);
        setOnItemLongClickListener(longClickListener);
    }

    public AimAdapter(int layoutResId, List data, OnItemClickListener listener) {
        super(layoutResId, data);
        setOnItemClickListener(listener);
    }


    protected void bindAim(final RecyclerViewHolder holder, Aim data) {
        int imgSize = mContext.getResources().getDimensionPixelSize(R.dimen.aim_image_size);

        ImageView img = holder.getView(R.id.image);
        if (img != null) {
            // A non-zero type is itself used as the tint colour; zero falls back to white for
            // selectable items and otherwise clears the filter, so no tint from an earlier bind
            // stays on the view.
            if (data.getType() != 0) {
                img.setColorFilter(data.getType(), PorterDuff.Mode.SRC_IN);
            } else {
                if (data.isSelectable())
                    img.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_IN);
                else img.setColorFilter(null);
            }
            // The image is decoded at imgSize square in RGB_565 (no alpha, two bytes per pixel),
            // bypassing the memory cache and shown without a fade-in.
            Glide.with(mContext)
                    .load(AimUtils.getImageUrl(data.getImageName()))
                    .skipMemoryCache(true)
                    .override(imgSize, imgSize)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .dontAnimate()
                    .into(img);
        } else {
            // A layout without the image view only logs, leaving the row's image unbound.
            Logger.log(new NullPointerException(), "img item is null");
        }

    }

    @Override
    protected void bindViewHolder(RecyclerViewHolder holder, Object data) {
        bindAim(holder, (Aim) data);
    }
}
