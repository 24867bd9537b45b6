/*
 * Registers the login module's four layouts with ModuleBinderMapper. Each is given as a layout id,
 * its name and a constructor reference that builds its binding.
 */
package com.lanvozo.login;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.login.databinding.ActivityLoginBindingImpl;
import com.lanvozo.login.databinding.ActivityLoginHomeBindingImpl;
import com.lanvozo.login.databinding.ActivityLoginPerfectDataBindingImpl;
import com.lanvozo.login.databinding.ActivityLoginSmsBinding;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        add(R.layout.activity_login_home, "activity_login_home", ActivityLoginHomeBindingImpl::new);
        add(R.layout.activity_login, "activity_login", ActivityLoginBindingImpl::new);
        // activity_login_sms is registered with its binding class directly, not an Impl subclass.
        add(R.layout.activity_login_sms, "activity_login_sms", ActivityLoginSmsBinding::new);
        add(R.layout.activity_login_perfect_data, "activity_login_perfect_data", ActivityLoginPerfectDataBindingImpl::new);
    }
}
