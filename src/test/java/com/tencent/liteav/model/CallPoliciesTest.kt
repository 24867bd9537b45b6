/*
 * Unit tests that fix the call rules as exact expected answers: identity and invitation admission,
 * the outgoing and incoming session checks with their numeric result codes, the newest-wins
 * pending invitation store, and per-minute billing claims. A change to any of these rules fails
 * here first.
 */
package com.tencent.liteav.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class CallPoliciesTest {

    @Test
    fun admissionNeedsOneIdentityAndAnInvitation() {
        assertTrue(CallAdmissionPolicy.isIdentityConsistent("7", "7", "7"))
        // Blank IDs are refused even when all three match.
        assertFalse(CallAdmissionPolicy.isIdentityConsistent(" ", " ", " "))
        assertFalse(CallAdmissionPolicy.isIdentityConsistent("7", "7", "8"))
        assertTrue(CallAdmissionPolicy.canHandleInvitation(listOf("7"), "7", "7", "7"))
        // The invitee list must contain the identity, so a list holding only "9" does not admit
        // "7".
        assertFalse(CallAdmissionPolicy.canHandleInvitation(listOf("9"), "7", "7", "7"))
        // staging ignores the TRTC identity
        assertTrue(CallAdmissionPolicy.canStageInvitation(listOf("7"), "7", "7"))
        // A null invitee list is refused rather than treated as empty.
        assertFalse(CallAdmissionPolicy.canStageInvitation(null, "7", "7"))
    }

    @Test
    fun sessionRulesDecideBusyReplaceAndMatch() {
        // Expected codes: 0 with no active call, 1 when active with a non-empty third argument,
        // and 2 when active with an empty one.
        assertEquals(0, CallSessionPolicy.c2cOutgoingStartResult(false, "c", ""))
        assertEquals(1, CallSessionPolicy.c2cOutgoingStartResult(true, "c", "caller"))
        assertEquals(2, CallSessionPolicy.c2cOutgoingStartResult(true, "c", ""))
        assertEquals(0, CallSessionPolicy.c2cOutgoingReplacementResult(true, "", false, false))
        // Only the last flag changes, and it turns 0 into 2.
        assertEquals(2, CallSessionPolicy.c2cOutgoingReplacementResult(true, "", false, true))
        assertTrue(CallSessionPolicy.canCancelPendingOutgoing(true, "c", "", false, false, "c"))
        // A different call ID in the last argument ("d" against "c") blocks the cancel.
        assertFalse(CallSessionPolicy.canCancelPendingOutgoing(true, "c", "", false, false, "d"))
        assertTrue(CallSessionPolicy.isCurrentIncomingCall(true, "c", 5, "s", "c", 0, ""))
        // Only the sixth argument changes (6 against 5 in the third), and the call stops being
        // current.
        assertFalse(CallSessionPolicy.isCurrentIncomingCall(true, "c", 5, "s", "c", 6, ""))
        // Worked: 1300 - 1000 = 300 elapsed of 500, so 200 remain.
        assertEquals(200L, CallSessionPolicy.remainingIncomingRejectDelay(1000, 1300, 500))
        // When the second time is earlier than the first, the full 500 is returned.
        assertEquals(500L, CallSessionPolicy.remainingIncomingRejectDelay(1000, 900, 500))
        assertTrue(CallSessionPolicy.isExpectedRemoteUser("", "peer", "peer"))
        assertFalse(CallSessionPolicy.isExpectedRemoteUser("", "peer", "other"))
        assertTrue(CallSessionPolicy.shouldEndCallAfterParticipantChange(true, false, false))
        // The third flag alone keeps the call going.
        assertFalse(CallSessionPolicy.shouldEndCallAfterParticipantChange(true, false, true))
    }

    @Test
    fun pendingStoreKeepsTheNewestAndClearsOnlyItsOwnId() {
        val store = PendingInvitationStore()
        val older = PendingInvitationStore.Invitation("a", "u1", null, mutableListOf("me"), "{}")
        val newer = PendingInvitationStore.Invitation("b", "u2", null, null, "{}")
        store.offer(older)
        store.offer(newer)
        // The newer offer replaced "a", so clearing "a" leaves "b" pending.
        store.clear("a")
        val taken = store.takePending()
        assertSame(newer, taken)
        // A null invitee list comes back empty.
        assertTrue(taken.inviteeList.isEmpty())
        // takePending emptied the store.
        assertNull(store.consumePending())
        store.defer(older)
        // A deferred invitation is cleared by its own ID.
        store.clear("a")
        assertNull(store.takePending())
    }

    @Test
    fun trackerClaimsEachMinuteOnceInOrderAndReleasesOnlyTheLast() {
        // The tracker is called on its type, so its state outlives the test, and a clock-based
        // session ID keeps runs apart.
        val s = "call-" + System.nanoTime()
        assertTrue(CallBillingSessionTracker.claimBillingMinute(s, 1))
        assertFalse(CallBillingSessionTracker.claimBillingMinute(s, 1))
        // Minutes must be claimed in order, so 3 is refused while 2 is unclaimed.
        assertFalse(CallBillingSessionTracker.claimBillingMinute(s, 3))
        assertTrue(CallBillingSessionTracker.claimBillingMinute(s, 2))
        CallBillingSessionTracker.releaseBillingMinute(s, 1)
        // Releasing a minute that is not the last claimed one changes nothing.
        assertEquals(2, CallBillingSessionTracker.getLastClaimedBillingMinute(s))
        CallBillingSessionTracker.releaseBillingMinute(s, 2)
        // Releasing the last minute lets it be claimed again.
        assertTrue(CallBillingSessionTracker.claimBillingMinute(s, 2))
    }
}
