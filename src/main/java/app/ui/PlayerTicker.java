/*
 * Drives the mobile player's repeating timers as one Runnable whose mode picks the job. Mode 0
 * starts a session heartbeat on the executor, and the SessionStatusChecker it creates reposts this
 * same instance, forming a loop. Mode 1 counts down once per second to the automatic next episode.
 * Any other mode is the 160 ms tick that advances the simulated position, refreshes the time
 * labels, the seek bar and the subtitle line, and saves progress.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.ranges.RangesKt;
import runtime.Checks;

import site.sysavex.browser.MobilePlayerActivity;

public final class PlayerTicker implements Runnable {
    public final int mode; // 0 = heartbeat, 1 = auto-next, otherwise UI tick
    public final MobilePlayerActivity activity;

    public PlayerTicker(MobilePlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.mode;
        if (i == 0) {
            MobilePlayerActivity mobilePlayerActivity = this.activity;
            // Without AI on and a non-empty session id and token, no task starts; only
            // SessionStatusChecker reposts this runnable, so the heartbeat loop stops until mode 0
            // is run again.
            if (mobilePlayerActivity.aiEnabled && mobilePlayerActivity.subUrl.length() != 0 && mobilePlayerActivity.subReferer.length() != 0) {
                // The id, token and position are captured now; !isPlayingNow() becomes the
                // checker's flag, and this is passed so the checker can reschedule the loop.
                mobilePlayerActivity.executor.execute(new SessionStatusChecker(mobilePlayerActivity, mobilePlayerActivity.subUrl, mobilePlayerActivity.subReferer, mobilePlayerActivity.getPositionSec(), !mobilePlayerActivity.isPlayingNow(), this));
            }
        } else if (i == 1) {
            MobilePlayerActivity mobilePlayerActivity2 = this.activity;
            int i2 = mobilePlayerActivity2.autoNextIndex;
            // A negative autoNextIndex ends the countdown without rescheduling.
            if (i2 >= 0) {
                // Each run shows the current value, then decrements it. Starting from 4, the text
                // reads 4, 3, 2, 1, and the fifth run, at 0, resets auto-next and selects the
                // episode at autoNextIndex.
                if (mobilePlayerActivity2.autoNextCountdown <= 0) {
                    mobilePlayerActivity2.resetAutoNext();
                    if (i2 >= 0) {
                        mobilePlayerActivity2.selectEpisode(i2);
                        return;
                    }
                    return;
                }
                SeriesInfo seriesInfo = mobilePlayerActivity2.seriesInfo;
                String str = "";
                if (seriesInfo != null) {
                    ArrayList arrayList = seriesInfo.episodes;
                    // A missing series or an index out of range leaves the name empty, which picks
                    // the shorter message without an episode name.
                    EpisodeItem episode = (EpisodeItem) (i2 >= 0 && i2 < arrayList.size() ? arrayList.get(i2) : null);
                    if (episode != null) {
                        str = episode.label;
                    }
                }
                String str2 = str;
                TextView textView = mobilePlayerActivity2.tvAutoNextMsg;
                if (textView == null) {
                    Checks.throwUninitialized("tvAutoNextMsg");
                    throw null;
                }
                textView.setText(str2.length() > 0 ? "Tự chuyển sang Tập " + str2 + " sau " + mobilePlayerActivity2.autoNextCountdown + "s..." : "Tự chuyển tập sau " + mobilePlayerActivity2.autoNextCountdown + "s...");
                mobilePlayerActivity2.autoNextCountdown--;
                mobilePlayerActivity2.handler.postDelayed(this, 1000);
            }
        } else {
            MobilePlayerActivity mobilePlayerActivity3 = this.activity;
            if (mobilePlayerActivity3.embedPlaying && mobilePlayerActivity3.isEmbed) {
                // Adds 0.16 s per tick, matching the 160 ms repost, so the simulated clock keeps
                // real time while an embed is playing.
                mobilePlayerActivity3.embedPosSec += 0.16d;
            }
            double positionSec = mobilePlayerActivity3.getPositionSec();
            double durationSec = mobilePlayerActivity3.getDurationSec();
            // SeekListener sets seeking during a drag, so the labels and progress are left alone
            // and the drag preview is not overwritten.
            if (!mobilePlayerActivity3.seeking) {
                TextView textView2 = mobilePlayerActivity3.tvPos;
                if (textView2 == null) {
                    Checks.throwUninitialized("tvPos");
                    throw null;
                }
                textView2.setText(MobilePlayerActivity.formatTime(positionSec));
                TextView textView3 = mobilePlayerActivity3.tvDur;
                if (textView3 == null) {
                    Checks.throwUninitialized("tvDur");
                    throw null;
                }
                textView3.setText(MobilePlayerActivity.formatTime(durationSec));
                ProgressBar progressBar = mobilePlayerActivity3.seekBar;
                if (progressBar == null) {
                    Checks.throwUninitialized("seekBar");
                    throw null;
                }
                // Progress runs from 0 to 1000: 30 s of 120 s gives 250. A position past the
                // duration is capped at 1000, and a zero duration shows 0.
                progressBar.setProgress(durationSec > 0.0d ? RangesKt.coerceAtMost((int) ((positionSec / durationSec) * 1000.0d), 1000) : 0);
            }
            if (!mobilePlayerActivity3.aiEnabled || ((List) mobilePlayerActivity3.subtitles).isEmpty()) {
                TextView textView4 = mobilePlayerActivity3.tvSubText;
                if (textView4 == null) {
                    Checks.throwUninitialized("tvSubText");
                    throw null;
                }
                textView4.setVisibility(8);
            } else {
                double positionSec2 = mobilePlayerActivity3.getPositionSec();
                Iterator it = ((List) mobilePlayerActivity3.subtitles).iterator();
                Object obj;
                // Linear search for the first segment whose window, widened by 0.15 s before its
                // start and 0.35 s after its end, holds the position. A 10.0–12.0 s segment shows
                // from 9.85 s to 12.35 s, and where windows overlap the earlier list entry wins.
                while (true) {
                    if (!it.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = it.next();
                    SubtitleSegment subtitleSegment = (SubtitleSegment) obj;
                    if (positionSec2 >= subtitleSegment.startSec - 0.15d && positionSec2 <= subtitleSegment.endSec + 0.35d) {
                        break;
                    }
                }
                SubtitleSegment subtitleSegment2 = (SubtitleSegment) obj;
                String str3 = subtitleSegment2 != null ? subtitleSegment2.text : null;
                if (str3 == null || str3.length() == 0) {
                    TextView textView5 = mobilePlayerActivity3.tvSubText;
                    if (textView5 == null) {
                        Checks.throwUninitialized("tvSubText");
                        throw null;
                    }
                    textView5.setVisibility(8);
                } else {
                    TextView textView6 = mobilePlayerActivity3.tvSubText;
                    if (textView6 == null) {
                        Checks.throwUninitialized("tvSubText");
                        throw null;
                    }
                    textView6.setText(str3);
                    TextView textView7 = mobilePlayerActivity3.tvSubText;
                    if (textView7 == null) {
                        Checks.throwUninitialized("tvSubText");
                        throw null;
                    }
                    textView7.setVisibility(0);
                }
            }
            // Progress is saved on every tick; nothing in this branch stops the unconditional
            // repost.
            mobilePlayerActivity3.saveProgress(false);
            mobilePlayerActivity3.handler.postDelayed(this, 160L);
        }
    }
}
