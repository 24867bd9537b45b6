package com.lanvozo.common;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.common.databinding.ActivitySelectCityBinding;
import com.lanvozo.common.databinding.LayoutCommonToolbarBindingImpl;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        add(R.layout.layout_common_toolbar, "layout_common_toolbar", LayoutCommonToolbarBindingImpl::new);
        add(R.layout.activity_select_city, "activity_select_city", ActivitySelectCityBinding::new);
    }
}
