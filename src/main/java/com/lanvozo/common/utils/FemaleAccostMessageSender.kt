/*
 * Sends greeting messages over Tencent IM from a backend task result. `sendSingle` and `sendBatch`
 * check the task and pick its templates. `sendEntries` walks the templates one at a time.
 * `sendEntry` parses each template, sends an optional downloaded image and then optional text.
 * Each send goes through `sendWithRetry` and `sendOnce`, which turns the IM callback into a
 * suspend call. The object holds a shared Gson instance and OkHttp client.
 */
package com.lanvozo.common.utils

import android.net.Uri
import com.lanvozo.common.ModuleApplication
import com.lanvozo.common.bean.AccostedTemplateContentBean
import com.lanvozo.common.bean.AccostedTemplateDicBean
import com.lanvozo.common.bean.ChatJsonBean
import com.lanvozo.common.bean.SayHiTaskBean
import com.lanvozo.common.support.loginInfo
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageBean
import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageContainerBean
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

internal object FemaleAccostMessageSender {

    /**
     * Counts all attempts, including the first, so a message gets at most one retry.
     */
    private const val MAX_SEND_ATTEMPTS = 2
    private const val RETRY_DELAY_MS = 400L
    private const val GENERIC_SEND_ERROR = "搭讪消息发送失败，请稍后重试"

    /**
     * `message` stays empty on success and carries a user-facing text on failure.
     */
    data class Outcome(
        val success: Boolean,
        val message: String = ""
    )

    private val gson = Gson()
    /**
     * `retryOnConnectionFailure` only retries at the connection level for image downloads; IM
     * sends are retried separately by `sendWithRetry`.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * A null task gives the generic error. A task whose `success` is not 1 gives its trimmed
     * backend message, or a fallback text if that is empty.
     */
    suspend fun sendSingle(result: SayHiTaskBean?): Outcome {
        if (result == null) {
            return Outcome(false, GENERIC_SEND_ERROR)
        }
        if (result.success != 1) {
            val message = normalized(result.message)
            return Outcome(
                false,
                message.ifEmpty { "搭讪失败，请稍后重试" }
            )
        }

        /**
         * A missing template is reported as success without any IM send.
         */
        val template = result.accostedTemplateDic
        if (template == null) {
            DemoLog.d("FemaleAccostSender", "single template absent, use backend delivery")
            return Outcome(true)
        }
        return sendEntries(listOf(template))
    }

    suspend fun sendBatch(result: SayHiTaskBean?): Outcome {
        if (result == null) {
            return Outcome(false, GENERIC_SEND_ERROR)
        }
        if (result.success != 1) {
            val message = normalized(result.message)
            return Outcome(
                false,
                message.ifEmpty { "搭讪失败，请稍后重试" }
            )
        }

        // A null list is treated like an empty one, and both count as success without sending
        // anything.
        val templates = result.listAccostedTemplateDic ?: emptyList()
        if (templates.isEmpty()) {
            DemoLog.d("FemaleAccostSender", "batch templates absent, use backend delivery")
            return Outcome(true)
        }
        return sendEntries(templates)
    }

    private suspend fun sendEntries(entries: List<AccostedTemplateDicBean>): Outcome {
        // Checked once here so nothing is parsed or downloaded while logged out; `sendWithRetry`
        // checks again before each attempt.
        if (V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED) {
            return Outcome(false, "IM尚未登录，请稍后重试")
        }

        var failedCount = 0
        var firstFailureMessage = ""

        // Entries are awaited one after another, and a failed entry does not stop later ones.
        entries.forEach { entry ->
            val result = sendEntry(entry)
            if (!result.success) {
                failedCount += 1
                if (firstFailureMessage.isEmpty()) {
                    firstFailureMessage = result.message
                }
            }
        }

        if (failedCount == 0) {
            return Outcome(true)
        }

        // With one entry its own failure text is shown, or the generic one if that is empty. With
        // several entries only the count is shown, e.g. 3 entries with 2 failures give the "2
        // users failed" text.
        val message = when {
            entries.size == 1 && firstFailureMessage.isNotEmpty() -> firstFailureMessage
            entries.size == 1 -> GENERIC_SEND_ERROR
            else -> "有${failedCount}位用户的搭讪消息发送失败"
        }
        return Outcome(false, message)
    }

