/*
 * Registers this module's two binding classes with ModuleBinderMapper. Each entry is the layout's
 * resource id, its name and a constructor reference that takes a binding component and a root
 * view.
 */
package com.lanvozo.dynamic;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.dynamic.databinding.ActivityTcvideoRecordBinding;
import com.lanvozo.dynamic.databinding.ActivityVideoPreviewBinding;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        add(R.layout.activity_video_preview, "activity_video_preview", ActivityVideoPreviewBinding::new);
        add(R.layout.activity_tcvideo_record, "activity_tcvideo_record", ActivityTcvideoRecordBinding::new);
    }
}
