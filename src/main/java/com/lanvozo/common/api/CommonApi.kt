package com.lanvozo.common.api

import com.lanvozo.common.bean.AVDialBean
import com.lanvozo.common.bean.AgreementBean
import com.lanvozo.common.bean.BannerListBean
import com.lanvozo.common.bean.ChatRatioBean
import com.lanvozo.common.bean.CityBean
import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.bean.FinishTaskBean
import com.lanvozo.common.bean.GetUserDataAnalysisBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.bean.MyMountsBean
import com.lanvozo.common.bean.PlatformDownBean
import com.lanvozo.common.bean.Result
import com.lanvozo.common.bean.SayHiTaskBean
import com.lanvozo.common.bean.SubPayBean
import com.lanvozo.common.bean.UploadFileBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.bean.UserOnlineStateInfoBean
import com.lanvozo.common.bean.VersionBean
import com.lanvozo.common.bean.VivoMarketBean
import com.lanvozo.common.bean.VivoTokenBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.params.RequestParams
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CommonApi {
    @POST("User/MyInfo")
    suspend fun requestGetMyInfo(): BaseResp<MyInfoBean>

    @FormUrlEncoded
    @POST("User/GetUserOnlineList")
    suspend fun requestGetUserOnlineList(@Field("userIds") userIds: String): BaseResp<MutableList<UserOnlineStateInfoBean>>

    @FormUrlEncoded
    @POST("User/SetToItsHide")
    suspend fun requestSetToItsHide(@Field("userId") userId: Int, @Field("toUserId") toUserId: Int, @Field("type") type: Int): BaseResp<Result>

    @FormUrlEncoded
    @POST("User/GetUserDetail")
    suspend fun requestGetUserDetail(@Field("userId") userId: Int): BaseResp<UserBean>

    @POST("Task/FinishTask")
    suspend fun requestFinishTask(@Body params: RequestParams): BaseResp<FinishTaskBean>

    @POST("Common/GetVivoTokenFlows")
    suspend fun requestGetVivoToken_Flows(): BaseResp<VivoTokenBean>

    @POST("Common/GetVivoToken")
    suspend fun requestGetVivoToken(): BaseResp<VivoTokenBean>

    @POST("Common/GetVivoMarket")
    suspend fun GetVivoMarket(): BaseResp<VivoMarketBean>

    @POST("Common/PlatformDown")
    suspend fun requestDownload(@Body params: RequestParams): BaseResp<PlatformDownBean>

    @FormUrlEncoded
    @POST("Common/SendSms")
    suspend fun requestSendSms(@Field("mobile") mobile: String): BaseResp<Any>

    @POST("Common/GetNewVersion")
    suspend fun requestGetNewVersion(): BaseResp<VersionBean>

    @FormUrlEncoded
    @POST("Common/GetBaseCityList")
    suspend fun requestGetBaseCityList(@Field("level") level: Int, @Field("parentId") parentId: Int): BaseResp<List<CityBean>>

    @POST("Common/GetChatRatioConf")
    suspend fun requestGetChatRatioConf(): BaseResp<ChatRatioBean>

    @FormUrlEncoded
    @POST("Common/GetAgreement")
    suspend fun requestGetAgreement(@Field("code") code: String): BaseResp<AgreementBean>

    @FormUrlEncoded
    @POST("Common/GetUploadToken")
    suspend fun requestGetUploadToken(@Field("type") type: Int): BaseResp<DataBean>

    /** Body: token, suffix and file (base64 bytes). */
    @POST("Common/UploadFile")
    suspend fun requestUploadFile(@Body params: RequestParams): BaseResp<UploadFileBean>

    @FormUrlEncoded
    @POST("User/SetPreferentialZoneStatus")
    suspend fun requestSetPreferentialZoneStatus(@Field("status") status: Int): BaseResp<Any>

    @POST("User/GetUserDataAnalysis")
    suspend fun requestGetUserDataAnalysis(): BaseResp<GetUserDataAnalysisBean>

    @FormUrlEncoded
    @POST("Common/BannerList")
    suspend fun requestGetBannerList(@Field("type") type: Int): BaseResp<MutableList<BannerListBean>>

    @FormUrlEncoded
    @POST("Task/ManSayHello")
    suspend fun requestManSayHello(@Field("userId") userId: Int): BaseResp<SayHiTaskBean>

    @FormUrlEncoded
    @POST("Task/SayHello")
    suspend fun requestSayHello(@Field("userId") userId: Int): BaseResp<SayHiTaskBean>

    @FormUrlEncoded
    @POST("Call/AVDialC2CPreferential")
    suspend fun requestAVDialC2CPreferential(@Field("userId") userId: Int, @Field("callType") callType: Int): BaseResp<AVDialBean>

    @POST("Wallet/CheckBalanceGold")
    suspend fun requestCheckBalanceGold(): BaseResp<DataBean>

    @FormUrlEncoded
    @POST("Wallet/GoldQueryList")
    suspend fun requestGoldQueryList(@Field("type") type: Int): BaseResp<MutableList<GoldSetMealItemBean>>

    @FormUrlEncoded
    @POST("Wallet/CreateOrder")
    suspend fun requestWalletCreateOrder(@Field("id") id: Int, @Field("payType") payType: Int): BaseResp<DataBean>

    @POST("Pay/SubPay")
    suspend fun requestSubPay(@Body params: RequestParams): BaseResp<SubPayBean>

    @FormUrlEncoded
    @POST("User/GetMyMounts")
    suspend fun requestGetMyMounts(@Field("userId") userId: Int): BaseResp<MyMountsBean>
}
