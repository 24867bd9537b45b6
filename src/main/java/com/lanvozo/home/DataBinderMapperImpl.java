package com.lanvozo.home;

import com.lanvozo.common.base.ModuleBinderMapper;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
    }
}
