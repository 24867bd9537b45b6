package com.lanvozo.message;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.message.databinding.ActivityCallBinding;
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        add(R.layout.activity_trtc_video, "activity_trtc_video", ActivityTrtcVideoBinding::new);
        add(R.layout.activity_call, "activity_call", ActivityCallBinding::new);
    }
}
