package com.lanvozo.mine;

import com.lanvozo.common.base.ModuleBinderMapper;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
    }
}
