// Stand-in for the Flutter engine's io.flutter.plugin.common.PluginRegistry (v1 registrar and the
// activity listeners that plugins add).
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Lacks Flutter's hasPlugin and valuePublishedByPlugin; Registrar lacks context, textures, asset
 * lookup, publish.
 */
public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        Activity activity();

        Context activeContext();

        BinaryMessenger messenger();

        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);

        Registrar addActivityResultListener(ActivityResultListener listener);
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
