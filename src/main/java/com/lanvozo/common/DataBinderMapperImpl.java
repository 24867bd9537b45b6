package com.lanvozo.common;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.common.databinding.LayoutCommonToolbarBindingImpl;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        add(R.layout.layout_common_toolbar, "layout_common_toolbar", LayoutCommonToolbarBindingImpl::new);
    }
}
