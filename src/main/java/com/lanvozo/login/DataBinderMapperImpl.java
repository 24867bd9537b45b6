package com.lanvozo.login;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.login.databinding.ActivityLoginHomeBindingImpl;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        add(R.layout.activity_login_home, "activity_login_home", ActivityLoginHomeBindingImpl::new);
    }
}
