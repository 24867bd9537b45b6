// Stand-in for the Tencent IM SDK type V2TIMImageElem (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public class V2TIMImageElem {
    final String path;

    V2TIMImageElem(String path) { this.path = path; }

    public String getPath() { return path; }
}