    /**
     * Checks run in order: receiver id, template JSON, parsed content, then at least one of image
     * or text. Every failure up to that point gives the generic error.
     */
    private suspend fun sendEntry(entry: AccostedTemplateDicBean): SendResult {
        val receiverId = normalized(entry.destUserId)
        if (receiverId.isEmpty()) {
            return SendResult(false, message = GENERIC_SEND_ERROR)
        }

        val templateJson = normalized(entry.template)
        if (templateJson.isEmpty()) {
            return SendResult(false, message = GENERIC_SEND_ERROR)
        }

        val content = try {
            gson.fromJson(templateJson, AccostedTemplateContentBean::class.java)
        } catch (e: Exception) {
            DemoLog.e("FemaleAccostSender", "parse template failed: ${e.message}")
            null
        }

        // Covers both a parse exception and Gson returning null.
        if (content == null) {
            return SendResult(false, message = GENERIC_SEND_ERROR)
        }

        val imageUrl = normalized(content.imageUrl)
        val textContent = normalized(content.contentText)
        if (imageUrl.isEmpty() && textContent.isEmpty()) {
            return SendResult(false, message = GENERIC_SEND_ERROR)
        }

        // The image goes first, and a failed image returns early, so the text is not sent alone.
        if (imageUrl.isNotEmpty()) {
            val imageResult = sendImage(receiverId, imageUrl)
            if (!imageResult.success) {
                return imageResult
            }
        }

        if (textContent.isNotEmpty()) {
            // A null message from the IM SDK fails the entry without any send attempt.
            val textMessage = V2TIMManager.getMessageManager().createTextMessage(textContent)
                ?: return SendResult(false, message = "创建文字消息失败")
            val textResult = sendWithRetry(
                message = textMessage,
                receiverId = receiverId,
                pushContent = textContent
            )
            if (!textResult.success) {
                return textResult
            }
        }

        return SendResult(true)
    }

    private suspend fun sendImage(receiverId: String, imageUrl: String): SendResult {
        val imageFile = downloadImage(imageUrl)
            ?: return SendResult(false, message = "搭讪图片下载失败，请稍后重试")

        // `finally` also runs on the early return when image message creation gives null, so the
        // temp file is removed on every path after a successful download.
        try {
            val imageMessage = V2TIMManager.getMessageManager().createImageMessage(imageFile.absolutePath)
                ?: return SendResult(false, message = "创建图片消息失败")
            return sendWithRetry(
                message = imageMessage,
                receiverId = receiverId,
                pushContent = "[图片]"
            )
        } finally {
            // If an immediate delete fails, the file is queued for removal when the JVM exits.
            if (imageFile.exists() && !imageFile.delete()) {
                imageFile.deleteOnExit()
            }
        }
    }

    /**
     * Runs on the IO dispatcher. Returns null for a non-success HTTP status, a missing body, a
     * cache directory that cannot be made, an empty download, or any exception.
     */
    private suspend fun downloadImage(imageUrl: String): File? = withContext(Dispatchers.IO) {
        var tempFile: File? = null
        try {
            val request = Request.Builder()
                .url(imageUrl)
                .get()
                .build()

            // `use` closes the response even when the lambda returns early through
            // `return@withContext`.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    return@withContext null
                }
                val body = response.body ?: return@withContext null

                val cacheDir = File(ModuleApplication.getInstance().cacheDir, "female_accost")
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    return@withContext null
                }

