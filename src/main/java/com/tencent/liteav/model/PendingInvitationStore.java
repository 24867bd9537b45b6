/*
 * Holds at most one incoming call invitation behind the instance lock. Each offer or defer
 * overwrites the previous invitation, and takePending or consumePending hands it out once and
 * empties the slot. Invitation is an immutable value whose invitee list is copied into an
 * unmodifiable list and whose null ID becomes empty.
 */
package com.tencent.liteav.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 线程安全的单槽待处理邀请存储。
 * <p>
 * 仅保留最新的一条邀请。
 * </p>
 */
public final class PendingInvitationStore {

    /** 一条入站邀请。 */
    public static final class Invitation {
        private final String inviteId;
        private final String inviter;
        private final String groupId;
        private final List<String> inviteeList;
        private final String data;

        public Invitation(String inviteId, String inviter, String groupId,
                List<String> inviteeList, String data) {
            // A null ID becomes the empty string, so clear(String) can call equals on it without a
            // null check.
            this.inviteId = inviteId == null ? "" : inviteId;
            this.inviter = inviter;
            this.groupId = groupId;
            // Copying detaches the stored list from later changes by the caller; a null list
            // becomes empty, so contains checks on it return false.
            List<String> invitees = inviteeList == null
                    ? Collections.<String>emptyList()
                    : new ArrayList<>(inviteeList);
            this.inviteeList = Collections.unmodifiableList(invitees);
            this.data = data;
        }

        public String getInviteId() {
            return inviteId;
        }

        public String getInviter() {
            return inviter;
        }

        public String getGroupId() {
            return groupId;
        }

        public List<String> getInviteeList() {
            return inviteeList;
        }

        public String getData() {
            return data;
        }
    }

    private Invitation pendingInvitation;

    /**
     * 替换当前待处理的邀请；始终返回 null。
     */
    public synchronized Invitation offer(Invitation invitation) {
        // A null offer leaves the current invitation in place rather than clearing the slot.
        if (invitation == null) {
            return null;
        }
        pendingInvitation = invitation;
        return null;
    }

    /**
     * 重新暂存一条邀请，覆盖当前待处理的邀请。
     */
    public synchronized void defer(Invitation invitation) {
        if (invitation != null) {
            pendingInvitation = invitation;
        }
    }

    /** 原子取出待处理的邀请。 */
    public synchronized Invitation takePending() {
        // Read and reset happen under one lock, so of two concurrent callers only one receives the
        // invitation and the other gets null.
        Invitation invitation = pendingInvitation;
        pendingInvitation = null;
        return invitation;
    }

    public synchronized Invitation consumePending() {
        Invitation invitation = pendingInvitation;
        pendingInvitation = null;
        return invitation;
    }

    /**
     * 原子废弃邀请 ID 匹配的待处理邀请。
     */
    public synchronized void clear(String inviteId) {
        // A stale ID leaves a newer invitation untouched; clear(null) never matches because stored
        // IDs are never null.
        if (pendingInvitation != null && pendingInvitation.getInviteId().equals(inviteId)) {
            pendingInvitation = null;
        }
    }

    public synchronized void clear() {
        pendingInvitation = null;
    }
}
