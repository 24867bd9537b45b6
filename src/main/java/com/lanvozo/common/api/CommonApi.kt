package com.lanvozo.common.api

import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.network.BaseResp
import retrofit2.http.POST

interface CommonApi {
    @POST("User/MyInfo")
    suspend fun requestGetMyInfo(): BaseResp<MyInfoBean>
}
