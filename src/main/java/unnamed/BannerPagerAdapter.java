package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.GenericCTAHandler;

import java.util.List;

/**
 * The pages of the dashboard's banner carousel (a ViewPager2): one banner each, its GIF or image
 * filling the page; a tap runs the banner's CTA.
 */
public class BannerPagerAdapter extends RecyclerView.Adapter<BannerPagerAdapter.BannerHolder> {
    private final Context context;
    private final List<BannerItem> banners;

    public BannerPagerAdapter(Context context, List<BannerItem> banners) {
        this.context = context;
        this.banners = banners;
    }

    @NonNull
    @Override
    public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.item_dashboard_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BannerHolder holder, int position) {
        BannerItem banner = banners.get(position);
        String url = TextUtils.isEmpty(banner.getGifUrl()) ? banner.getImageUrl() : banner.getGifUrl();
        Glide.with(context).load(ConfigUtils.resolveImageUrl(url)).into(holder.image);
        holder.image.setOnClickListener(v -> {
            SoundPlayer.playClickSound();
            if (banner.getCta() != null) {
                new GenericCTAHandler(context, banner.getCta()).handleCta();
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        BannerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.banner_image);
        }
    }
}
