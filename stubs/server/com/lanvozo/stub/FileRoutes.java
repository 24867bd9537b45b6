// Stand-in for the file storage the app uploads to (upload tokens, stored bytes served under "file/<key>").
package com.lanvozo.stub;

import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FileRoutes {
    private FileRoutes() {
    }

    public static final class Data {
        final Set<String> tokens = ConcurrentHashMap.newKeySet();
        /** Key -> the stored bytes. */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    }

    static void register(BackendServer s) {
        Data d = s.store.files;
        s.route("Common/GetUploadToken", call -> {
            String token = call.user().userId + "-" + UUID.randomUUID();
            d.tokens.add(token);
            return Map.of("data", token);
        });
        s.route("Common/UploadFile", call -> {
            call.user();
            if (!d.tokens.contains(call.str("token"))) throw new BackendServer.ApiError(403, "上传凭证无效");
            byte[] bytes = Base64.getDecoder().decode(call.str("file"));
            if (bytes.length == 0) throw new BackendServer.ApiError(500, "文件为空");
            String key = UUID.randomUUID() + "." + call.str("suffix").replaceAll("[^A-Za-z0-9]", "");
            d.files.put(key, bytes);
            return Map.of("key", key);
        });
        s.route("file/*", call -> {
            byte[] bytes = d.files.get(call.path.substring("file/".length()));
            if (bytes == null) throw new BackendServer.ApiError(404, "no such file");
            return new BackendServer.Raw(bytes);
        });
    }
}
