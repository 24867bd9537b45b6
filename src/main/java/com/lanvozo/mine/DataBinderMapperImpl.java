/*
 * Registers each of this module's seven layouts with ModuleBinderMapper. Each entry pairs the
 * layout resource and its name with a constructor that builds the binding from a component and a
 * root view.
 */
package com.lanvozo.mine;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.mine.databinding.ActivityMyIntegralBillsRecordBinding;
import com.lanvozo.mine.databinding.ActivityMyIntegralBinding;
import com.lanvozo.mine.databinding.ActivityVipPrivilegeBinding;
import com.lanvozo.mine.databinding.FragmentIntegralExchangeBeanBinding;
import com.lanvozo.mine.databinding.FragmentIntegralWithdrawalBinding;
import com.lanvozo.mine.databinding.FragmentMineBindingImpl;
import com.lanvozo.mine.databinding.FragmentMyIntegralIncomeBindingImpl;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        // Two fragment layouts register separate BindingImpl classes, while the rest register
        // binding classes that hold both parts themselves, so the constructor references differ.
        add(R.layout.fragment_mine, "fragment_mine", FragmentMineBindingImpl::new);
        add(R.layout.fragment_my_integral_income, "fragment_my_integral_income", FragmentMyIntegralIncomeBindingImpl::new);
        add(R.layout.activity_vip_privilege, "activity_vip_privilege", ActivityVipPrivilegeBinding::new);
        add(R.layout.activity_my_integral, "activity_my_integral", ActivityMyIntegralBinding::new);
        add(R.layout.activity_my_integral_bills_record, "activity_my_integral_bills_record", ActivityMyIntegralBillsRecordBinding::new);
        add(R.layout.fragment_integral_withdrawal, "fragment_integral_withdrawal", FragmentIntegralWithdrawalBinding::new);
        add(R.layout.fragment_integral_exchange_bean, "fragment_integral_exchange_bean", FragmentIntegralExchangeBeanBinding::new);
    }
}
