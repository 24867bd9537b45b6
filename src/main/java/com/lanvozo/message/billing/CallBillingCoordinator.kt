/*
 * Meters one connected call and keeps its billing in step with the server and with the peer
 * device. startOrAttach opens a session and starts a one-second ticker on a private HandlerThread.
 * Each tick recomputes elapsed seconds from the connect time and, by role and config, sends
 * per-minute charges, periodic checks and card heartbeats through MessageApi on an IO coroutine
 * scope. Responses are posted back to the billing thread, dropped if the session changed, and
 * turned into a low-balance countdown or a termination. The caller shares that countdown with the
 * callee over a TRTC custom command, and state reaches weakly held listeners on the main thread.
 */
package com.lanvozo.message.billing

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import com.lanvozo.common.params.RequestParams
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.message.api.MessageApi
import com.lanvozo.message.bean.CallBillingSyncMessage
import com.lanvozo.message.bean.CallHeartBeatBean
import com.lanvozo.message.params.CallHeartBeatParams
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.liteav.model.CallForegroundService
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.liteav.model.TRTCAVCallListener
import com.tencent.qcloud.tuikit.TUICommonDefine
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Registers as a TRTC call listener so that connection changes, call end, errors and peer custom
 * commands reach the billing state. The mutable fields below are used from the billing thread,
 * from startOrAttach (which is synchronized), and from the main thread when no billing thread
 * exists.
 */
