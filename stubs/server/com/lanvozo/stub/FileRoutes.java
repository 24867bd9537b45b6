// Stand-in for the file storage the app uploads pictures to: upload tokens, then the bytes go to Store.files,
// which the server serves at "file/<key>".
package com.lanvozo.stub;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

public final class FileRoutes {
    private FileRoutes() {
    }

    static void register(BackendServer s) {
        s.route("Common/GetUploadToken", call -> {
            String token = call.user().userId + "-" + UUID.randomUUID();
            s.store.uploadTokens.add(token);
            return Map.of("data", token);
        });
        s.route("Common/UploadFile", call -> {
            call.user();
            if (!s.store.uploadTokens.contains(call.str("token"))) throw new BackendServer.ApiError(403, "上传凭证无效");
            byte[] bytes = Base64.getDecoder().decode(call.str("file"));
            if (bytes.length == 0) throw new BackendServer.ApiError(500, "文件为空");
            String key = UUID.randomUUID() + "." + call.str("suffix").replaceAll("[^A-Za-z0-9]", "");
            s.store.files.put(key, bytes);
            return Map.of("key", key);
        });
    }
}
