/*
 * Shows a list of saved and watched videos as rows with a type badge, domain, watch position,
 * progress bar and four buttons. The activity supplies four callbacks, one per button, and swaps
 * the whole items list; the adapter only formats each HistoryItem into a MobileItemHolder. Every
 * bind creates fresh ListClickListener objects tied to the holder and numbered 0 to 3 for play,
 * cast, bookmark and delete, so a reused row never keeps the previous item's listeners.
 */
package app.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import runtime.Checks;
import site.sysavex.browser.R;

public final class MobileMovieAdapter extends RecyclerView.Adapter {
    public final Function1 onPlayClick;
    public final Function1 onCastClick;
    public final Function1 onBookmarkClick;
    public final Function1 onDeleteClick;
    /**
     * Starts as the shared empty list, so the count is 0 until a list is assigned; the items must
     * be HistoryItem objects or binding fails on the cast.
     */
    public List items;

    public MobileMovieAdapter(Function1 onPlayClick, Function1 onCastClick, Function1 onBookmarkClick, Function1 onDeleteClick) {
        this.onPlayClick = onPlayClick;
        this.onCastClick = onCastClick;
        this.onBookmarkClick = onBookmarkClick;
        this.onDeleteClick = onDeleteClick;
        this.items = CollectionsKt.emptyList();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MobileItemHolder holder = (MobileItemHolder) viewHolder;
        Checks.checkParameterNotNull("holder", holder);
        // The position comes from the list and is within 0 and getItemCount() - 1.
        HistoryItem video = (HistoryItem) this.items.get(position);
        holder.titleView.setText(video.title);
        String format = video.videoKind.toLowerCase(Locale.ROOT);
        Checks.checkExpressionNotNull("toLowerCase(...)", format);
        // Any format other than youtube or mp4, including an empty one, shows HLS; matching
        // ignores case, e.g. "MP4" shows MP4.
        String badge = "HLS";
        if (format.equals("youtube")) {
            badge = "YOUTUBE";
        } else if (format.equals("mp4")) {
            badge = "MP4";
        }
        holder.badgeView.setText(badge);
        String link = video.pageUrl;
        if (link.length() == 0) {
            // The stream URL stands in when the item has no page URL.
            link = video.streamUrl;
        }
        String domain = "";
        try {
            String host = Uri.parse(link).getHost();
            if (host != null) {
                domain = StringsKt.removePrefix(host, "www.");
            }
        } catch (Exception ignored) {
        }
        holder.domainView.setText(domain);
        boolean saved = video.isBookmarked;
        // 0 and 8 are View.VISIBLE and View.GONE, so unsaved rows take no space for the star.
        holder.starView.setVisibility(saved ? 0 : 8);
        double positionSec = video.positionSec;
        String positionText = formatDuration(positionSec);
        double durationSec = video.durationSec;
        // Durations of 5 seconds or less are treated as unknown and left out.
        String durationText = durationSec > 5.0d ? " / ".concat(formatDuration(durationSec)) : "";
        String label = video.lastEpLabel;
        String prefix = label.length() > 0 ? label.concat(" • ") : "";
        // E.g. label "Tập 2", position 65 and duration 3723 give "Tập 2 • 01:05 / 1:02:03".
        holder.metaView.setText(prefix + positionText + durationText);
        // Only the top is capped, so values above 100 show as 100 and the progress bar handles
        // anything below 0.
        int progress = RangesKt.coerceAtMost(video.progressPct, 100);
        holder.progressBar.setProgress(progress);
        // Positions over 5 seconds change the button text to the resume label.
        String playText = positionSec > 5.0d ? "Xem tiếp" : "Phát ngay";
        AppCompatButton playButton = holder.playButton;
        playButton.setText(playText);
        AppCompatButton bookmarkButton = holder.bookmarkButton;
        bookmarkButton.setText(saved ? "Đã lưu" : "Lưu");
        // Listeners are replaced on every bind because holders are reused for other items.
        playButton.setOnClickListener(new ListClickListener(holder, this, 0));
        ListClickListener castListener = new ListClickListener(holder, this, 1);
        holder.castButton.setOnClickListener(castListener);
        bookmarkButton.setOnClickListener(new ListClickListener(holder, this, 2));
        ListClickListener deleteListener = new ListClickListener(holder, this, 3);
        holder.deleteButton.setOnClickListener(deleteListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Checks.checkParameterNotNull("parent", parent);
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_movie, parent, false);
        Checks.checkNotNull(view);
        return new MobileItemHolder(view);
    }

    public static String formatDuration(double seconds) {
        // The cast truncates toward zero, so fractional seconds are dropped, e.g. 65.9 becomes 65;
        // negative input is shown as 0.
        long total = (long) seconds;
        if (total < 0) {
            total = 0;
        }
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long secs = total % 60;
        // Hours are shown only when non-zero and are not padded, e.g. 3725 gives "1:02:05" while
        // 65 gives "01:05".
        if (hours > 0) {
            return String.format("%d:%02d:%02d",
                    Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(secs)}, 3));
        }
        return String.format("%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(minutes), Long.valueOf(secs)}, 2));
    }
}