                // Stored in the outer variable so the catch block can delete a partly written
                // file.
                tempFile = File.createTempFile(
                    "accost_",
                    imageSuffix(imageUrl),
                    cacheDir
                )
                body.byteStream().use { input ->
                    FileOutputStream(tempFile!!).use { output ->
                        input.copyTo(output)
                    }
                }
                val file = tempFile
                // A zero-length download counts as failure, and its file is deleted.
                if (file == null || file.length() <= 0L) {
                    file?.delete()
                    null
                } else {
                    file
                }
            }
        } catch (e: Exception) {
            DemoLog.e("FemaleAccostSender", "download image failed: ${e.message}")
            tempFile?.delete()
            null
        }
    }

    /**
     * Example: a last path segment of `pic.PNG` gives `.png`. `avatar` has no dot, so
     * `substringAfterLast` returns "" and the suffix is `.jpg`. `scan.bmp` is not in the set, so
     * it also gets `.jpg`.
     */
    private fun imageSuffix(imageUrl: String): String {
        val ext = Uri.parse(imageUrl)
            .lastPathSegment
            ?.substringAfterLast('.', "")
            ?.lowercase()
            ?.takeIf { it in setOf("jpg", "jpeg", "png", "webp", "gif") }
        return if (ext.isNullOrEmpty()) ".jpg" else ".$ext"
    }

    private suspend fun sendWithRetry(
        message: V2TIMMessage,
        receiverId: String,
        pushContent: String
    ): SendResult {
        // This initial value is only returned if `MAX_SEND_ATTEMPTS` were zero.
        var lastResult = SendResult(false, message = "搭讪消息发送失败")

        // `repeat` is inline, so `return` inside it leaves `sendWithRetry` itself. With 2
        // attempts: try, wait 400 ms, try again, then return the second result.
        repeat(MAX_SEND_ATTEMPTS) { attempt ->
            if (V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED) {
                return SendResult(false, message = "IM连接已断开，请稍后重试")
            }

            // The same `V2TIMMessage` object is passed again on the retry.
            lastResult = sendOnce(message, receiverId, pushContent)
            if (lastResult.success) {
                return lastResult
            }
            // No delay follows the last attempt.
            if (attempt < MAX_SEND_ATTEMPTS - 1) {
                delay(RETRY_DELAY_MS)
            }
        }

        return lastResult
    }

    /**
     * Resumes at most once, from whichever callback fires. The `isActive` checks skip resuming
     * after the coroutine is cancelled, but cancelling does not stop the IM send.
     */
    private suspend fun sendOnce(
        message: V2TIMMessage,
        receiverId: String,
        pushContent: String
    ): SendResult = suspendCancellableCoroutine { continuation ->
        val loginInfo = loginInfo
        // Sender details come from the current login info. `sendTime` is in seconds.
        val chatTxtData = OfflineMessageBean().apply {
            sender = loginInfo.userId.toString()
            nickname = loginInfo.nickName
            faceUrl = loginInfo.headPortrait
            content = pushContent
            sendTime = System.currentTimeMillis() / 1000
        }

        // Offline push shows `pushContent` as its description and carries the serialized container
        // as `ext` bytes, with a fixed OPPO channel ID.
        val offlinePushInfo = V2TIMOfflinePushInfo().apply {
            setDesc(pushContent)
            val container = OfflineMessageContainerBean().apply {
                entity = chatTxtData
            }
            ext = gson.toJson(container).toByteArray()
            androidOPPOChannelID = "10001"
            disablePush(false)
        }

        // Keeps the message counted in unread totals and eligible as the conversation's last
        // message.
        message.isExcludedFromUnreadCount = false
        message.isExcludedFromLastMessage = false
        // Attaches the sender's member level as JSON cloud data.
        message.cloudCustomData = gson.toJson(
            ChatJsonBean(
                lv = loginInfo.lvMember.toString()
            )
        )

        // Sent as a one-to-one message to `receiverId` with no group id, default priority, and
        // `onlineUserOnly` set to false.
        V2TIMManager.getMessageManager().sendMessage(
            message,
            receiverId,
            null,
            V2TIMMessage.V2TIM_PRIORITY_DEFAULT,
            false,
            offlinePushInfo,
            object : V2TIMSendCallback<V2TIMMessage> {
                override fun onProgress(progress: Int) = Unit

                override fun onSuccess(message: V2TIMMessage) {
                    if (continuation.isActive) {
                        continuation.resume(SendResult(true))
                    }
                }

                // The SDK's error code and description pass through; an empty description is
                // replaced by a fallback text.
                override fun onError(code: Int, desc: String) {
                    DemoLog.e("FemaleAccostSender", "send failed: $code, $desc")
                    if (continuation.isActive) {
                        continuation.resume(
                            SendResult(
                                false,
                                code = code,
                                message = desc.ifEmpty { "搭讪消息发送失败" }
                            )
                        )
                    }
                }
            }
        )
    }

    // Trims the value and treats a literal "null" as empty.
    private fun normalized(value: String?): String {
        // Example: `"  NULL "` and null both become "", while `" abc "` becomes `"abc"`.
        val trimmed = value?.trim().orEmpty()
        if (trimmed.equals("null", ignoreCase = true)) {
            return ""
        }
        return trimmed
    }

    /**
     * `code` is only set from an IM `onError`; every other failure leaves it at 0.
     */
    private data class SendResult(
        val success: Boolean,
        val code: Int = 0,
        val message: String = ""
    )
}