class CallBillingCoordinator(
    private val appContext: Context,
    private val service: MessageApi,
) : TRTCAVCallListener {

    /**
     * Immutable copy of the billing fields handed to listeners; the default instance, with an
     * empty sessionId and zeros, is what a stopped coordinator reports. endCallSecond and
     * sweetCardEndSecond count call-elapsed seconds, not wall time.
     */
    data class UiState(
        val sessionId: String = "",
        val elapsedSeconds: Int = 0,
        val cardCount: Int = 0,
        val noHaveMinute: Boolean = false,
        val endCallSecond: Int = 0,
        val feeUserId: Int = 0,
        val usedSweetCard: Boolean = false,
        val sweetCardEndSecond: Int = 0
    )

    /**
     * Per-call inputs fixed for a session. callRole decides which side bills per minute and
     * broadcasts the countdown, and preferential picks the preferential heartbeat over the deduct
     * endpoint for minute billing.
     */
    data class Config(
        val callId: String,
        val roomId: Int,
        val localUserId: Int,
        val remoteUserId: Int,
        val localSex: Int,
        // 1 = callee, 2 = caller
        val callRole: Int,
        val roomType: Int,
        val mediaType: Int,
        val preferential: Boolean,
        val initialCardCount: Int,
        val sweetCardDiscount: Int
    )

    /**
     * Callbacks are delivered on the main thread through mainHandler. Listeners are held weakly,
     * so a caller must keep its own strong reference for as long as it wants updates.
     */
    interface UiListener {
        fun onBillingStateChanged(state: UiState)
        fun onBillingTerminated(reason: TerminationReason, message: String?)
        fun onBalanceRefreshRequested()
        fun onCpChanged(cp: Double)
        fun onVideoCheckSucceeded()
    }

    /**
     * Passed to onBillingTerminated. INSUFFICIENT_BALANCE covers a failed charge or an expired
     * countdown, NETWORK_ERROR a charge request that throws and cannot be deferred, and
     * CHECK_FAILED any failure of the periodic check.
     */
    enum class TerminationReason {
        INSUFFICIENT_BALANCE,
        NETWORK_ERROR,
        CHECK_FAILED
    }

    /**
     * Tells handleHeartbeatResult which countdown threshold to apply. LEGACY results from the
     * heartbeat endpoints start the countdown at 1 remaining minute or fewer; DEDUCT results from
     * the deduct endpoint start it at 2 or fewer.
     */
    private enum class HeartBeatSource {
        LEGACY,
        DEDUCT
    }

    companion object {
        private const val TAG = "CallBillingCoordinator"
    }

    /**
     * Listener callbacks, TRTC listener registration and the hang-up on termination all run on
     * this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed request from cancelling the others. Responses never change
     * state on this scope; they are posted back through postToBilling.
     */
    private val requestScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Copy-on-write lets the main thread iterate while attach or detach change the list from
     * another thread. Cleared references are pruned before each dispatch.
     */
    private val listeners = CopyOnWriteArrayList<WeakReference<UiListener>>()
    private val gson = Gson()
    /**
     * snapshot, config and trtcCall are volatile because currentState, attach and the TRTC
     * callback thread read them outside the billing thread.
     */
    @Volatile
    private var snapshot = UiState()
    @Volatile
    private var config: Config? = null
    @Volatile
    private var trtcCall: ITRTCAVCall? = null

    /**
     * Holds either the call id or a room:local:remote composite, and a blank value means no
     * session. Every async response compares against it so that results from an earlier session
     * are dropped.
     */
    private var sessionId: String = ""
    /**
     * SystemClock.elapsedRealtime at the connect moment, refreshed from the call whenever it
     * reports a positive value; 0 means not connected yet.
     */
    private var callStartElapsedRealtime: Long = 0L
    private var elapsedSeconds: Int = 0
    /**
     * Request counter shared by deduct, heartbeat and check requests. Each request takes the next
     * value, except a re-sent billing minute, which reuses its stored number.
     */
    private var callCount: Int = 0
    private var cardCount: Int = 0
    /**
     * noHaveMinute and endCallSecond form the low-balance countdown. While noHaveMinute is true,
     * the call is expected to end at endCallSecond elapsed seconds unless a recharge or a later
     * result clears it.
     */
    private var noHaveMinute = false
    private var endCallSecond = 0
    /**
     * The user the server named as paying. tick terminates, and confirmRecharge acts, only when
     * this equals the local user.
     */
    private var billingFeeUserId = 0
    private var usedSweetCard = false
    private var sweetCardEndSecond = 0
    /**
     * Keeps the sweet-card event in stopInternal to one post per session.
     */
    private var sweetCardEndPosted = false
    /**
     * Set by terminate so that later ticks and repeat terminations do nothing until stopInternal
     * resets it.
     */
    private var ending = false

    /**
     * Created lazily by ensureTicker and torn down by stopInternal; when it is null, postToBilling
     * falls back to the main thread.
     */
    private var billingThread: HandlerThread? = null
    private var billingHandler: Handler? = null
    private var ticker: Runnable? = null

    /**
     * Highest minute for which a charge has been sent. deferBillingForReconnect lowers it by one
     * so that minute is sent again once the connection returns.
     */
    private var lastRequestedBillingMinute = 0
    /**
     * Minute that was due while the connection was down; it is cleared when the missed minutes are
     * sent.
     */
    private var pendingBillingMinute = 0
    /**
     * Maps a minute number to its request counter. getOrPut gives a retried minute the counter it
     * had the first time: minute 3, first sent as count 5, is re-sent as count 5.
     */
    private val billingCallCountByMinute = linkedMapOf<Int, Int>()
    /**
     * Starts at -1 so the check for minute 0 can fire; afterwards it holds the last minute in
     * which a check was sent.
     */
    private var lastQuickCheckKey = -1
    /**
     * Whole minutes of elapsed time at the last card heartbeat.
     */
    private var lastFreeCardHeartbeatMinute = 0
    /**
     * These two hold the last refresh minute for refreshMaleCalleeBalanceIfDue and an
     * elapsedRealtime before which it stays quiet; both are adjusted on reconnect.
     */
    private var lastMaleCalleeBalanceRefreshMinute = 0
    private var maleCalleeBalanceRefreshNotBeforeElapsed = 0L
    /**
     * Outgoing sync sequence, increased before each new sync message so the peer can drop stale or
     * repeated ones.
     */
    private var billingSyncSequence = 0
    /**
     * Highest sequence accepted from the peer.
     */
    private var lastReceivedBillingSyncSequence = 0
    /**
     * Last countdown message built. It is kept even when sending failed, so resendBillingSyncState
     * can repeat it after a reconnect, and it is used to skip identical broadcasts.
     */
    private var lastBillingSyncMessage: CallBillingSyncMessage? = null
    /**
     * Recharge confirmation that could not be sent; it is retried on reconnect until a send
     * succeeds.
     */
    private var pendingRechargeSyncMessage: CallBillingSyncMessage? = null

    /**
     * Attaching the same session again only swaps the call object and re-registers, so counters
     * and the countdown are kept. A different session first stops the old one without stopping the
     * foreground service, then resets every counter. Example: a blank callId with room 12 and
     * users 3 and 4 gives the session id 12:3:4.
     */
    @Synchronized
    fun startOrAttach(call: ITRTCAVCall, newConfig: Config) {
        val newSessionId = newConfig.callId.ifBlank { "${newConfig.roomId}:${newConfig.localUserId}:${newConfig.remoteUserId}" }
        if (sessionId == newSessionId && config != null) {
            trtcCall = call
            ensureListener(call)
            ensureTicker()
            publishState()
            return
        }

        // Runs before any field is replaced, so the old ticker, thread and listener are torn down
        // and the old sweet-card event fires with the old config.
        stopInternal(removeTrtcListener = true, stopForegroundService = false)
        sessionId = newSessionId
        config = newConfig
        trtcCall = call
        // May be 0 if the call is not connected yet; currentElapsedSeconds picks up the real value
        // later.
        callStartElapsedRealtime = call.callConnectedElapsedRealtime
        elapsedSeconds = currentElapsedSeconds(call)
        callCount = 0
        cardCount = newConfig.initialCardCount
        noHaveMinute = false
        endCallSecond = 0
        billingFeeUserId = 0
        usedSweetCard = false
        sweetCardEndSecond = 0
        sweetCardEndPosted = false
        ending = false
        lastRequestedBillingMinute = 0
        pendingBillingMinute = 0
        billingCallCountByMinute.clear()
        lastQuickCheckKey = -1
        lastFreeCardHeartbeatMinute = 0
        lastMaleCalleeBalanceRefreshMinute = 0
        maleCalleeBalanceRefreshNotBeforeElapsed = 0L
        billingSyncSequence = 0
        lastReceivedBillingSyncSequence = 0
        lastBillingSyncMessage = null
        pendingRechargeSyncMessage = null

        // Registration is posted after trtcCall is set, so the identity check in ensureListener
        // passes for this call.
        ensureListener(call)
        ensureTicker()

        DemoLog.d(
            TAG,
            "start session=$sessionId room=${newConfig.roomId} role=${newConfig.callRole} " +
                "roomType=${newConfig.roomType} preferential=${newConfig.preferential} " +
                "cardCount=${newConfig.initialCardCount}"
        )
        publishState()
    }

    /**
     * Calling detach first keeps a single entry per listener. The current snapshot is posted so a
     * new listener gets state right away rather than at the next tick.
     */
    fun attach(listener: UiListener) {
        detach(listener)
        listeners.add(WeakReference(listener))
        val state = snapshot
        mainHandler.post { listener.onBillingStateChanged(state) }
    }

    /**
     * Also drops any reference whose listener has been collected.
     */
    fun detach(listener: UiListener) {
        listeners.removeAll { ref ->
            val current = ref.get()
            current == null || current === listener
        }
    }

    fun currentState(): UiState = snapshot

    /**
     * Acts only while a countdown runs and the local user is the payer. The caller clears the
     * countdown itself, which also broadcasts an inactive countdown. The callee clears it locally
     * and tells the caller with a recharge_confirmed message, which the caller accepts only from
     * the paying user.
     */
    fun confirmRecharge(localUserId: Int) {
        postToBilling {
            val currentConfig = config ?: return@postToBilling
            if (noHaveMinute && billingFeeUserId == localUserId) {
                if (currentConfig.callRole == 2) {
                    updateBalanceCountdown(false, localUserId)
                } else {
                    billingFeeUserId = localUserId
                    noHaveMinute = false
                    endCallSecond = 0
                    billingSyncSequence += 1
                    val syncMessage = CallBillingSyncMessage(
                        kind = "recharge_confirmed",
                        callId = currentConfig.callId,
                        roomId = currentConfig.roomId,
                        sequence = billingSyncSequence,
                        feeUserId = localUserId,
                        sentCallSecond = elapsedSeconds,
                        active = false
                    )
                    // Sending fails when there is no call or the connection is down; the message
                    // is then kept and retried by resendBillingSyncState on the next connected
                    // callback.
                    if (!sendBillingSyncMessage(syncMessage)) {
                        pendingRechargeSyncMessage = syncMessage
                    }
                    publishState()
                }
            }
        }
    }

    /**
     * Matches either the configured call id or the session id, so a caller holding the composite
     * id can stop too. Blank ids are ignored, which makes the TRTC end callbacks do nothing once a
     * stop has cleared sessionId.
     */
    fun stopForCall(callId: String) {
        if (callId.isBlank()) return
        postToBilling {
            val currentConfig = config ?: return@postToBilling
            if (currentConfig.callId == callId || sessionId == callId) {
                stopInternal(removeTrtcListener = true, stopForegroundService = true)
            }
        }
    }

    /**
     * Removing before adding means repeated attaches never register this coordinator twice. If
     * trtcCall changed before the post ran, the stale call is left alone.
     */
    private fun ensureListener(call: ITRTCAVCall) {
        mainHandler.post {
            if (trtcCall === call) {
                call.removeListener(this)
                call.addListener(this)
            }
        }
    }

    /**
     * Idempotent: it creates the billing thread once and schedules a single self-reposting ticker.
     * elapsedSeconds is recomputed from the clock on each run, so delay drift does not add up in
     * the seconds count.
     */
    private fun ensureTicker() {
        if (billingThread == null) {
            billingThread = HandlerThread("call-billing-coordinator").apply {
                start()
                billingHandler = Handler(looper)
            }
        }
        if (ticker != null) return

        ticker = object : Runnable {
            override fun run() {
                tick()
                billingHandler?.postDelayed(this, 1_000L)
            }
        }
        billingHandler?.postDelayed(ticker!!, 1_000L)
    }

    /**
     * Elapsed seconds are refreshed first so every step below sees the same second. Only a caller
     * that is itself the payer ends the call when the countdown runs out; on the callee side the
     * countdown is only shown.
     */
    private fun tick() {
        val currentConfig = config ?: return
        val currentCall = trtcCall ?: return
        if (ending) return

        elapsedSeconds = currentElapsedSeconds(currentCall)
        processCallerBillingIfDue(currentConfig, currentCall)
        processQuickCheckIfDue(currentConfig, currentCall)
        processLegacyFreeCardHeartbeat(currentConfig)
        refreshMaleCalleeBalanceIfDue(currentConfig, currentCall)

        // Example: endCallSecond 180 at elapsedSeconds 180 gives 0, so a paying caller terminates;
        // the ending flag limits this to one termination.
        if (noHaveMinute && endCallSecond - elapsedSeconds <= 0) {
            if (currentConfig.callRole == 2 && billingFeeUserId == currentConfig.localUserId) {
                terminate(TerminationReason.INSUFFICIENT_BALANCE, null)
            }
        }

        publishState()
    }

    /**
     * Returns whole seconds since connect, 0 before connect and never negative. Example: connected
     * at 10 000 ms with the clock now at 75 500 ms gives 65.
     */
    private fun currentElapsedSeconds(call: ITRTCAVCall): Int {
        val connectedElapsedRealtime = call.callConnectedElapsedRealtime
        if (connectedElapsedRealtime > 0L) {
            callStartElapsedRealtime = connectedElapsedRealtime
        }
        if (callStartElapsedRealtime <= 0L) return 0
        return ((SystemClock.elapsedRealtime() - callStartElapsedRealtime) / 1_000L).toInt().coerceAtLeast(0)
    }

    /**
     * Only the caller charges, with one request per started minute: elapsed 1 to 60 targets minute
     * 1, and 61 to 120 targets minute 2. While disconnected the target is only remembered; once
     * connected again, every minute missed in between is sent in order.
     */
    private fun processCallerBillingIfDue(currentConfig: Config, call: ITRTCAVCall) {
        if (currentConfig.callRole != 2) return
        if (elapsedSeconds < 1) return
        val targetMinute = (elapsedSeconds - 1) / 60 + 1
        if (targetMinute <= lastRequestedBillingMinute) return
        // Connection state 2 means connected
        if (!call.isLocalConnectionUnavailable && call.callConnectionState == 2) {
            for (minute in (lastRequestedBillingMinute + 1)..targetMinute) {
                sendBillingMinute(currentConfig, minute)
            }
            pendingBillingMinute = 0
        } else {
            pendingBillingMinute = targetMinute
        }
    }

    /**
     * Advances lastRequestedBillingMinute before the request so the next tick does not send the
     * minute again. Preferential calls charge through the preferential heartbeat, and all others
     * through the deduct endpoint.
     */
    private fun sendBillingMinute(currentConfig: Config, minute: Int) {
        if (minute <= lastRequestedBillingMinute) return
        lastRequestedBillingMinute = minute
        val requestCallCount = billingCallCountByMinute.getOrPut(minute) { ++callCount }
        DemoLog.d(
            TAG,
            "billing minute=$minute callCount=$requestCallCount session=$sessionId " +
                "preferential=${currentConfig.preferential}"
        )
        if (currentConfig.preferential) {
            requestHeartbeat(
                config = currentConfig,
                requestCallCount = requestCallCount,
                type = currentConfig.mediaType,
                usePreferential = true,
                source = HeartBeatSource.LEGACY
            )
        } else {
            requestDeduct(currentConfig, requestCallCount)
        }
    }

    /**
     * Runs only for roomType 1 or 2 while connected. It fires once a minute, at second 5 for the
     * caller and second 7 for the callee; at 65 s minuteKey is 1, and lastQuickCheckKey stops a
     * second tick within that same second from sending again.
     */
    private fun processQuickCheckIfDue(currentConfig: Config, call: ITRTCAVCall) {
        if (currentConfig.roomType != 1 && currentConfig.roomType != 2) return
        if (call.callConnectionState != 2) return
        val second = elapsedSeconds
        val targetSecond = if (currentConfig.callRole == 2) 5 else 7
        val minuteKey = second / 60
        if (second % 60 == targetSecond && minuteKey != lastQuickCheckKey) {
            lastQuickCheckKey = minuteKey
            DemoLog.d(TAG, "check minute=$minuteKey callCount=${callCount + 1} session=$sessionId")
            requestCheckDeduct(currentConfig, ++callCount)
        }
    }

    /**
     * This runs once a minute from 60 s on, as long as cards remain. cardCount drops only when a
     * successful result is handled.
     */
    private fun processLegacyFreeCardHeartbeat(currentConfig: Config) {
        // Example: 60 to 119 s is minute 1 and 120 s is minute 2, giving one heartbeat per whole
        // minute. The callCount value is used up even if the request later fails.
        if (cardCount <= 0) return
        if (elapsedSeconds < 60) return
        if (elapsedSeconds / 60 <= lastFreeCardHeartbeatMinute) return
        lastFreeCardHeartbeatMinute = elapsedSeconds / 60
        // For mediaType 1 on a non-preferential call the heartbeat is sent with type 2; otherwise
        // the configured media type is used.
        val type = if (currentConfig.mediaType == 1 && !currentConfig.preferential) {
            2
        } else {
            currentConfig.mediaType
        }
        requestHeartbeat(
            config = currentConfig,
            requestCallCount = ++callCount,
            type = type,
            usePreferential = currentConfig.preferential,
            source = HeartBeatSource.LEGACY
        )
        DemoLog.d(
            TAG,
            "legacy card heartbeat second=$elapsedSeconds callCount=$callCount"
        )
    }

    /**
     * A response without success or a result ends the call for balance. A thrown exception is
     * first offered to deferBillingForReconnect, so a caller that lost its connection retries the
     * minute instead of hanging up.
     */
    private fun requestDeduct(currentConfig: Config, requestCallCount: Int) {
        val activeSessionId = sessionId
        requestScope.launch {
            try {
                val resp = service.requestDeduckFee(
                    RequestParams(
                        CallHeartBeatParams(
                            currentConfig.roomId,
                            currentConfig.localUserId,
                            currentConfig.remoteUserId,
                            requestCallCount,
                            currentConfig.roomType
                        )
                    )
                )
                // Results are applied on the billing thread, and only if the session that sent the
                // request is still current.
                postToBilling {
                    if (activeSessionId != sessionId) return@postToBilling
                    val result = resp.result
                    if (resp.isSuccess && result != null) {
                        handleHeartbeatResult(result, HeartBeatSource.DEDUCT)
                    } else {
                        terminate(TerminationReason.INSUFFICIENT_BALANCE, resp.msg)
                    }
                }
            } catch (e: Exception) {
                postToBilling {
                    if (activeSessionId != sessionId) return@postToBilling
                    if (deferBillingForReconnect()) return@postToBilling
                    terminate(TerminationReason.NETWORK_ERROR, e.message)
                }
            }
        }
    }

    /**
     * Failures end the call only when usePreferential is true. For a non-preferential heartbeat, a
     * failed or throwing request is ignored, and only a successful result changes state.
     */
    private fun requestHeartbeat(
        config: Config,
        requestCallCount: Int,
        type: Int,
        usePreferential: Boolean,
        source: HeartBeatSource
    ) {
        val activeSessionId = sessionId
        requestScope.launch {
            try {
                val params = RequestParams(
                    CallHeartBeatParams(
                        config.roomId,
                        config.localUserId,
                        config.remoteUserId,
                        requestCallCount,
                        type
                    )
                )
                val resp = if (usePreferential) {
                    service.requestCallHeartBeatPreferential(params)
                } else {
                    service.requestCallHeartBeat(params)
                }
                postToBilling {
                    if (activeSessionId != sessionId) return@postToBilling
                    val result = resp.result
                    if (resp.isSuccess && result != null) {
                        handleHeartbeatResult(result, source)
                    } else if (usePreferential) {
                        terminate(TerminationReason.INSUFFICIENT_BALANCE, resp.msg)
                    }
                }
            } catch (e: Exception) {
                if (usePreferential) {
                    postToBilling {
                        if (activeSessionId != sessionId) return@postToBilling
                        if (deferBillingForReconnect()) return@postToBilling
                        terminate(TerminationReason.NETWORK_ERROR, e.message)
                    }
                }
            }
        }
    }

    /**
     * On both sides the first user id is the caller's and the second the callee's, because a
     * callee (role 1) puts the remote id first. Any failure, including an exception, ends the call
     * with CHECK_FAILED; a success on mediaType 2 only notifies listeners.
     */
    private fun requestCheckDeduct(config: Config, requestCallCount: Int) {
        val activeSessionId = sessionId
        requestScope.launch {
            try {
                val resp = service.requestCheckDeduckFee(
                    RequestParams(
                        CallHeartBeatParams(
                            config.roomId,
                            if (config.callRole == 1) config.remoteUserId else config.localUserId,
                            if (config.callRole == 1) config.localUserId else config.remoteUserId,
                            requestCallCount,
                            config.mediaType
                        )
                    )
                )
                postToBilling {
                    if (activeSessionId != sessionId) return@postToBilling
                    if (!resp.isSuccess || resp.result == null) {
                        terminate(TerminationReason.CHECK_FAILED, resp.msg)
                    } else if (config.mediaType == 2) {
                        notifyVideoCheckSucceeded()
                    }
                }
            } catch (e: Exception) {
                postToBilling {
                    if (activeSessionId != sessionId) return@postToBilling
                    terminate(TerminationReason.CHECK_FAILED, e.message)
                }
            }
        }
    }

    /**
     * Every successful response asks listeners to refresh their balance and passes on a positive
     * cp. A status other than 1 ends the call. Otherwise one card is used up, sweet-card timing is
     * updated when the local user pays, and the countdown is started or cleared by the minutes
     * left.
     */
    private fun handleHeartbeatResult(result: CallHeartBeatBean, source: HeartBeatSource) {
        val currentConfig = config ?: return
        DemoLog.d(
            TAG,
            "result source=$source status=${result.status} minute=${result.minute} " +
                "feeUserId=${result.feeUserId} cardCount=$cardCount session=$sessionId"
        )
        notifyBalanceRefreshRequested()
        if (result.cp > 0) {
            notifyCpChanged(result.cp)
        }
        if (result.status != 1) {
            terminate(TerminationReason.INSUFFICIENT_BALANCE, null)
            return
        }

        if (cardCount > 0) {
            cardCount -= 1
        }

        if (result.feeUserId == currentConfig.localUserId) {
            if (result.sweetCardCount > 0) {
                usedSweetCard = true
                // Example: sweetCardMinute 3 at 130 s gives (3 + 2) * 60 = 300.
                sweetCardEndSecond = (result.sweetCardMinute + (elapsedSeconds / 60)) * 60
            } else {
                sweetCardEndSecond = 0
            }
        }

        if (source == HeartBeatSource.LEGACY) {
            // Example for LEGACY: minute 1 at 75 s gives (1 + 1 + 1) * 60 = 180, one minute past
            // the reported one.
            if (result.minute <= 1) {
                updateBalanceCountdown(
                    active = true,
                    feeUserId = result.feeUserId,
                    endSecond = (result.minute + 1 + (elapsedSeconds / 60)) * 60
                )
            } else if (noHaveMinute) {
                updateBalanceCountdown(false, result.feeUserId)
            }
        } else {
            // Example for DEDUCT: minute 2 at 75 s gives (2 + 1) * 60 = 180.
            if (result.minute <= 2) {
                updateBalanceCountdown(
                    active = true,
                    feeUserId = result.feeUserId,
                    endSecond = (result.minute + (elapsedSeconds / 60)) * 60
                )
            } else if (noHaveMinute) {
                updateBalanceCountdown(false, result.feeUserId)
            }
        }

        publishState()
    }

    /**
     * The one place that sets or clears the countdown; an inactive countdown always stores
     * endCallSecond 0. Only the caller broadcasts it, and the callee learns of it through
     * handleBillingSyncMessage.
     */
    private fun updateBalanceCountdown(active: Boolean, feeUserId: Int, endSecond: Int = 0) {
        val currentConfig = config ?: return
        billingFeeUserId = feeUserId
        noHaveMinute = active
        endCallSecond = if (active) endSecond else 0
        if (currentConfig.callRole == 2) {
            publishBalanceCountdown(active, feeUserId, endCallSecond)
        }
        publishState()
    }

    /**
     * Skips a message that matches the last one in kind, active flag, payer and end second, so a
     * countdown that stays the same is not re-sent after each result. A new message gets the next
     * sequence.
     */
    private fun publishBalanceCountdown(active: Boolean, feeUserId: Int, endSecond: Int) {
        val currentConfig = config ?: return
        val normalizedEndSecond = if (active) endSecond else 0
        val previous = lastBillingSyncMessage
        if (previous != null &&
            previous.kind == "balance_countdown" &&
            previous.active == active &&
            previous.feeUserId == feeUserId &&
            previous.endCallSecond == normalizedEndSecond
        ) {
            return
        }
        billingSyncSequence += 1
        val syncMessage = CallBillingSyncMessage(
            kind = "balance_countdown",
            callId = currentConfig.callId,
            roomId = currentConfig.roomId,
            sequence = billingSyncSequence,
            feeUserId = feeUserId,
            sentCallSecond = elapsedSeconds,
            endCallSecond = normalizedEndSecond,
            active = active
        )
        lastBillingSyncMessage = syncMessage
        // The message is stored before sending, so a failed send is still repeated by
        // resendBillingSyncState.
        sendBillingSyncMessage(syncMessage)
    }

    // Billing sync state travels to the peer as TRTC custom command 7
    private fun sendBillingSyncMessage(message: CallBillingSyncMessage): Boolean {
        // Returns false without sending when there is no call or the connection is not up;
        // otherwise it returns what sendCustomCmdMsg reports. The payload is the message as UTF-8
        // JSON.
        val call = trtcCall ?: return false
        if (call.isLocalConnectionUnavailable || call.callConnectionState != 2) return false
        return call.trtcCloud.sendCustomCmdMsg(
            7,
            gson.toJson(message).toByteArray(Charsets.UTF_8),
            true,
            true
        )
    }

    /**
     * Runs on each reconnect. The caller repeats its last countdown stamped with the current
     * second so the callee can recompute the time left, and a pending recharge confirmation is
     * sent and cleared once it gets through. The copy keeps the original sequence, so a callee
     * that already has it drops it.
     */
    private fun resendBillingSyncState() {
        val currentConfig = config ?: return
        if (currentConfig.callRole == 2) {
            lastBillingSyncMessage?.let { sendBillingSyncMessage(it.copy(sentCallSecond = elapsedSeconds)) }
        }
        val pendingMessage = pendingRechargeSyncMessage ?: return
        if (sendBillingSyncMessage(pendingMessage.copy(sentCallSecond = elapsedSeconds))) {
            pendingRechargeSyncMessage = null
        }
    }

    /**
     * Filtering runs on the TRTC callback thread: the sender must be the configured remote user,
     * the room must match, and call ids must match when both are present; JSON that fails to parse
     * is dropped. State changes are then posted to the billing thread.
     */
    private fun handleBillingSyncMessage(senderUserId: String?, message: ByteArray?) {
        val currentConfig = config ?: return
        if (message == null) return
        if (senderUserId.isNullOrBlank() || senderUserId != currentConfig.remoteUserId.toString()) return
        if (message.isEmpty()) return
        val syncMessage = runCatching {
            gson.fromJson(String(message, Charsets.UTF_8), CallBillingSyncMessage::class.java)
        }.getOrNull() ?: return
        if (syncMessage.roomId != currentConfig.roomId) return
        if (syncMessage.callId.isNotBlank() &&
            currentConfig.callId.isNotBlank() &&
            syncMessage.callId != currentConfig.callId
        ) {
            return
        }

        postToBilling {
            when (syncMessage.kind) {
                "balance_countdown" -> {
                    if (currentConfig.callRole != 1) return@postToBilling
                    // The sequence check drops reordered or repeated messages.
                    if (syncMessage.sequence <= lastReceivedBillingSyncSequence) return@postToBilling
                    lastReceivedBillingSyncSequence = syncMessage.sequence
                    billingFeeUserId = syncMessage.feeUserId
                    if (!syncMessage.active) {
                        noHaveMinute = false
                        endCallSecond = 0
                    } else {
                        // Time left is measured from the later of the local and sent seconds, then
                        // re-based on local time. Example: end 180, sent 150 and local 148 give 30
                        // seconds left and an endCallSecond of 178.
                        val observedSentSecond = maxOf(elapsedSeconds, syncMessage.sentCallSecond)
                        val remainingSeconds = (syncMessage.endCallSecond - observedSentSecond).coerceAtLeast(0)
                        noHaveMinute = true
                        endCallSecond = elapsedSeconds + remainingSeconds
                    }
                    publishState()
                }
                "recharge_confirmed" -> {
                    if (currentConfig.callRole != 2) return@postToBilling
                    // Only the paying user may clear the caller's countdown.
                    if (syncMessage.feeUserId <= 0 || senderUserId.toIntOrNull() != syncMessage.feeUserId) return@postToBilling
                    updateBalanceCountdown(false, syncMessage.feeUserId)
                }
            }
        }
    }

    /**
     * Applies only to a caller that has already billed and is now disconnected. It rolls back the
     * last requested minute so the next connected pass sends it again: last 3 becomes 2, and
     * pending becomes at least 3. Returning true keeps the error from ending the call.
     */
    private fun deferBillingForReconnect(): Boolean {
        val currentConfig = config ?: return false
        val currentCall = trtcCall ?: return false
        if (currentConfig.callRole != 2) return false
        if (lastRequestedBillingMinute <= 0) return false
        if (!currentCall.isLocalConnectionUnavailable &&
            currentCall.callConnectionState == 2
        ) {
            return false
        }

        lastRequestedBillingMinute = (lastRequestedBillingMinute - 1).coerceAtLeast(0)
        pendingBillingMinute = maxOf(pendingBillingMinute, lastRequestedBillingMinute + 1)
        return true
    }

    /**
     * Only for callRole 1 with localSex 1. Once per started minute, counted from 10 s, listeners
     * are asked to refresh the balance while connected and after the reconnect delay; 10 to 69 s
     * is minute 1 and 70 s is minute 2.
     */
    private fun refreshMaleCalleeBalanceIfDue(currentConfig: Config, call: ITRTCAVCall) {
        if (currentConfig.callRole != 1 || currentConfig.localSex != 1) return
        if (elapsedSeconds < 10) return
        if (call.isLocalConnectionUnavailable || call.callConnectionState != 2) return
        if (SystemClock.elapsedRealtime() < maleCalleeBalanceRefreshNotBeforeElapsed) return
        val targetMinute = (elapsedSeconds - 10) / 60 + 1
        if (targetMinute <= lastMaleCalleeBalanceRefreshMinute) return
        lastMaleCalleeBalanceRefreshMinute = targetMinute
        notifyBalanceRefreshRequested()
    }

    /**
     * Runs once per session. The flag is set and the ticker removed at once on the calling thread,
     * while listener notification, hang-up and stop run on the main thread. stopForCall then posts
     * back to the billing thread, where stopInternal skips joining the thread it runs on.
     */
    private fun terminate(reason: TerminationReason, message: String?) {
        if (ending) return
        DemoLog.d(TAG, "terminate reason=$reason message=$message session=$sessionId")
        ending = true
        val activeSessionId = sessionId
        val call = trtcCall
        ticker?.let { billingHandler?.removeCallbacks(it) }
        mainHandler.post {
            listeners.removeAll { it.get() == null }
            listeners.forEach { it.get()?.onBillingTerminated(reason, message) }
            call?.hangup()
            stopForCall(activeSessionId)
        }
    }

    /**
     * Builds a fresh immutable snapshot before posting, so listeners receive the values of this
     * moment even if fields change before the main thread runs.
     */
    private fun publishState() {
        snapshot = UiState(
            sessionId = sessionId,
            elapsedSeconds = elapsedSeconds,
            cardCount = cardCount,
            noHaveMinute = noHaveMinute,
            endCallSecond = endCallSecond,
            feeUserId = billingFeeUserId,
            usedSweetCard = usedSweetCard,
            sweetCardEndSecond = sweetCardEndSecond
        )
        val state = snapshot
        mainHandler.post {
            listeners.removeAll { it.get() == null }
            listeners.forEach { it.get()?.onBillingStateChanged(state) }
        }
    }

    private fun notifyBalanceRefreshRequested() {
        mainHandler.post {
            listeners.removeAll { it.get() == null }
            listeners.forEach { it.get()?.onBalanceRefreshRequested() }
        }
    }

    private fun notifyCpChanged(cp: Double) {
        mainHandler.post {
            listeners.removeAll { it.get() == null }
            listeners.forEach { it.get()?.onCpChanged(cp) }
        }
    }

    private fun notifyVideoCheckSucceeded() {
        mainHandler.post {
            listeners.removeAll { it.get() == null }
            listeners.forEach { it.get()?.onVideoCheckSucceeded() }
        }
    }

    /**
     * Unlike the notify methods above, this runs the block on the calling thread instead of
     * posting to main.
     */
    private fun notifyListeners(block: (UiListener) -> Unit) {
        listeners.removeAll { it.get() == null }
        listeners.forEach { ref ->
            val listener = ref.get() ?: return@forEach
            block(listener)
        }
    }

    /**
     * Falls back to the main thread when no billing thread exists, as after stopInternal. Most
     * blocks posted then return early because config or trtcCall is null or the session changed.
     */
    private fun postToBilling(block: () -> Unit) {
        val handler = billingHandler
        if (handler == null) {
            mainHandler.post(block)
        } else {
            handler.post(block)
        }
    }

    /**
     * Tears down in this order: sweet-card event, ticker, thread, TRTC listener, the optional
     * foreground service, then the session fields. Counters such as callCount are left as they are
     * and reset by the next startOrAttach.
     */
    private fun stopInternal(removeTrtcListener: Boolean, stopForegroundService: Boolean) {
        val currentConfig = config
        val call = trtcCall
        if (sessionId.isNotBlank()) {
            DemoLog.d(TAG, "stop session=$sessionId foreground=$stopForegroundService")
        }
        if (usedSweetCard && !sweetCardEndPosted && currentConfig != null) {
            sweetCardEndPosted = true
            // Posted once per session as remoteUserId|sweetCardDiscount.
            LiveEventBus.get("call_end_sweet_card_used", String::class.java)
                .post("${currentConfig.remoteUserId}|${currentConfig.sweetCardDiscount}")
        }
        ticker?.let { billingHandler?.removeCallbacks(it) }
        ticker = null
        // quitSafely lets messages that are already due run before the looper stops.
        billingThread?.quitSafely()
        // From another thread, the old thread finishes its posted work before any field is reset.
        billingThread?.takeIf { it !== Thread.currentThread() }?.join()
        billingThread = null
        billingHandler = null
        if (removeTrtcListener) {
            // Removal is posted to main, the same thread where ensureListener registers.
            mainHandler.post { call?.removeListener(this) }
        }
        if (stopForegroundService) {
            CallForegroundService.stopCurrent(appContext)
        }
        config = null
        trtcCall = null
        sessionId = ""
        snapshot = UiState()
        ending = false
    }

    /**
     * Every state refreshes elapsed seconds. On connected (2), the balance refresh schedule is
     * capped and held off for 3 seconds, missed billing minutes are sent, sync messages are resent
     * and the ticker is restarted if needed.
     */
    override fun onCallConnectionStateChanged(
        state: Int,
        userId: String?
    ) {
        postToBilling {
            val currentCall = trtcCall ?: return@postToBilling
            elapsedSeconds = currentElapsedSeconds(currentCall)
            if (state != 2) return@postToBilling
            val currentConfig = config
            if (currentConfig != null && (lastMaleCalleeBalanceRefreshMinute > 0 || elapsedSeconds > 0)) {
                // Example: at 125 s this gives 3, so lastMaleCalleeBalanceRefreshMinute is capped
                // at 2; refreshMaleCalleeBalanceIfDue counts from 10 s and reaches minute 3 at 130
                // s.
                val targetMinuteBeforeReconnect = if (elapsedSeconds > 0) ((elapsedSeconds - 1) / 60 + 1) else 0
                if (targetMinuteBeforeReconnect > 0) {
                    lastMaleCalleeBalanceRefreshMinute = minOf(
                        lastMaleCalleeBalanceRefreshMinute,
                        targetMinuteBeforeReconnect - 1
                    )
                }
                maleCalleeBalanceRefreshNotBeforeElapsed = SystemClock.elapsedRealtime() + 3_000L
            }
            if (currentConfig != null) {
                processCallerBillingIfDue(currentConfig, currentCall)
            }
            resendBillingSyncState()
            ensureTicker()
        }
    }

    override fun onRecvCustomCmdMsg(
        userId: String?,
        cmdID: Int,
        seq: Int,
        message: ByteArray?
    ) {
        // Only command 7 is handled; TRTC's seq is ignored in favour of the sequence inside the
        // payload.
        if (cmdID == 7) {
            handleBillingSyncMessage(userId, message)
        }
    }

    override fun onUserEnter(userId: String?) {}

    override fun onUserLeave(userId: String?) {}

    override fun onInvited(sponsor: String?, userIdList: List<String?>?, isFromGroup: Boolean, callType: Int) {}

    override fun onGroupCallInviteeListUpdate(userIdList: List<String?>?) {}

    override fun onInviteeAccepted(inviteID: String?, invitee: String?, data: String?) {}

    override fun onReject(userId: String?) {}

    override fun onNoResp(userId: String?) {}

    override fun onLineBusy(userId: String?) {}

    override fun onCallingCancel() {}

    override fun onCallingTimeout() {}

    /**
     * onCallEnd, onExitRoom and onError all stop the session. The stop is posted, so it runs after
     * billing work that is already queued.
     */
    override fun onCallEnd() {
        stopForCall(sessionId)
    }

    override fun onExitRoom() {
        stopForCall(sessionId)
    }

    override fun onUserVideoAvailable(userId: String?, isVideoAvailable: Boolean) {}

    override fun onUserVoiceVolume(volumeMap: Map<String, Int>?) {}

    override fun onUserAudioAvailable(userId: String?, isAudioAvailable: Boolean) {}

    override fun onError(code: Int, msg: String?) {
        stopForCall(sessionId)
    }

    override fun onUserNetworkQualityChanged(networkQualityList: MutableList<TUICommonDefine.NetworkQualityInfo>?) {}
}
