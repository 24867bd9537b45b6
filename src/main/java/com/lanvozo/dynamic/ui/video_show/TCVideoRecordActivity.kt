/*
 * Hosts the video recording screen reached through its route. Here only the layout and the
 * immersive status bar are set up.
 */
package com.lanvozo.dynamic.ui.video_show

import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.dynamic.R
import com.lanvozo.dynamic.databinding.ActivityTcvideoRecordBinding
import com.gyf.immersionbar.ImmersionBar

@Route(path = "/dynamic/TCVideoRecordActivity")
class TCVideoRecordActivity : BaseActivity<ActivityTcvideoRecordBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_tcvideo_record
    }

    override fun init() {
        // initImmersionBar comes from BaseActivity, and the plain ImmersionBar call after it
        // applies the default settings.
        initImmersionBar()
        // Only the default bar settings apply here; no title bar is set.
        ImmersionBar.with(this).init()
    }


}
