package com.lanvozo.home;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.home.databinding.FragmentHomeBinding;
import com.lanvozo.home.databinding.FragmentNearbyVillagersBinding;
import com.lanvozo.home.databinding.FragmentPreferentialZoneBinding;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        add(R.layout.fragment_home, "fragment_home", FragmentHomeBinding::new);
        add(R.layout.fragment_nearby_villagers, "fragment_nearby_villagers", FragmentNearbyVillagersBinding::new);
        add(R.layout.fragment_preferential_zone, "fragment_preferential_zone", FragmentPreferentialZoneBinding::new);
    }
}
