// Stand-in for the Flutter engine's io.flutter.plugin.platform.PlatformViewRegistry. createView is
// the engine's part: it makes the view Dart asks for, by type, id and encoded creation arguments.
package io.flutter.plugin.platform;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public PlatformView createView(Context context, String viewType, int viewId, ByteBuffer args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        // The encoded arguments are the bytes before the buffer's position, or all of it when it was flipped.
        ByteBuffer bytes = args == null ? null : args.duplicate();
        if (bytes != null && bytes.position() != 0) {
            bytes.flip();
        }
        Object decoded = bytes == null ? null : factory.getCreateArgsCodec().decodeMessage(bytes);
        return factory.create(context, viewId, decoded);
    }
}
