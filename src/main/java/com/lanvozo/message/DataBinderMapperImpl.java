/*
 * Registers the message module's nine layouts through ModuleBinderMapper's add. Each entry gives
 * the layout resource id, the layout's name and a factory for its binding class. All registration
 * happens in the constructor.
 */
package com.lanvozo.message;

import com.lanvozo.common.base.ModuleBinderMapper;
import com.lanvozo.message.databinding.ActivityChatBinding;
import com.lanvozo.message.databinding.ActivityFriendProfileBinding;
import com.lanvozo.message.databinding.DialogSweetCardGiftBottomBinding;
import com.lanvozo.message.databinding.DialogSweetCardRefuseBinding;
import com.lanvozo.message.databinding.FragmentConversationBinding;
import com.lanvozo.message.databinding.ActivityCallBinding;
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding;
import com.lanvozo.message.databinding.ActivityTrtcAudioBinding;
import com.lanvozo.message.databinding.ActivityCallQuickMatingBinding;

public class DataBinderMapperImpl extends ModuleBinderMapper {
    public DataBinderMapperImpl() {
        // Each factory is a constructor taking a DataBindingComponent and the root View, the shape
        // the shown binding classes' public constructors have.
        add(R.layout.fragment_conversation, "fragment_conversation", FragmentConversationBinding::new);
        add(R.layout.activity_trtc_video, "activity_trtc_video", ActivityTrtcVideoBinding::new);
        add(R.layout.activity_call, "activity_call", ActivityCallBinding::new);
        add(R.layout.activity_trtc_audio, "activity_trtc_audio", ActivityTrtcAudioBinding::new);
        add(R.layout.activity_call_quick_mating, "activity_call_quick_mating", ActivityCallQuickMatingBinding::new);
        add(R.layout.activity_friend_profile, "activity_friend_profile", ActivityFriendProfileBinding::new);
        add(R.layout.activity_chat, "activity_chat", ActivityChatBinding::new);
        add(R.layout.dialog_sweet_card_gift_bottom, "dialog_sweet_card_gift_bottom", DialogSweetCardGiftBottomBinding::new);
        add(R.layout.dialog_sweet_card_refuse, "dialog_sweet_card_refuse", DialogSweetCardRefuseBinding::new);
    }
}
