package com.example.sd_preview

import androidx.core.content.FileProvider

/**
 * The FileProvider of authority com.example.sd_preview.fileProvider. Its own class, because the
 * manifest can hold androidx.core.content.FileProvider only once.
 */
class SdPreviewFileProvider : FileProvider()
