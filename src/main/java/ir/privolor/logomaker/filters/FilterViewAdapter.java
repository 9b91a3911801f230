/*
 * RecyclerView adapter that shows round previews of filters applied to an ImageView's current
 * image and, on click, renders the chosen filter at full size back into that same view. The
 * constructor registers a one-shot layout listener; when it fires, it snapshots the view into
 * orgBitmap, scales a 300x300 copy and fills mPairList with 18 (preview, filter) pairs, the first
 * unfiltered, then refreshes the list. Binding loads each preview with Glide as a circle and
 * labels it with its position number. A click always filters the first snapshot, never the
 * currently shown image, so filters replace each other instead of stacking, and then the optional
 * OnFilterClickListener is told.
 */
package ir.privolor.logomaker.filters;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zomato.photofilters.imageprocessors.Filter;

import ir.privolor.logomaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a filter view adapter, it contains logic to fill
 * the filter previews through RecyclerView and handle their clicks
 */
public class FilterViewAdapter extends RecyclerView.Adapter<FilterViewAdapter.ViewHolder> {
    /**
     * May be null; the click handler checks before calling it.
     */
    private OnFilterClickListener onFilterClickListener;
    /**
     * Read once to take the snapshot, then overwritten with the filtered image on every click.
     */
    public ImageView orgView;

    /**
     * Null until the first layout pass; every click starts from this image, which is why a second
     * filter does not stack on the first.
     */
    private Bitmap orgBitmap;
    /**
     * Empty until the layout listener runs, so getItemCount returns 0 before that; a null second
     * element marks the unfiltered entry.
     */
    private List<Pair<Bitmap, Filter>> mPairList = new ArrayList<>();


    /**
     * With a null view setupFilters returns at once and the adapter stays empty for good.
     */
    public FilterViewAdapter(ImageView orgView, OnFilterClickListener onFilterClickListener) {
        this.orgView = orgView;
        this.onFilterClickListener = onFilterClickListener;
        setupFilters();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_view, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The raw Pair type is why the first element has to be cast back to Bitmap below.
        Pair pair = mPairList.get(position);
        Glide.with(holder.mImageFilterView)
                .load((Bitmap) (pair.first))
                .apply(new RequestOptions().circleCrop())
                .into(holder.mImageFilterView);
        // The label is just the position as text, for example "0" for the original and "17" for
        // the last filter.
        holder.mTxtFilterName.setText("" + position);
    }

    @Override
    public int getItemCount() {
        return mPairList.size();
    }

    /**
     * Takes no arguments; a receiver that wants the result has to read it from orgView.
     */
    public interface OnFilterClickListener {
        void OnFilterClickListener();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageFilterView;
        TextView mTxtFilterName;

        ViewHolder(View itemView) {
            super(itemView);
            mImageFilterView = itemView.findViewById(R.id.imgFilterView);
            mTxtFilterName = itemView.findViewById(R.id.txtFilterName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    {

                        // Removes any color filter on the view so it does not tint the newly
                        // processed image.
                        orgView.clearColorFilter();

                        Bitmap bitmap;

                        // the first entry has no filter and shows the original image
                        if (mPairList.get(ViewHolder.this.getLayoutPosition()).second == null) {
                            bitmap = Bitmap.createBitmap(orgBitmap);
                        } else
                            bitmap = mPairList.get(ViewHolder.this.getLayoutPosition()).second.processFilter(Bitmap.createBitmap(orgBitmap));

                        // Shows the full-size result in the same view the snapshot was taken from.
                        orgView.setImageBitmap(bitmap);

                        // Runs only after the new image is already in the view.
                        if (onFilterClickListener != null) onFilterClickListener.OnFilterClickListener();

                    }
                }
            });
        }
    }


    private void setupFilters() {

        // Without a view there is nothing to snapshot, so no listener is registered.
        if (orgView == null) return;


        // previews are built once the view has been laid out and its drawing cache is available
        orgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregistering first makes this run once; otherwise every later layout pass would
                // append another 18 entries.
                orgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                // The drawing cache is turned on only long enough to read the view's rendered
                // pixels.
                orgView.setDrawingCacheEnabled(true);
                orgBitmap = Bitmap.createBitmap(orgView.getDrawingCache(true));
                orgView.setDrawingCacheEnabled(false);


                // Every preview is a fixed 300x300 square made without smoothing (last argument
                // false), so a non-square image is stretched in the previews.
                Bitmap bitmap = Bitmap.createScaledBitmap(orgBitmap, 300, 300, false);
                // The null filter is what the click handler tests to show the original image
                // unchanged.
                mPairList.add(new Pair(Bitmap.createBitmap(bitmap), null));

                // Each entry calls the same getter twice, once to render the preview and once for
                // the Filter kept for clicks; the order of these adds sets the numbers shown as
                // labels, so Mars is "1".
                mPairList.add(new Pair(
                        OtherFilter.getMarsFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getMarsFilter()
                ));
                mPairList.add(new Pair(
                        com.zomato.photofilters.SampleFilters.getAweStruckVibeFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        com.zomato.photofilters.SampleFilters.getAweStruckVibeFilter()
                ));
                mPairList.add(new Pair(
                        com.zomato.photofilters.SampleFilters.getStarLitFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        com.zomato.photofilters.SampleFilters.getStarLitFilter()
                ));
                mPairList.add(new Pair(
                        com.zomato.photofilters.SampleFilters.getBlueMessFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        com.zomato.photofilters.SampleFilters.getBlueMessFilter()
                ));
                mPairList.add(new Pair(
                        com.zomato.photofilters.SampleFilters.getLimeStutterFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        com.zomato.photofilters.SampleFilters.getLimeStutterFilter()
                ));
                mPairList.add(new Pair(
                        com.zomato.photofilters.SampleFilters.getNightWhisperFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        com.zomato.photofilters.SampleFilters.getNightWhisperFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getSierraFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getSierraFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getAmazonFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getAmazonFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getRiseFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getRiseFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getAprilFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getAprilFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getHaanFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getHaanFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getOldManFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getOldManFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getClarendonFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getClarendonFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getAdeleFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getAdeleFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getCruzFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getCruzFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getMetropolisFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getMetropolisFilter()
                ));
                mPairList.add(new Pair(
                        OtherFilter.getAudreyFilter().processFilter(Bitmap.createBitmap(bitmap)),
                        OtherFilter.getAudreyFilter()
                ));


                // All 17 filter passes above run inside this layout callback, so the list is
                // refreshed once only after all 18 entries exist.
                notifyDataSetChanged();

            }
        });


    }


}
