/*
 * Registers this module's five binding classes with ModuleBinderMapper. Each entry pairs a layout
 * resource id with that layout's name and the matching binding's constructor reference, which
 * takes a binding component and a root view. Fragment layouts and the details activity are listed
 * in the same way.
 */
package com.lanvozo.home;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.home.databinding.ActivityPersonalDetailsBinding;
import com.lanvozo.home.databinding.FragmentHomeBinding;
import com.lanvozo.home.databinding.FragmentNearbyVillagersBinding;
import com.lanvozo.home.databinding.FragmentPersonalAboutBinding;
import com.lanvozo.home.databinding.FragmentPreferentialZoneBinding;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        add(R.layout.fragment_home, "fragment_home", FragmentHomeBinding::new);
        add(R.layout.fragment_nearby_villagers, "fragment_nearby_villagers", FragmentNearbyVillagersBinding::new);
        add(R.layout.fragment_preferential_zone, "fragment_preferential_zone", FragmentPreferentialZoneBinding::new);
        add(R.layout.activity_personal_details, "activity_personal_details", ActivityPersonalDetailsBinding::new);
        add(R.layout.fragment_personal_about, "fragment_personal_about", FragmentPersonalAboutBinding::new);
    }
}
