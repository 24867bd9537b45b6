/*
 * Decides whether this device may handle or stage an incoming call invitation by checking that the
 * business, IM and TRTC user IDs agree and that the IM user appears in the invitee list.
 */
package com.tencent.liteav.model;

import java.util.List;

/**
 * 把业务身份、IM 身份和 TRTC 身份的一致性约束下沉到可测试的纯函数层。
 */
public final class CallAdmissionPolicy {

    private CallAdmissionPolicy() {
    }

    /**
     * A blank business ID fails before any comparison, so three null or three blank IDs give false
     * rather than true.
     */
    public static boolean isIdentityConsistent(String businessUserId, String imUserId, String trtcUserId) {
        return !isBlank(businessUserId)
                && businessUserId.equals(imUserId)
                && businessUserId.equals(trtcUserId);
    }

    public static boolean canHandleInvitation(List<String> inviteeList, String businessUserId,
            String imUserId, String trtcUserId) {
        return isIdentityConsistent(businessUserId, imUserId, trtcUserId)
                && inviteeList != null
                && inviteeList.contains(imUserId);
    }

    /**
     * Same checks as canHandleInvitation minus the TRTC comparison, so a null or differing TRTC ID
     * does not block staging.
     */
    public static boolean canStageInvitation(List<String> inviteeList, String businessUserId,
            String imUserId) {
        return !isBlank(businessUserId)
                && businessUserId.equals(imUserId)
                && inviteeList != null
                && inviteeList.contains(imUserId);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
