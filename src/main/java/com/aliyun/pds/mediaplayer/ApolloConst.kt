/*
 * Defines the string keys used to name player options, as constants in one companion object. Each
 * value is a dotted key whose first part is "ro" or "rw" and whose second part is "global" or
 * "instance". The constant names repeat the same two prefixes, so a key can be found by either its
 * name or its value. Nothing here reads or writes any option. Callers pass these strings to
 * whatever option API they use, so the string values are what must stay stable.
 */
package com.aliyun.pds.mediaplayer

/**
 * The class holds no state of its own; every key lives in the companion object, so callers never
 * need an instance.
 */
class ApolloConst {
    /**
     * Naming the companion Option lets Kotlin callers write either ApolloConst.X or
     * ApolloConst.Option.X. For Java callers the access differs by modifier. A const val compiles
     * to a static field on ApolloConst. A plain val is reached through a getter on the companion,
     * for example ApolloConst.Option.getGLOBAL_RW_USE_OPEN_SLES().
     */
    companion object Option {
        /**
         * The keys from here down to GLOBAL_RW_PLAY_SPEED_ENABLE are const val, so their values
         * are inlined into calling code at compile time. Changing a value therefore needs callers
         * in other modules to be recompiled.
         */
        const val GLOBAL_RO_VERSION = "ro.global.version"
        const val GLOBAL_RO_FEATURE_M3U8DISCONTINUITY = "ro.global.feature.m3u8_discontinuity"
        const val GLOBAL_RO_FEATURE_MEDIACODEC = "ro.global.feature.mediacodec"
        const val GLOBAL_RW_NETWORK_SUBTYPE = "rw.global.connectivity_network_subtype"
        const val GLOBAL_RW_NETWORK_TYPE = "rw.global.connectivity_network_type"
        const val GLOBAL_RW_TIMEOUT = "rw.global.ap_timeout"
        const val GLOBAL_RW_BUF_MSG_QUE_WAIT_TIME_MS = "rw.global.bufmsgque_waittime"
        const val GLOBAL_RW_FREE_FLOW_ENABLE = "rw.global.free_flow_enable"
        const val GLOBAL_RW_ENABLE_SWITCH_VIDEO = "rw.global.enable_switch_video"
        const val GLOBAL_RW_CACHE_DIRECTORY = "rw.global.cache_dir"
        const val GLOBAL_RW_RAW_QUEUE_BUFFER_TIME_MS = "rw.global.raw_queue_buffer_time_ms"
        const val GLOBAL_RW_RAW_QUEUE_MAX_BUFFER_TIME_MS = "rw.global.raw_queue_max_buffer_time_ms"
        const val GLOBAL_RW_PLAY_SPEED_ENABLE = "rw.global.play_speed_enable"
        /**
         * From here on most keys are plain val rather than const. They cannot be used where a
         * compile-time constant is required, such as in annotation arguments or as when-branch
         * constants that must be constant.
         */
        val GLOBAL_RW_USE_OPEN_SLES = "rw.global.use_opensles"
        val GLOBAL_RW_ALLOW_MEMORY_CACHE = "rw.global.allow_memory_cache"
        val GLOBAL_RW_CACHE_MAX_MEM = "rw.global.cache_max_mem"
        val GLOBAL_RW_CACHE_DELETE_TIME_S = "rw.global.cache_delete_time_s"
        val GLOBAL_RW_CONNECTION_PERSIST = "rw.global.connection_persist"
        val GLOBAL_RW_PRE_DNS_RECORD = "rw.global.pre_dns_record"
        val GLOBAL_RW_FIXED_BUFFER_TIME = "rw.global.fixed_buffer_time"
        val GLOBAL_RW_MEM_MODE = "rw.global.mem_mode"
        val GLOBAL_RW_PRELOAD_MAX_BYTES = "rw.global.pl_max_bytes"
        val GLOBAL_RW_PRELOAD_MAX_CACHE_BYTES = "rw.global.pl_max_cache_bytes"
        val GLOBAL_RW_LOG_VERBOSE_IN_DEBUG_BUILD = "rw.global.log_verbose"
        val GLOBAL_RW_BAD_CONNECTION_AUTO_KILL = "rw.global.bad_connection_auto_kill"
        /**
         * The constant name and the key string differ here: the string drops the load_index part,
         * so search by the string when matching a key seen at runtime.
         */
        val GLOBAL_RW_LOAD_INDEX_JUDGE_TASK_START_SIZE_THRESHOLD =
            "rw.global.judge_task_start_size_threshold"
        val GLOBAL_RW_DISABLE_CACHE_PROTOCOL_HOST_LIST =
            "rw.global.disable_cache_protocol_host_list"
        val GLOBAL_RW_ENABLE_HAREWARE_DECODE = "rw.global.ap_hwa_enable"
        /**
         * This is one of the few const keys after the plain-val run. Its instance-level
         * counterpart, INSTANCE_RW_DETECT_BLACK_MARGINS at the end of the object, is a plain val.
         */
        const val GLOBAL_RW_FEATURE_DETECT_BLACK_MARGINS =
            "rw.global.feature.detect_black_margins"


        /**
         * The instance group starts here. Several keys reuse a global key's suffix with an
         * "instance" scope, such as mem_mode, fixed_buffer_time and pl_max_bytes, so the two forms
         * are separate strings and cannot be swapped.
         */
        val INSTANCE_RO_ROTATION_DEGREE = "ro.instance.video.orientation"
        val INSTANCE_RO_BITRATE = "ro.instance.info_media_bitrate"
        val INSTANCE_RO_FORMAT = "ro.instance.info_media_format"
        val INSTANCE_RO_CONTENT_LENGTH = "ro.instance.content_length"
        val INSTANCE_RW_SET_LOOPING = "rw.instance.set_looping"
        val INSTANCE_RW_ENABLE_PRECISE_SEEK = "rw.instance.enable_precise_seek"
        val INSTANCE_RW_SWITCH_VIDEO_FINISHED = "rw.instance.switchvideo_finished"
        val INSTANCE_RW_APOLLO_STR = "rw.instance.apollo_str"
        val INSTANCE_RW_PRELOAD_BYTES = "rw.instance.ap_pl_bytes"
        val INSTANCE_RW_FREE_FLOW_BYTES = "rw.instance.free_flow_bytes"
        val INSTANCE_RW_DOWNLOAD_THREAD = "rw.instance.ap_dwnld_thread"
        val INSTANCE_RW_BUSINESS_DOWNLOAD_TASK_START_CUR_SIZE = "rw.instance.business_task_start_cur_size"
        val INSTANCE_RW_ENABLE_PRELOAD = "rw.instance.ap_enable_preload"
        val INSTANCE_RW_CACHE_SEC_WHEN_PREPARED = "rw.instance.prepared_sesc"
        val INSTANCE_RW_PAUSE_PRELOAD = "rw.instance.pause_preload"
        val INSTANCE_RW_SWITCH_VIDEO = "rw.instance.switch_video"
        val INSTANCE_RW_PLAYBACK_SPEED = "rw.instance.set_playback_speed"
        val INSTANCE_RW_SWITCH_SAME_SOURCE = "rw.instance.switch_same_source"
        val INSTANCE_RW_SWITCH_SAME_SOURCE_IMM = "rw.instance.switch_same_source_imm"
        val INSTANCE_RW_PRELOAD_SIZE = "rw.instance.preload_size"
        /**
         * The key string does not echo the constant name: a lookup by this constant sends
         * "rw.instance.playdl_multi_segment_strategy".
         */
        val INSTANCE_RW_MAX_CONCURRENT_CONNECTION_COUNT =
            "rw.instance.playdl_multi_segment_strategy"
        /**
         * As above, the value "start_multi_segment_at_the_beginning" bears no textual link to the
         * constant name.
         */
        val INSTANCE_RW_ENABLE_CONCURRENT_CONNECTION =
            "rw.instance.start_multi_segment_at_the_beginning"
        /**
         * The name says MBIN_MOBILE while the string says cellular_cache_size. Only the string is
         * ever sent, so renaming the constant is harmless, but editing the string is not.
         */
        val INSTANCE_RW_CACHE_MBIN_MOBILE = "rw.instance.cellular_cache_size"
        val INSTANCE_RW_PREFER_REDIRECT_URL = "rw.instance.config_dest_url"
        val INSTANCE_RW_STAT_LEVEL = "rw.instance.stat_level"
        val INSTANCE_RW_PAGE_URI = "rw.instance.page_uri"
        val INSTANCE_RW_BACK_UP_URL = "rw.instance.backup_url"
        val INSTANCE_RW_BACK_UP_URL_COOKIE = "rw.instance.backup_url_cookie"
        val INSTANCE_RW_BACKUP_DNS_RECORD = "rw.instance.backup_dnsrecord"
        /**
         * The name speaks of a retry count, while the string is just "cache_retry".
         */
        val INSTANCE_RW_MAX_TASK_RETRY_CNT = "rw.instance.cache_retry"
        val INSTANCE_RW_NET_SPEED = "rw.instance.net_speed"
        val INSTANCE_RW_PRELOAD_MAX_BYTES = "rw.instance.pl_max_bytes"
        val INSTANCE_RW_PRELOAD_MAX_CACHE_BYTES = "rw.instance.pl_max_cache_bytes"
        val INSTANCE_RW_ADD_STAT = "rw.instance.add_stat"
        val INSTANCE_RW_COLLECT_STAT = "rw.instance.collect_stat"
        val INSTANCE_RW_SET_PLAY_BEGIN_TIME_MS = "rw.instance.set_play_begin_time_ms"
        val INSTANCE_RW_EXTERNAL_INFO = "rw.instance.ext_info"
        val INSTANCE_RO_IP = "ro.instance.ip"
        val INSTANCE_RW_START_GIF_RECORD = "rw.instance.start_gif_record"
        val INSTANCE_RW_END_GIF_RECORD = "rw.instance.end_gif_record"
        val INSTANCE_RW_SET_GIF_PARAMETERS = "rw.instance.set_gif_parameters"
        val INSTANCE_RW_CODEC_ID = "rw.instance.codec_id"
        val INSTANCE_RO_VIDEO_CACHE_FILE_PATH = "ro.instance.cache_file_path"//缓存文件路径
        /**
         * This is const, so Java sees it as a static field on ApolloConst, unlike its plain-val
         * neighbours.
         */
        const val INSTANCE_RO_DECODER_TYPE = "ro.instance.decode_video_use_mediacodec"
        val INSTANCE_RW_MEM_MODE = "rw.instance.mem_mode"
        val INSTANCE_RW_FIXED_BUFFER_TIME = "rw.instance.fixed_buffer_time"
        val INSTANCE_RW_FIRST_BUFFER_TIME = "rw.instance.first_buffer_time"
        val INSTANCE_RW_NEXT_BUFFER_TIME = "rw.instance.next_buffer_time"
        val INSTANCE_RW_SEEK_BUFFER_TIME = "rw.instance.seek_buffer_time"
        val INSTANCE_RW_SET_AUDIO_PLAY_URL = "rw.instance.set_audio_play_url"
        val INSTANCE_RW_START_JPG_CUT = "rw.instance.start_jpg_cut"
        val INSTANCE_RW_END_JPG_CUT = "rw.instance.end_jpg_cut"
        val INSTANCE_RW_SET_JPG_PARAMETERS = "rw.instance.set_jpg_parameters"
        val INSTANCE_RW_SELECT_SUBTITLE = "rw.instance.select_subtitle"
        val INSTANCE_RW_AUDIO_MODE = "rw.instance.enable_audio_mode"
        /**
         * Only the string "ap_cache3" identifies this option at runtime. The constant name is the
         * sole readable label for it.
         */
        val INSTANCE_RW_ENABLE_CACHE_PROTOCOL = "rw.instance.ap_cache3"
        val INSTANCE_RW_IGNORE_REDIRECT_URL_WHEN_START =
            "rw.instance.ignore_redirect_url_when_start"
        val INSTANCE_RO_HEADER = "ro.instance.header"
        /**
         * Both codec keys here are const, and their strings share the "datasouce_video_codec"
         * stem, spelled exactly as written.
         */
        const val INSTANCE_RO_VIDEO_CODEC_NAME = "ro.instance.datasouce_video_codec_name"
        const val INSTANCE_RO_VIDEO_CODEC_PROFILE_NAME =
            "ro.instance.datasouce_video_codec_profile_name"
        val INSTANCE_RW_APOLLO_INSTANCE_ID = "rw.instance.apollo_instance_id"
        val INSTANCE_RW_ALLOW_MEMORY_CACHE = "rw.instance.allow_memory_cache"
        val INSTANCE_RW_URL_HTTP_METHOD = "rw.instance.url_http_method"
        val INSTANCE_RW_POST_BODY = "rw.instance.url_post_body"
        val INSTANCE_RW_CACHE_MAX_MEM = "rw.instance.cache_max_mem"
        val INSTANCE_RW_CACHE_KEY = "rw.instance.cache_key"
        val INSTANCE_RW_PCDN_INFO = "rw.instance.pcdn_info"
        val INSTANCE_RW_BAD_CONNECTION_AUTO_KILL = "rw.instance.bad_connection_auto_kill"
        val INSTANCE_RW_SET_FRAME_RECORD_PARAMETERS =
            "rw.instance.set_frame_record_parameters"
        /**
         * This shares its suffix with GLOBAL_RW_FREE_FLOW_ENABLE, and both are const. Only the
         * scope part of the string tells them apart.
         */
        const val INSTANCE_RW_FREE_FLOW_ENABLE = "rw.instance.free_flow_enable"
        val INSTANCE_RW_ENABLE_CACHE_IN_CELLULAR = "rw.instance.cache_in_cellular"
        val INSTANCE_RW_DLBUFFER_LIMIT_OPEN = "rw.instance.dl_buffer_limit_open"
        val INSTANCE_RW_DLBUFFER_MAX_TIME_US = "rw.instance.dl_buffer_max_time_us"
        val INSTANCE_RW_DLBUFFER_MIN_TIME_US = "rw.instance.dl_buffer_min_time_us"
        /**
         * The two const keys below mirror the const pattern of the global group.
         * GLOBAL_RW_USE_OPEN_SLES, the global form of the first one, is a plain val.
         */
        const val INSTANCE_RW_USE_OPEN_SLES = "rw.instance.use_opensles"
        const val INSTANCE_RW_BACKGROUND_PLAYING = "rw.instance.enable_bg_playing"
        /**
         * This is the last key. Appending new keys here keeps the instance group contiguous.
         */
        val INSTANCE_RW_DETECT_BLACK_MARGINS = "rw.instance.detect_black_margins"
    }
}
