// Stand-in for HlsMediaSource of media3's HLS module (androidx.media3:media3-exoplayer-hls), which
// is not served here. It reads the playlist (a master playlist's first variant is followed) and
// plays its media segments in order through media3's own ProgressiveMediaSource.
package androidx.media3.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.ParserException;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.UriUtil;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.Allocator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource extends CompositeMediaSource<Void> {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(dataSourceFactory, mediaItem);
        }
    }

    private final DataSource.Factory dataSourceFactory;
    private final MediaItem mediaItem;
    @Nullable private MediaSource media;
    @Nullable private IOException playlistError;
    @Nullable private Thread loader;

    private HlsMediaSource(DataSource.Factory dataSourceFactory, MediaItem mediaItem) {
        this.dataSourceFactory = dataSourceFactory;
        this.mediaItem = mediaItem;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * The playlist is fetched and parsed only once here, so a live playlist is never reloaded and
     * new segments never appear. The media3 HLS source keeps refreshing a live playlist until it
     * ends.
     */
    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        Handler handler = Util.createHandlerForCurrentLooper();
        Uri uri = mediaItem.localConfiguration.uri;
        // The playlist is read off the playback thread; its result is handed back to that thread
        // unless the source was released (or prepared again) meanwhile.
        Thread[] thread = new Thread[1];
        thread[0] = new Thread(() -> {
            MediaSource source = null;
            IOException error = null;
            try {
                source = segmentsOf(uri);
            } catch (IOException e) {
                error = e;
            }
            MediaSource loaded = source;
            IOException failed = error;
            handler.post(() -> {
                if (loader != thread[0]) {
                    return;
                }
                playlistError = failed;
                if (loaded != null) {
                    media = loaded;
                    prepareChildSource(null, loaded);
                }
            });
        }, "HlsPlaylistLoader");
        loader = thread[0];
        loader.start();
    }

    /** Reads the playlist at uri and builds one progressive source per media segment. */
    private MediaSource segmentsOf(Uri uri) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        String playlist;
        try {
            dataSource.open(new DataSpec(uri));
            playlist = new String(DataSourceUtil.readToEnd(dataSource), StandardCharsets.UTF_8);
        } finally {
            DataSourceUtil.closeQuietly(dataSource);
        }
        if (!playlist.trim().startsWith("#EXTM3U")) {
            throw ParserException.createForMalformedManifest("Input does not start with the #EXTM3U header.", null);
        }
        ProgressiveMediaSource.Factory progressive = new ProgressiveMediaSource.Factory(dataSourceFactory);
        ConcatenatingMediaSource2.Builder segments = new ConcatenatingMediaSource2.Builder().setMediaItem(mediaItem);
        boolean variant = false;
        boolean empty = true;
        long durationMs = 0;
        // Only #EXT-X-STREAM-INF, #EXTINF and URI lines are acted on. Other tags such as
        // #EXT-X-KEY, #EXT-X-MAP and #EXT-X-BYTERANGE are skipped, so encrypted segments, init
        // sections and byte ranges are not handled, as they are by media3. A master playlist is
        // cut to its first variant, with no adaptive switching among variants.
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variant = true;
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                durationMs = (long) (Double.parseDouble(comma < 0 ? value : value.substring(0, comma)) * 1000);
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                Uri next = UriUtil.resolveToUri(uri.toString(), line);
                if (variant) {
                    return segmentsOf(next);
                }
                segments.add(progressive.createMediaSource(MediaItem.fromUri(next)), durationMs);
                empty = false;
            }
        }
        if (empty) {
            throw ParserException.createForMalformedManifest("Playlist has no media segments.", null);
        }
        return segments.build();
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (playlistError != null) {
            throw playlistError;
        }
        super.maybeThrowSourceInfoRefreshError();
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
        refreshSourceInfo(timeline);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return media.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        media.releasePeriod(mediaPeriod);
    }

    @Override
    protected void releaseSourceInternal() {
        super.releaseSourceInternal();
        loader = null;
        media = null;
        playlistError = null;
    }
}
