package com.lanvozo.message;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.message.databinding.ActivityFriendProfileBinding;
import com.lanvozo.message.databinding.FragmentConversationBinding;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        add(R.layout.fragment_conversation, "fragment_conversation", FragmentConversationBinding::new);
        add(R.layout.activity_friend_profile, "activity_friend_profile", ActivityFriendProfileBinding::new);
    }
}
